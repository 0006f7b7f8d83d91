/*
 * Runs a face-capture screen. A camera frame, or a gallery image passed through the system crop
 * activity, becomes a bitmap shown in mAlbumImage, and a copy shrunk to about 240 pixels on its
 * short side goes to ImageUtil.PKFindFace. The underscore-separated result is turned into face
 * rectangles on mAlbumImage. Picking a face crops it into one of four thumbnail slots: the slot
 * gets tempN.jpg, and the face's PGM file from mPGMPath is copied to tempN.bin in the caller's
 * directory. mHasPreviewImg, mPrevRect1..4 and the temp file numbering are kept in step by
 * setPreviewImage, PreviewImgShift and the delete buttons. Finishing copies the temp files to
 * prefixed names and returns their paths, while cancel paths delete the per-face PGM files and
 * report a cancel code.
 */
package com.eltarix.plugin.puddingface;

import static com.melvetec.common.camera.CameraConfig.CameraFlash.eFlashOff;
import static com.melvetec.common.camera.CameraConfig.CameraFlash.eFlashTorch;
import static com.melvetec.common.camera.CameraConfig.CameraKind.eCameraBack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerex.api.AxRuntimeContext;
import com.eltarix.puddingface.engine.PK;
import com.eltarix.puddingface.engine.Utility;
import com.melvetec.common.camera.CameraConfig.CameraKind;
import com.melvetec.common.camera.CameraPreview;
import com.melvetec.common.camera.CaptureCallback;
import com.melvetec.common.util.CameraUtil;
import com.melvetec.common.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PictureCallback only logs the JPEG size. Frames used for detection arrive through
 * captureCallback, which takePicture hands to mPreview.capturePicture.
 */
public class PuddingFaceActivity extends Activity implements PictureCallback
{
	// constants
	public final static String TAG 			= "PF";
	/**
	 * Format pattern taking a face index starting at 0. onCreate prefixes it with the app data
	 * parent directory and "/face/". deletePGMFile formats it to remove files, and touchCropImage
	 * formats it to pick the file to copy.
	 */
	public final static String PGM_PATH 	= "3BQR74/face_feature%d.bin";
	
	public static String FILE_EXTENSION = ".bin";
	/**
	 * The exact strings PKFindFace returns when detection fails. Any other result is split on
	 * underscores and read as groups of four values.
	 */
	public static String NO_FACE = "No Faces!";
	public static String NO_FACE2 = "Produce lbp failed!";
	
	/**
	 * Request codes for onActivityResult. A successful PICK_FROM_ALBUM launches the crop activity,
	 * whose result returns under CROP_FROM_ALBUM_IMAGE.
	 */
	public static final int CROP_FROM_ALBUM_IMAGE  = 2;
	public static final int PICK_FROM_ALBUM        = 1;
	/**
	 * The crop activity is asked for a 360x360 square output.
	 */
	private static final int CROP_SIZE_FROM_ALBUM	= 360;
	/**
	 * Margin used when cropping a face. Half of each (5 px) is subtracted from the left and top
	 * and added to the width and height, so a crop grows by 5 px on each axis.
	 */
	private static final int CROP_WIDTH				= 10;
	private static final int CROP_HEIGHT				= 10;
	
	protected final static boolean SHRINK_IF_ITS_BIG = true;
	/**
	 * Full PGM path pattern built in onCreate and shared with mAlbumImage through setPGMPath.
	 */
	public String mPGMPath 							= null;
	
	private Context mContext 						= null;		// Activty Context
	private OverlayView mOverlayView;							// Overlay
	private CameraPreview mPreview 				= null;
	private FrameLayout mCameraLayout 			= null;

	private boolean mbFlashIsOn 					= false;	// Flash state variable
	/**
	 * Re-derived from mPreview.getCameraKind() in onResume and after a camera switch.
	 * previewCaptureFunc uses it to choose the front-camera EXIF cases.
	 */
	private boolean mbCameraFront 					= true;		// Camera state variable (front or rear)
	
	/**
	 * Index of a free thumbnail slot, or -1 when all four are filled. completeTakePicture leaves
	 * it at the highest empty index it finds, and setPreviewImage sets it to the lowest. The album
	 * touch listener ignores touches while it is -1.
	 */
	private int mPreviewindex 						= -1;		
	private Uri mImageCaptureUri 					= null;		// Result image file Uri
	
	/**
	 * Occupancy of the four thumbnail slots. Slot i's files are temp(i+1).jpg and temp(i+1).bin in
	 * mCaptureFileDir, so an index change here must move those files too.
	 */
	private boolean[] mHasPreviewImg 				= new boolean[4];
	private ImageView mPreviewImg1 					= null;
	private ImageView mPreviewImg2 					= null;
	private ImageView mPreviewImg3 					= null;
	private ImageView mPreviewImg4 					= null;
	private ImageView mPreviewImg1Rect 				= null;
	private ImageView mPreviewImg2Rect 				= null;
	private ImageView mPreviewImg3Rect 				= null;
	private ImageView mPreviewImg4Rect 				= null;
	
	private ImageView mImageShootBG 				= null;
	private ImageView mImageBanner 					= null;
	private ImageView mFailImage 					= null;
	private CustomImageView mAlbumImage				= null;
	
	private FrameLayout mAlbumLayout 				= null;
	private LinearLayout mFailLayout 				= null;
	
	private TextView mTV_StartBattle 				= null;
	
	// Buttons
	private ImageView mDelPreviewImg1Btn 			= null;
	private ImageView mDelPreviewImg2Btn 			= null;
	private ImageView mDelPreviewImg3Btn 			= null;
	private ImageView mDelPreviewImg4Btn 			= null;
	private ImageView mFlashBtn 					= null;
	private ImageView mSelfBtn 						= null;
	private Button mBackPreviewBtn 					= null;
	private Button mCloseBtn 						= null;
	private Button mAlbumBtn 						= null;
	private Button mShootBtn 						= null;											
	private Button mFinishBtn 						= null;
	private Button mFinish2Btn 						= null;
	
	private LinearLayout mPreviewLayout 			= null;
	private LinearLayout mBannerLayout 				= null;
	private LinearLayout mTipLayout 				= null;
	
	// Album variables
	private boolean mbIsAlbum 						= false;	// Album show state variable
	/**
	 * Set to false while a multi-face result waits for picks, and true once back in live preview.
	 * Deletes and cancelled picks pass it to backToPreview so the screen returns to the same mode.
	 */
	private boolean mbIsPreview 					= true;
	
	/**
	 * Face rectangles in view coordinates taken from mAlbumImage.getRect(). Each array is {left,
	 * top, right, bottom}.
	 */
	private ArrayList<int[]> mRect					= null;
	/**
	 * Snapshot of the full face list made by copyRect. A face's position in this list is its PGM
	 * file index, and the list size is how many PGM files deletePGMFile tries to remove.
	 */
	private ArrayList<int[]> mOriginRect			= new ArrayList<int[]>();
	
	// Orientation
	OrientationEventListener mOrientationListener 	= null;
	/**
	 * Last raw angle reported by the orientation listener. previewCaptureFunc passes it to
	 * CameraUtil.getExifOrientation when a frame is captured.
	 */
	private int	mOrientation 						= 0;
	
	// 10 second timer
	public final static int DURATION_REMOVE_DAILOG 	= 10000;
	/**
	 * Delay used for hiding the fail or success layout, for the type 1 automatic single-face crop,
	 * and for the album image redraw after a crop.
	 */
	public final static int DURATION_RESTART_PREVIEW 	= 2000;
	/**
	 * How long type 0 waits before cropping a lone face on its own, which gives the user time to
	 * touch it instead.
	 */
	public final static int DURATION_FIND_SINGLE_FACE 	= 5000;
	public final static int DURATION_CAPTURE_PREVIEW = 500;
	/**
	 * Message codes for mHandler. The two spelled HANLDER are handled the same way as the others.
	 */
	public static final int HANDLER_SHOW_NO_FACE 	= 100;
	public static final int HANDLER_FIND_ONE_FACE 	= 101;
	public static final int HANDLER_REMOVE_CAPTURE_LOADING_DIALOG 	= 102;
	public static final int HANLDER_SHOW_LOADING_DIALOG 	= 103;
	public static final int HANLDER_CALL_FIND_ONE_FACE 	= 104;
	
	// shoot btn press variable
	private boolean mIsShootPress 					= false;
	
	// Loading Dialog
	private final int LOADING_DIALOG 				= 1;
	
	/**
	 * True while a delayed HANDLER_FIND_ONE_FACE is pending in type 0. It lets a touch on the
	 * album image cancel that message and crop at once.
	 */
	private boolean mbIsOneFace 						= false;
	
