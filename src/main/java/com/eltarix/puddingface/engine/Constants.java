/*
 * Holds compile-time flags plus the shared keys and codes for the engine package. DEBUG gates
 * logging and stack traces in PK and Utility. LEFT, RIGHT, TOP and BOTTOM also index the four-side
 * array in Utility.getEnoughSize. The direction codes continue from those values, so UP equals TOP
 * and DOWN equals BOTTOM.
 */
package com.eltarix.puddingface.engine;

public class Constants {

  public static final boolean DEBUG = true;
  public static final boolean VERBOSE_LOGS = true;
  public static final boolean VERBOSE_TOASTS = false;
  public static final boolean CUSTOM_FACES_IN_THE_EXTERNAL_STOREAGE = false;
  public static final boolean FORBID_PICTURE_FROM_GALLERY = true;
  public static final boolean ALLOW_FROM_FRONT_CAMERA_ONLY = false;
  public static final boolean RESTRICTED_ANGLE = true;
  public static final int NUM_FACES_FOR_ONE = 5;

  public static final float ENOUGH_SCORE_FOR_ONESHOT = 0.5f;

  public static final String ACTIVITY_CODE = "activity_code";
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;

  public static final int UP = 2;
  public static final int DOWN = 3;
  public static final int UP_LEFT = 4;
  public static final int DOWN_LEFT = 5;
  public static final int DOWN_RIGHT = 6;
  public static final int UP_RIGHT = 7;

  public static final int MALE = 0;
  public static final int FEMALE = 1;

  public static final String KEY_SEX = "sex";
  public static final String KEY_AGE = "age";

  public static final String KEY_BMP_CLIPPED = "bmp_clipped";

  public static final String KEY_IMAGE_FILE_FORMAT = "siff";
  public static final String KEY_IMAGE_FILE_PATH = "sifp";

  public static final String PATH_CUSTOM_FACES = "faces2";

}
