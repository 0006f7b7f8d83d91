/*
 * Binds the native "pksnakt" library, which is loaded when the class is first used, and guards its
 * setup with a one-time init flag. init calls E, ignores its result, then calls P. A non-negative
 * P result marks the class initialized, so later init calls return 0 without reaching native code.
 * A negative result is returned and leaves the next call free to try again.
 */
package com.eltarix.puddingface.engine;

import android.util.Log;

public class PK {

  static {
    System.loadLibrary("pksnakt");
  }

  public static final String ROOT_DIR = "face";

  /**
   * Utility.getEnoughSize pads a face box on each side by these fractions of its width and height.
   */
  public static final float SCALE_FACTOR_FROM_FACE_TO_BUST_X = 0.4f;
  public static final float SCALE_FACTOR_FROM_FACE_TO_BUST_Y = 0.4f;

  /**
   * init sets this after P returns a non-negative value; until then every init call runs E and P
   * again.
   */
  public static boolean isInitialized = false;

  public static int init() {
    int ret = 0;
    if (!isInitialized) {
      // the result of E() is not checked
      E();
      ret = P();
      if (Constants.DEBUG) {
        Log.d("TAGG", "TAGG PK.P()=" + ret);
      }
      if (ret >= 0) {
        isInitialized = true;
      }
    }

    return ret;
  }

  /**
   * Passes zero for x, y, ww and hh.
   */
  public static String FS(int[] gray, int w, int h) {
    return FS(gray, w, h, 0, 0, 0, 0);
  }

  public static native boolean E();

  public static native int P();

  public static native int I(int[] gray, int w, int h);

  public static native int S(int[] gray, int w, int h);

  public static native int SAINIT();

  public static native String F(int[] gray, int w, int h);

  public static native String FP(int[] gray, int w, int h);

  public static native String FS(int[] gray, int w, int h, int x, int y, int ww, int hh);

  public static native String IR(int[] gray, int w, int h);

  public static native String A(String application, int[] color_, int width, int height, int index);

  public static native byte[] G();

  public static native String JudgeSexAndAge(int[] gray, int w, int h, int index);

  public static native String FindFace(int[] gray, int w, int h, int index, int state);
}
