/*
 * Bridges a JavaScript runtime to on-device face capture and face detection. execute dispatches on
 * the method name: captureImage acknowledges at once and starts PuddingFaceActivity for a result,
 * while findFace acknowledges and runs detectFace directly on a picture file. The outcome of
 * either method is delivered later by invoking puddingface.onCaptureImage or
 * puddingface.onCaptureErrorImage with a JSON object, sent either from the activity-result
 * listener registered in activate or from detectFace. Paths arrive as virtual paths, are turned
 * into native paths for file work, and are turned back into virtual paths in results.
 */
package com.eltarix.plugin.puddingface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.lannerex.api.AxPlugin;
import com.lannerex.api.AxPluginContext;
import com.lannerex.api.AxRuntimeContext;
import com.lannerex.api.activity.ActivityAdapter;
import com.eltarix.puddingface.engine.PK;
import com.eltarix.puddingface.engine.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin implements AxPlugin {
  public static String TAG = "PF";
  public static String FILE_EXTENSION = ".bin";
  /**
   * Margin in pixels applied to each scaled face rectangle; half of it, 5, moves the left and top
   * edges outward.
   */
  public static final int CROP_SIZE = 10;
  
  public static final boolean AUTO_SAVE_DEFAULT = true;
  
  /**
   * Set by activate and cleared by deactivate; execute and the helpers below read this field, so
   * they only work between those two calls.
   */
  private AxRuntimeContext runtimeContext;
  private AxPluginContext mPluginContext;
  
  /**
   * Request codes for startActivityForResult; the listener answers only results carrying one of
   * these two.
   */
  public static final int CAPTURE_IMAGE = 101;
  public static final int FIND_FACE = 102;
  
  /**
   * Intent extra keys for the per-face string arrays: picture paths, feature-file paths and
   * rectangles.
   */
  public static final String SAVED_IMAGE = "IMAGE";
  public static final String SAVED_PGM = "PGM";
  public static final String SAVED_RECT = "RECT";
  
  /**
   * Intent extra keys that pass the capture request to PuddingFaceActivity.
   */
  public static final String CAPTURE_TYPE = "TYPE";
  public static final String CAPTURE_PATH_NAME = "PATHNAME";
  public static final String CAPTURE_PREFIX_FILE_NAME = "PREFIX_FILE_NAME";
  public static final String CAPTURE_AUTO_SAVE = "AUTO_SAVE";

  public static final String FINDFACE_SOURCE_PATH = "FINDFACE_PATH";
  
  /**
   * Intent extra key for the error code an activity returns with a cancelled result.
   */
  public static final String RET_RESULT = "RESULT";
  
  /**
   * Codes paired with their texts, sent as "code" and "content" in error callbacks.
   */
  public static final int RET_CODE_BACK_CANCEL = -1;
  public static final String RET_CODE_BACK_CANCEL_TXT = "Cancel";
  public static final int RET_CODE_ERROR = 0;
  public static final String RET_CODE_ERROR_TXT = "Error";
  public static final int RET_CODE_FILE_NOT_FOUND = 1;
  public static final String RET_CODE_FILE_NOT_FOUND_TXT = "File not found";
  public static final int RET_CODE_NO_FACES = 2;
  public static final String RET_CODE_NO_FACES_TXT = "No faces";
  
  /**
   * Capture types; only TYPE_BATTLE makes execute pass a prior image set to the activity.
   */
  public static final int TYPE_NO = -1;
  public static final int TYPE_NO_BATTLE = 0;
  public static final int TYPE_BATTLE = 1;

  private ActivityAdapter aAdapter;

  /**
   * Keeps the runtime context and registers one listener that turns activity results into
   * JavaScript callbacks.
   */
  public void activate(AxRuntimeContext runtimeContext) {
    this.runtimeContext = runtimeContext;
    
    // The listener captures the activate parameter, not the field, so it still has a context after
    // deactivate clears the field.
    aAdapter = new ActivityAdapter() {
      // Cancelled results go to onCaptureErrorImage; other results for either request code go to
      // onCaptureImage with parallel "image" and "pgm" arrays, plus "rect" for FIND_FACE.
      @Override
      public boolean onActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, " ..... ActivityAdapter::onActivityResult .....");
        
        // A cancelled result with no Intent sends no callback at all. Codes other than the cancel
        // and error codes are passed on with "code" only and no "content". Only the plug-in's own
        // request codes are answered.
        if (resultCode == Activity.RESULT_CANCELED && (requestCode == CAPTURE_IMAGE || requestCode == FIND_FACE))   // error 처리 및 back key 처리
        {
          if (data != null) {
            // A missing extra reads as RET_CODE_BACK_CANCEL and is reported as a cancel.
            int iRet = data.getIntExtra(RET_RESULT, RET_CODE_BACK_CANCEL);
            Log.d(TAG, " ..... ActivityAdapter::onActivityResult (RESULT_CANCELED) - " + iRet + " .....");
            
            JSONObject result = new JSONObject();
            try {
                result.put("code", iRet);
                switch (iRet)
                {
                  case RET_CODE_BACK_CANCEL:
                    result.put("content", RET_CODE_BACK_CANCEL_TXT);
                    break;
                  case RET_CODE_ERROR:
                    result.put("content", RET_CODE_ERROR_TXT);
                    break;
                }
              } catch(JSONException e) {
                e.printStackTrace();
              }
              runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
          }
        }
        else
        {
          if (requestCode == CAPTURE_IMAGE) {
            Log.d(TAG, " ..... ActivityAdapter::onActivityResult (CAPTURE_IMAGE).....");
            if (data != null) {
              // The type is read only for logging; it does not change the JSON sent.
              int iType = data.getIntExtra(CAPTURE_TYPE, TYPE_NO);
              String[] strImage = data.getStringArrayExtra(SAVED_IMAGE);
              String[] strPgm = data.getStringArrayExtra(SAVED_PGM);
              
              Log.d(TAG, " ..... ActivityAdapter::onActivityResult - TYPE = " + iType);
              for (int i = 0; i < strImage.length; i++)
              {
                Log.d(TAG, " ..... ActivityAdapter::onActivityResult - Image = " + strImage[i] + " , PGM = " + strPgm[i] +" ..... ") ;
              }
              
              JSONObject result = new JSONObject();
              try {
                // Both arrays hold native paths and are turned into virtual paths so the
                // JavaScript side can use them.
                result.put("image", toJSONArray(strImage, true));
                result.put("pgm", toJSONArray(strPgm, true));
              } catch(JSONException e) {
                e.printStackTrace();
              }
              
              runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureImage", result);
              
              // After the callback, the return value is whatever the base adapter answers.
              return super.onActivityResult(activity, requestCode, resultCode, data);
            }
            // A capture result with no Intent is claimed as handled, with no callback.
            return true;
          }
          else if (requestCode == FIND_FACE)
          {
            Log.d(TAG, " ..... ActivityAdapter::onActivityResult (FIND_FACE).....");
            if (data != null) {
              String[] strImage = data.getStringArrayExtra(SAVED_IMAGE);
              String[] strPgm = data.getStringArrayExtra(SAVED_PGM);
              String[] strRect = data.getStringArrayExtra(SAVED_RECT);
              
              for (int i = 0; i < strImage.length; i++)
              {
                Log.d(TAG, " ..... ActivityAdapter::onActivityResult - Image = " + strImage[i] + " , PGM = " + strPgm[i] +" , RECT = " + strRect[i] + " ..... ") ;
              }
              
              JSONObject result = new JSONObject();
              try {
                result.put("image", toJSONArray(strImage, true));
                result.put("pgm", toJSONArray(strPgm, true));
                // Rectangle strings are passed as they are, without path conversion.
                result.put("rect", toJSONArray(strRect, false));
              } catch(JSONException e) {
                e.printStackTrace();
              }
              
              runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureImage", result);
              
              return super.onActivityResult(activity, requestCode, resultCode, data);
            }
          }
        }
                
        
        // Reached by every cancelled result, by FIND_FACE without data and by any other request
        // code.
        return false;
      }
       
    };
    this.runtimeContext.addActivityListener(aAdapter);
  }
   

  /**
   * Only the field is cleared; the listener registered in activate stays with the runtime.
   */
  public void deactivate(AxRuntimeContext runtimeContext) {
    this.runtimeContext = null;
  }

  /**
   * Each known method first calls sendResult with no value, so JavaScript learns the outcome only
   * through the later callbacks.
   */
  public void execute(AxPluginContext context) {
    
    String method = context.getMethod();
    mPluginContext = context;

    if ("captureImage".equals(method)) {
      context.sendResult();
      
      Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++");

      // Every parameter is read by name from the first argument object.
      int iType = context.getNamedParamAsNumber(0, "type").intValue();
      String strDirPath = context.getNamedParamAsString(0, "targetDir");
      // The target directory comes in as a virtual path and is handed to the activity as a native
      // one.
      String strFullPathName = runtimeContext.getFileSystemManager().toNativePath(strDirPath);
      String strPrefixfileName = context.getNamedParamAsString(0, "targetFile");
      boolean bAutoSave = AUTO_SAVE_DEFAULT;
      try {
        // Any exception while reading autoSave, as when it is absent, leaves the default true.
        bAutoSave = context.getNamedParamAsBoolean(0, "autoSave");
      } catch (Exception e) {
        Log.e(TAG, " ..... execute - autoSave parameter is not exist. autoSave <= " + AUTO_SAVE_DEFAULT + " ");
      }
      
      Log.d(TAG, " ..... execute - type = " + iType );
      Log.d(TAG, " ..... execute - Full Path name = " + strFullPathName);
      Log.d(TAG, " ..... execute - Prefix File name = " + strPrefixfileName);
      Log.d(TAG, " ..... execute - Auto Save = " + bAutoSave);

      Intent intent = new Intent(runtimeContext.getActivity().getApplicationContext(), PuddingFaceActivity.class);
      intent.putExtra(CAPTURE_TYPE, iType);
      intent.putExtra(CAPTURE_PATH_NAME, strFullPathName);
      intent.putExtra(CAPTURE_PREFIX_FILE_NAME, strPrefixfileName);
      intent.putExtra(CAPTURE_AUTO_SAVE, bAutoSave);
      
      // For battle captures, the imageSet map's "image" and "pgm" lists are turned into native
      // paths by toStringArray and passed to the activity.
      if (iType == TYPE_BATTLE)
      {
        Map<String, Object> imagemap = (Map<String, Object>)context.getNamedParam(0, "imageSet");
        String[] images = null;
        if (imagemap != null)
         images = toStringArray(imagemap.get("image"));
        
        Map<String, Object> pgmmap = (Map<String, Object>)context.getNamedParam(0, "imageSet");
        String[] pgms = null;
        if (pgmmap != null)
          pgms = toStringArray(imagemap.get("pgm"));
        
        if (images != null && pgms != null)
        {
          for(int i = 0; i < images.length; i++){
            Log.d(TAG, " ..... execute - " + i +" images = " + images[i] + " , pgm = " + pgms[i]);
          }
        }

        // Without an imageSet both extras are put as null arrays.
        intent.putExtra(SAVED_IMAGE, images);
        intent.putExtra(SAVED_PGM, pgms);
        
      }
      
      
      // The application object must be a CommonDataClass, or this cast throws; it hands the
      // runtime context to the launched activity.
      CommonDataClass cdc = ((CommonDataClass) runtimeContext.getActivity().getApplicationContext());
      cdc.setAxCtx(runtimeContext);
      
      // Launched with CAPTURE_IMAGE, so its result takes the capture branch of the listener.
      runtimeContext.getActivity().startActivityForResult(intent, CAPTURE_IMAGE); 
      
      Log.d("", "-----------------------------------------");
      
      
    }
    
    else if ("findFace".equals(method))
    {
      // Unlike captureImage, no activity is started: detection runs on the calling thread.
      context.sendResult();
      
      String strSourceImage = context.getNamedParamAsString(0, "sourceImage");
      Log.d(TAG, " ..... execute - find face source file = " + strSourceImage);
      String strNativePathName = runtimeContext.getFileSystemManager().toNativePath(strSourceImage);
      String strDirPath = runtimeContext.getFileSystemManager().toNativePath(context.getNamedParamAsString(0, "targetDir"));  //mCaptureFileDir
      String strPrefixfileName = context.getNamedParamAsString(0, "targetFile");   //mCaptureFilePrefix
      
      Log.d(TAG, " ..... execute - find face source Path = " + strNativePathName);
      Log.d(TAG, " ..... execute - Target path name = " + strDirPath);
      Log.d(TAG, " ..... execute - Prefix file name = " + strPrefixfileName);
      
      detectFace(context, strDirPath, strPrefixfileName, strNativePathName);
      
    } else {
      
      // Any other method name is answered with error code 101.
      context.sendError(101);
    }
  }
  
  /**
   * Expects an Object[] of String virtual paths and returns their native paths in the same order;
   * null or any other type throws.
   */
  public String[] toStringArray(Object obj) {
  Object[] array = (Object[]) obj;
  int length = array.length;
  String[] ret = new String[length];

  for(int i = 0; i < length; i++)
  {
   ret[i] = runtimeContext.getFileSystemManager().toNativePath((String)array[i]);
  }

  return ret;
 } 
  /**
   * Resolves both paths canonically, so ".." segments and symbolic links are followed, then checks
   * the result lies under dir. Example: dir "/a/b" with name "../x0" resolves to "/a/x0", which
   * does not start with "/a/b/", giving false. Appending the separator keeps "/a/bc/x0" from
   * matching "/a/b". A null dir or an IOException gives false.
   */
  private static boolean isInsideDir(String dir, String name) {
    if (dir == null) {
      return false;
    }
    try {
      String base = new File(dir).getCanonicalPath();
      String target = new File(dir + "/" + name).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * With bToPath, each native path is turned into a virtual path; otherwise strings are copied
   * unchanged.
   */
  private JSONArray toJSONArray(String[] array, boolean bToPath) {
    JSONArray res = new JSONArray();
    for (final String e : array) {
      if (bToPath)
        res.put(runtimeContext.getFileSystemManager().toVirtualPath(e));
      else 
        res.put(e);
    }
    
    return res;
  }
  
  


  /**
   * Checks the target name, decodes and orients the source picture, shrinks it for detection, then
   * maps each detected rectangle back to full size, saving a JPEG crop and a copied feature file
   * per kept face. Exactly one callback is sent on every path except an exception thrown outside
   * the caught ones.
   */
  private void detectFace(AxPluginContext context, String captureFileDir, String captureFilePrefix, String currentImagePath)
  {
    // The engine leaves one feature file per detected face; %d is filled with the face's index in
    // the detection result.
    String pgmPath = runtimeContext.getActivity().getFilesDir().getParent() + "/face/3BQR74/face_feature%d.bin";
    // The prefix is checked with a trailing "0" so a name that climbs out of the target directory
    // is refused before the source is read.
    if (!isInsideDir(captureFileDir, captureFilePrefix + "0"))
    {
      Log.e(TAG, " ..... detectFace - invalid target file name : " + captureFilePrefix);
      
      JSONObject result = new JSONObject();
      try {
        result.put("code", RET_CODE_ERROR);
        result.put("content", RET_CODE_ERROR_TXT);
      } catch(JSONException e) {
        e.printStackTrace();
      }
      
      runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
      return;
    }
    // A missing source file is answered with RET_CODE_FILE_NOT_FOUND at the end of this method.
    if (Utility.checkFile(currentImagePath))
    {
      
      // Both initialisations run on every call, before rotation and detection.
      Utility.init(runtimeContext.getActivity().getApplicationContext());
      
      PK.init();
      int degrees = Utility.getRotationFromImage(currentImagePath);
      Log.d(TAG, " ..... detectFace - degrees : " + degrees);
  
      int MIN_SIZE = 240;
      Bitmap bm = BitmapFactory.decodeFile(currentImagePath);
      // A file that is no picture is answered as an error.
      if (bm == null)
      {
        JSONObject result = new JSONObject();
        try {
          result.put("code", RET_CODE_ERROR);
          result.put("content", RET_CODE_ERROR_TXT);
        } catch(JSONException e) {
          e.printStackTrace();
        }
        runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
        return;
      }
      
      // After rotation, width and height, and all crop coordinates, refer to the upright picture.
      if (degrees != 0)
        bm = Utility.rotateBitmap(bm, degrees);
      
      int newWidth = bm.getWidth();
      int newHeight = bm.getHeight();
      Log.d(TAG, " ..... detectFace - newWidth : " + newWidth + " sHeight:" + newHeight);
      
      // shrink so that the shorter side is at most MIN_SIZE before detection
      float aspectRatio = (float)newWidth / (float)newHeight;
      // Stays the same bitmap as bm when the shorter side is already at most MIN_SIZE. Example:
      // 1920x1080 has aspect 1.777…, so it is scaled to (int)(240 * 1.777…) = 426 by 240.
      Bitmap shrikedbmp = bm;
      if (newWidth > newHeight)
      {
        if(newHeight > MIN_SIZE)
          shrikedbmp = Bitmap.createScaledBitmap(bm, (int)(MIN_SIZE * aspectRatio), MIN_SIZE, false);
      }
      else
      {
        if(newWidth > MIN_SIZE)
          shrikedbmp = Bitmap.createScaledBitmap(bm, MIN_SIZE, (int)(MIN_SIZE / aspectRatio), false);
      }
      
      
      int width = shrikedbmp.getWidth();
      int height = shrikedbmp.getHeight();
      
      Log.d(TAG, " ..... detectFace - width : " + width + " height:" + height);
      
      // Pixels are copied row by row with a stride of one full row, as the detector expects a
      // packed width * height array.
      int[] pixels = new int[width * height];
      
      shrikedbmp.getPixels(pixels, 0, width, 0, 0, width, height);
  
      String strResult = ImageUtil.PKFindFace(pixels, width, height);
      Log.d(TAG, " ..... detectFace - PK.FindFace result = " + strResult);
  
      // Both marker strings, whether no face or a failure inside detection, are answered with
      // RET_CODE_NO_FACES.
      if (strResult.equals(PuddingFaceActivity.NO_FACE) || strResult.equals(PuddingFaceActivity.NO_FACE2))  // no face or exception
      {
        Log.d(TAG, " ..... detectFace - " + strResult + " - Error Return .....");   // exception
        
        JSONObject result = new JSONObject();
        try {
          result.put("code", RET_CODE_NO_FACES);
          result.put("content", RET_CODE_NO_FACES_TXT);
        } catch(JSONException e) {
          e.printStackTrace();
        }
        
        if (bm != null)
        {
          bm.recycle();
        }
        if (shrikedbmp != null)
        {
          shrikedbmp.recycle();
        }
        
        runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
        
      }
      else
      {
        // result is x_y_w_h for each face
        String  buf[] = strResult.split("\\_");
        // The tokens are read in groups of four; leftover tokens short of a full group are
        // ignored. Example: "10_20_30_40_50_60_70_80" gives 8 tokens and 2 faces.
        Log.d(TAG, " ..... detectFace - result buf = " + buf.length + ", end value = " + buf[buf.length-1]);
        int iSize = buf.length / 4;
        Bitmap bmp = null;
        
        String[] strImage = new String[iSize];
        String[] strPgm = new String[iSize];
        String[] strRect = new String[iSize];
        
        int iRect[] = new int[4];
        // Factors that map rectangles from the shrunken picture back to the full one. Example:
        // 1920 / 426 ≈ 4.507 and 1080 / 240 = 4.5.
        float scaleWidth = (float)newWidth / (float)width;
        float scaleHeight = (float)newHeight / (float)height;
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        RectF rf = new RectF();
        RectF dstrf = new RectF();
        int iFaceIdx = 0;
        
        for(int i = 0; i < iSize; i++)
        {
          // A face without its engine feature file is skipped and not counted.
          String srcPath = String.format(pgmPath, i);
          if (Utility.checkFile(srcPath))
          {
            int iIdx = i * 4;
            iRect[0] = Integer.parseInt(buf[iIdx]);
            iRect[1] = Integer.parseInt(buf[iIdx+1]);
            iRect[2] = Integer.parseInt(buf[iIdx+2]);
            iRect[3] = Integer.parseInt(buf[iIdx+3]);
            
            Log.d(TAG, " ..... detectFace - engine return rect : x = " + iRect[0] + " , y = " + iRect[1] + " , w = " + iRect[2] + " , h = " + iRect[3]);
            
            // Rectangles with a non-positive width or height are neither cropped nor counted.
            if (iRect[2] <= 0 || iRect[3] <= 0)
            {
              // no crop
            } 
            else 
            {
              
              rf.left = iRect[0];
              rf.top = iRect[1];
              
              rf.right = iRect[0] + iRect[2];
              rf.bottom = iRect[1] + iRect[3];
              
              // Example with the 426x240 picture: rect x 100, y 50, w 40, h 40 becomes left 450.7,
              // top 225, right 630.99, bottom 405.
              m.mapRect(dstrf, rf);
              
              // Continuing the example: x = 450 - 5 = 445, y = 225 - 5 = 220, w = 630 - 450 + 5 =
              // 185, h = 405 - 225 + 5 = 185.
              iRect[0] = (int)dstrf.left - CROP_SIZE / 2;
              iRect[1] = (int)dstrf.top - CROP_SIZE / 2;
              iRect[2] = (int)dstrf.right - (int)dstrf.left + CROP_SIZE / 2;
              iRect[3] = (int)dstrf.bottom - (int)dstrf.top + CROP_SIZE / 2;
                
              // A top edge pushed above the picture is set to 1, and a height taller than the
              // picture is limited to its height minus one.
              if (iRect[1] < 0)
              {
                iRect[1] = 1;
              }
              if (iRect[3] > bm.getHeight())
              {
                iRect[3] = bm.getHeight() - 1;
              }
              
              Log.d(TAG, " ..... detectFace - scale up(original) rect : x = " + iRect[0] + " , y = " + iRect[1] + " , w = " + iRect[2] + " , h = " + iRect[3]);
    
              bmp = ImageUtil.cropImageWithRect(bm, iRect[0], iRect[1], iRect[2], iRect[3]); 
              if (bmp != null)
              {
                // The crop is encoded as JPEG at quality 100 into memory before any file is
                // opened.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] crop_data = stream.toByteArray();
                
                File filePath = new File(captureFileDir);            
                if(!filePath.exists()) {
                  Log.d(TAG, " ..... detectFace - Create Folder : " + captureFileDir);
                  filePath.mkdirs();
                }
                
                // Files are numbered from 1 by the count of faces kept so far, so with prefix
                // "face" the first kept face becomes "face1.jpg" and "face1.bin" even when earlier
                // indices were skipped.
                String strFileName =  String.format(captureFileDir + "/" + captureFilePrefix + "%d.jpg", iFaceIdx + 1);
                Log.d(TAG, " ..... detectFace - capture file name = " + strFileName);
                
                // A face whose files cannot be written is skipped, as one without a feature file.
                try (FileOutputStream outStream = new FileOutputStream(strFileName)) {
                  outStream.write(crop_data);
                } catch (FileNotFoundException e) {
                  e.printStackTrace();
                  continue;
                } catch (IOException e) {
                  e.printStackTrace();
                  continue;
                }
                
                try {
                  Log.e(TAG, " ..... detectFace - PGM file " + srcPath + " is " + Utility.checkFile(srcPath) );
                  
                  String dstPath = String.format(captureFileDir + "/" + captureFilePrefix + "%d.bin", iFaceIdx + 1);
                  // The copy receives the app's data directory; the engine's file is deleted only
                  // after the copy returns. If either step throws, the JPEG already written stays
                  // and the face is skipped.
                  ImageUtil.copyPGM(srcPath, dstPath, runtimeContext.getActivity().getFilesDir().getParent());
                  
                  ImageUtil.deletePGMFile(srcPath);
                  
                } catch (IOException e) {
                  e.printStackTrace();
                  continue;
                }

                // Results are stored at the face's detection index i, so slots of skipped faces
                // stay null; the rectangle becomes "x|y|w|h", e.g. "445|220|185|185".
                strImage[i] = String.format(captureFileDir + "/" + captureFilePrefix + "%d.jpg", iFaceIdx + 1);
                strPgm[i] = String.format(captureFileDir + "/" + captureFilePrefix + "%d.bin", iFaceIdx + 1);
                strRect[i] = String.format("%d|%d|%d|%d", iRect[0], iRect[1], iRect[2], iRect[3]);
                
                
              }
              
              // Counts every face with a positive size, even when cropping returned null, but not
              // one whose files could not be written.
              iFaceIdx++;
            }
            
          }
          else
          {
            Log.e(TAG, " ..... detectFace - PGM file " + srcPath + " is NOT EXIST. " + Utility.checkFile(srcPath) + " ..... ") ;
          }
        }
        
        
        // Freed only after the loop, since each crop reads from bm.
        if (bm != null)
        {
          bm.recycle();
        }
        if (shrikedbmp != null)
        {
          shrikedbmp.recycle();
        }
        if (bmp != null)
        {
          bmp.recycle();
        }
        
        Log.e(TAG, " ..... detectFace - iFaceIdx size = " + iFaceIdx);
        // When no face was kept, the no-face code is sent through onCaptureImage, not
        // onCaptureErrorImage.
        if (iFaceIdx == 0)
        {
          Log.e(TAG, " ..... detectFace - SEND NO FACE ERROR ..... ");
          
          JSONObject result = new JSONObject();
          try {
            result.put("code", RET_CODE_NO_FACES);
            result.put("content", RET_CODE_NO_FACES_TXT);
          } catch(JSONException e) {
            e.printStackTrace();
          }
          
          runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureImage", result);
          
        }
        else
        {
          // The three arrays are parallel, one slot per face index from the detection result.
          JSONObject result = new JSONObject();
          try  {
            result.put("image", toJSONArray(strImage, true));
            result.put("pgm", toJSONArray(strPgm, true));
            result.put("rect", toJSONArray(strRect, false));
          } catch(JSONException e) {
            e.printStackTrace();
          }
          
          runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureImage", result);
        }
      }
      
    }
    else
    {
      // Source paths that fail Utility.checkFile end here with RET_CODE_FILE_NOT_FOUND.
      Log.d(TAG, " ..... detectFace - " + currentImagePath + " is not found. Error Return .....");   // file not found
      
      JSONObject result = new JSONObject();
      try {
        result.put("code", RET_CODE_FILE_NOT_FOUND);
        result.put("content", RET_CODE_FILE_NOT_FOUND_TXT);
      } catch(JSONException e) {
        e.printStackTrace();
      }
      
      runtimeContext.invokeJavaScriptFunction("puddingface.onCaptureErrorImage", result);
    }
    
  }
  
}
