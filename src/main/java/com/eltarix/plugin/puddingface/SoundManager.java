package com.eltarix.plugin.puddingface;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melvetec.common.util.Trace;

import java.util.HashMap;

public class SoundManager {
	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager mAudioManager;
	private static Context mContext;
	private static boolean inited = false;
	
	public final static int FOCUS_SOUND = 1;
	public final static int CAMERA_SOUND = 2;
	public final static int FILM_SOUND = 3;
	public final static int SHUTTER_SOUND = 4;
	
	private SoundManager(){
		
	}
	
	public synchronized static SoundManager getInstance(){
		if(_instance == null){
			_instance = new SoundManager();
		}
		return _instance;
	}
	
	/**
	 * Runs only once until cleanup(); later calls keep the first context and pool. Every other
	 * sound method needs this to have run first.
	 */
	public static void initSounds(Context theContext) {
		if(inited == false){
			mContext = theContext;
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
			mSoundPoolMap = new HashMap<Integer, Integer>();
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.loadSoundEffects();
			inited = true;
			loadSounds();
		}
	}

	/**
	 * Returns false unless getInstance() was called, even when initSounds() has already run.
	 */
	public static boolean chkSounds() {
		if (_instance == null){
			return false;
		}
		return inited;
	}

	
	/**
	 * The pool loads the resource and its id is stored under Index. Index values are the *_SOUND
	 * constants.
	 */
	public static void addSound(int Index, int SoundID) {
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * Only SHUTTER_SOUND is registered here. Playing or stopping any other index throws on
	 * unboxing a null id unless addSound() registered it.
	 */
	public static void loadSounds() {
		mSoundPoolMap.put(SHUTTER_SOUND,mSoundPool.load(mContext, R.raw.camera, 1));
	}

	public static void playSound(int index, float speed) {
		float volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		Trace.Print("sound", "playSound:" + index + "-speed:" + speed );
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed);
	}
	

	/**
	 * Returns 0 when the ringer is in vibrate or silent mode, and also for SHUTTER_SOUND, whose
	 * stream id is discarded.
	 */
	public static int playSound(int index) {
		int streamid = 0; 
		if(index != SHUTTER_SOUND){
			Trace.Print("sound", "playSound:" + index );
			// no sound in vibrate or silent mode
			if(mAudioManager.getRingerMode() ==  AudioManager.RINGER_MODE_VIBRATE 
				|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
				streamid = 0;
			else	
				streamid = mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
		}
		else{	 
			Trace.Print("sound", "playSound:" + index );
			// the shutter sound always plays; its stream id is not returned
			mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
		}
		return streamid;
	}

	public static void stopSound(int index) {
		mSoundPool.stop(mSoundPoolMap.get(index));
	}

	/**
	 * Resets the inited flag so initSounds() can build a fresh pool. mContext is left set.
	 */
	public static void cleanup() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			if (mSoundPoolMap != null) {
				mSoundPoolMap.clear();
			}
			if (mAudioManager != null) {
				mAudioManager.unloadSoundEffects();
			}
		}
		_instance = null;
		inited = false;
	}
	
	/**
	 * Builds its own SoundPool on every call, apart from the shared pool and initSounds().
	 */
	public static void play(int soundId, Context context){
        SoundPool soundPool = new SoundPool(0,AudioManager.STREAM_MUSIC,0);
        int soundPoolId = soundPool.load(context, soundId, 0);
		Trace.Print("sound", "play:" + context);
        soundPool.play(soundPoolId, 1.0f,1.0f, 1, 0, 1.0f);
	}
}
