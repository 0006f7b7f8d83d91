package com.melvetec.common.camera;

public final class R {
	public static final class attr {
		public static int camera_kind=0x7f010000;
		public static int camera_orientation=0x7f010001;
		public static int camera_previewcallback=0x7f010002;
	}
	public static final class drawable {
		public static int ic_launcher=0x7f020000;
	}
	public static final class id {
		public static int back=0x7f040000;
		public static int dontneed=0x7f040004;
		public static int front=0x7f040001;
		public static int landscape=0x7f040002;
		public static int need=0x7f040005;
		public static int portrait=0x7f040003;
	}
	public static final class layout {
		public static int main=0x7f030000;
	}
	public static final class string {
		public static int app_name=0x7f050001;
		public static int hello=0x7f050000;
	}
	public static final class styleable {
		public static final int[] CameraPreview = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		public static final int CameraPreview_camera_kind = 0;
		public static final int CameraPreview_camera_orientation = 1;
		public static final int CameraPreview_camera_previewcallback = 2;
	};
}
