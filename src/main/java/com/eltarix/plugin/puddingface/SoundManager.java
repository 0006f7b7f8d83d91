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
	// the stream that each index last played on
	private static HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();
	// the pool of the last play(int, Context)
	private static SoundPool mPlayPool;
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
	 * The pool loads the resource and its id is stored under index. Index values are the *_SOUND
	 * constants.
	 */
	public static void addSound(int index, int soundId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	/**
	 * Only SHUTTER_SOUND is registered here. Playing any other index throws on unboxing a null id
	 * unless addSound() registered it.
	 */
	public static void loadSounds() {
		mSoundPoolMap.put(SHUTTER_SOUND,mSoundPool.load(mContext, R.raw.camera, 1));
	}

	public static void playSound(int index, float speed) {
		float volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		Trace.Print("sound", "playSound:" + index + "-speed:" + speed );
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed));
	}
	

	/**
	 * Returns 0 when the ringer is in vibrate or silent mode, and also for SHUTTER_SOUND, whose
	 * stream id is kept for stopSound only.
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
			mStreamMap.put(index, streamid);
		}
		else{	 
			Trace.Print("sound", "playSound:" + index );
			// the shutter sound always plays; its stream id is not returned
			mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f));
		}
		return streamid;
	}

	/**
	 * Stops the stream that the last playSound of index started, if any.
	 */
	public static void stopSound(int index) {
		if (mStreamMap.containsKey(index))
			mSoundPool.stop(mStreamMap.get(index));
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
			mStreamMap.clear();
			if (mAudioManager != null) {
				mAudioManager.unloadSoundEffects();
			}
		}
		_instance = null;
		inited = false;
	}
	
	/**
	 * Builds its own SoundPool on every call, apart from the shared pool and initSounds(), and
	 * releases the one of the previous call. The sound plays once it has loaded.
	 */
	public static void play(int soundId, Context context){
		if (mPlayPool != null)
			mPlayPool.release();
        SoundPool soundPool = mPlayPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int soundPoolId, int status) {
				pool.play(soundPoolId, 1.0f,1.0f, 1, 0, 1.0f);
			}
		});
        soundPool.load(context, soundId, 0);
		Trace.Print("sound", "play:" + context);
	}
}
