/*
 * Static helpers that find a camera index by facing and turn a device rotation into an EXIF
 * orientation tag. getExifOrientation calls getCameraId to read that camera's sensor mount angle,
 * then combines it with the rotation.
 */
package com.melvetec.common.util;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

import com.melvetec.common.camera.CameraConfig;

public class CameraUtil {

	/**
	 * Returns -1 below API level 9, -2 when no camera faces the requested way, and otherwise the
	 * lowest matching index. Any kind other than eCameraBack is searched as front-facing.
	 */
	public static int getCameraId(CameraConfig.CameraKind cameraKind) {
		if (CameraConfig.VERSION_SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Trace.Print("API lv is below 9");
			return -1;
		} else {
			int cameraId = -2;
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			int camerafacing;
			if(cameraKind == CameraConfig.CameraKind.eCameraBack)
				camerafacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			else
				camerafacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == camerafacing) {
					cameraId = i;
					break;
				}
			}
			return cameraId;
		}
	}
	
	 public static int getExifOrientation(int orientation, CameraConfig.CameraKind cameraKind,boolean bNeedVerticalFlip) {
		 int cameraOrientationDegree = 90;
		 int orientationDegree;
		 
		 // Below API level 9, or with no camera of that kind, a 90-degree sensor mount is assumed.
		 if(CameraConfig.VERSION_SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			 cameraOrientationDegree = 90;
		 else
		 {
			 int cameraId = CameraUtil.getCameraId(cameraKind);
			 if (cameraId >= 0)
			 {
				 Camera.CameraInfo info = new Camera.CameraInfo();
				 Camera.getCameraInfo(cameraId, info);
				 
				 cameraOrientationDegree = info.orientation;
			 }
		 }

			// Back cameras add the rotation to the mount angle and front cameras subtract it.
			// Example: back camera, mount 90, rotation 270 gives (90+270)%360 = 0; front camera,
			// mount 270, rotation 90 gives 180.
			if(cameraKind == CameraConfig.CameraKind.eCameraBack)
				orientationDegree = (cameraOrientationDegree + orientation) % 360;
			else
				orientationDegree = (cameraOrientationDegree - orientation + 360) % 360;
		    
		    Trace.Error("Test:"+orientationDegree);
		    // 0 is ExifInterface.ORIENTATION_UNDEFINED, returned when the degree falls in no band,
		    // such as a negative sum from a negative rotation.
		    int exif = 0;
		    
		    if(!bNeedVerticalFlip)
		    {
		    		// Each band is centred on a right angle, so 315 to 44 counts as 0 and 45 to
		    		// 134 as 90.
		    		if (orientationDegree >= 0 && orientationDegree < 45)
					    exif = ExifInterface.ORIENTATION_NORMAL;
					else if (orientationDegree >= 45 && orientationDegree < 135)
					    exif = ExifInterface.ORIENTATION_ROTATE_90;
					else if (orientationDegree >= 135 && orientationDegree < 225)
					    exif = ExifInterface.ORIENTATION_ROTATE_180;
					else if (orientationDegree >= 225 && orientationDegree < 315)
					    exif = ExifInterface.ORIENTATION_ROTATE_270;
					else if (orientationDegree >= 315 && orientationDegree < 360)
					    exif = ExifInterface.ORIENTATION_NORMAL;
		    }
		    else
		    {
		    		// Same bands, mapped to the mirrored EXIF codes.
		    		if (orientationDegree >= 0 && orientationDegree < 45)
					    exif = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
					else if (orientationDegree >= 45 && orientationDegree < 135)
					    exif = ExifInterface.ORIENTATION_TRANSVERSE;
					else if (orientationDegree >= 135 && orientationDegree < 225)
					    exif = ExifInterface.ORIENTATION_FLIP_VERTICAL;
					else if (orientationDegree >= 225 && orientationDegree < 315)
					    exif = ExifInterface.ORIENTATION_TRANSPOSE;
					else if (orientationDegree >= 315 && orientationDegree < 360)
					    exif = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
		    }

		    return exif;
		}  
}
