package com.lannerex.waikiki.deviceinteraction;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public final class ToneManager {

	private static AudioManager audioManager = null;

	private static ToneGenerator toneGenerator = null;

	/**
	 * Must run before any other method here, since they all use audioManager.
	 */
	public static void initAudio(Context context) {

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Maps ringer modes to 0 normal, 1 vibrate, 2 silent; any other mode gives -1.
	 */
	public static int getRingerModeCode() {

		int ringerMode = -1;

		switch (audioManager.getRingerMode()) {

		case AudioManager.RINGER_MODE_SILENT:

			ringerMode = 2;

			break;

		case AudioManager.RINGER_MODE_VIBRATE:

			ringerMode = 1;

			break;

		case AudioManager.RINGER_MODE_NORMAL:

			ringerMode = 0;

			break;
		default:

			break;
		}

		return ringerMode;
	}

	public static void playTone(int durationMs) {

		int streamType = AudioManager.STREAM_NOTIFICATION;

		int streamVolume = audioManager.getStreamVolume(streamType);

		int streamVolumeMax = audioManager.getStreamMaxVolume(streamType);

		// Scales volume to 0 to 100, for example 5 of 7 gives 71. Integer division truncates.
		int relativeVolume = streamVolume * 100 / streamVolumeMax;

		// Each call stops and releases the previous generator before creating a new one.
		stopTone();
		toneGenerator = new ToneGenerator(streamType, relativeVolume);

		// 톤 종류로 스트림 타입 값을 쓰고, 인자는 재생 시간(ms)으로 전달된다
		toneGenerator.startTone(streamType, durationMs);
	}

	/**
	 * Does nothing before any playTone or once the tone is stopped, because toneGenerator is null.
	 */
	public static void stopTone() {

		if (toneGenerator == null) {
			return;
		}

		toneGenerator.stopTone();

		toneGenerator.release();

		toneGenerator = null;
	}
}
