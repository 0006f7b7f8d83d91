package com.melvetec.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.melvetec.common.util.CameraUtil;
import com.melvetec.common.util.Trace;

import java.io.IOException;
import java.util.List;

/**
 * The one controller of the open camera: CameraPreview sets its public fields and drives the
 * camera through it (open, preview on a surface, sizes, flash, focus, capture).
 */
public class CameraController {

	/**
	 * One controller per process; getInstance is synchronized, so two threads never build two.
	 */
	private static CameraController sInstance;

	public CameraConfig.CameraKind mCameraKind = CameraConfig.CameraKind.eCameraBack;
	public CameraConfig.CameraOrientation mCameraOrientation = CameraConfig.CameraOrientation.eCameraLandscape;
	public CameraConfig.CameraNeedPreviewCallback mCameraNeedPreviewCallback = CameraConfig.CameraNeedPreviewCallback.eCameraDontNeed;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private Camera.PreviewCallback mPreviewCallback;
	/**
	 * True from startPreview until closeCamera or takePicture; stopPreview is called only while it
	 * is true.
	 */
	private boolean mPreviewing = false;

	// the last view size asked for, in camera (landscape) terms
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	private CameraController() {
	}

	public static synchronized CameraController getInstance() {
		if (sInstance == null)
			sInstance = new CameraController();
		return sInstance;
	}

	/**
	 * Opens the camera of mCameraKind unless one is open already.
	 */
	public void openCamera(Context context) throws Exception {
		// While a camera is open, a new kind or orientation takes effect only after close and
		// reopen.
		if (mCamera != null)
			return;

		int cameraId = CameraUtil.getCameraId(mCameraKind);
		// CameraUtil's -1 opens the default camera; -2 throws.
		if (cameraId == -1)
			mCamera = Camera.open();
		else if (cameraId == -2)
			throw new Exception("no camera for " + mCameraKind);
		else
			mCamera = Camera.open(cameraId);

		if (mCamera == null)
			throw new Exception("cannot open camera " + mCameraKind);

		// getCameraInfo and setDisplayOrientation are there from API 9 on.
		if (CameraConfig.VERSION_SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			// portrait: the device is not turned; landscape: turned by 90 degrees
			int rotation = (mCameraOrientation == CameraConfig.CameraOrientation.eCameraPortrait) ? 0 : 90;
			int degrees;
			// The front camera is mirrored, so its turn goes the other way. Example: front at 270
			// gives 90 in portrait and 0 in landscape; back at 90 gives 90 in portrait and 0 in
			// landscape.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				degrees = (360 - (info.orientation + rotation) % 360) % 360;
			else
				degrees = (info.orientation - rotation + 360) % 360;
			mCamera.setDisplayOrientation(degrees);
		}

		// A size asked for before opening, or before a camera switch, is applied to the new
		// camera.
		if (mViewWidth > 0 && mViewHeight > 0)
			applyPreviewSize(mViewWidth, mViewHeight);
		// A newly opened camera has no callback, so it is attached again.
		if (mCameraNeedPreviewCallback == CameraConfig.CameraNeedPreviewCallback.eCameraNeed)
			mCamera.setPreviewCallback(mPreviewCallback);
	}

