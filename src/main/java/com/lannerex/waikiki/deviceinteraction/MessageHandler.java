package com.lannerex.waikiki.deviceinteraction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 메인 Looper에서 톤, 진동, 화면 켜짐 동작을 실행하는 MessageHandler
 */

public final class MessageHandler extends Handler {

	public MessageHandler() {

		// Bound to the main looper, so every tone, vibration and screen action runs on the UI
		// thread whatever thread sends the message.
		super(Looper.getMainLooper());
	}

	// Main Message Handler
	@Override
	public final void handleMessage(Message msg) {

		// Message codes 0 to 7 select the action; unknown codes are ignored. Codes 0 and 2 read
		// arg1, codes 3 and 4 expect a long[] in obj.
		switch (msg.what) {

		case 0: // 톤 재생

			ToneManager.playTone(msg.arg1);

			break;

		case 1: // 톤 정지

			ToneManager.stopTone();

			break;

		case 2: // 한 번 진동

			VibrationHelper.vibrateOnce(msg.arg1);

			break;

		case 3: // 패턴 반복 진동

			VibrationHelper.vibrateLoop((long[]) msg.obj);

			break;

		case 4: // 취소될 때까지 진동

			VibrationHelper.vibrateUntilCancel((long[]) msg.obj);

			break;

		case 5: // 진동 취소

			VibrationHelper.cancelVibration();

			break;

		case 6: // 화면 켜짐 유지
			ScreenWakeLock.keepScreenOn();
			break;

		case 7: // 화면 켜짐 유지 해제
			ScreenWakeLock.releaseScreenOn();
			break;

		default:

			break;
		}
	}
}
