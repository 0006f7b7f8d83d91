package com.eltarix.plugin.puddingface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.eltarix.puddingface.engine.PK;
import com.lannerex.waikiki.filesystem.files.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap and file helpers of the face capture screen and the plug-in: face detection through the
 * engine, cropping, decoding and copying of the image and feature files.
 */
public class ImageUtil {

	/**
	 * Runs the engine on the gray values of ARGB pixels (face index 0, state 0). The engine answers
	 * x_y_w_h per face joined by '_', or PuddingFaceActivity.NO_FACE / NO_FACE2.
	 */
	public static String PKFindFace(int[] argbPixels, int w, int h) {
		// argbPixels must hold at least w*h values.
		int[] gray = new int[w * h];
		for (int i = 0; i < gray.length; ++i) {
			int c = argbPixels[i];
			int r = (c >> 16) & 0xff;
			int g = (c >> 8) & 0xff;
			int b = c & 0xff;
			// Luma in integers, with weights scaled by 1000. White gives 255 and pure red
			// (255,0,0) gives 76. Alpha is ignored.
			gray[i] = (r * 299 + g * 587 + b * 114) / 1000;
		}
		return PK.FindFace(gray, w, h, 0, 0);
	}

	/**
	 * The part of bm inside the rect, clamped to the bitmap; null when nothing of it is left.
	 */
	public static Bitmap cropImageWithRect(Bitmap bm, int x, int y, int w, int h) {
		if (bm == null) {
			return null;
		}
		int left = Math.max(0, x);
		int top = Math.max(0, y);
		// Example: width 100, x -10, w 50 gives left 0 and right 40.
		int right = Math.min(bm.getWidth(), x + w);
		int bottom = Math.min(bm.getHeight(), y + h);
		// A rect wholly outside the bitmap, or of zero or negative size, gives null.
		if (right <= left || bottom <= top) {
			return null;
		}
		return Bitmap.createBitmap(bm, left, top, right - left, bottom - top);
	}

	/**
	 * Copies src to dst (feature .bin and .jpg files alike), making dst's folder when it is
	 * missing.
	 */
	public static void copyPGM(String src, String dst, String dir) throws IOException {
		// A false return becomes an IOException, so a failed copy cannot go unseen.
		if (!FileUtils.copyFile(new File(src), new File(dst), false)) {
			throw new IOException("cannot copy " + src + " to " + dst);
		}
	}

	public static void deletePGMFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Decodes a JPEG; pictures of the front camera are mirrored left to right.
	 */
	public static Bitmap makeBitmapFromData(byte[] jpeg, boolean front) {
		Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bm == null || !front) {
			return bm;
		}
		Matrix m = new Matrix();
		// A scale of -1 on x flips the picture left to right.
		m.preScale(-1.f, 1.f);
		Bitmap mirrored = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
		// createBitmap may hand back its source; only a distinct source is recycled, so the result
		// is never recycled.
		if (mirrored != bm) {
			bm.recycle();
		}
		return mirrored;
	}

	/**
	 * Decodes the file subsampled by the largest power of two that still fills w x h.
	 */
	public static Bitmap resizeBitMapImage1(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		// Example: a 4000x3000 file for 1000x750 gives sample 4, a 1000x750 bitmap. Sample 8 would
		// give 500x375, smaller than asked.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inDither = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
