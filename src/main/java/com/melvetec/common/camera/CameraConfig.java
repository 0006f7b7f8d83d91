package com.melvetec.common.camera;

import android.os.Build;

/**
 * Settings shared by CameraPreview and CameraController: the platform level and the camera kinds,
 * orientations, preview callback needs and flash modes.
 */
public class CameraConfig {
	/**
	 * Read once, when the class loads.
	 */
	public static final int VERSION_SDK_INT = Build.VERSION.SDK_INT;

	public enum CameraKind {
		/**
		 * CameraController starts with eCameraBack.
		 */
		eCameraBack, eCameraFront
	}

	public enum CameraOrientation {
		eCameraPortrait, eCameraLandscape
	}

	public enum CameraNeedPreviewCallback {
		eCameraDontNeed, eCameraNeed
	}

	/**
	 * Each flash kind maps to one Camera.Parameters flash mode.
	 */
	public enum CameraFlash {
		eFlashOff(android.hardware.Camera.Parameters.FLASH_MODE_OFF),
		/**
		 * Torch keeps the flash lit all the time, not only at capture.
		 */
		eFlashTorch(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);

		public final String mode;

		CameraFlash(String mode) {
			this.mode = mode;
		}
	}
}
