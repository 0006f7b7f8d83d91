/*
 * Callback receiving captured image bytes and the camera that produced them.
 */
package com.melvetec.common.camera;

import android.hardware.Camera;

public interface CaptureCallback {
	public void OnCapture(byte[] data, Camera camera);
}