	/**
	 * Runs on the main thread. It receives the capture timeout posted by takePicture and any
	 * messages mAlbumImage posts through the handler it is given in onCreate.
	 */
	private Handler mHandler  						= new Handler() {

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLER_SHOW_NO_FACE:
			{
				displayNoFaceUI(mbIsAlbum);
			}
				break;
				
			case HANDLER_FIND_ONE_FACE:
			{
				// Cleared first, so a touch arriving after this point no longer takes the
				// single-face path.
				mbIsOneFace = false;
				
				Bitmap bm = getBitmapResourceFromImageView(mAlbumImage);
				
				if (bm == null) {
					Log.d(TAG, " ...... mHandler:HANDLER_FIND_ONE_FACE - The bitmap is NULL. ..... "); 
					return;
				} 
				
				// Ratio from mAlbumImage's virtual drawing size to bitmap pixels. For example, a
				// 480-wide bitmap drawn in a 720-wide virtual area gives 0.667.
				float scaleWidth 	= (float)bm.getWidth() / mAlbumImage.getVirtWidth(); 
				float scaleHeight 	= (float)bm.getHeight() / mAlbumImage.getVirtHeight();

				// The payload is the rectangle to crop, given as {left, top, right, bottom} in
				// view coordinates.
				int[] iRect = (int[])msg.obj;
				
				// These bounds are only logged here. The touch listener computes the same values
				// to skip faces outside the visible band.
				int iRect1 = (int)((float)iRect[1] / 1.5F); 
				int iRect3 = (int)((float)iRect[3] / 1.5F);
				int iTop = 66; 
				int iBottom = (int)((float)(mAlbumImage.getImageViewSize()[1] - CustomImageView.BOTTOM_START) / 1.5F);
				
				Log.e(TAG, " ..... mHandler:" + "HANDLER_FIND_ONE_FACE - iRect1 = " + iRect1 + " , iTop = " + iTop + ", iRect3 = " + iRect3 + " , iBottom = " + iBottom); 
				
				// Passes face index 0, so the first PGM file is the one copied for this crop.
				touchCropImage(0, iRect, bm, scaleWidth, scaleHeight);

				// After the crop, the screen goes back to live preview in the same way as the
				// touch path and the back button.
				mFailLayout.setVisibility(View.GONE);
				
				mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
				mCameraLayout.setBackgroundDrawable(null);
				
				mbIsAlbum = false;
				
				mShootBtn.setEnabled(true);
				mPreview.setVisibility(View.VISIBLE);
				mAlbumLayout.setVisibility(View.INVISIBLE);

				mbIsPreview = true;
				backToPreview(true);
			}
				break;
				
			case HANDLER_REMOVE_CAPTURE_LOADING_DIALOG:
			{
				Log.d(TAG, " ...... mHandler:HANDLER_REMOVE_CAPTURE_LOADING_DIALOG ..... ");
				// Only acts if the detecting dialog is still up ten seconds after takePicture. A
				// detection that finished sooner has already removed it, so removeProgressDialog
				// returns false and nothing happens.
				if (removeProgressDialog()) {
					// initial variables & preview restart
					mFailLayout.setVisibility(View.GONE);
					mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
					mCameraLayout.setBackgroundDrawable(null);
					
					mbIsAlbum = false;
					
					mShootBtn.setEnabled(true);
					mPreview.setVisibility(View.VISIBLE);
					mAlbumLayout.setVisibility(View.INVISIBLE);
					
					mbIsPreview = true;
					backToPreview(true);
					
					displayInformationDialog(getResources().getString(R.string.str_title_info),
							getResources().getString(R.string.str_network_error));
				}
			}
				break;
				
			case HANLDER_SHOW_LOADING_DIALOG:
			{
				Log.d(TAG, " ...... mHandler:HANLDER_SHOW_LOADING_DIALOG ..... ");
				// display progress message
				readyProgressDialog(getResources().getText(R.string.str_face_detecting).toString());
			}
				break;
				
			case HANLDER_CALL_FIND_ONE_FACE:
			{
				// msg is still being dispatched and cannot be sent again, so a fresh Message
				// carries the rectangle on to HANDLER_FIND_ONE_FACE.
				Message retmsg = new Message();
				retmsg.what = HANDLER_FIND_ONE_FACE;
				retmsg.obj = msg.obj;
				
				// Type 0 waits five seconds and marks the wait with mbIsOneFace so a touch can
				// take over. Other types re-post after two seconds with the flag cleared, so
				// touches do not intercept.
				if (miType == 0) {
					mbIsOneFace = true;
					this.sendMessageDelayed(retmsg, DURATION_FIND_SINGLE_FACE);
				} else {
					mbIsOneFace = false;
					this.sendMessageDelayed(retmsg, DURATION_RESTART_PREVIEW);
				}
			}
			break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}

	};
	/**
	 * When the scanner connects, it queues a scan for every .jpg directly inside mCaptureDirPath.
	 * Completion callbacks are ignored.
	 */
	private MediaScannerConnectionClient mMSCClient = new MediaScannerConnectionClient() {
		
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
		
		@Override
		public void onMediaScannerConnected() {
			Log.i(TAG, "onMediaScannerConnected");
			File file = new File(mCaptureDirPath);
			File[] fileNames = file.listFiles(
					new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.endsWith(".jpg");
						}
					}
					);
			// listFiles returns null when the directory is missing or cannot be read, and in that
			// case no scan is queued.
			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++){
					mMSC.scanFile(fileNames[i].getAbsolutePath(), null);
				}
			}
		}
	};
	/**
	 * Built with the activity as its context. onPause disconnects it when connected.
	 */
	MediaScannerConnection mMSC 				= new MediaScannerConnection(PuddingFaceActivity.this, mMSCClient);
	
	private String mFilesDir 					= null;
	/**
	 * Caller-supplied directory for the slot files (tempN.jpg/.bin) and for the final prefixed
	 * copies.
	 */
	private String mCaptureFileDir 				= null; // intent for captured image directory aka PathName
	private String mCaptureFilePrefix 			= null; // intent for file name prefix
	/**
	 * When true, previewCaptureFunc also saves each full rotated capture as a JPEG under
	 * mCaptureDirPath.
	 */
	private boolean mCaptureAutoSave 			= true;
	
	/**
	 * 0 means pick one face and return at once. 1, the default when the intent has no TYPE, means
	 * fill up to four slots and finish with a button.
	 */
	private int miType 							= 0;
	/**
	 * Type 1 inputs from the caller: paths of images captured earlier and their PGM files, aligned
	 * by index. setTempImage loads them into the slots.
	 */
	private String[] mImageSet 				= null;
	private String[] mPGMSet 					= null;
	
	/**
	 * The face rectangle each slot was cropped from. Deleting a slot puts its rectangle back on
	 * mAlbumImage so it can be picked again, and PreviewImgShift moves these along with the slots.
	 */
	private int[] mPrevRect1 					= null;				
	private int[] mPrevRect2 					= null;
	private int[] mPrevRect3 					= null;
	private int[] mPrevRect4 					= null;
	
	/**
	 * External directory for auto-saved captures and for the album temp.jpg. onResume and
	 * onActivityResult rebuild it if it is null.
	 */
	private String mCaptureDirPath  = null;
	
	// Sleep mode check
	private PowerManager.WakeLock mCamaraWakeLock = null;
	
	/**
	 * mPreview has to be looked up before the overlay is added, and the padding keeps the preview
	 * area at 4:3.
	 */
	private void initCameraLayoutRate(ViewGroup parent) {
		mPreview = (CameraPreview) findViewById(R.id.preview);
		setParentLayoutPadding(parent);
		addOverlayView(parent);
	}

	/**
	 * Adds the overlay as the last child of the camera layout, so it fills the layout and draws
	 * above the preview.
	 */
	private void addOverlayView(ViewGroup parent) {
		mOverlayView = new OverlayView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		parent.addView(mOverlayView, lp);
	}
	
	/**
	 * Loads the caller's earlier images into the slots. For each one it reads the size from the
	 * file tags, decodes it with a sample size, shows it in the next free slot (setPreviewImage
	 * also writes that slot's tempN.jpg), copies the matching PGM to temp(i+1).bin, and marks slot
	 * i as filled.
	 */
	private void setTempImage() {
		for (int i = 0; i < mImageSet.length; ++i) {
			
			String tempImg = mImageSet[i];
			Log.d(TAG, " ..... setTempImage - tempImg " + i + " = " + tempImg + " ,  is " + Utility.checkFile(tempImg));
			
			String strW = Utility.getTagString("ImageWidth", tempImg);
			String strH = Utility.getTagString("ImageLength", tempImg);
		
			// Takes the third space-separated token of the tag string, cut at the first newline,
			// as the number.
			int sWidth = Integer.parseInt(strW.split("\\ ")[2].split("\n")[0]); // Get File image height
			int sHeight = Integer.parseInt(strH.split("\\ ")[2].split("\n")[0]); // Get File image width
			
			Log.d(TAG, " ..... setTempImage - sWidth : " + sWidth + " sHeight:" + sHeight);
			int scale;
			// Compare the size and extracts the scale value
			if (sWidth > sHeight) {
				scale = sWidth / 320;
				Log.d(TAG, " ..... setTempImage - scale 1 = " + scale);
			} else {
				scale = sHeight / 240;
				Log.d(TAG, " ..... setTempImage - scale 2 = " + scale);
			}
				
	        BitmapFactory.Options options = new BitmapFactory.Options(); 
	        options.inSampleSize = scale;
	        options.inDither = false;
	        
	        // Resize the image to match the preview size of the image
	        Bitmap bm = BitmapFactory.decodeFile(tempImg, options);
	        
	        // An image that fails to decode fills no thumbnail, but its bin file is still copied
	        // and its slot is still marked filled.
	        if (bm != null) {
	        	setPreviewImage(bm, false);
	        } else {
	        	Log.d(TAG, " ..... setTempImage - bm is NULL ..... ");
	        }
	        // The bin index follows loop index i while the jpg went to the first free slot. The
	        // two match when all slots start empty, as they do in onCreate.
	        String dstPath = String.format(mCaptureFileDir + "/temp%d.bin", i + 1);
	        
	        try {
				ImageUtil.copyPGM(mPGMSet[i], dstPath, mCaptureFileDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        mHasPreviewImg[i] = true;
		}
	}

	/**
	 * Called when the user leaves by Home or a similar action. It removes the per-face PGM files
	 * and reports a cancel to the JavaScript side through the runtime context held by the
	 * application object, if one is set.
	 */
	@Override // Android method
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		deletePGMFile();
		// The cast requires the application class to be CommonDataClass.
		CommonDataClass cdc = (CommonDataClass)getApplicationContext();
		
		JSONObject result = new JSONObject();
		try {
			result.put("code", MyPlugin.RET_CODE_BACK_CANCEL);
		    result.put("content", MyPlugin.RET_CODE_BACK_CANCEL_TXT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AxRuntimeContext axCtx = cdc.getAxCtx();
		if (axCtx != null) {
			Log.d(TAG, " ..... onUserLeaveHint - AxRuntimeContext axCtx is NOT NULL ..... ");
			axCtx.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
		}
		
		Log.d(TAG, " ..... onUserLeaveHint is CALLED ..... ");
	}
	
	/**
	 * Back returns RESULT_CANCELED with the cancel code in the RESULT extra after removing the
	 * per-face PGM files.
	 */
	public void onBackPressed() {
		Log.d(TAG, " ..... onBackPressed is CALLED ..... ");
		deletePGMFile();
		Intent data = new Intent();
		data.putExtra("RESULT", MyPlugin.RET_CODE_BACK_CANCEL);
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
	
	/**
	 * A tap on an empty slot's frame opens the gallery picker, and a filled slot ignores the tap.
	 * The torch is turned off but mbFlashIsOn is kept, so onActivityResult can restore it.
	 */
	private void ableToEnterAlbum(int index)
	{
		if (mHasPreviewImg[index] == false) {
			mAlbumImage.setVisibility(View.INVISIBLE);
			mFailLayout.setVisibility(View.GONE);
			mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
			
			mPreview.setVisibility(View.INVISIBLE);
			mAlbumLayout.setVisibility(View.VISIBLE);

			if (mbFlashIsOn == true) {
				mPreview.setFlashMode(eFlashOff);
			}
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, PICK_FROM_ALBUM);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void CamaraWakeLock(boolean lock) {
		if (mCamaraWakeLock != null) {
			Log.d(TAG, "lock-> " + lock + " isHeld->" + mCamaraWakeLock.isHeld());
			
			if (lock) {
				if (!mCamaraWakeLock.isHeld()) {
					Log.d(TAG, "mCamaraWakeLock.acquire()");
					mCamaraWakeLock.acquire();
				}
			} else {
				if (mCamaraWakeLock.isHeld()) {
					Log.d(TAG, "mCamaraWakeLock.release()");
					mCamaraWakeLock.release();
				}
			}
		}
	}
	
	/**
	 * Reads the caller's intent extras, builds the camera layout and wires every control. It ends
	 * by setting the initial slot state, the layout for the type, any resumed type 1 images and
	 * the orientation listener.
	 */
	@Override // Called when the activity created
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pudding_face_activity);
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-bright wake lock keeps the display on during live preview. backToPreview(true)
		// and onResume acquire it; leaving preview, opening the album and onPause release it.
		mCamaraWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "puddingface camara wake lock");
		
		Utility.init(getApplicationContext());
		PK.init();
		
		Log.e(TAG, " ..... <<<<< onCreate Called >>>>> ..... ");
		
		// Per-face feature files sit beside the app's files directory, under face/.
		mPGMPath = getFilesDir().getParent() + "/face/" + PGM_PATH;
		
		Intent intent = getIntent();
		// PATHNAME, PREFIX_FILE_NAME and AUTO_SAVE give the slot file directory, the final file
		// name prefix, and whether raw captures are also saved.
		miType = intent.getIntExtra("TYPE", 1);
		mCaptureFileDir = intent.getStringExtra("PATHNAME");
		mCaptureFilePrefix = intent.getStringExtra("PREFIX_FILE_NAME");
		mCaptureAutoSave = intent.getBooleanExtra("AUTO_SAVE", true);
		Log.d(TAG, " ..... onCreate - type = " + miType + ", dir = " + mCaptureFileDir + " , prefix = " + mCaptureFilePrefix + ", Auto Save = " + mCaptureAutoSave);
		
		SoundManager.initSounds(getApplicationContext());
		
		mFilesDir = getFilesDir().getPath();
		mCaptureDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PuddingFace/";
		mContext = this;
        mCameraLayout = (FrameLayout) findViewById(R.id.camera_layout);
        initCameraLayoutRate(mCameraLayout);
        
		mbFlashIsOn = false;
        mFailImage = (ImageView) findViewById(R.id.iv_detect_fail_img);
        mFailLayout = (LinearLayout) findViewById(R.id.detect_fail_layout);
        mTipLayout = (LinearLayout) findViewById(R.id.tip_text_layout);
        mPreviewLayout = (LinearLayout) findViewById(R.id.ll_preview_layout);
        mBannerLayout = (LinearLayout) findViewById(R.id.ll_banner_layout);
        mTV_StartBattle = (TextView)findViewById(R.id.select_complete_alert_layout);        
        
        // A tap on the preview starts autofocus on the back camera only. The shoot button stays
        // disabled until focus completes or one second passes, whichever comes first.
        mCameraLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraKind kind = mPreview.getCameraKind();
				if(kind == CameraKind.eCameraBack)
				{
					Log.d(TAG, " ...... mCameraLayout.setOnClickListener - onAutoFocus : START ..... ");
					mShootBtn.setEnabled(false);
					mShootBtn.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mShootBtn.setEnabled(true);
						}
					}, 1000);
					mPreview.autoFocus(new Camera.AutoFocusCallback() {	
						
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							mShootBtn.setEnabled(true);
							Log.d(TAG, " ...... mCameraLayout.setOnClickListener - onAutoFocus : END ..... ");
						}
					});
				}
				else
					Log.d(TAG, " ...... mCameraLayout.setOnClickListener - onAutoFocus : Front Camera not support focus ..... ");
			}
		});
        
        mImageBanner = (ImageView) findViewById(R.id.iv_banner);
        
		// All four slots start empty. Type 1 may refill them from the intent further down.
		for (int i = 0; i < mHasPreviewImg.length; ++i)
			mHasPreviewImg[i] = false;

		// Initialize preview thumbnails
        mPreviewImg1 = (ImageView) findViewById(R.id.img_preview1);
        mPreviewImg2 = (ImageView) findViewById(R.id.img_preview2);
        mPreviewImg3 = (ImageView) findViewById(R.id.img_preview3);
        mPreviewImg4 = (ImageView) findViewById(R.id.img_preview4);
        
        mPreviewImg1Rect = (ImageView) findViewById(R.id.img_prev1_rect);
        mPreviewImg1Rect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ableToEnterAlbum(0);
			}
		});
        
        mPreviewImg2Rect = (ImageView) findViewById(R.id.img_prev2_rect);
        mPreviewImg2Rect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ableToEnterAlbum(1);
			}
		});
        
        mPreviewImg3Rect = (ImageView) findViewById(R.id.img_prev3_rect);
        mPreviewImg3Rect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ableToEnterAlbum(2);
			}
		});

        mPreviewImg4Rect = (ImageView) findViewById(R.id.img_prev4_rect);
        mPreviewImg4Rect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ableToEnterAlbum(3);
			}
		});
		// Marks slot 1 as the next slot to fill; later drawStroke calls move the mark.
		mPreviewImg1Rect.setBackgroundResource(R.drawable.detect_stroke);
			
        mImageShootBG = (ImageView) findViewById(R.id.iv_shoot_bg);
        mAlbumImage = (CustomImageView) findViewById(R.id.iv_album_img_bg);
       	// mAlbumImage gets the PGM path pattern and the handler it posts face messages to.
       	mAlbumImage.setPGMPath(mPGMPath);
       	mAlbumImage.setHandler(mHandler);
        
       	// On ACTION_DOWN it crops the touched face, but only if the multi-face tip is showing or a
       	// type 0 single-face crop is pending. A rectangle is tested only if its top and bottom,
       	// divided by 1.5, lie between 66 and the scaled bottom of the image area.
       	mAlbumImage.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch( View v, MotionEvent event ) {
                    	int action = event.getAction();
                    	
                    	// With no free slot, the touch is swallowed.
                    	if (mPreviewindex == -1)
                    		return true;
                    	
	            		switch (action){
	            		case MotionEvent.ACTION_DOWN:
	            		{
	    					int x = (int) (event.getX());
	    					int y = (int) (event.getY());
	
	    					Log.e(TAG, " ..... mAlbumImage.onTouch .....");
		    				if ((mRect != null && ((RelativeLayout) findViewById(R.id.tip_layout)).getVisibility() == View.VISIBLE) || mbIsOneFace == true)
		    				{
		    					// Cancels the pending automatic single-face crop, so the face is
		    					// not cropped a second time.
		    					mHandler.removeMessages(HANDLER_FIND_ONE_FACE);
		    					
	    						Bitmap bm = getBitmapResourceFromImageView(mAlbumImage);
	    						
            					if (bm == null) {
        							Log.d(TAG, " ...... mAlbumImage.onTouch - The bitmap is NULL. ..... "); 
            						return true;
            					} else {
            						Log.d(TAG, " ...... mAlbumImage.onTouch - Bitmap width = " + bm.getWidth() + ", height = " + bm.getHeight() + " ..... "); 
            					}
        						
            					float scaleWidth 	= (float)bm.getWidth() / mAlbumImage.getVirtWidth(); 
            					float scaleHeight 	= (float)bm.getHeight() / mAlbumImage.getVirtHeight();
            					// Takes the face-list snapshot now if the one-second copy in
            					// multiFaceProcess has not run yet, so getBinIndex finds the right
            					// PGM index.
            					if (mOriginRect.isEmpty())
            						copyRect(mRect);

                				for(int i = 0; i < mRect.size(); i++ ) {
                					int[] iRect = mRect.get(i);	
                					
            						// Example: a face spanning y 150..300 becomes 100..200. It is
            						// accepted because 100 >= 66, provided 200 is within the
            						// scaled bottom.
            						int iRect1 = (int)((float)iRect[1] / 1.5F); 
            						int iRect3 = (int)((float)iRect[3] / 1.5F);
            						
            						int iTop = 66; 
            						int iBottom = (int)((float)(mAlbumImage.getImageViewSize()[1] - CustomImageView.BOTTOM_START) / 1.5F);
            						
            						Log.d(TAG, " ..... mAlbumImage.onTouch - iRect1 = " + iRect1 + " , iTop = " + iTop + ", iRect3 = " + iRect3 + " , iBottom = " + iBottom); 
            						
            						if(iRect1 >= iTop && iRect3 <= iBottom)
            						{
            							 // The comparisons are strict, so a touch exactly on an
            							 // edge misses that rectangle.
            							 if(x > iRect[0] && x < iRect[2] && y > iRect[1] && y < iRect[3] )
            							 {
            									Log.e(TAG, " ..... mAlbumImage.onTouch - >> iRect[" + i + "] = " + iRect[0] + "  " + iRect[1] + "  " + iRect[2] + "  " + iRect[3]);
            									Log.e(TAG, " ..... mAlbumImage.onTouch - >> scaleWidth = " + scaleWidth + " , scaleHeight = " + scaleHeight);
            									
            									// touchCropImage crops the face, fills a slot and
            									// removes the rectangle from mAlbumImage. The loop
            									// then checks the remaining entries.
            									touchCropImage(i, iRect, bm, scaleWidth, scaleHeight);
            							 }
            						}else
            							 Log.d(TAG, " ...... onTouch - Exceed Rect Area ..... ");
                				}
                				
                				// A single face picked by touch returns to live preview, just as
                				// the delayed handler path does.
                				if(mbIsOneFace == true)
                				{
                					mbIsOneFace = false;
                					
                					mFailLayout.setVisibility(View.GONE);
                					
                					mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
                					mCameraLayout.setBackgroundDrawable(null);
                					
                					mbIsAlbum = false;
                					
                					mShootBtn.setEnabled(true);
                					mPreview.setVisibility(View.VISIBLE);
                					mAlbumLayout.setVisibility(View.INVISIBLE);

                					mbIsPreview = true;
                					backToPreview(true);
                				}
            				}
	            		}
	            			break;
	            			
	            		default:
	            			break;
	            		}
	            		// Every touch is consumed, whether or not it hit a face.
	            		return true;              
                    }
                    
            });

		mAlbumLayout = (FrameLayout) findViewById(R.id.fl_album_layout);

		// Initialize flash button
		mFlashBtn = (ImageView) findViewById(R.id.btn_flash);
		// Toggles the torch only when the current camera supports flash. The icon follows
		// mbFlashIsOn.
		mFlashBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPreview.isSupportFlash()) {
					if (mbFlashIsOn == false) {
						Log.d(TAG, "..... Flash On button pressed .....");
						mPreview.setFlashMode(eFlashTorch);
						mbFlashIsOn = true;
						mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_selector));
					} else {
						Log.d(TAG, "..... Flash Off button pressed .....");
						mPreview.setFlashMode(eFlashOff);
						mbFlashIsOn = false;
						mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_off));
					}
				}
			}
		});
		
		// Initialize self (taking a picture) button
		mSelfBtn = (ImageView) findViewById(R.id.btn_self);
		// Switching needs an API level above Froyo and more than one camera. A
		// getNumberOfCameras() result of -1 also counts as unsupported.
		mSelfBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int osVersion = Build.VERSION.SDK_INT;
				if (osVersion <= Build.VERSION_CODES.FROYO || mPreview.getNumberOfCameras() == 1 || mPreview.getNumberOfCameras() == -1) {
					Log.d(TAG, "..... Self button pressed : osVersion = " + osVersion + " .....");
					displayInformationDialog(getResources().getText(R.string.str_title_info).toString(),
							getResources().getText(R.string.str_not_support_front).toString());
					return;
				}
				
				// Change the preview camera
				CameraKind kind = mPreview.getCameraKind();
				
				if(kind == CameraKind.eCameraBack)
					Log.d(TAG, "..... back .....");
				else if(kind == CameraKind.eCameraFront)
					Log.d(TAG, "..... front .....");
				
				// After the switch the flash state is applied again: kept as it was for the back
				// camera, forced off for the front.
				mPreview.switchCamera();

				kind = mPreview.getCameraKind();
				
				if (kind == CameraKind.eCameraBack)	{
					Log.d(TAG, "..... Self button pressed : Camera is back .....");
					mbCameraFront = false;
					
					if (mbFlashIsOn == true) {
						Log.d(TAG, "..... Flash On button pressed .....");
						mPreview.setFlashMode(eFlashTorch);
						mbFlashIsOn = true;
						mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_selector));
					} else {
						Log.d(TAG, "..... Flash Off button pressed .....");
						mPreview.setFlashMode(eFlashOff);
						mbFlashIsOn = false;
						mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_off));
					}
				}

				else if (kind == CameraKind.eCameraFront) {
					Log.d(TAG, "..... Self button pressed : Camera is front .....");
					mbCameraFront = true;

					if (mbFlashIsOn == true) {
						mPreview.setFlashMode(eFlashOff);
						mbFlashIsOn = false;
						mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_off));
					}
				}

				// After camera setup setting the optimal picture size
				setPictureSize(4.f/3.f, 2048, 1600);
	            
				// Change preview offset
				if(mbCameraFront == true)
				{
					changePreviewOffset();
					mPreview.requestLayout();     
				}
			}
		});

		// Initialize back to preview button
		mBackPreviewBtn = (Button) findViewById(R.id.btn_back);

		// Drops the current detection: restores preview, forgets the slot rectangles, applies the
		// torch again and deletes the per-face PGM files. Filled slots are kept.
		mBackPreviewBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Back to Preview button pressed .....");
				mFailLayout.setVisibility(View.GONE);

				mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
				mCameraLayout.setBackgroundDrawable(null);
				mbIsAlbum = false;
				mShootBtn.setEnabled(true);
				mPreview.setVisibility(View.VISIBLE);
				mAlbumLayout.setVisibility(View.INVISIBLE);
				backToPreview(true);

				mPrevRect1 = null;
				mPrevRect2 = null;
				mPrevRect3 = null;
				mPrevRect4 = null;
				mTV_StartBattle.setVisibility(View.GONE);
				
				if (mbFlashIsOn == true) {
					mPreview.setFlashMode(eFlashTorch);
				} else {
					mPreview.setFlashMode(eFlashOff);
				}
				
				mbIsPreview = true;
				deletePGMFile();
			}
		});
		
		mCloseBtn = (Button) findViewById(R.id.btn_close);
		// Close returns RESULT_CANCELED with the cancel code and removes the per-face PGM files
		// before finishing.
		mCloseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... close button pressed .....");
				// Delete temp file.				
				Intent data = new Intent();
				data.putExtra("RESULT", MyPlugin.RET_CODE_BACK_CANCEL);
				setResult(RESULT_CANCELED, data);
				
				deletePGMFile();
				finish();
			}
		});

		// Album button
		mAlbumBtn = (Button) findViewById(R.id.btn_album);
		// Opens the gallery picker. The wake lock is released and the torch turned off, but
		// mbFlashIsOn is kept so a cancelled pick can restore it.
		mAlbumBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Album button pressed .....");
				// remove sleep lock 
				CamaraWakeLock(false);
				
				mFailLayout.setVisibility(View.GONE);

				mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);

				mPreview.setVisibility(View.INVISIBLE);
				mAlbumLayout.setVisibility(View.VISIBLE);

				if (mbFlashIsOn == true) {
					mPreview.setFlashMode(eFlashOff);
				}
				mAlbumImage.setVisibility(View.INVISIBLE);
				
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(intent, PICK_FROM_ALBUM);
			}
		});

		// Shoot button
		mShootBtn = (Button) findViewById(R.id.btn_shooting);
		// mIsShootPress blocks a second tap, and it blocks the back key and activity touches in
		// onKeyDown and onTouchEvent. takePicture clears it again before the capture runs.
		mShootBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIsShootPress == true) {
					Log.d(TAG, "..... Shooting button already is pressed. return  .....");
					return;
				}
				
				// Disables the slot frames, the close button and the album button until OnCapture
				// enables them again.
				controlButton(false);
				mIsShootPress = true;
				Log.d(TAG, "..... Shooting button pressed .....");
				
				// Image capture
				mShootBtn.setEnabled(false);
				// A new capture replaces the face list, so the old slot rectangles can no longer
				// be returned to it.
				mPrevRect1 = null;
				mPrevRect2 = null;
				mPrevRect3 = null;
				mPrevRect4 = null;
				
				takePicture(true);
				
			}
		});
		
		mFinishBtn = (Button) findViewById(R.id.btn_finish);
		// completeTakePicture enables it once two or more slots are filled.
		mFinishBtn.setEnabled(false);
		mFinishBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Finish button pressed .....");
				deletePGMFile();
				sendResultToApps();
			}
		});
		
		mFinish2Btn = (Button) findViewById(R.id.btn_finish2);
		// Shown when all slots are full. In type 0 it brings the shoot button back instead of
		// finishing.
		mFinish2Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Log.d(TAG, "..... Finish 2 button pressed .....");
				
				if (miType == 0) {
					mShootBtn.setVisibility(View.VISIBLE);
					mShootBtn.setEnabled(true);
					v.setVisibility(View.GONE);
				} else {
					deletePGMFile();
					sendResultToApps();
				}
			}
		});

		mDelPreviewImg1Btn = (ImageView) findViewById(R.id.btn_preview1_delete);
		// Frees the slot's bitmap and returns its face rectangle to mAlbumImage so it can be
		// picked again. It then shifts the later slots down one place and redraws the next-slot
		// stroke.
		mDelPreviewImg1Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Delete Preview 1 button pressed .....");
				releaseBitmapResourceFromImageView(mPreviewImg1);
				mPreviewImg1.setImageBitmap(null);
				mDelPreviewImg1Btn.setVisibility(View.GONE);
				mHasPreviewImg[0] = false;
				// completeTakePicture runs before the shift and so sees the gap. drawStroke runs
				// after it and marks the new first free slot.
				completeTakePicture();
				
				if (mPrevRect1 != null) {
					mAlbumImage.addRect(mPrevRect1);
					mAlbumImage.invalidate();
				}
				
				PreviewImgShift(0);
				drawStroke();
				backToPreview(mbIsPreview);
			}
		});

		mDelPreviewImg2Btn = (ImageView) findViewById(R.id.btn_preview2_delete);
		mDelPreviewImg2Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Delete Preview 2 button pressed .....");
				releaseBitmapResourceFromImageView(mPreviewImg2);
				mPreviewImg2.setImageBitmap(null);
				mDelPreviewImg2Btn.setVisibility(View.GONE);
				mHasPreviewImg[1] = false;
				completeTakePicture();
				
				if (mPrevRect2 != null) {
					mAlbumImage.addRect(mPrevRect2);
					mAlbumImage.invalidate();
				}
				
				PreviewImgShift(1);
				drawStroke();
				backToPreview(mbIsPreview);
			}
		});

		mDelPreviewImg3Btn = (ImageView) findViewById(R.id.btn_preview3_delete);
		mDelPreviewImg3Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Delete Preview 3 button pressed .....");
				releaseBitmapResourceFromImageView(mPreviewImg3);
				mPreviewImg3.setImageBitmap(null);
				mDelPreviewImg3Btn.setVisibility(View.GONE);
				mHasPreviewImg[2] = false;
				completeTakePicture();
				
				if (mPrevRect3 != null) {
					mAlbumImage.addRect(mPrevRect3);
					mAlbumImage.invalidate();
				}
				
				PreviewImgShift(2);
				drawStroke();
				backToPreview(mbIsPreview);
			}
		});

		mDelPreviewImg4Btn = (ImageView) findViewById(R.id.btn_preview4_delete);
		mDelPreviewImg4Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "..... Delete Preview 4 button pressed .....");
				releaseBitmapResourceFromImageView(mPreviewImg4);
				mPreviewImg4.setImageBitmap(null);
				mDelPreviewImg4Btn.setVisibility(View.GONE);
				mHasPreviewImg[3] = false;
				completeTakePicture();
				
				if (mPrevRect4 != null) {
					mAlbumImage.addRect(mPrevRect4);
					mAlbumImage.invalidate();
				}
				
				// Slot 4 is the last, so nothing needs to shift.
				drawStroke();
				backToPreview(mbIsPreview);
			}
		});
		
		// Sets the button state for no filled slots and enters live-preview mode.
		completeTakePicture();
		backToPreview(true);

		// Type 0 hides the thumbnail strip, album and finish buttons and shows the banner with the
		// normal tip.
		if (miType == 0) {
			mPreviewLayout.setVisibility(View.GONE);
			mBannerLayout.setVisibility(View.VISIBLE);
			mAlbumBtn.setVisibility(View.GONE);
			mFinishBtn.setVisibility(View.GONE);
			
			findTalentTiplayout(false);
		}

		if (miType == 1) {
			// Type 1 callers may pass earlier results back in to resume. IMAGE and PGM are read at
			// the same index, so PGM must be at least as long as IMAGE.
			mImageSet = intent.getStringArrayExtra("IMAGE");
			mPGMSet  = intent.getStringArrayExtra("PGM");

			if (mImageSet != null) {
				for (int i = 0; i < mImageSet.length; ++i) 
					Log.d(TAG, " ..... onCreate - " + i + " images = " + mImageSet[i] + " , pgm = " + mPGMSet[i]);
			}
			
			if (mImageSet != null && mImageSet.length != 0) {
				setTempImage();
			}
		}

		// Only records the angle. onResume enables the listener and onPause disables it.
		mOrientationListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				mOrientation = orientation;
			}
		};
	}
	
	/**
	 * Both the Back key and OK dismiss the dialog. onKey returns false, so the key's default
	 * handling still runs.
	 */
	private void displayInformationDialog(String title, String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setTitle(title)
    	.setMessage(message)
    	.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
				
				return false;
			}
		})
    	.setPositiveButton(R.string.str_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	
    	AlertDialog alert = builder.create();
    	alert.show();
	} 

	/**
	 * Moves slots start+1..3 down one place: bitmap, delete-button visibility, occupancy,
	 * rectangle and the temp jpg/bin files. Slot 4 ends empty. For example, deleting slot 2 of
	 * four full slots copies temp3 onto temp2 and temp4 onto temp3, then clears slot 4.
	 */
	private void PreviewImgShift(int start) {
		for (int i = start; i < 4 ; ++i) {
			switch (i) {
			case 0: // mPreviewImg1
				mPreviewImg1.setImageBitmap(getBitmapResourceFromImageView(mPreviewImg2));
				mDelPreviewImg1Btn.setVisibility(mDelPreviewImg2Btn.getVisibility());

				// Files are copied only when the source slot is filled. An empty source copies
				// nothing and leaves the destination's files in place.
				if (mHasPreviewImg[i + 1]) {
					try {
						String strDstCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 1);
						String strSrcCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 2);
						String strDstBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 1);
						String strSrcBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 2);  

						ImageUtil.copyPGM(strSrcCaptureFileName,
								strDstCaptureFileName, mCaptureDirPath);
						ImageUtil.copyPGM(strSrcBinPath, strDstBinPath, mCaptureDirPath);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mHasPreviewImg[i] = mHasPreviewImg[i + 1];
				mPrevRect1 		= mPrevRect2;
				break;

			case 1: // mPreviewImg2
				mPreviewImg2.setImageBitmap(getBitmapResourceFromImageView(mPreviewImg3));
				mDelPreviewImg2Btn.setVisibility(mDelPreviewImg3Btn.getVisibility());
				
				if (mHasPreviewImg[i + 1]) {
					try {
						String strDstCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 1);
						String strSrcCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 2);
						String strDstBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 1);
						String strSrcBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 2);

						ImageUtil.copyPGM(strSrcCaptureFileName, strDstCaptureFileName, mCaptureDirPath);
						ImageUtil.copyPGM(strSrcBinPath, strDstBinPath, mCaptureDirPath);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mHasPreviewImg[i] = mHasPreviewImg[i + 1];
				mPrevRect2 = mPrevRect3;
				break;

			case 2: // mPreviewImg3
				mPreviewImg3.setImageBitmap(getBitmapResourceFromImageView(mPreviewImg4));
				mDelPreviewImg3Btn.setVisibility(mDelPreviewImg4Btn.getVisibility());
				
				if (mHasPreviewImg[i + 1]) {
					try {
						String strDstCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 1);
						String strSrcCaptureFileName = String.format(
								mCaptureFileDir + "/temp%d.jpg", i + 2);
						String strDstBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 1);
						String strSrcBinPath = String.format(mCaptureFileDir
								+ "/temp%d.bin", i + 2);

						ImageUtil.copyPGM(strSrcCaptureFileName, strDstCaptureFileName, mCaptureDirPath);
						ImageUtil.copyPGM(strSrcBinPath, strDstBinPath, mCaptureDirPath);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mHasPreviewImg[i] = mHasPreviewImg[i + 1];
				mPrevRect3 = mPrevRect4;
				break;

			case 3:
				mPreviewImg4.setImageBitmap(null);
				mDelPreviewImg4Btn.setVisibility(View.GONE);
				mHasPreviewImg[i] = false;
				mPrevRect4 = null;
				break;
			}
		}
	}
	
	/**
	 * Builds the loading dialog for showDialog(LOADING_DIALOG, bundle), and a message of "NULL"
	 * hides the text. showDialog reuses a dialog that was not removed, so a new message only takes
	 * effect after removeDialog. The result is also kept in progressDialog for
	 * removeProgressDialog.
	 */
	protected Dialog onCreateDialog(int dialogId, Bundle args) 
	{
		Dialog dialog = null;
		String msg = args.getString("MESSAGE");
		
		Log.d(TAG, " ..... onCrerateDialog - message = " + msg + " ..... ");
		
		switch(dialogId) {
		case LOADING_DIALOG:
			LayoutInflater lf = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout ll = (LinearLayout) lf.inflate(R.layout.customprogressbar, null);
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
			// The rotation animation repeats without end while the dialog is shown.
			rotation.setRepeatCount(Animation.INFINITE);
			ImageView ivLoading = (ImageView) ll.findViewById(R.id.progress_loading);
			TextView tvMsg = (TextView) ll.findViewById(R.id.progress_detecting);

			if (msg.equals("NULL"))
				tvMsg.setVisibility(View.GONE);
			else 
				tvMsg.setText(msg);
			
			ivLoading.startAnimation(rotation);
			progressDialog = new Dialog(this, R.style.Theme_TransparentDialog);
			// Not cancelable, so it closes only through removeDialog: after detection, on no face,
			// or at the ten-second timeout.
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(ll);

			dialog = progressDialog;

			break;
		}

		return dialog;
	}
	
	/**
	 * Restarts the camera and picks the banner by locale. It restores preview or album visibility
	 * from mbIsAlbum and mbIsPreview, works out front or back again, re-selects the picture size,
	 * and applies the torch again, forced off for the front camera or while the album shows.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mCaptureDirPath == null) {
			mCaptureDirPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/PuddingFace/";
		}

		Log.d(TAG, " ..... onResume Called - mCaptureDirPath = " + mCaptureDirPath + " .....");
		Locale lc = Locale.getDefault();

		// Korean locales get the default banner, and every other locale gets the English one.
		if (lc.equals(Locale.KOREA) || lc.equals(Locale.KOREAN)) {
			Log.d(TAG, " ..... onResume Called - KOREA .....");
			mImageBanner.setBackgroundResource(R.drawable.banner);
		} else {
			mImageBanner.setBackgroundResource(R.drawable.banner_eng);
			Log.d(TAG, " ..... onResume Called - Other Country .....");
		}

		// Failures while restarting the preview are logged and ignored, and the rest of onResume
		// still runs.
		try {
			mPreview.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mbIsAlbum == false && mbIsPreview == true)
		{
			CamaraWakeLock(true);
			mShootBtn.setEnabled(true);
			mPreview.setVisibility(View.VISIBLE);
			mAlbumLayout.setVisibility(View.INVISIBLE);	
		}
		else 
		{
			mShootBtn.setEnabled(false);
			mPreview.setVisibility(View.INVISIBLE);
			mAlbumLayout.setVisibility(View.VISIBLE);
		}

		CameraKind kind = mPreview.getCameraKind();
		
		if (kind == CameraKind.eCameraBack) {
			mbCameraFront = false;
		} else if (kind == CameraKind.eCameraFront) {
			mbCameraFront = true;
			changePreviewOffset();
		}
		
		// After camera setup setting the optimal picture size
		setPictureSize(4.f/3.f, 2048, 1600);
		
		if (mOrientationListener != null)
			mOrientationListener.enable(); // Start Orientation

		if (mPreview.isSupportFlash() == false) {
			Log.d(TAG, "..... onResume : Flash isSupportFlash is FALSE .....");
			mFlashBtn.setEnabled(false);
			mFlashBtn.setVisibility(View.INVISIBLE);
		} else {
			if (mbCameraFront)
				mbFlashIsOn = false;
		}

		if (mbFlashIsOn == true) {
			Log.d(TAG, "..... onResume : Flash ");
			if (mbIsAlbum == true) {
				Log.d(TAG, "..... onResume : Flash mbIsAlbum : " + mbIsAlbum);
				mPreview.setFlashMode(eFlashOff);
			} else {
				mPreview.setFlashMode(eFlashTorch);
				mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_selector));
			}
		} else {
			mPreview.setFlashMode(eFlashOff);
			mFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_off));
		}

		// The preview callback ignores each frame, so detection uses only captured frames.
		mPreview.setPreviewCallback(previewCallback);
	}

	@Override
	protected void onPause()
	{
		// Releases the wake lock and the camera, and stops orientation and media-scanner work
		// while the screen is hidden.
		super.onPause();
		
		CamaraWakeLock(false);
		Log.d(TAG, " ..... onPause ..... ");
		if (mPreview != null)
			mPreview.onPause();

		if (mOrientationListener != null)
			mOrientationListener.disable(); // Stop Orientation Listener
		
		if (mMSC.isConnected()) {
			mMSC.disconnect();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setParentLayoutPadding(mCameraLayout);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Pads the camera layout on the left and right so the area left over is 4:3 at full height.
	 * For example, a 1280x720 display gives newWidth 960 and padding (1280 - 960) / 2 = 160 on
	 * each side. rate is fixed at 4/3, so only the first branch runs.
	 */
	private void setParentLayoutPadding(ViewGroup parent) {
		WindowManager wm  	= (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		Display display		= wm.getDefaultDisplay();
		float width			= display.getWidth();
		float height 		= display.getHeight();
		
		float rate = 4.f/3.f; // Fixed rate 4:3
 
		int paddingLeftRight	= 0;
		int paddingTopBottom	= 0;

        if (rate > 1) {
          int newWidth = (int)(height * rate);
          paddingLeftRight = (int)(width - newWidth) / 2;
        } else if (rate == 1) {
        	if (width > height) {
        		int newWidth = (int) height;
        		paddingLeftRight = (int)(width - newWidth) / 2;
        	} else {
        		int newHeight = (int) width;
        		paddingTopBottom = (int)(height - newHeight) / 2;
        	}
          
        } else {
          int newHeight = (int)(width / rate);
          paddingTopBottom = (int)(height - newHeight) / 2;
        }

        parent.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
	}
	
	/**
	 * Chooses a camera picture size in passes. First: a size with exactly destRate, width in
	 * (minWidth, maxWidth] and height in (minHeight, maxHeight]. Failing that, the first destRate
	 * size at or below the minimum. With no destRate size, the same two passes run over all sizes.
	 * The first size in range ends a pass even if setPictureSizes rejects it.
	 */
	private Size setPictureSize(float destRate, int maxWidth, int minWidth) {
        Size resultSize = null;

        List<Size> picSize = mPreview.getSupportedPictureSizes();
        // For 4/3 with 2048 and 1600 the height bounds are 1536 and 1200. So 1920x1440 qualifies,
        // while 1600x1200 does not because it equals the minimum.
        final int maxHeight = (int)(maxWidth/destRate); // final!! (must not modify this)
        final int minHeight = (int)(minWidth/destRate);
        
        if (picSize != null) {
            int i = 0;
            boolean bSetProperly  = false;
            
            List<Size> destRateSizes = new ArrayList<Size>();

            for ( i = 0; i < picSize.size(); i++ ) {
                Size size =  picSize.get(i);

                Trace.Print("PictureSize("+i+")-w:"+size.width+"-"+size.height);
                float rate = (float)size.width / size.height;

                // This is exact float equality. Sizes that reduce to 4:3, such as 1920x1440, give
                // the same float as 4.f/3.f.
                if ( rate == destRate ) {
                	destRateSizes.add(size);
                }
            }
            
            if (destRateSizes.size() > 0) {
	            for ( i = 0; i < destRateSizes.size(); i++ ) {
	            	Size size =  destRateSizes.get(i);
	            	
	                if((size.width <= maxWidth && size.height <= maxHeight)
	                    	&& (size.width > minWidth && size.height > minHeight)) {
	
	                    if(mPreview.setPictureSizes(size.width, size.height)) {
	                        Trace.Print("Found destination rate picture size(over "+minWidth+"x"+minHeight+" less than "+maxWidth+"x"+maxHeight+" => "+size.width+"x"+size.height+")");
	                        bSetProperly = true;
	                    }
	                    break;
	                }
	            }
	            
	            if(bSetProperly == false) {
	            	for ( i = 0; i < destRateSizes.size(); i++ ) {
	            		Size size =  destRateSizes.get(i);
	
	            		if(size.width <= minWidth && size.height <= minHeight) {
	                    
	            			if(mPreview.setPictureSizes(size.width, size.height))
	            				Trace.Print("Found destination rate picture size(less than minSize "+minWidth+"x"+minHeight+" => "+size.width+"x"+size.height+")");
	            			break;
	            		}
	            	}
	            }
            }else { // couldn't find the dest rate => first supported size in range
            	
                for ( i = 0; i < picSize.size(); i++ ) {
                Size size =  picSize.get(i);

                if((size.width <= maxWidth && size.height <= maxHeight)
                    && (size.width > minWidth && size.height > minHeight)) {
                    	
                	if(mPreview.setPictureSizes(size.width, size.height)) {
                		Trace.Print("Couldn't find any destination rate picture size, so set size over "+minWidth+"x"+minHeight+" less than "+maxWidth+"x"+maxHeight+" => "+size.width+"x"+size.height);
                		bSetProperly = true;
                	}
                	break;
                }
                    
                        
            }

            if(bSetProperly == false) {
            	for ( i = 0; i < picSize.size(); i++ ) {
            		Size size =  picSize.get(i);

            		if(size.width <= minWidth && size.height <= minHeight) {
                    
            			if(mPreview.setPictureSizes(size.width, size.height))
            				Trace.Print("Couldn't find destination rate picture size, so set size less than minSize "+minWidth+"x"+minHeight+" => "+size.width+"x"+size.height);
            			break;
            		}
            	}
            }
            }
        }

        return resultSize;
    }
	
	/**
	 * Set by onCreateDialog and read by removeProgressDialog. After a removal it still holds the
	 * old dialog, which then reports that it is not showing.
	 */
	private Dialog progressDialog = null;
	
	/**
	 * Shows the detecting dialog, switches to the album view with the previous image and
	 * rectangles cleared, and arms the ten-second timeout. The capture is posted so it runs after
	 * these UI changes.
	 */
	private void takePicture(boolean bAfterAutoFocus) {
		Log.d(TAG, " ..... takePicture ..... ");
		
		// display progress message
		readyProgressDialog(getResources().getText(R.string.str_face_detecting).toString());

		mFailLayout.setVisibility(View.GONE);

		mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
		mPreview.setVisibility(View.INVISIBLE);
		mAlbumLayout.setVisibility(View.VISIBLE);
		
		mAlbumImage.setImageBitmap(null);
		mAlbumImage.clearRect();
		mAlbumImage.invalidate();
		
		mIsShootPress = false;
		
		// Removing the old message first keeps only one timeout pending per capture.
		mHandler.removeMessages(HANDLER_REMOVE_CAPTURE_LOADING_DIALOG);
		mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_CAPTURE_LOADING_DIALOG, DURATION_REMOVE_DAILOG);
		
		mPreview.post(new Runnable() {
			
			@Override
			public void run() {
				mPreview.capturePicture(null, shutterCallback, captureCallback);
			}
		});
	}
	
	AutoFocusCallback focusCallback	= new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};
	
	/**
	 * Back is swallowed while mIsShootPress is set, and every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Block back key if mIsShootPress is TRUE
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mIsShootPress == true)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsShootPress == true) {
			return true;
		}
		else 
			return super.onTouchEvent(event);
	}

	/**
	 * Plays the shutter sound and turns the torch off. mbFlashIsOn stays set, so a later return to
	 * preview turns it back on.
	 */
	ShutterCallback shutterCallback = new ShutterCallback()
	{
		public void onShutter()
		{
			Log.d(TAG, " ..... shutterCallback .....");
			SoundManager.playSound(SoundManager.SHUTTER_SOUND);

			if (mbFlashIsOn == true) {
				mPreview.setFlashMode(eFlashOff);
			}
		}
	};
	
	/**
	 * Size of the full-resolution bitmap placed in mAlbumImage. setRect receives it along with the
	 * shrunk detection size so rectangles can be scaled back.
	 */
	int orgWidth = 0;
	int orgHeight = 0;
	
	/**
	 * Gets a shrunk bitmap from previewCaptureFunc and runs face detection on its ARGB pixels. One
	 * face goes to singleFaceProcess and more go to multiFaceProcess. Type 0 shows the pick-one
	 * tip for several faces. Type 1 leaves preview after one face and waits for picks after
	 * several.
	 */
	CaptureCallback captureCallback = new CaptureCallback()
	{
		@Override
		public void OnCapture(byte[] data, Camera camera)
		{
			Log.d(TAG, " ..... captureCallback::OnCapture ..... ");
			
			Bitmap shrikedbmp = previewCaptureFunc(data, camera);
			
			int width = shrikedbmp.getWidth();
			int height = shrikedbmp.getHeight();

			Log.d(TAG, " ..... captureCallback::OnCapture - width : " + width
					+ " height:" + height);
			
			int[] pixels = new int[width * height];
			
			shrikedbmp.getPixels(pixels, 0, width, 0, 0, width, height);

			String faceResult = ImageUtil.PKFindFace(pixels, width, height);

			Log.d(TAG, " ..... captureCallback::OnCapture - PK.FindFace result = " + faceResult);
			if (!(faceResult.equals(NO_FACE)) && !(faceResult.equals(NO_FACE2))) {
				
				String[] buf = faceResult.split("\\_");
				Log.d(TAG, " ..... captureCallback::OnCapture - result buf = " + buf.length + " , iHasPGMFileIdx value = " +buf[buf.length - 1]);
				// Example: a result that splits into 8 tokens gives 8 / 4 = 2 faces. Leftover
				// tokens beyond a multiple of four are dropped by the integer division.
				int rectCnt = buf.length / 4; 
				
				if (miType == 0) {
					if (rectCnt == 1) {
						singleFaceProcess(false, width, height, buf);
					} else {
						// Layout for multi-face detection 
						((RelativeLayout) findViewById(R.id.top_btn_layout)).setVisibility(View.GONE);
						findTalentTiplayout(true);
						
						multiFaceProcess(width, height, buf);
					}

				} else {
					if (rectCnt == 1) {
						singleFaceProcess(false, width, height, buf);
						backToPreview(false);
					} else {
						multiFaceProcess(width, height, buf);
						mbIsPreview = false;
					}
					backToPreviewTipViewGone(false);
				}

				// Only the detector copy is recycled here. When no shrinking happened, this object
				// is the same bitmap shown in mAlbumImage, which stays.
				if (shrikedbmp != null && shrikedbmp != getBitmapResourceFromImageView(mAlbumImage))
					shrikedbmp.recycle();
				
				// Removes the detecting dialog by id and through removeProgressDialog. It then
				// shows a success dialog that a runnable removes one second later.
				PuddingFaceActivity.this.removeDialog(LOADING_DIALOG);
				Log.e(TAG, " ..... captureCallback - removeDialog is CALLED ..... ");

				removeProgressDialog();
				
			    readyProgressDialog(getResources().getText(R.string.str_detect_success).toString());
			    
			    mAlbumBtn.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						removeProgressDialog();
					}
				}, 1000);
				
			    // Re-enables the controls that were disabled when the shoot button was pressed.
			    // The no-face branch does the same.
			    controlButton(true);
			} else {

				displayNoFaceUI(mbIsAlbum);
				controlButton(true);
			}
		}

	};

	/**
	 * Decodes JPEG data with ImageUtil.makeBitmapFromData into mAlbumImage, freeing the bitmap it
	 * showed before.
	 */
	PictureCallback jpegCallback = new PictureCallback()
	{
		@Override // Called when the jpeg to take a picture
		public void onPictureTaken(byte[] data, Camera camera)
		{
			Log.d(TAG, " ..... PictureCallback::onPictureTake - jpeg ..... ");
			
			releaseBitmapResourceFromImageView(mAlbumImage);
			
			Bitmap bitmap = ImageUtil.makeBitmapFromData(data, mbCameraFront);
			mAlbumImage.setImageBitmap(bitmap);
			mAlbumImage.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * These only set the starting value of the mAspectRatio field below: 480 / 800 = 0.6.
	 */
	private int width = 480;
	private int height = 800;

	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		// Only logs the JPEG size; captureCallback does the face work.
		Log.d(TAG, " ..... onPictureTake: data size = " + data.length + " .....");		
	}
	
	/**
	 * Changes the talent tip layout
	 */
	private void findTalentTiplayout(boolean isTalent) {
		// true shows the centred pick-one tip and hides and disables the back button. false
		// restores the back button, the tip icon and the normal tip text.
		if (isTalent) {
			mTipLayout.setGravity(Gravity.CENTER);
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_back)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_back)).setEnabled(false);

			((ImageView) findViewById(R.id.iv_tip)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_tip_text)).setText(getResources().getString(R.string.str_use_one));
		} else {
			((Button) findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_back)).setEnabled(true);
			((ImageView) findViewById(R.id.iv_tip)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_tip_text)).setText(getResources().getString(R.string.str_tip_text));
		}
	}

	/**
	 * Installed in onResume. The frames are ignored.
	 */
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
		}
	};

	/**
	 * Starts at 0.6. The crop-result path overwrites it, while previewCaptureFunc uses a local of
	 * the same name.
	 */
	public float mAspectRatio = (float) width / height;
	public int widthShrinked = 0;
	public int heightShrinked = 0;
	
	/**
	 * Treats the frame as YUV420SP at the preview size and builds an ARGB bitmap. It rotates the
	 * bitmap by the EXIF orientation derived from the device angle and the camera, saves it as a
	 * JPEG if requested, and shows it in mAlbumImage. It returns a copy whose short side is 240,
	 * or the same bitmap when it is already that small.
	 */
	private Bitmap previewCaptureFunc(byte[] data, Camera camera) {
		Bitmap shrikedbmp = null;
		Size size = mPreview.getPreviewSize();
		int []pixels = new int[size.width*size.height];

		
		float mAspectRatio = (float)size.width/size.height;
		
		Log.e(TAG, " ..... previewCaptureFunc - mAspectRatio = " + mAspectRatio + " ..... " + mCaptureDirPath);
		
		Utility.YUV420SPtoRGB(data, pixels, size.width, size.height);
	
		// The previous bitmap is freed before the new one is shown, so it must not be used after
		// this call.
		releaseBitmapResourceFromImageView(mAlbumImage);
		
		Bitmap bm = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
		// The directory must exist for the auto-save below.
		File filePath = new File(mCaptureDirPath);

		if (filePath.exists() == false) {
			Log.d(TAG, " ..... setPreviewImage - Create Folder : " + mCaptureDirPath);
			filePath.mkdirs();
		}

		int result = CameraUtil.getExifOrientation(mOrientation, mPreview.getCameraKind(),
				mPreview.getCameraKind() != eCameraBack);
		int degree = 0;
		int minSize = 240;

		Log.d(TAG, " ..... previewCaptureFunc - result = " + result + " mOrientation : " + mOrientation + " mPreview.getCameraKind : " + mPreview.getCameraKind() + "(mPreview.getCameraKind() != CameraConfig.CameraKind.eCameraBack) : " + (mPreview.getCameraKind() != eCameraBack));

		// Only the 90-degree turns swap the aspect ratio, because the short side becomes the long
		// one. For example, a 640x480 preview turned 90 degrees gives 480 / 640 = 0.75.
		switch (result) {
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90: // Rear camera
			degree = 90;
			mAspectRatio = (float) size.height / size.width;
			
			Log.e(TAG, " ..... previewCaptureFunc - Rear Camera : result = 6(degree = 90) mAspectRatio = " + mAspectRatio + " ..... ");
			
			break;
		case ExifInterface.ORIENTATION_ROTATE_270: // Rear camera
			degree = -90;
			mAspectRatio = (float) size.height / size.width;
			
			Log.e(TAG, " ..... previewCaptureFunc - Rear Camera : result = 8(degree = -90) mAspectRatio = " + mAspectRatio + " ..... ");
			
			break;
		}
		
		// The front camera adds the mirrored EXIF cases on top of the rotations above.
		if (mbCameraFront) { // Front camera
			switch (result) {
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE: // Front camera
				degree = -90;
				mAspectRatio = (float)size.height/size.width;
			
				Log.e(TAG, " ..... previewCaptureFunc - Front Camera : result = 5(degree = -90) mAspectRatio = " + mAspectRatio + " ..... ");
				
				break;
			}
		}

		// degree stays 0 for any result not listed, which leaves the bitmap unrotated.
		bm = Utility.rotateBitmap(bm, degree);
		
		if (mCaptureAutoSave) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			byte[] crop_data = stream.toByteArray();

			// Auto-saved captures are named by the millisecond clock, so two captures in the same
			// millisecond would share one file. A saved capture is handed to the media scanner.
			String strFileName = String.format(mCaptureDirPath + "/%d.jpg", System.currentTimeMillis());
			
			// try-with-resources closes the stream. The static MediaScannerConnection.scanFile is
			// used here, not mMSC.
			try (FileOutputStream outStream = new FileOutputStream(strFileName))
			{
				outStream.write(crop_data);
				MediaScannerConnection.scanFile(this, new String[] { strFileName }, null, null);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

		mAlbumImage.setImageBitmap(bm);
		mAlbumImage.setVisibility(View.VISIBLE);

		mAlbumImage.invalidate();
		
		int newWidth = bm.getWidth(); 
		int newHeight = bm.getHeight();
		
		Log.d(TAG, " ..... captureCallback::OnCapture - sWidth : " + newWidth + " sHeight:" + newHeight);
		// Full-size dimensions kept for setRect in singleFaceProcess and multiFaceProcess.
		orgWidth = newWidth;
		orgHeight = newHeight;
		
		shrikedbmp = bm;
		// Example: a landscape 640x480 bitmap has ratio 1.333 and becomes 320x240. A rotated
		// 480x640 one has ratio 0.75 and becomes 240 x (240 / 0.75) = 240x320.
		if (newWidth  > newHeight) {
			if (newHeight > minSize) {
				shrikedbmp = Bitmap.createScaledBitmap(bm, (int)(minSize*mAspectRatio), minSize, false);
			}

		} else {
			if (newWidth > minSize) {
				shrikedbmp = Bitmap.createScaledBitmap(bm, minSize, (int)(minSize/mAspectRatio), false);
			}
		}
		return shrikedbmp;
	}
	
	private void singleFaceProcess(boolean bIsAlbum, int width, int height, String[] buf) {
		Log.d(TAG, " ..... singleFaceProcess ENTERED ..... ");
		
		// The rectangle array is reset before the single result is set, and calcRect then runs on
		// it.
		mAlbumImage.resetRectArray();
		mAlbumImage.setRect(width, height, buf, orgWidth, orgHeight);

		mAlbumImage.calcRect();
		mRect = mAlbumImage.getRect();

		// When exactly one rectangle remains, the loading dialog is closed here.
		if (mRect.size() == 1) {

			removeProgressDialog();
			Log.d(TAG, " ..... singleFaceProcess - size is 1 and return ..... ");
		}
	}
	
	
	private void multiFaceProcess(int width, int height, String[] buf) {
		Log.d(TAG, " ..... multiFaceProcess ENTERED ..... ");
		
		// Unlike singleFaceProcess, the rectangle array is not reset first and calcRect is not
		// called.
		mAlbumImage.setRect(width, height, buf, orgWidth, orgHeight);
		mRect = mAlbumImage.getRect();
		// Cleared so the delayed copy or the first touch rebuilds the snapshot for this detection.
		mOriginRect.clear();
		
		// The full face list is saved one second later, or at the first touch if that comes
		// sooner, so getBinIndex can still map picked faces to their PGM file indices.
		mAlbumImage.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mOriginRect.isEmpty())
					copyRect(mRect);
			}
		}, 1000);
	}
	
	/**
	 * Runs one second after multiFaceProcess, or at the first touch before that. The rect arrays
	 * are shared, not copied, and the previous list is replaced.
	 */
	private void copyRect(ArrayList<int[]> rectList) {
		Log.d(TAG, " ..... copyRect - rectList = " + rectList.size() + " ..... ");
		
		// The old snapshot is replaced, not merged.
		if (mOriginRect.size() != 0) {
			mOriginRect.clear();
		}
		
		for (int i = 0; i < rectList.size(); ++i) {
			int[] iRect = rectList.get(i);
			mOriginRect.add(iRect);
		}
		
		Log.d(TAG, " ..... copyRect - copied size = " + mOriginRect.size() + " ..... ");
	}
	
	/**
	 * A linear search of the snapshot by value. A rectangle that is not found maps to index 0,
	 * which is the first face's PGM file.
	 */
	private int getBinIndex(int[] rect) {
		int idx = 0;
		
		Log.e(TAG, " ..... getBinIndex " + " rect = " + rect[0] + "  " + rect[1] + "  " + rect[2] + "  " + rect[3]);			
		
		for (int i = 0; i < mOriginRect.size(); ++i) {
			int[] iRect = mOriginRect.get(i);
			if (rect[0] == iRect[0] && rect[1] == iRect[1] && rect[2] == iRect[2] && rect[3] == iRect[3]) {
				idx = i;
				break;
			}
		}
		
		Log.d(TAG, " ...... getBinIndex - index = " + idx + " ..... ");
		
		return idx;
	}
	
	/**
	 * Maps a view rectangle to bitmap pixels by removing the height cap and scaling, then crops it
	 * with the CROP margin. Example: rect {100, 200, 300, 400}, cap 50 and scale 0.5 give {50, 75,
	 * 150, 175}, then x1 = 45, y1 = 70 and a 105x105 crop.
	 */
	private Bitmap oneImageCrop(int[] rect, int width, int height) {
		
		Log.d(TAG, " ...... oneImageCrop is entered ..... ");
		
		Bitmap bm = getBitmapResourceFromImageView(mAlbumImage);	
		
		if (bm == null) {
			Log.d(TAG, " ...... oneImageCrop - The bitmap is NULL. ..... ");
			return null;
		} 

		float scaleWidth 	= (float)bm.getWidth() / mAlbumImage.getVirtWidth(); 
		float scaleHeight 	= (float)bm.getHeight() / mAlbumImage.getVirtHeight();

		int[] bmpRect 		= rect;
		int[] convertRect 	= new int[4];
		int iHeightCap 		= mAlbumImage.getHeightCap();
		
		Log.e(TAG, " ..... mAlbumImage.onTouch - iHeightCap = " + iHeightCap + " .....");
		
		convertRect[0] = (int)(bmpRect[0] * scaleWidth);
		convertRect[1] = (int)((bmpRect[1] - iHeightCap) * scaleHeight);
		convertRect[2] = (int)(bmpRect[2] * scaleWidth);
		convertRect[3] = (int)((bmpRect[3] - iHeightCap) * scaleHeight);

		Log.e(TAG, " ..... oneImageCrop = " + convertRect[0] + ",  " + convertRect[1] + ",  " + convertRect[2] + ",  " + convertRect[3]);
		
		int x1 = convertRect[0] - CROP_WIDTH / 2;
		
		// x1 is kept in [0, bitmap width - CROP_WIDTH], and iWidth is passed as computed.
		if (x1 <= 0) x1 = 0;
		else if (x1 + CROP_WIDTH > bm.getWidth()) x1 = bm.getWidth() - CROP_WIDTH;
		
		int y1 = convertRect[1] - CROP_HEIGHT / 2;
		
		if (y1 <= 0) y1 = 0;
		else if (y1 + CROP_HEIGHT > bm.getHeight()) y1 = bm.getHeight() - CROP_HEIGHT;
		
		Log.e(TAG, " ..... oneImageCrop - X1 = " + x1 + " , Y1 = " + y1);
		
		int iWidth = convertRect[2] - convertRect[0] + CROP_WIDTH / 2;
		int iHeight = convertRect[3] - convertRect[1] + CROP_HEIGHT / 2;
		
		return ImageUtil.cropImageWithRect(bm, x1, y1, iWidth, iHeight);		
	}
	
	// again possible to take a picture.
	private void completeTakePicture()
	{
		int iPicturedCnt = 0;
		boolean bComplete = false;
		mPreviewindex = -1;
		
		for (int i = 0; i < mHasPreviewImg.length; ++i)
		{
			if (mHasPreviewImg[i] == false) {
				mPreviewindex = i;
			} else
				iPicturedCnt++;
		}
		
		// One filled slot is not enough to finish.
		if (iPicturedCnt >= 2) {				// When two or more pictures can be saved 
			mFinishBtn.setEnabled(true);
		} else {
			mFinishBtn.setEnabled(false);
		}
			
		if (mPreviewindex == -1)				// If there is no more free space 
			bComplete = true;

		if (bComplete)
		{
			mAlbumBtn.setVisibility(View.GONE);
			mShootBtn.setVisibility(View.GONE);
			
			// Show finish btn
			mFinishBtn.setVisibility(View.GONE);
			mFinish2Btn.setVisibility(View.VISIBLE);
			
			mImageShootBG.setBackgroundResource(R.drawable.shoot_finish_bg);
			mCloseBtn.setVisibility(View.INVISIBLE);
			mTV_StartBattle.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.INVISIBLE);
		} else
		{
			mAlbumBtn.setVisibility(View.VISIBLE);
			mShootBtn.setVisibility(View.VISIBLE);
			
			// Show finish btn
			mFinishBtn.setVisibility(View.VISIBLE);
			mFinish2Btn.setVisibility(View.GONE);
			
			mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
			mCloseBtn.setVisibility(View.VISIBLE);
			mTV_StartBattle.setVisibility(View.GONE);
		}
	}

	/**
	 * Any result other than OK restores live preview and the torch. A picked image is resized to
	 * fit 480x640, rotated upright by its EXIF rotation, written to temp.jpg and sent to the crop
	 * activity for a 360x360 square. The crop result is then run through detection just like a
	 * camera capture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "..... onActivityResult resultCode = " + resultCode + " .....");
		
		// Covers both a cancelled pick and a cancelled crop, and the write failures below also
		// route here.
		if (resultCode != RESULT_OK) { // If you do not select the album
			mbIsAlbum = false;
			mShootBtn.setEnabled(true);
			mPreview.setVisibility(View.VISIBLE);
			mAlbumLayout.setVisibility(View.INVISIBLE);
			mAlbumImage.setVisibility(View.VISIBLE);
			mFailLayout.setVisibility(View.GONE);
			mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
			mCameraLayout.setBackgroundDrawable(null);

			if (mbFlashIsOn == true) {
				mPreview.setFlashMode(eFlashTorch);
			} else {
				mPreview.setFlashMode(eFlashOff);
			}

			backToPreview(mbIsPreview);
			return;
		}

		Log.d(TAG, "..... onActivityResult requestCode = " + requestCode + " .....");

		switch (requestCode)
		{
		case PICK_FROM_ALBUM:
			if (data != null) {
				// RemoveRect
				mAlbumImage.clearRect();
				mAlbumImage.invalidate();
				
				mbIsAlbum = true;
				mImageCaptureUri = data.getData();
			
				String currentImagePath;
				String[] proj = { MediaStore.Images.Media.DATA,
		                MediaStore.Images.Media.ORIENTATION};
				
				// The DATA column gives the picked image's file path, and managedQuery ties the
				// cursor to the activity lifecycle.
				Cursor cursor = managedQuery(mImageCaptureUri, proj, null, null, null);  
				
				startManagingCursor(cursor);
				
				int columnIndex = cursor.getColumnIndex(proj[0]);
				cursor.moveToFirst();
				
				currentImagePath = cursor.getString(columnIndex); 
				
				int degrees = Utility.getRotationFromImage(currentImagePath);
				
				Log.d(TAG, " ..... onActivityResult::PICK_FROM_ALBUM - " + currentImagePath + ", degrees : " + degrees);
				
		        Bitmap bm = ImageUtil.resizeBitMapImage1(currentImagePath, 480, 640);
		        
		        Log.e(TAG, " ..... onActivityResult::PICK_FROM_ALBUM - bm width : " + bm.getWidth() + " Height:"+ bm.getHeight()+ " ..... ");
		        
		        if (degrees != 0)
		        	bm = Utility.rotateBitmap(bm, degrees);
		        
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	            
	            byte[] crop_data = stream.toByteArray();
	            
	            if (mCaptureDirPath == null) {
	    			mCaptureDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PuddingFace/";
	    		}

	    		String tempFile = mCaptureDirPath + "/temp.jpg";
	    		new File(mCaptureDirPath).mkdirs();

				// A copy that cannot be written is taken as a cancelled pick: no crop screen.
				try (FileOutputStream outStream = new FileOutputStream(tempFile))
				{
					outStream.write(crop_data);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					onActivityResult(requestCode, RESULT_CANCELED, null);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					onActivityResult(requestCode, RESULT_CANCELED, null);
					return;
				}
	            
				// The JPEG bytes are already on disk, so the bitmap is freed before the crop
				// activity starts.
				bm.recycle();
				Uri tempcropedImageUri = Uri.fromFile(new File(tempFile)); 
	            // The crop activity returns its bitmap inline (return-data) in the "data" extra,
	            // which the CROP case reads.
	            Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(tempcropedImageUri, "image/*");
				intent.putExtra("outputX", CROP_SIZE_FROM_ALBUM);
				intent.putExtra("outputY", CROP_SIZE_FROM_ALBUM);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);		
				intent.putExtra("noFaceDetection", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(intent, CROP_FROM_ALBUM_IMAGE);
			}

			break;

		case CROP_FROM_ALBUM_IMAGE:
		{
			Log.d(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE ..... ");
			
			// add mPrevRect initialize
			mPrevRect1 = null;
			mPrevRect2 = null;
			mPrevRect3 = null;
			mPrevRect4 = null;
			
			deletePGMFile();
			
			releaseBitmapResourceFromImageView(mAlbumImage);
			
			// Set image shoot button
			Bitmap bm = data.getExtras().getParcelable("data");
			Log.e(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - bm width : " + bm.getWidth() + " Height:" + bm.getHeight());
			mAlbumImage.setVisibility(View.VISIBLE);
			mAlbumImage.setImageBitmap(bm);
			
			// The runnable is called directly, so detection runs on this thread before
			// onActivityResult returns.
			new Runnable() {
				@Override
				public void run() {
					boolean bIsSmallSize = false;
					
					int newWidth = bm.getWidth(); 
					int newHeight = bm.getHeight();
					
					Log.d(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - newWidth : " + newWidth + " newHeight:" + newHeight);
					orgWidth = newWidth;
					orgHeight = newHeight;
					// This writes the mAspectRatio field, which the shrink below uses.
					mAspectRatio = (float)newWidth/newHeight;
					
					Log.e(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - mAspectRatio = " + mAspectRatio + " ..... ");
					
					Bitmap shrikedbmp = bm;
					// Same shrink as previewCaptureFunc: the short side becomes 240. For example,
					// a 360x360 crop takes the else branch and becomes 240x240. bIsSmallSize marks
					// when no copy was made, so the displayed bitmap is not recycled.
					if (newWidth  > newHeight) {
						if (newHeight > 240) {
							shrikedbmp = Bitmap.createScaledBitmap(bm, (int)(240.f*mAspectRatio), 240, false);
						} else {
							bIsSmallSize = true;
							Log.e(TAG, " ..... >>>>> onActivityResult::CROP_FROM_ALBUM_IMAGE - shrinkedbmp == bmp 1 <<<<< ..... ");
						}
					} else {
						if (newWidth > 240) {
							shrikedbmp = Bitmap.createScaledBitmap(bm, 240, (int)(240.f/mAspectRatio), false);
						} else {
							bIsSmallSize = true;
							Log.e(TAG, " ..... >>>>> onActivityResult::CROP_FROM_ALBUM_IMAGE - shrinkedbmp == bmp 2 <<<<< ..... ");
						}
					}

					int width = shrikedbmp.getWidth();
					int height = shrikedbmp.getHeight();
					
					
					Log.d(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - width : " + width + " height : " + height);
					int[] pixels 	= new int[width * height];
					
					shrikedbmp.getPixels(pixels, 0, width, 0, 0, width, height);
					
					String faceResult = ImageUtil.PKFindFace(pixels, width, height);
					
					Log.d(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - PK.FindFace result = " + faceResult);
					
					if (!faceResult.equals(NO_FACE) && !faceResult.equals(NO_FACE2)) {
						
						String[] buf = faceResult.split("\\_");
						int rectCnt = buf.length / 4; 
												
						// One face stays in preview mode. Several faces switch to result mode and
						// wait for touches.
						if (rectCnt == 1) {
							singleFaceProcess(true, width, height, buf);
							mbIsPreview = true;
						} else {
							// Layout for multi-face detection 
							backToPreview(false);
							mbIsPreview = false;
							
							multiFaceProcess(width, height, buf);
						}

						if (shrikedbmp != null && bIsSmallSize == false) {
							Log.e(TAG, " ..... onActivityResult::CROP_FROM_ALBUM_IMAGE - shrinkedBMP is recycled ..... ");
							shrikedbmp.recycle();
						}

						// The success dialog is shown and then removed right away.
						readyProgressDialog(getResources().getText(R.string.str_detect_success).toString());
						removeProgressDialog();
					} else {
						
						displayNoFaceUI(mbIsAlbum);
						removeProgressDialog();
					}
				}
			}.run();
			// mAlbumImage is redrawn two seconds later, once the rectangles are set.
			mAlbumImage.postInvalidateDelayed(DURATION_RESTART_PREVIEW);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Show the image in the thumbnail.
	 * 
	 * @param bitmap
	 *            - To show an image
	 * @param bNoUI
	 *            - if true, the thumbnail views are not updated
	 * @return index of the thumbnail slot used
	 */
	private int setPreviewImage(Bitmap bitmap, boolean bNoUI)
	{
		// The bitmap is JPEG-encoded at quality 100 before the slot is chosen.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		byte[] crop_data = stream.toByteArray();

		// Picks the lowest free slot.
		for (int i = 0; i < mHasPreviewImg.length; ++i)
		{
			if (mHasPreviewImg[i] == false)
			{
				mPreviewindex = i;
				break;
			}
		}

		int iIdx = mPreviewindex;

		if (bNoUI == false) {
			switch (mPreviewindex)
			{
			case 0:
				mPreviewImg1.setImageBitmap(bitmap);
				mDelPreviewImg1Btn.setVisibility(View.VISIBLE);
				break;

			case 1:
				mPreviewImg2.setImageBitmap(bitmap);
				mDelPreviewImg2Btn.setVisibility(View.VISIBLE);
				break;

			case 2:
				mPreviewImg3.setImageBitmap(bitmap);
				mDelPreviewImg3Btn.setVisibility(View.VISIBLE);
				break;

			case 3:
				mPreviewImg4.setImageBitmap(bitmap);
				mDelPreviewImg4Btn.setVisibility(View.VISIBLE);
				break;

			default:
				break;

			}
		}

		// The slot is marked filled even when bNoUI skips the thumbnail.
		mHasPreviewImg[mPreviewindex] = true;

		File filePath = new File(mCaptureFileDir);

		if (!filePath.exists())
		{
			Log.d(TAG, " ..... setPreviewImage - Create Folder : " + mCaptureFileDir);
			filePath.mkdirs();
		}

		// Slot i writes temp(i+1).jpg. The matching temp(i+1).bin is copied by the caller.
		String strFileName = String.format(mCaptureFileDir + "/temp%d.jpg", (mPreviewindex + 1));
		
		Log.d(TAG, " ..... setPreviewImage - capture file name = " + strFileName);

		try (FileOutputStream outStream = new FileOutputStream(strFileName))
		{
			outStream.write(crop_data);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// completeTakePicture runs only when the thumbnails were updated.
		if (bNoUI == false) {
			completeTakePicture();
		}
		
		drawStroke();
		
		return iIdx;
	}
	
	/**
	 * Resets all four frames, then puts the stroke on the first empty slot only. When all slots
	 * are full, none gets the stroke.
	 */
	private void drawStroke() {
		mPreviewImg1Rect.setBackgroundResource(R.drawable.detect_preview);
		mPreviewImg2Rect.setBackgroundResource(R.drawable.detect_preview);
		mPreviewImg3Rect.setBackgroundResource(R.drawable.detect_preview);
		mPreviewImg4Rect.setBackgroundResource(R.drawable.detect_preview);

		for (int i = 0; i < mHasPreviewImg.length; ++i)
		{
			if (mHasPreviewImg[i] == false)
			{
				switch (i)
				{
				case 0:
					mPreviewImg1Rect.setBackgroundResource(R.drawable.detect_stroke);
					break;

				case 1:
					mPreviewImg2Rect.setBackgroundResource(R.drawable.detect_stroke);
					break;

				case 2:
					mPreviewImg3Rect.setBackgroundResource(R.drawable.detect_stroke);
					break;

				case 3:
					mPreviewImg4Rect.setBackgroundResource(R.drawable.detect_stroke);
					break;
				}
				break;
			}
		}
	}

	// Back to preview
	private void backToPreview(boolean bPreview)
	{
		int iPicturedCnt = 0;
		// true is live-preview mode: lock held, top buttons shown, tip hidden, torch applied
		// again. false is result mode: lock released, torch off, tip shown.
		if (bPreview == true) {
			CamaraWakeLock(true);
			((RelativeLayout) findViewById(R.id.top_btn_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
			if (mbFlashIsOn == true) {
				mPreview.setFlashMode(eFlashTorch);
			} else {
				mPreview.setFlashMode(eFlashOff);
			}
		} else {
			CamaraWakeLock(false);
			if (mbFlashIsOn == true) {
				Log.d("Flash", "Flash bPreview else mbFlashIsOn = " + mbFlashIsOn);
				mPreview.setFlashMode(eFlashOff);
			}
			
			((RelativeLayout) findViewById(R.id.top_btn_layout)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < mHasPreviewImg.length; ++i) {
			if (mHasPreviewImg[i] == true) {
				iPicturedCnt++;
			}
		}
		
		// With all four slots full, the tip is hidden in either mode.
		if (iPicturedCnt == 4) {
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
			return;
		}
	}
	
	// Back to Preview View Layout gone
	private void backToPreviewTipViewGone(boolean bPreview) {
		int iPicturedCnt = 0;
		// Same as backToPreview, except that in result mode the tip is hidden when mRect holds
		// exactly one face.
		if (bPreview == true) {
			CamaraWakeLock(true);
			if (mbFlashIsOn == true) {
				mPreview.setFlashMode(eFlashTorch);
			} else {
				mPreview.setFlashMode(eFlashOff);
			}
			
			((RelativeLayout) findViewById(R.id.top_btn_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
		} else {
			CamaraWakeLock(false);
			if (mbFlashIsOn == true) {
				Log.d("Flash", "Flash bPreview else mbFlashIsOn = " + mbFlashIsOn);
				mPreview.setFlashMode(eFlashOff);
			}
			((RelativeLayout) findViewById(R.id.top_btn_layout)).setVisibility(View.GONE);
			
			if (mRect != null && mRect.size() == 1) {
				((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
				
			} else {
				((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.VISIBLE);
				
			}
		}
		
		for (int i = 0; i < mHasPreviewImg.length; ++i) {
			if (mHasPreviewImg[i] == true) {
				iPicturedCnt++;
			}
		}
		
		if (iPicturedCnt == 4) {
			((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
			return;
		}
		
	}
	
	/**
	 * Tries indices 0 to mOriginRect.size() - 1 of mPGMPath. An empty snapshot deletes nothing,
	 * and a missing file is only logged.
	 */
	private void deletePGMFile() {
		
		for (int i = 0; i < mOriginRect.size(); ++i) {
			String srcPath = String.format(mPGMPath, i);
			File file = new File(srcPath);
			if (file.exists()) {
				if (file.delete()) {
					Log.d(TAG, " ..... deletePGMFile - " + srcPath + " is deleteed ..... ");
				} else {
					Log.d(TAG, " ..... deletePGMFile - " + srcPath + " is FAILED to deleting ..... ");
				}
			} else {
				Log.d(TAG, " ..... deletePGMFile - File is not found : " + srcPath);
			}
		}
	}
	
	/**
	 * Centres the front preview horizontally when it is narrower than the display, and moves it
	 * vertically by 80 minus half the height gap. Example: a 640x480 preview on a 720x1280 display
	 * gives x 40 and y -(800 / 2) + 80 = -320.
	 */
	private void changePreviewOffset() {
		Size size = mPreview.getPreviewSize();

		if(size != null){
			WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int iDiffWidth = 0;
			int iDiffHeight = 0;
			
			Log.d(TAG, " ..... changePreviewOffset - size width = " + size.width + ", height = " + size.height);
			Log.d(TAG, " ..... changePreviewOffset - display width = " + display.getWidth() + ", height = " + display.getHeight());
			
			if (size.width < display.getWidth()) {
				iDiffWidth = (display.getWidth() - size.width) / 2;
			}
			
			if (size.height < display.getHeight()) {
				iDiffHeight = -((display.getHeight() - size.height)  / 2) + 80;
			}
			
			Log.d(TAG, " ..... changePreviewOffset - iDiffWidth = " + iDiffWidth + ", iDiffHeight = " + iDiffHeight);
			
			mPreview.setOffset(iDiffWidth, iDiffHeight);
		}
	}
	
	/**
	 * Copies each filled slot's temp files to prefix(i+1) names, then lists the copies that exist.
	 * If as many jpgs as bins were found, it returns them with TYPE under RESULT_OK; otherwise
	 * RESULT_CANCELED with the error code. For example, filled slots 1 and 3 give prefix1 and
	 * prefix3 files.
	 */
	private void sendResultToApps() {
		int iPreviewCnt = 0;
		
		for (int i = 0; i < mHasPreviewImg.length; ++i) {
			if (mHasPreviewImg[i]) {
				++iPreviewCnt;
				
				// Copy the jpg and bin files to names with the specified file name prefix
				try {
					String srcImg = String.format(mCaptureFileDir + "/temp%d.jpg", (i + 1));
					String dstImg = String.format(mCaptureFileDir + "/" + mCaptureFilePrefix + "%d.jpg", (i + 1));
					ImageUtil.copyPGM(srcImg, dstImg, mCaptureDirPath);

					String srcPgm = String.format(mCaptureFileDir + "/temp%d.bin", (i + 1));
					String dstPgm = String.format(mCaptureFileDir + "/" + mCaptureFilePrefix + "%d.bin", (i + 1));
					ImageUtil.copyPGM(srcPgm, dstPgm, mCaptureDirPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		
		// Convey to the caller the path (bin, jpg)
		String[] strImage = new String[iPreviewCnt];
		String[] strPgm = new String[iPreviewCnt];
		int iPreviewCnt1 = 0;
		int iBinCnt = 0;
		
		for (int i = 0; i < mHasPreviewImg.length; ++i) {
			if (mHasPreviewImg[i]) {
				String path = String.format(mCaptureFileDir + "/" + mCaptureFilePrefix + "%d.jpg", (i + 1));
				if (Utility.checkFile(path)) {
					strImage[iPreviewCnt1++] = path;
					Log.e(TAG, " ..... sendResultToApps - jpg path = " + path + " is OK ..... ");
				}
					
				path = String.format(mCaptureFileDir + "/" + mCaptureFilePrefix + "%d.bin", (i + 1));
				if (Utility.checkFile(path)) {
					strPgm[iBinCnt++] = path;
					Log.e(TAG, " ..... sendResultToApps - bin path = " + path + " is OK ..... ");
				}
			} 
		}

		Intent data = new Intent();
		// The result only counts files that exist, so a missing jpg and a missing bin in the same
		// slot still match.
		if (iPreviewCnt1 == iBinCnt) {
			Log.e(TAG, " ..... sendResultToApps - jpg count == bin count ..... ");
			data.putExtra("TYPE", miType);
			data.putExtra("IMAGE", strImage);
			data.putExtra("PGM", strPgm);
			setResult(RESULT_OK, data);
		} else {
			Log.e(TAG, " ..... sendResultToApps - jpg count != bin count ..... ");
			data.putExtra("RESULT", MyPlugin.RET_CODE_ERROR);
			setResult(RESULT_CANCELED, data);
		}
		
		finish();
	}
	/**
	 * A null message becomes the "NULL" marker, which onCreateDialog treats as no text.
	 */
	private void readyProgressDialog(String msg) {
		Bundle bundle = new Bundle();
		
		if (msg == null) {
			bundle.putString("MESSAGE", "NULL");
		} else {
			bundle.putString("MESSAGE", msg);
		}
		
		showDialog(LOADING_DIALOG, bundle);
	}
	
	/**
	 * Recycles the bitmap behind the ImageView's drawable but leaves the drawable in place, and
	 * each shown caller sets a new image right after. The drawable must be a BitmapDrawable. The
	 * method always returns true.
	 */
	private boolean releaseBitmapResourceFromImageView(ImageView iv) {
		boolean bRet = true;
		
		if (iv != null) {
			Drawable drawable = iv.getDrawable();
			
			Log.d(TAG, " ...... releaseBitmapResource - get drawable data from ImageView ..... ");
			if (drawable != null) {
				BitmapDrawable b = (BitmapDrawable) drawable;
				Bitmap temp = b.getBitmap();
				
				if (temp != null) {
					temp.recycle();
					Log.d(TAG, " ...... releaseBitmapResource - get bitmap data from drwable and release bitmap  ..... ");
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Returns the ImageView's current bitmap object, or null when there is no drawable.
	 */
	private Bitmap getBitmapResourceFromImageView(ImageView iv) {
		Bitmap bm = null;
		if (iv != null) {
			Log.d(TAG, " ...... getBitmapResourceFromImageView - get drawable data from ImageView 1 ..... ");
			Drawable drawable = iv.getDrawable();
			Log.d(TAG, " ...... getBitmapResourceFromImageView - get drawable data from ImageView 2 ..... ");
			if (drawable != null) {
				BitmapDrawable b = (BitmapDrawable) drawable;
				bm = b.getBitmap();
				Log.d(TAG, " ...... getBitmapResourceFromImageView - get bitmap data from drawable.  ..... ");
			}
		}
		
		return bm;
	}
	
	/**
	 * Shows or hides the status layout with the fail icon hidden. It always returns false.
	 */
	private boolean displayDetectingUI(boolean bShow) {
		
		Log.d(TAG, " ..... displayDetectingUI entered - " + (bShow ? "Show" : "Hide") + " ..... ");		
		
		boolean bRet = false;
		mFailImage.setVisibility(View.INVISIBLE);
		
		if (bShow) {
			mFailLayout.setVisibility(View.VISIBLE);;
		} else {
			mFailLayout.setVisibility(View.INVISIBLE);;
		}
		
		return bRet;
	}
	
	/**
	 * Shows the status layout without the fail icon, then hides it after two seconds.
	 */
	private boolean displaySuccessFaceUI() {
		
		Log.d(TAG, " ..... displaySuccessFaceUI entered ..... ");		
		
		boolean bRet = false;
		mFailImage.setVisibility(View.INVISIBLE);
		mFailLayout.setVisibility(View.VISIBLE);;
		
		mFailLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, " ..... displaySuccessFaceUI - mFailLayout is calling POSTDELAYED ..... ");
				mFailLayout.setVisibility(View.GONE);
			}
		}, DURATION_RESTART_PREVIEW);
		
		return bRet;
	}
	
	/**
	 * Shows the fail layout and finish background, then returns to preview mode and closes the
	 * dialog at once. Two seconds later it hides the layout and fully restores live preview.
	 */
	private boolean displayNoFaceUI(boolean bIsPreview) {
		
		Log.d(TAG, " ..... displayNoFaceUI entered ..... ");		
		
		boolean bRet = false;
		mFailImage.setVisibility(View.VISIBLE);
		
		mFailLayout.setVisibility(View.VISIBLE);;
		mImageShootBG.setBackgroundResource(R.drawable.shoot_finish_bg);
		
		mFailLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, " ..... displayNoFaceUI - mFailLayout is calling POSTDELAYED ..... ");
				mFailLayout.setVisibility(View.GONE);
				mImageShootBG.setBackgroundResource(R.drawable.shoot_bg);
				mCameraLayout.setBackgroundDrawable(null);
				
				mbIsAlbum = false;
				
				mShootBtn.setEnabled(true);
				mPreview.setVisibility(View.VISIBLE);
				mAlbumLayout.setVisibility(View.INVISIBLE);	
				backToPreview(true);
				removeProgressDialog();
			}
		}, DURATION_RESTART_PREVIEW);
		
		backToPreview(true);
		removeProgressDialog();
		
		return bRet;
	}
	
	/**
	 * Maps the view rectangle to bitmap pixels as oneImageCrop does, crops it, removes it from
	 * mAlbumImage and stores the crop in a slot. Type 0 copies PGM file i to temp1.bin and returns
	 * the result at once. Other types copy the file found by getBinIndex and remember the
	 * rectangle for the slot.
	 */
	private void touchCropImage(int i, int[] iRect, Bitmap bm, float scaleWidth, float scaleHeight) {				
		int[] convertRect 	= new int[4];
		int iHeightCap 		= mAlbumImage.getHeightCap();
		
		convertRect[0] = (int)(iRect[0] * scaleWidth);
		convertRect[1] = (int)((iRect[1] - iHeightCap) * scaleHeight);
		convertRect[2] = (int)(iRect[2] * scaleWidth);
		convertRect[3] = (int)((iRect[3] - iHeightCap) * scaleHeight);
		
		// The size is computed before x1 and y1 are clamped, so clamping does not change it.
		int iWidth = convertRect[2] - convertRect[0] + CROP_WIDTH / 2;
		int iHeight = convertRect[3] - convertRect[1] + CROP_HEIGHT / 2;

		int x1 = convertRect[0] - CROP_WIDTH / 2;
		
		if (x1 <= 0) x1 = 0;
		else if (x1 + CROP_WIDTH > bm.getWidth()) x1 = bm.getWidth() - CROP_WIDTH;
		
		int y1 = convertRect[1] - CROP_HEIGHT / 2;
		
		if (y1 <= 0) y1 = 0;
		else if (y1 + CROP_HEIGHT > bm.getHeight()) y1 = bm.getHeight() - CROP_HEIGHT;
		
		Bitmap cropBitmap = ImageUtil.cropImageWithRect(bm, x1, y1, iWidth, iHeight);

		mAlbumImage.RemoveRect(iRect);
		mAlbumImage.invalidate();
										
		if (cropBitmap != null) {
			if (miType == 0) {
				// setPreviewImage chooses the slot itself, from the lowest free one, and the bin
				// always goes to temp1.bin.
				mPreviewindex = 0;
				setPreviewImage(cropBitmap, false);
				
				try {
					String srcPath = String.format(mPGMPath, i);
					String dstPath = String.format(mCaptureFileDir + "/temp%d.bin", 1);
					
					ImageUtil.copyPGM(srcPath, dstPath, mCaptureDirPath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				deletePGMFile();
				sendResultToApps();
				
			} else {
				int idx = setPreviewImage(cropBitmap, false);
				
				try {
					String srcPath = String.format(mPGMPath, getBinIndex(iRect));
					String dstPath = String.format(mCaptureFileDir + "/temp%d.bin", (idx + 1));
					
					ImageUtil.copyPGM(srcPath, dstPath, mCaptureDirPath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Records the source rectangle under the slot it filled, so deleting that slot can
				// return the face.
				switch (idx) {
				case 0:
					mPrevRect1 = iRect;
					break;
				case 1:
					mPrevRect2 = iRect;
					break;
				case 2:
					mPrevRect3 = iRect;
					break;
				case 3:
					mPrevRect4 = iRect;
					break;
				}
			}
		}
	}
	
	/**
	 * Returns true only if the dialog was showing and has now been removed. The timeout handler
	 * uses this to tell whether detection already finished.
	 */
	private boolean removeProgressDialog() {
		boolean bRet = false;
		
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				removeDialog(LOADING_DIALOG);
				Log.d(TAG, " ..... removeProgressDialog - progressDialog is Showing. it is REMOVED. ..... ");	
				bRet = true;
			} else {
				Log.d(TAG, " ..... removeProgressDialog - progressDialog is  NOT Showing. ..... ");
			}
		} else {
			Log.d(TAG, " ..... removeProgressDialog - progressDialog instance is not exist ..... ");
		}
		return bRet;
	}
	
	/**
	 * Locks or unlocks slot selection, close and album together while a capture is in progress.
	 */
	private void controlButton(boolean bSet) {
		mPreviewImg1Rect.setEnabled(bSet);
		mPreviewImg2Rect.setEnabled(bSet);
		mPreviewImg3Rect.setEnabled(bSet);
		mPreviewImg4Rect.setEnabled(bSet);
		mCloseBtn.setEnabled(bSet);
		mAlbumBtn.setEnabled(bSet);
	}
}
