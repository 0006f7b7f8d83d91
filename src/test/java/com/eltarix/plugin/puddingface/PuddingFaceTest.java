/*
 * Drives the face plug-in's findFace and captureImage calls from the script call to the script
 * callback, using Robolectric cameras, a stub album provider and synthetic pictures. setUp clears
 * the camera controller's singleton and registers a back and a front camera before each test
 * starts the launcher. The answer helper calls findFace and reads the callback's JSON. openScreen
 * calls captureImage, builds the started screen from its intent and feeds it surface callbacks;
 * only after that does camera() find an open camera for shoot. shoot turns picture() into an NV21
 * frame for the preview callback. result passes the screen's result back to the launcher so the
 * plug-in writes its callback script.
 */
package com.eltarix.plugin.puddingface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lannerex.core.runtime.activity.Scripts;
import com.melvetec.common.camera.CameraConfig.CameraKind;
import com.melvetec.common.camera.CameraController;
import com.melvetec.common.util.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * puddingface.findFace and puddingface.captureImage, from the script call to the script callback.
 * The cameras are Robolectric's; a frame is an NV21 picture handed to the preview callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class PuddingFaceTest {
	/** Two dark squares {x, y, side} in parts of the width / height / width. */
	private static final float[][] TWO = { { 0.125f, 0.27f, 0.18f }, { 0.6f, 0.3f, 0.18f } };
	/**
	 * Holds only the first square of TWO, so a frame drawn from it has exactly one dark square.
	 */
	private static final float[][] ONE = { TWO[0] };

	/**
	 * The virtual path 'private/x' maps to x under this activity's files dir, as the findFace test
	 * checks through getFilesDir.
	 */
	private com.eltarix.puddingface.Activity app;

	@Before
	public void setUp() {
		// the controller is one per process; each test gets a fresh one, as a fresh process would
		ReflectionHelpers.setStaticField(CameraController.class, "sInstance", null);
		// Camera id 0 is the back camera and id 1 the front one; the flash test expects id 1 after
		// switching to the front.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			// the sensors' usual mounting; held in landscape, the pictures need no turning
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Started only after both camera infos are registered.
		app = Scripts.start();
	}

	@Test
	public void findFaceCropsEachFaceWithItsFeatureFile() throws Exception {
		// At 480 x 360 the squares are 86 px wide, at (60, 97) and (288, 108).
		writeJpeg("private/two.jpg", 480, 360, TWO);

		JSONObject r = answer("findFace", "{sourceImage:'private/two.jpg', targetDir:'private/out', targetFile:'face'}",
				"onCaptureImage");

		// Numbering starts at 1, and strings() joins the array with commas.
		assertEquals("private/out/face1.jpg,private/out/face2.jpg", strings(r, "image"));
		assertEquals("private/out/face1.bin,private/out/face2.bin", strings(r, "pgm"));
		assertEquals(2, r.getJSONArray("rect").length());
		for (String name : new String[] { "face1.jpg", "face1.bin", "face2.jpg", "face2.bin" }) {
			assertTrue(name, new File(app.getFilesDir(), "out/" + name).length() > 0);
		}
		Bitmap face = BitmapFactory.decodeFile(new File(app.getFilesDir(), "out/face1.jpg").getPath());
		// Each crop is under 200 px per side, so it is a region of the 480 x 360 source and not
		// the whole picture.
		assertTrue(face.getWidth() < 200 && face.getHeight() < 200);
	}

	@Test
	public void findFaceErrors() throws Exception {
		// An all-white picture with no squares.
		writeJpeg("private/white.jpg", 480, 360);
		// A source that does not exist gives code 1.
		assertError(1, "File not found", answer("findFace",
				"{sourceImage:'private/none.jpg', targetDir:'private/out', targetFile:'face'}", "onCaptureErrorImage"));
		// A readable picture without dark squares gives code 2.
		assertError(2, "No faces", answer("findFace",
				"{sourceImage:'private/white.jpg', targetDir:'private/out', targetFile:'face'}", "onCaptureErrorImage"));
		// A targetFile that climbs out with '../' gives the generic code 0.
		assertError(0, "Error", answer("findFace",
				"{sourceImage:'private/white.jpg', targetDir:'private/out', targetFile:'../face'}", "onCaptureErrorImage"));

		// a file that is no picture, which decodes to null as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Written at the root of the files dir, where 'private/notes.jpg' points.
		Files.write(new File(app.getFilesDir(), "notes.jpg").toPath(), "no picture".getBytes());
		assertError(0, "Error", answer("findFace",
				"{sourceImage:'private/notes.jpg', targetDir:'private/out', targetFile:'face'}", "onCaptureErrorImage"));
	}

	@Test
	public void captureImageShootPickAndFinish() throws Exception {
		PuddingFaceActivity s = openScreen("1");
		// Preview runs because openScreen has already fed the surface callbacks.
		assertTrue(shadowOf(camera()).isPreviewing());

		shoot(s, TWO);
		CustomImageView album = s.findViewById(R.id.iv_album_img_bg);
		// The two squares of the frame become two face rectangles.
		assertEquals(2, album.getBmpRect().size());

		// Two touches on the first face leave the second thumbnail's delete button shown.
		touchFace(album, 0);
		touchFace(album, 0);
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_preview2_delete).getVisibility());

		s.findViewById(R.id.btn_finish).performClick();
		// The screen's result goes back through the launcher to the onCaptureImage script.
		JSONObject r = result(s, "onCaptureImage");
		assertEquals("private/cap/me1.jpg,private/cap/me2.jpg", strings(r, "image"));
		assertEquals("private/cap/me1.bin,private/cap/me2.bin", strings(r, "pgm"));
		assertTrue(new File(app.getFilesDir(), "cap/me2.bin").length() > 0);
	}

	@Test
	public void captureImageSmallPreviewAutoSavedAndDrawn() throws Exception {
		PuddingFaceActivity s = openScreen("1", true);
		// The preview is switched to 320 x 240 after the screen opened, so shoot builds a frame of
		// 320 * 240 * 3 / 2 = 115200 bytes.
		Camera.Parameters p = camera().getParameters();
		shadowOf(p).initSupportedPreviewSizes();
		shadowOf(p).addSupportedPreviewSize(320, 240);
		p.setPreviewSize(320, 240);
		camera().setParameters(p);

		shoot(s, TWO);
		CustomImageView album = s.findViewById(R.id.iv_album_img_bg);
		// After drawing, the album's bitmap must still be usable.
		assertFalse(((BitmapDrawable) album.getDrawable()).getBitmap().isRecycled());
		// the saved picture goes to the media scanner, with no protected media-mounted broadcast
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse(Intent.ACTION_MEDIA_MOUNTED.equals(sent.getAction()));
		}
		// The overlay is the camera layout's last child; drawing it onto a bitmap of its own size
		// must not throw.
		ViewGroup camera = s.findViewById(R.id.camera_layout);
		View overlay = camera.getChildAt(camera.getChildCount() - 1);
		assertTrue(overlay instanceof OverlayView);
		overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void captureImageOneFaceAnswersAfterItsFace() throws Exception {
		// Type 0 with one face: with no touch at all, 6 s of looper time is enough for the screen
		// to finish and answer.
		PuddingFaceActivity s = openScreen("0");
		shoot(s, ONE);
		idleFor(6000);

		assertTrue(s.isFinishing());
		JSONObject r = result(s, "onCaptureImage");
		assertEquals("private/cap/me1.jpg", strings(r, "image"));
		assertEquals("private/cap/me1.bin", strings(r, "pgm"));
	}

	@Test
	public void captureImageFromTheAlbum() throws Exception {
		// Album picture of 640 x 480 whose copy the crop screen gets.
		File picked = writeJpeg("private/album.jpg", 640, 480, TWO);
		AlbumProvider.path = picked.getPath();
		Robolectric.setupContentProvider(AlbumProvider.class, "media");
		PuddingFaceActivity s = openScreen("1");

		s.findViewById(R.id.btn_album).performClick();
		// started() also tells the screen that the user is leaving, as Android would.
		IntentForResult pick = started(s);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked uri resolves through AlbumProvider to the file in path.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		// the crop screen crops the square it is handed at the left and answers 360 x 360
		IntentForResult crop = started(s);
		// The copy is 640 x 480; its left 480 x 480 block is scaled to 360 x 360 as the crop
		// screen's answer.
		Bitmap copy = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(copy, 0, 0, 480, 480), 360, 360, false);
		shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		// Lets the screen handle the crop result before the faces are counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ((CustomImageView) s.findViewById(R.id.iv_album_img_bg)).getBmpRect().size());
		// the screen's own starts are no leaving: the page gets no cancel
		for (String script : Scripts.scripts(app)) {
			assertFalse(script, script.startsWith("puddingface.onCaptureErrorImage"));
		}
	}

	@Test
	public void albumPickFromAnEmptySlotThatCannotBeCopied() throws Exception {
		File picked = writeJpeg("private/album.jpg", 640, 480, TWO);
		AlbumProvider.path = picked.getPath();
		Robolectric.setupContentProvider(AlbumProvider.class, "media");
		PuddingFaceActivity s = openScreen("1");

		// Tapping the empty first thumbnail slot also opens the picker.
		s.findViewById(R.id.img_prev1_rect).performClick();
		IntentForResult pick = started(s);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// a folder where the copy for the crop screen goes
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PuddingFace/temp.jpg").mkdirs());
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// No crop screen is started; the screen stays on the live preview with shooting enabled.
		assertEquals(null, shadowOf(s).getNextStartedActivityForResult());
		assertEquals(View.VISIBLE, s.findViewById(R.id.preview).getVisibility());
		assertTrue(s.findViewById(R.id.btn_shooting).isEnabled());
	}

	@Test
	public void exifOrientationWithoutTheCamera() {
		// a device with a back camera only; the front camera's mount is taken as 90 degrees
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		assertEquals(ExifInterface.ORIENTATION_TRANSVERSE, CameraUtil.getExifOrientation(0, CameraKind.eCameraFront, true));
	}

	@Test
	public void flashSwitchAndDeleteThumbnail() throws Exception {
		PuddingFaceActivity s = openScreen("1");
		Camera.Parameters p = camera().getParameters();
		// The camera offers only off and torch, so each flash click moves between those two modes.
		shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera().setParameters(p);

		s.findViewById(R.id.btn_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		s.findViewById(R.id.btn_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

		// Switching to the front camera opens id 1 and starts its preview again.
		s.findViewById(R.id.btn_self).performClick();
		assertEquals(CameraKind.eCameraFront, CameraController.getInstance().getCameraKind());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());

		shoot(s, TWO);
		CustomImageView album = s.findViewById(R.id.iv_album_img_bg);
		touchFace(album, 0);
		touchFace(album, 0);
		// Two touches on a face enable finishing; deleting the first thumbnail disables it again
		// and hides the second slot's delete button.
		assertTrue(s.findViewById(R.id.btn_finish).isEnabled());
		s.findViewById(R.id.btn_preview1_delete).performClick();
		assertFalse(s.findViewById(R.id.btn_finish).isEnabled());
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_preview1_delete).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.btn_preview2_delete).getVisibility());
	}

	@Test
	public void captureImageStartsWithTheImageSet() throws Exception {
		writeJpeg("private/two.jpg", 480, 360, TWO);
		// The files findFace writes here are handed back in as the starting imageSet.
		answer("findFace", "{sourceImage:'private/two.jpg', targetDir:'private/out', targetFile:'face'}", "onCaptureImage");
		// The text after the type is pasted into the parameter object, which becomes {type:1,
		// imageSet:{...}, targetDir:'private/cap', ...}.
		PuddingFaceActivity s = openScreen("1, imageSet:{image:['private/out/face1.jpg','private/out/face2.jpg'],"
				+ " pgm:['private/out/face1.bin','private/out/face2.bin']}");

		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_preview2_delete).getVisibility());
		s.findViewById(R.id.btn_finish).performClick();
		JSONObject r = result(s, "onCaptureImage");
		// Finishing copies the starting set into the capture dir under the names me1 and me2.
		assertEquals("private/cap/me1.jpg,private/cap/me2.jpg", strings(r, "image"));
		assertEquals("private/cap/me1.bin,private/cap/me2.bin", strings(r, "pgm"));
	}

	@Test
	public void captureImageNoFaceThenCancelled() throws Exception {
		PuddingFaceActivity s = openScreen("1");
		// No squares: a blank white frame.
		shoot(s);
		assertEquals(View.VISIBLE, s.findViewById(R.id.detect_fail_layout).getVisibility());
		// The failure notice hides again within 1 s of looper time and shooting is enabled again.
		idleFor(1000);
		assertEquals(View.GONE, s.findViewById(R.id.detect_fail_layout).getVisibility());
		assertTrue(s.findViewById(R.id.btn_shooting).isEnabled());

		s.findViewById(R.id.btn_close).performClick();
		// Both the close button and back answer code -1 with Cancel.
		assertError(-1, "Cancel", result(s, "onCaptureErrorImage"));

		s = openScreen("1");
		s.onBackPressed();
		assertError(-1, "Cancel", result(s, "onCaptureErrorImage"));
	}

	/** The album: one picture whose file is path. */
	public static class AlbumProvider extends ContentProvider {
		/**
		 * Static and shared across tests, so each album test sets it before registering the
		 * provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri or projection, gets one row: the file path with
			// orientation 0.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
			c.addRow(new Object[] { path, 0 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// --- the page, the user and the device

	/** Calls method, then waits for the script callback puddingface.<callback>, returning its argument. */
	private JSONObject answer(String method, String params, String callback) throws Exception {
		// The script count before the call lets the wait accept only a script run after it.
		final int before = Scripts.scripts(app).size();
		Scripts.call(app, "puddingface", method, "[" + params + "]");
		Scripts.waitFor("puddingface." + callback, 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Scripts.scripts(app).size() > before;
			}
		});
		// Only the last script is read, so the callback must be the latest one run.
		return lastScript(callback);
	}

	private JSONObject lastScript(String callback) throws Exception {
		List<String> scripts = Scripts.scripts(app);
		String script = scripts.get(scripts.size() - 1);
		String prefix = "puddingface." + callback + "(";
		assertTrue(script, script.startsWith(prefix));
		// Strips the prefix and the closing ')': "puddingface.onCaptureImage({...})" gives
		// "{...}".
		return new JSONObject(script.substring(prefix.length(), script.length() - 1));
	}

	/**
	 * Joins the array's items with commas; an empty array gives "".
	 */
	private static String strings(JSONObject r, String name) throws Exception {
		JSONArray a = r.getJSONArray(name);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			sb.append(i > 0 ? "," : "").append(a.getString(i));
		}
		return sb.toString();
	}

	private static void assertError(int code, String content, JSONObject r) throws Exception {
		assertEquals(code, r.getInt("code"));
		assertEquals(content, r.getString("content"));
	}

	/**
	 * captureImage of type (and any parameters after it), saving no capture unless autoSave, then
	 * the screen it starts, with the surface the device gives its preview.
	 */
	private PuddingFaceActivity openScreen(String type) throws Exception {
		// openScreen("1") sends [{type:1, targetDir:'private/cap', targetFile:'me',
		// autoSave:false}].
		return openScreen(type, false);
	}

	private PuddingFaceActivity openScreen(String type, boolean autoSave) throws Exception {
		Scripts.call(app, "puddingface", "captureImage",
				"[{type:" + type + ", targetDir:'private/cap', targetFile:'me', autoSave:" + autoSave + "}]");
		IntentForResult started = null;
		// Polls up to 2000 times at 5 ms, about 10 s, for the launcher's started screen.
		for (int i = 0; i < 2000 && (started = shadowOf(app).getNextStartedActivityForResult()) == null; i++) {
			Thread.sleep(5);
		}
		Intent intent = started.intent;
		// The screen is built from that intent and runs through create, start, resume and visible.
		PuddingFaceActivity s = Robolectric.buildActivity(PuddingFaceActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) s.findViewById(R.id.preview)).getChildAt(0);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric makes no real surface, so each registered callback is told the surface was
		// created and sized to the view.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		}
		// Runs the work the surface callbacks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	/** The screen's answer handed back to the page. */
	private JSONObject result(PuddingFaceActivity s, String callback) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		// Delivers the result to the launcher with the screen's own intent, so the plug-in handles
		// it as the answer to its start.
		shadowOf(app).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return lastScript(callback);
	}

	/**
	 * The screen's next start; as on Android, a start without FLAG_ACTIVITY_NO_USER_ACTION tells the
	 * screen that the user leaves it.
	 */
	private static IntentForResult started(Activity s) {
		IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		// A cleared FLAG_ACTIVITY_NO_USER_ACTION bit means a normal start.
		if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
			ReflectionHelpers.callInstanceMethod(s, "performUserLeaving");
		}
		return started;
	}

	private static Camera camera() {
		// Read anew on each call, so after a camera switch it returns the camera that is open now.
		return ReflectionHelpers.getField(CameraController.getInstance(), "mCamera");
	}

	/** Shoot, then the camera's next frame shows the squares; the screen is drawn. */
	private void shoot(PuddingFaceActivity s, float[]... squares) {
		s.findViewById(R.id.btn_shooting).performClick();
		// Runs what the click posted before the frame arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// The frame always matches the current preview size.
		Camera.Size size = camera().getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		int[] gray = picture(w, h, squares);
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			// Maps 0..255 onto video-range luma 16..235: black becomes 16, white 16 + 219 = 235;
			// the low byte is enough since pixels are only black or white.
			nv21[i] = (byte) (16 + (gray[i] & 0xff) * 219 / 255);
		}
		// Chroma of 128 carries no colour.
		for (int i = w * h; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		shadowOf(camera()).invokePreviewCallback(nv21);
		CustomImageView album = s.findViewById(R.id.iv_album_img_bg);
		// Drawing onto an offscreen bitmap runs the album view's drawing code.
		album.draw(new Canvas(Bitmap.createBitmap(album.getWidth(), album.getHeight(), Bitmap.Config.ARGB_8888)));
		// Advances 1.5 s of looper time so delayed steps after the frame run.
		idleFor(1500);
	}

	private static void touchFace(CustomImageView album, int i) {
		// x is the midpoint of entries 0 and 2, y of entries 1 and 3.
		int[] r = album.getRect().get(i);
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; the touch needs no up.
		album.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Moves the looper clock ahead, running tasks due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** White ARGB pixels with black squares. */
	private static int[] picture(int w, int h, float[]... squares) {
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xffffffff);
		for (float[] q : squares) {
			// The side is scaled by the width on both axes, so squares stay square: 0.18 * 480 =
			// 86 px.
			int x0 = (int) (q[0] * w), y0 = (int) (q[1] * h), side = (int) (q[2] * w);
			// Squares are clipped at the picture's right and bottom edges.
			for (int y = y0; y < y0 + side && y < h; y++) {
				for (int x = x0; x < x0 + side && x < w; x++) {
					px[y * w + x] = 0xff000000;
				}
			}
		}
		return px;
	}

	private File writeJpeg(String virtualPath, int w, int h, float[]... squares) throws Exception {
		// The virtual path is resolved to a device file through the runtime's file system manager.
		File f = new File(app.getRuntimeContext().getFileSystemManager().toNativePath(virtualPath));
		Bitmap bm = Bitmap.createBitmap(picture(w, h, squares), w, h, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 100.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f;
	}
}
