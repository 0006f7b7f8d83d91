/*
 * Collects static helpers for the face engine: preparing the app's face directory from packaged
 * assets, copying and extracting files, reading EXIF rotation and turning bitmaps upright, sizing
 * a padded crop around a face box, and batch-registering face images through PK.A. addFaces ties
 * these together. It reads each image, rotates it by its EXIF tag and hands its pixels to PK.A,
 * then writes a marker file so the folder is skipped next time. Loading the class first loads the
 * "decoder" native library, which the two YUV conversion methods need.
 */
package com.eltarix.puddingface.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utility {
  static {
    // Runs once when the class is first used; without it the native YUV methods would fail with
    // UnsatisfiedLinkError.
    System.loadLibrary("decoder");
  }

  /**
   * Relative paths that init copies under the face root; the jetted ones are read from assets with
   * ".jet" appended but written without it.
   */
  public static final String[] NORMAL_ASSETS = new String[]{ "3BQR74/ax_", "3BQR74/ac_", "3BQR74/tr_", "3BQR74/el_", "3BQR74/qm_", "3BQR74/sv_" };
  public static final String[] JETTED_ASSETS = new String[]{ "3BQR74/dn_", "3BQR74/pr_" };

  /**
   * Slots of the four-int array returned by getEnoughSize: x, y, width, height.
   */
  private static final int WIDTH = 2;
  private static final int HEIGHT = 3;
  private static final int X = 0;
  private static final int Y = 1;

  public native static int[] YUV420SPtoRGB(byte[] yuv420sp, int[] rgb, int width, int height);

  public native static int[] YUV420SPtoGrayscale(byte[] yuv420sp, int[] gray, int width, int height);

  /**
   * Decides from the default display's size alone, so equal width and height give
   * ORIENTATION_SQUARE rather than portrait or landscape.
   */
  public static int getScrOrientation(Activity act){
    int result = 0;    
    
    Display display = act.getWindowManager().getDefaultDisplay();
    if(display.getWidth() == display.getHeight()){
      result = Configuration.ORIENTATION_SQUARE;
    }else{
      if(display.getWidth() < display.getHeight()){
        result = Configuration.ORIENTATION_PORTRAIT;
      }else{
        result = Configuration.ORIENTATION_LANDSCAPE;
      }
    }
    
    return result;
  }

  /**
   * Formats the millisecond timestamp as year, month, day, hour, minute and second digits run
   * together with no separators.
   */
  public static String createName(long dateTaken) {
    return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
  }

  /**
   * Returns curr itself when rotation is 0, when curr is null, or when building the rotated copy
   * runs out of memory. Otherwise it returns the rotated copy and recycles curr, so callers must
   * not use curr afterwards unless the same object came back.
   */
  static public Bitmap rotateBitmap(Bitmap curr, int rotation) {
    Bitmap result = null;
    if (0 != rotation) {
      Bitmap old = curr;
      if (null != old) {
        try {
          result = rotateNice(old, rotation);
          if (old != result) {
            old.recycle();
            old = result;
          }
        } catch (OutOfMemoryError e) {
        }
      }
      return old;
    }
    return curr;
  }

  private static Bitmap rotateNice(Bitmap bmp, float totalRotated) {
    // Reduces the angle mod 360, so 450 becomes 90. The turn is about the centre, and createBitmap
    // sizes the output to fit, so a 100x50 bitmap turned 90 comes back 50x100, with filtering on.
    totalRotated = totalRotated % 360.0F;

    Matrix rotation = new Matrix();
    rotation.reset();
    rotation.setRotate(totalRotated, bmp.getWidth() / 2, bmp.getHeight() / 2);
    return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotation, true);
  }

  /**
   * Returns "tag : value" plus a newline, or an empty string if the file cannot be read as EXIF; a
   * missing tag shows as the text null because getAttribute returns null.
   */
  public static String getTagString(String tag, String path) {
    String tagsText = "";
    try {
      ExifInterface exif;//Exif container

      exif = new ExifInterface(path);
      tagsText = tag + " : " + exif.getAttribute(tag) + "\n";

    } catch (Exception e) {
    }
    return tagsText;

  }

  /**
   * Only the three pure rotation orientations map to degrees; normal, mirrored or transposed
   * orientations, a missing tag and any read error all give 0.
   */
  public static int getRotationFromImage(String filepath) {
    int rotation = 0;
    ExifInterface exif;
    try {
      exif = new ExifInterface(filepath);
      int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      switch (ori) {
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotation = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotation = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotation = 270;
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rotation;
  }

  /**
   * Overwrites toFile. Errors are swallowed; the streams are closed either way.
   */
  public static void copyFile(String fromFile, String toFile) {
    try (FileInputStream fromStream = new FileInputStream(fromFile);
        FileOutputStream toStream = new FileOutputStream(toFile, false)) {
      FileChannel srcChannel = fromStream.getChannel();
      FileChannel dstChannel = toStream.getChannel();

      dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
      srcChannel.close();
      dstChannel.close();
    } catch (IOException ex) {
      if (Constants.DEBUG) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Pads the face box (x, y, w, h) by up to 0.4 of its size on every side, then shrinks that
   * margin uniformly so the side that overflows most just touches the canvas edge. Example: box
   * 10,10,100,100 on a 200x200 canvas gives a margin of 40. Left and top fall 30 short, so their
   * factor is 1 - 30/40 = 0.25, the margins shrink to 10 and the result is 0,0,120,120.
   */
  public static int[] getEnoughSize(int x, int y, int w, int h, int canvasWidth, int canvasHeight) {
    int[] rect = new int[4];
    float scaleFactorX = PK.SCALE_FACTOR_FROM_FACE_TO_BUST_X;
    float scaleFactorY = PK.SCALE_FACTOR_FROM_FACE_TO_BUST_Y;

    float scaleX = scaleFactorX * w;
    float scaleY = scaleFactorY * h;

    // remaining room on each side after adding the margin; negative means it overflows the canvas
    float[] rect_rest = new float[4];
    rect_rest[Constants.LEFT] = x - scaleX;
    rect_rest[Constants.RIGHT] = ((float) x + w - 1.f) + scaleX;
    rect_rest[Constants.RIGHT] = canvasWidth - 1 - rect_rest[Constants.RIGHT];
    rect_rest[Constants.TOP] = y - scaleY;
    rect_rest[Constants.BOTTOM] = ((float) y + h - 1.f) + scaleY;
    rect_rest[Constants.BOTTOM] = canvasHeight - 1 - rect_rest[Constants.BOTTOM];

    for (int i = 0; i < 4; ++i) {
      if (rect_rest[i] < 0) {
        // Turns each overflowing side into the fraction of its margin that still fits, while sides
        // with room keep 1; i<2 picks the horizontal margin for LEFT and RIGHT.
        rect_rest[i] = 1.f - rect_rest[i] / (-((i < 2) ? scaleX : scaleY));
      } else {
        rect_rest[i] = 1.f;
      }
    }

    // The smallest fraction is applied to both axes, which keeps the padding proportional even
    // when only one side is tight.
    int min_index = 0;
    for (int i = 1; i < 4; ++i) {
      if (rect_rest[i] < rect_rest[min_index]) {
        min_index = i;
      }
    }

    float factor_ = rect_rest[min_index];
    scaleFactorX *= factor_;
    scaleFactorY *= factor_;

    // The casts truncate toward zero, so fractional edges are dropped rather than rounded.
    rect[X] = (int) (x - w * scaleFactorX);
    rect[Y] = (int) (y - h * scaleFactorY);
    rect[WIDTH] = (int) (w + 2.f * (w * scaleFactorX));
    rect[HEIGHT] = (int) (h + 2.f * (h * scaleFactorY));

    return rect;
  }

  /**
   * Builds the root as the parent of the app files directory plus /face/, then copies each listed
   * asset only when its target is absent, so files already on disk are never refreshed. One try
   * covers every step, so the first failure stops all later copies and is only printed.
   */
  public static void init(Context appContext) {
    try {
      String DIR_ROOT_CASCADE = appContext.getFilesDir().getParent() + "/" + PK.ROOT_DIR + "/";
      // create the _AB_ folder
      File diclbp = new File(DIR_ROOT_CASCADE + "_AB_");
      diclbp.mkdirs();

      // copy the normal assets
      for (String file : NORMAL_ASSETS) {
        if (!checkFile(DIR_ROOT_CASCADE + file)) {
          copyFileFromAssets(file, DIR_ROOT_CASCADE + file, appContext);
        }
      }

      // copy the jetted assets
      for (String file : JETTED_ASSETS) {
        if (!checkFile(DIR_ROOT_CASCADE + file)) {
          copyFileFromAssets(file + ".jet", DIR_ROOT_CASCADE + file, appContext);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces dstFile with the asset's bytes and creates parent folders first. It throws
   * IOException if an existing file cannot be deleted or the new one cannot be created, and it
   * copies in 1 KB chunks until read returns 0 or -1.
   */
  public static void copyFileFromAssets(String srcFile, String dstFile, Context appContext) throws IOException {
    Log.d("TAGG", "TAGG copying " + srcFile + " in " + dstFile);

    InputStream myInput = appContext.getAssets().open(srcFile);
    OutputStream myOutput = null;

    File file = new File(dstFile);
    if(file.exists()) {
      if(file.delete()) {
      } else {
        throw new IOException("failed to delete " + dstFile);
      }
    }
    file.getParentFile().mkdirs();
    if(file.createNewFile()) {
      myOutput = new FileOutputStream(dstFile, false);
    } else {
      throw new IOException("failed to create new file.");
    }
        
    byte[] buffer = new byte[1024];
    int length;
    while ((length = myInput.read(buffer)) > 0) {
      myOutput.write(buffer, 0, length);
    }

    myOutput.flush();
    myOutput.close();
    myInput.close();
  }

  /**
   * Unpacks every file entry of the asset zip to dstDir/<entry name>, holding each entry fully in
   * memory before writing it. It then writes a one-byte file named after the last segment of
   * srcFile into dstDir, so "x/pack.zip" leaves dstDir/pack.zip containing 'W'.
   */
  public static void copyZipFromAssets(String srcFile, String dstDir, Context appContext) throws IOException {
    Log.d("TAGG", "TAGG copying " + srcFile + " in " + dstDir);

    InputStream myInput = appContext.getAssets().open(srcFile);
    OutputStream myOutput = null;

    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(myInput));
    try {
      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null) {
        if (!ze.isDirectory()) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          int count;
          while ((count = zis.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
          }
          String filename = ze.getName();
          String path = dstDir + "/" + filename;
            
          File file = new File(path);
          file.getParentFile().mkdirs();
          myOutput = new FileOutputStream(path, false);
            
          baos.writeTo(myOutput);
          myOutput.close();
        }

      }
    } finally {
      zis.close();
    }
    
    String filename[] = srcFile.split("\\/");
    myOutput = new FileOutputStream(dstDir + "/" + filename[filename.length-1], false);
    myOutput.write('W');
    
    myOutput.flush();
    myOutput.close();
    myInput.close();
  }

  /**
   * True for any existing path, whether directory or file.
   */
  public static boolean checkFile(String file) {
    boolean bRet = false;

    File fl = new File(file);
    bRet = fl.exists();

    return bRet;
  }

  /**
   * Maps n to 3n+4, and the method below reverses it with integer division: 5 becomes 19 and back
   * to 5, while 20 gives 16/3, which truncates to 5.
   */
  public static int obfuscateLittle(int n) {
    return n * 3 + 4;
  }

  public static int unobfuscateLittle(int n) {
    return (n - 4) / 3;
  }

  /**
   * Treats each subfolder of srcDir as one person and feeds its images to PK.A, numbering the
   * accepted ones from 0. Returns false when srcDir cannot be listed or right after a second
   * folder is processed in one call. A true result means the loop ended with at most one newly
   * processed folder.
   */
  public static boolean addFaces(String srcDir, String dstDir) {
    File dir = new File(srcDir);
    File files[] = dir.listFiles();

    final int LIMIT_MAX_ADDED_PEOPLE = 1;
    if (files == null) {
      Log.e("TAGG", "TAGG failed addFaces in " + srcDir + ".");
      return false;
    } else if (Constants.DEBUG) {
      Log.d("TAGG", "TAGG starting addFaces in " + srcDir + "(" + files.length + ")...");
    }

    // Sorting by path makes the folder order, and so the index i, repeatable between calls.
    Arrays.sort(files);

    int amountAddedGroups = 0;
    int i = -1;

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = false;
    
    for (File f : files) {
      if (f.isDirectory()) {
        // i counts every folder, including skipped ones, so a folder keeps the same dstDir/<i>
        // across runs as long as the set of folders does not change.
        ++i;
        File zip_file = new File(srcDir + "/" + f.getName() + ".zip");
        // A sibling <folder>.zip file, written once processing below ends, marks the folder as
        // done.
        if(zip_file.exists()) {
          // if it has a zip file, then no need to recreate it at the same path
        } else {
          // Clears any earlier output under this index before the folder is registered again.
          File diclbp_newDir = new File(dstDir + "/" + i);
          if (diclbp_newDir.exists()) {
            removeDirectory(diclbp_newDir);
          }

          int number = 0;

          String facePath = f.getAbsolutePath();
          if (Constants.DEBUG) {
            Log.d("TAGG", "TAGG adding Faces in " + facePath + "...");
          }

          String listFile[] = f.list();
          FileInputStream fis;
          for (String faceFile : listFile) {
            fis = null;
            try {
              fis = new FileInputStream(facePath + "/" + faceFile);
            } catch (FileNotFoundException e) {
              if (Constants.DEBUG) {
                e.printStackTrace();
              }
            }

            Bitmap bmpFromCamera = null;
            Bitmap bmp = null;

            int rotation = Utility.getRotationFromImage(facePath + "/" + faceFile);
            // fis may be null when opening failed. The stream is closed whether it decodes or not.
            bmp = BitmapFactory.decodeStream(fis, null, options);
            if (null != fis) {
              try {
                fis.close();
              } catch (IOException e) {
                if (Constants.DEBUG) {
                  e.printStackTrace();
                }
              }
            }
            if (null != bmp) {
              // Rotation comes before pixel extraction so PK.A receives the upright image;
              // rotateBitmap may recycle the decoded bitmap, which is why bmp is reassigned.
              bmp = Utility.rotateBitmap(bmp, rotation);
              bmpFromCamera = bmp;

              int width = bmp.getWidth();
              int height = bmp.getHeight();
              int[] pixels = new int[width * height];
              // Fills one packed ARGB int per pixel, row by row, with a stride equal to width.
              bmpFromCamera.getPixels(pixels, 0, width, 0, 0, width, height);

              // number is the count of faces accepted so far in this folder and is passed as the
              // index of the next one.
              String r = PK.A(f.getName(), pixels, width, height, number);
              bmpFromCamera.recycle();
              String[] buf = r.split("\\_");
              // Success needs a split result whose fifth underscore-separated field is not -1;
              // otherwise the image is logged and skipped without raising number.
              if (buf.length > 1 && Integer.parseInt(buf[4]) != -1) {
                ++number;
                // maximum number of faces registered per folder
                if (number > 999) {
                  // Reached when number becomes 1000, so at most 1000 faces are accepted per
                  // folder.
                  break;
                }
              } else {
                Log.d("TAGG", "TAGG failed to add " + faceFile + "!");
              }
            }
          }

          if (Constants.DEBUG) {
            Log.d("TAGG", "TAGG " + number + " faces has been added.");
          }
          // Written even when no image was accepted, so an empty or unreadable folder is also
          // skipped next time; a failure here is only printed.
          try {
            OutputStream marker = new FileOutputStream(srcDir + "/" + f.getName() + ".zip", false);
            marker.write('W');
            marker.flush();
            marker.close();
          } catch(Exception e) {
            e.printStackTrace();
          }
          ++amountAddedGroups;
          // With a limit of 1 this returns after the second newly processed folder, leaving later
          // folders for another call.
          if (amountAddedGroups > LIMIT_MAX_ADDED_PEOPLE) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Walks dir depth-first and logs the absolute path of every regular file; folders themselves are
   * not logged.
   */
  public static void searcher(File dir) {

    File[] files = dir.listFiles();

    for (File f : files) {

      if (f.isDirectory()) {

        searcher(f);

      } else {

        Log.d("Searcher", "Searcher : " + f.getAbsolutePath());

      }

    }

  }

  /**
   * Deletes children depth-first and stops at the first failure, so a false result can leave the
   * tree partly removed. Null gives false, a missing path gives true, and an existing plain file
   * gives false without being deleted.
   */
  public static boolean removeDirectory(File dir) {
    
    boolean result = false;

    if(dir == null) {
      result = false;
    } else if(!dir.exists()) {
      result = true;
    } else if(dir.isDirectory()) {
      String[] children = dir.list();
      if(children != null) {
        for (int i=0; i<children.length; i++) {
          File d = new File(dir, children[i]);
          if(d.isDirectory()) {
            if(!removeDirectory(d)) {
              return false;
            }
          } else {
            if(!d.delete()) {
              return false;
            }
          }
        }
      }

      // Deleting dir itself succeeds only once it is empty, which the loop above ensures.
      result = dir.delete();
    }
    
    return result;
  }
    
}
