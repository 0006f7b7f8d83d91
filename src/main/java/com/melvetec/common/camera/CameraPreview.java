/*
 * A view group that shows a live camera preview in one SurfaceView child and passes the camera
 * work to the controller from CameraController.getInstance(). Construction copies the XML
 * attributes into that controller. onResume opens the camera and adds the surface, whose holder
 * callbacks then forward surface creation, change and destruction to the controller. onMeasure
 * sends the view size to the controller to choose a preview size, and onLayout fits the surface to
 * that size's aspect ratio, centred and shifted by setOffset. Capture requests can autofocus
 * first, then are posted through a Handler to the controller; most other public methods forward
 * straight to it.
 */
package com.melvetec.common.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.melvetec.common.util.Trace;

import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private Context mContext;
	/**
	 * Receives all camera work; it stays null when the view is built in the layout editor, which
	 * is why the measure and surface callbacks check it.
	 */
	private CameraController mCameraModule;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;

	/**
	 * Extra shift for the surface child, set by setOffset and read in onLayout; both start at 0,
	 * which leaves the child centred.
	 */
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	public CameraPreview(Context context) {
		super(context);
		init(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		mContext = context;
		// No controller is fetched here, so mCameraModule stays null and nothing is previewed.
		if (this.isInEditMode()) {
			// in designer
		} else {
			mCameraModule = CameraController.getInstance();

			if (attrs != null) {
				TypedArray customAttrs = mContext.obtainStyledAttributes(attrs, R.styleable.CameraPreview);

				// camera_kind
				int nCameraKind = customAttrs.getInteger(R.styleable.CameraPreview_camera_kind, 0);
				// 0 selects the back camera and 1 the front; any other value leaves the
				// controller's current kind unchanged.
				if (nCameraKind == 0)
					mCameraModule.mCameraKind = CameraConfig.CameraKind.eCameraBack;
				else if (nCameraKind == 1)
					mCameraModule.mCameraKind = CameraConfig.CameraKind.eCameraFront;

				// camera_orientation
				int nCameraOrientation = customAttrs.getInteger(R.styleable.CameraPreview_camera_orientation, 0);
				// Only 1 gives portrait; the default 0 and every other value give landscape.
				if (nCameraOrientation == 1)
					mCameraModule.mCameraOrientation = CameraConfig.CameraOrientation.eCameraPortrait;
				else
					mCameraModule.mCameraOrientation = CameraConfig.CameraOrientation.eCameraLandscape;

				// camera_previewcallback
				int nCameraPreviewCallback = customAttrs.getInteger(R.styleable.CameraPreview_camera_previewcallback, 0);
				// Only 0 turns the preview callback off; any nonzero value asks for one.
				if (nCameraPreviewCallback == 0)
					mCameraModule.mCameraNeedPreviewCallback = CameraConfig.CameraNeedPreviewCallback.eCameraDontNeed;
				else
					mCameraModule.mCameraNeedPreviewCallback = CameraConfig.CameraNeedPreviewCallback.eCameraNeed;
				// A TypedArray must be recycled once read so the framework can reuse it.
				customAttrs.recycle();
			}
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mCameraModule.setPreviewCallback(callback);
	}

	/**
	 * Returns -1 when CameraConfig reports an API level below 9, where Camera.getNumberOfCameras
	 * does not exist.
	 */
	public int getNumberOfCameras() {
		if (CameraConfig.VERSION_SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Trace.Print("API lv is below 9");
			return -1;
		} else
			return Camera.getNumberOfCameras();
	}

	public boolean isSupportFlash() {
		return mCameraModule.isSupportFlash();
	}

	public boolean isSupportFlashMode(CameraConfig.CameraFlash cameraFlash) {
		return mCameraModule.isSupportFlashMode(cameraFlash);
	}

	public CameraConfig.CameraOrientation getCameraOrientation() {
		return mCameraModule.mCameraOrientation;
	}

	public CameraConfig.CameraKind getCameraKind() {
		return mCameraModule.getCameraKind();
	}

	public Camera.Size getPreviewSize() {
		return mCameraModule.getPreviewSize();
	}

	/**
	 * Opens the camera on every call but creates the SurfaceView only once; later calls just show
	 * it again. Index 0 matters because onLayout lays out only the first child.
	 */
	public void onResume() throws Exception {
		mCameraModule.openCamera(mContext);
		if (this.mSurfaceView == null) {
			mSurfaceView = new SurfaceView(mContext);
			addView(this.mSurfaceView, 0);

			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			// Camera preview needs the push-buffer type on older platforms; newer ones set it
			// themselves and ignore this call.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			this.mSurfaceView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Must follow onResume, which creates mSurfaceView. Hiding a SurfaceView releases its surface,
	 * which reaches surfaceDestroyed and so the controller.
	 */
	public void onPause() {
		this.mSurfaceView.setVisibility(INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize takes the exact spec size, or the suggested minimum capped by an AT_MOST
		// limit, so the view's size comes from its layout and not from the camera.
		final int width = resolveSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
		this.setMeasuredDimension(width, height);

		// In portrait the requested preview size swaps width and height, because camera preview
		// sizes are given in landscape terms. The layout editor has no camera.
		if (mCameraModule == null)
			return;
		if (mCameraModule.mCameraOrientation == CameraConfig.CameraOrientation.eCameraLandscape)
			mCameraModule.setOptimizedPreviewSize(width, height);
		else
			mCameraModule.setOptimizedPreviewSize(height, width);
	}

	/**
	 * Positive y moves the surface child down at the next layout pass; see onLayout for when x is
	 * used instead.
	 */
	public void setOffset(int x, int y) {
		mOffsetX = x;
		mOffsetY = y;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			// With no preview size yet, the child gets the view's own size and fills it.
			int previewWidth = width;
			int previewHeight = height;

			Camera.Size previewSize = mCameraModule.getPreviewSize();
			if (previewSize != null) {
				// Preview sizes are in landscape terms, so in portrait width and height are
				// swapped.
				if (mCameraModule.mCameraOrientation == CameraConfig.CameraOrientation.eCameraLandscape) {
					previewWidth = previewSize.width;
					previewHeight = previewSize.height;
				} else {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}
			}
			
			// vertical shift applied to the child
			int offset;
			
			// offset is mOffsetY when the heights differ, else 0; then mOffsetX replaces it when
			// the widths differ. Either way it is added only to the child's top and bottom.
			offset = (height == previewHeight ? 0 : mOffsetY);
			offset = (width == previewWidth ? offset : mOffsetX);

			// Compares aspect ratios by cross-multiplying, which avoids integer division. A
			// relatively wider view gets a full-height child centred across; otherwise a
			// full-width child is centred down, so the whole preview stays visible. Example: view
			// 1080x1800, portrait preview 1080x1920: 2073600 > 1944000, scaled width
			// 1080*1800/1920 = 1012, so the child spans 34 to 1046.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledChildWidth) / 2, offset, (width + scaledChildWidth) / 2, height + offset);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledChildHeight) / 2 + offset, width, (height + scaledChildHeight) / 2 + offset);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Asks for a layout pass so onLayout refits the child to the controller's current preview
		// size.
		requestLayout();

		if (mCameraModule != null) {
			mCameraModule.onSurfaceChanged();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCameraModule != null) {
			mCameraModule.onSurfaceCreated(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCameraModule != null) {
			mCameraModule.onSurfaceDestroyed();
		}
	}

	/**
	 * requestLayout refits the child because the other camera's preview size can differ.
	 * Controller failures are caught and printed, so callers see no error.
	 */
	public void switchCamera()
	{
		if(mCameraModule != null)
		{
			try {
				mCameraModule.switchCamera();
				requestLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean autoFocus(Camera.AutoFocusCallback callback) {
		return mCameraModule.autoFocus(callback);
	}

	public void cancelAutoFocus() {
		mCameraModule.cancelAutoFocus();
	}

	/**
	 * With an autofocus callback, focusing runs first; when it ends, whether or not it succeeded,
	 * the caller's callback runs and the capture is posted 200 ms later. Without one, the capture
	 * is posted with no delay.
	 */
	public void capturePicture(final Camera.AutoFocusCallback autoFocusCallback, final Camera.ShutterCallback shutterCallback, final CaptureCallback captureCallback) {
		if (autoFocusCallback != null) {

			Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					autoFocusCallback.onAutoFocus(success, camera);

					capturePicture(shutterCallback, captureCallback, 200);
				}
			};

			autoFocus(callback);
		} else {
			capturePicture(shutterCallback, captureCallback, 0);
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the caller needs one, and the capture
	 * runs on that thread. A delay of 0 or less still posts, so the capture never runs inside this
	 * call.
	 */
	public void capturePicture(final Camera.ShutterCallback shutterCallback, final CaptureCallback captureCallback, int delay) {
		CapturePictureRunnable runnable = new CapturePictureRunnable(shutterCallback, captureCallback);
		if (delay <= 0)
			new Handler().post(runnable);
		else
			new Handler().postDelayed(runnable, delay);
	}

	/**
	 * Same flow as capturePicture, but with no wait after focusing and with raw and JPEG callbacks
	 * sent to the controller's takePicture.
	 */
	public void takePicture(final Camera.AutoFocusCallback autoFocusCallback, final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawPictureCallback, 
			final Camera.PictureCallback jpegPictureCallback) {
		if (autoFocusCallback != null) {

			Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					autoFocusCallback.onAutoFocus(success, camera);

					takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback, 0);
				}
			};

			autoFocus(callback);
		} else {
			takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback, 0);
		}
	}

	public void takePicture(final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawPictureCallback, final Camera.PictureCallback jpegPictureCallback,
			int delay) {
		TakePictureRunnable runnable = new TakePictureRunnable(shutterCallback, rawPictureCallback, jpegPictureCallback);

		if (delay <= 0)
			new Handler().post(runnable);
		else
			new Handler().postDelayed(runnable, delay);
	}

	public List<Camera.Size> getSupportedPictureSizes() {
		return mCameraModule.getSupportedPictureSizes();
	}

	public boolean setPictureSizes(int pictureWidth, int pictureHeight) {
		return mCameraModule.setPictureSizes(pictureWidth, pictureHeight);
	}

	public boolean setFlashMode(CameraConfig.CameraFlash mode) {
		return mCameraModule.setFlashMode(mode);
	}

	public boolean setExposure(int maxLevel, int level) {
		return mCameraModule.setExposure(maxLevel, level);
	}

	/**
	 * Holds the callbacks until the Handler runs it, then calls the controller on the Handler's
	 * thread.
	 */
	private class CapturePictureRunnable implements Runnable {
		Camera.ShutterCallback mShutterCallback = null;
		CaptureCallback mCaptureCallback = null;

		public CapturePictureRunnable(Camera.ShutterCallback shutterCallback, CaptureCallback captureCallback) {
			mShutterCallback = shutterCallback;
			mCaptureCallback = captureCallback;
		}

		public void run() {
			mCameraModule.capturePicture(mShutterCallback, mCaptureCallback);
		}
	}

	/**
	 * Counterpart of CapturePictureRunnable for the raw and JPEG picture path.
	 */
	private class TakePictureRunnable implements Runnable {
		Camera.ShutterCallback mShutterCallback = null;
		Camera.PictureCallback mRawPictureCallback = null;
		Camera.PictureCallback mJpegPictureCallback = null;

		public TakePictureRunnable(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawPictureCallback, Camera.PictureCallback jpegPictureCallback) {
			mShutterCallback = shutterCallback;
			mRawPictureCallback = rawPictureCallback;
			mJpegPictureCallback = jpegPictureCallback;
		}

		public void run() {
			mCameraModule.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);
		}
	}
}