	public void onSurfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			try {
				// The surface must be set before startPreview; a failure is only logged.
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Trace.Error("setPreviewDisplay failed", e);
			}
		}
	}

	/**
	 * (Re)starts the preview on the surface.
	 */
	public void onSurfaceChanged() {
		if (mCamera == null)
			return;
		if (mPreviewing)
			mCamera.stopPreview();
		startPreview();
	}

	/**
	 * Stops the preview and releases the camera; openCamera opens it again.
	 */
	public void onSurfaceDestroyed() {
		// The holder is cleared first, so switchCamera never uses a destroyed surface.
		mHolder = null;
		closeCamera();
	}

	private void startPreview() {
		mCamera.startPreview();
		mPreviewing = true;
	}

	private void closeCamera() {
		if (mCamera != null) {
			if (mPreviewing)
				mCamera.stopPreview();
			// Cleared before release, so no frame of a released camera reaches the callback.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		mPreviewing = false;
	}

	/**
	 * Picks the supported preview size closest to the view: of the sizes within 0.1 of the view's
	 * aspect ratio the one nearest in height, else the one nearest in height.
	 */
	public void setOptimizedPreviewSize(int width, int height) {
		// Kept even with no camera open; openCamera applies it later.
		mViewWidth = width;
		mViewHeight = height;
		if (mCamera != null && width > 0 && height > 0)
			applyPreviewSize(width, height);
	}

	private void applyPreviewSize(int width, int height) {
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty())
			return;

		// Example: view 1280x720 has ratio 1.78. 640x480 (1.33) is skipped, and of 1920x1080 and
		// 1280x720, 1280x720 wins with a height difference of 0.
		double targetRatio = (double) width / height;
		Camera.Size optimal = null;
		int minDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			if (Math.abs((double) size.width / size.height - targetRatio) > 0.1)
				continue;
			// Strict <, so on a tie the first size in the list stays.
			if (Math.abs(size.height - height) < minDiff) {
				optimal = size;
				minDiff = Math.abs(size.height - height);
			}
		}
		// No size is within the ratio, so minDiff is still MAX_VALUE and the nearest height wins
		// regardless of ratio.
		if (optimal == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - height) < minDiff) {
					optimal = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}

		Camera.Size current = params.getPreviewSize();
		// Camera.Size equals compares width and height; an unchanged size avoids a preview
		// restart.
		if (current != null && current.equals(optimal))
			return;

		// the preview size cannot change while the preview runs
		if (mPreviewing)
			mCamera.stopPreview();
		params.setPreviewSize(optimal.width, optimal.height);
		mCamera.setParameters(params);
		if (mPreviewing)
			mCamera.startPreview();
	}

	/**
	 * The size of the preview frames, or null while no camera is open.
	 */
	public Camera.Size getPreviewSize() {
		if (mCamera == null)
			return null;
		return mCamera.getParameters().getPreviewSize();
	}

	/**
	 * Each preview frame goes to the callback from now on, also after a camera switch; null stops
	 * them.
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mPreviewCallback = callback;
		// Remembered, so openCamera attaches it again after a switch.
		mCameraNeedPreviewCallback = (callback != null) ? CameraConfig.CameraNeedPreviewCallback.eCameraNeed
				: CameraConfig.CameraNeedPreviewCallback.eCameraDontNeed;
		if (mCamera != null)
			mCamera.setPreviewCallback(callback);
	}

	private List<String> getSupportedFlashModes() {
		if (mCamera == null)
			return null;
		return mCamera.getParameters().getSupportedFlashModes();
	}

	/**
	 * True when the open camera has a flash mode other than off.
	 */
	public boolean isSupportFlash() {
		List<String> modes = getSupportedFlashModes();
		if (modes == null)
			return false;
		for (String mode : modes) {
			// A camera that lists only "off" counts as having no flash.
			if (!Camera.Parameters.FLASH_MODE_OFF.equals(mode))
				return true;
		}
		return false;
	}

	public boolean isSupportFlashMode(CameraConfig.CameraFlash cameraFlash) {
		List<String> modes = getSupportedFlashModes();
		return modes != null && modes.contains(cameraFlash.mode);
	}

	/**
	 * Returns false, leaving the flash as it was, when the open camera lacks the mode.
	 */
	public boolean setFlashMode(CameraConfig.CameraFlash cameraFlash) {
		// Also false with no camera open, so mCamera is set below.
		if (!isSupportFlashMode(cameraFlash))
			return false;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(cameraFlash.mode);
		mCamera.setParameters(params);
		return true;
	}

	public CameraConfig.CameraKind getCameraKind() {
		return mCameraKind;
	}

	/**
	 * Closes the camera and opens the other one (back to front, front to back) on the same surface,
	 * previewing again. When the other one cannot be opened the former one is opened again and the
	 * failure thrown.
	 */
	public void switchCamera() throws Exception {
		CameraConfig.CameraKind former = mCameraKind;
		// Taken before closeCamera clears mPreviewing.
		boolean previewing = mPreviewing;
		closeCamera();

		mCameraKind = (former == CameraConfig.CameraKind.eCameraBack) ? CameraConfig.CameraKind.eCameraFront
				: CameraConfig.CameraKind.eCameraBack;
		Exception failure = null;
		try {
			// openCamera does not use its context, so null is passed.
			openCamera(null);
		} catch (Exception e) {
			failure = e;
			mCameraKind = former;
			// If the former camera fails too, that exception goes up in place of failure.
			openCamera(null);
		}

		if (mHolder != null) {
			// A new camera needs the surface again; an IOException here goes up.
			mCamera.setPreviewDisplay(mHolder);
			if (previewing)
				startPreview();
		}
		if (failure != null)
			throw failure;
	}

	public boolean autoFocus(Camera.AutoFocusCallback callback) {
		if (mCamera == null)
			return false;
		try {
			// A failing autoFocus throws RuntimeException; it is logged and reported as false.
			mCamera.autoFocus(callback);
			return true;
		} catch (RuntimeException e) {
			Trace.Error("autoFocus failed", e);
			return false;
		}
	}

	public void cancelAutoFocus() {
		if (mCamera != null)
			mCamera.cancelAutoFocus();
	}

	/**
	 * Calls the shutter, then hands the next preview frame (NV21 of getPreviewSize()) to the
	 * capture callback; the preview callback gets the frames after it again.
	 */
	public void capturePicture(Camera.ShutterCallback shutterCallback, final CaptureCallback captureCallback) {
		if (mCamera == null)
			return;
		if (shutterCallback != null)
			shutterCallback.onShutter();

		// A one-shot callback takes the place of the preview callback until the next frame.
		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// Restored before the capture callback runs, so later frames go to the preview
				// callback even if it throws.
				camera.setPreviewCallback(mPreviewCallback);
				if (captureCallback != null)
					captureCallback.OnCapture(data, camera);
			}
		});
	}

	/**
	 * The camera's own picture; the preview stops until onSurfaceChanged starts it again.
	 */
	public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawPictureCallback,
			Camera.PictureCallback jpegPictureCallback) {
		if (mCamera == null)
			return;
		mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
		// Android stops the preview for a picture; the flag follows, so onSurfaceChanged starts it
		// again.
		mPreviewing = false;
	}

	public List<Camera.Size> getSupportedPictureSizes() {
		if (mCamera == null)
			return null;
		return mCamera.getParameters().getSupportedPictureSizes();
	}

	/**
	 * True when the open camera supports that picture size and it is set.
	 */
	public boolean setPictureSizes(int pictureWidth, int pictureHeight) {
		List<Camera.Size> sizes = getSupportedPictureSizes();
		if (sizes == null)
			return false;
		for (Camera.Size size : sizes) {
			// Only an exact width and height match is set.
			if (size.width == pictureWidth && size.height == pictureHeight) {
				Camera.Parameters params = mCamera.getParameters();
				params.setPictureSize(pictureWidth, pictureHeight);
				mCamera.setParameters(params);
				return true;
			}
		}
		return false;
	}

	/**
	 * Scales level (0 to maxLevel) onto the camera's exposure-compensation range, 0 being its
	 * minimum and maxLevel its maximum. False when no camera is open, the camera has no range or
	 * maxLevel is not positive.
	 */
	public boolean setExposure(int maxLevel, int level) {
		if (mCamera == null || maxLevel <= 0)
			return false;
		Camera.Parameters params = mCamera.getParameters();
		int min = params.getMinExposureCompensation();
		int max = params.getMaxExposureCompensation();
		// A range of 0 to 0 means the camera has no exposure compensation.
		if (min == 0 && max == 0)
			return false;

		level = Math.max(0, Math.min(maxLevel, level));
		// Example: range -12 to 12 with maxLevel 10. Level 5 gives -12 + 12 = 0; level 3 gives -12
		// + round(7.2) = -5.
		int value = min + Math.round((float) (max - min) * level / maxLevel);
		params.setExposureCompensation(value);
		mCamera.setParameters(params);
		return true;
	}
}
