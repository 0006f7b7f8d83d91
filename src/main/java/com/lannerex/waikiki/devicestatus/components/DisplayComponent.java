/*
 * Reports screen size, density, aspect ratio and color depth. Metrics are captured once at
 * construction, and each call reads the display rotation to decide whether width and height swap.
 * The fields are static, so constructing another instance replaces the metrics, window manager and
 * display seen by every instance.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.app.Service;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lannerex.api.AxRuntimeContext;

public final class DisplayComponent implements PropertyWatcher {

	private static WindowManager windowMgr;
	private static DisplayMetrics metrics;
	private static Display display;

	public DisplayComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}
		metrics = new DisplayMetrics();
		windowMgr = ((WindowManager) context.getActivity().getSystemService(Service.WINDOW_SERVICE));
		// The metrics are a snapshot taken at construction and are not refreshed later; only the
		// rotation and the pixel format are read again on each call.
		windowMgr.getDefaultDisplay().getMetrics(metrics);
		display = windowMgr.getDefaultDisplay();
	}

	public final Object get(final String property) {

		Object ret = null;

		if ("resolutionWidth".equals(property)) {
			// An even rotation (0 or 2) keeps the metric axes, and an odd one swaps them. For
			// example, with metrics of 480x800 at rotation 1, the reported width is 800 and the
			// height is 480.
			if ((display.getOrientation() % 2) == 0) {				
				ret = metrics.widthPixels;
			} else {				
				ret = metrics.heightPixels;
			}
		}

		else if ("resolutionHeight".equals(property)) {
			if ((display.getOrientation() % 2) != 0) {				
				ret = metrics.widthPixels;
			} else {				
				ret = metrics.heightPixels;
			}
		}

		else if ("dpiX".equals(property)) {			
			// The density values are returned boxed as Float, while the resolutions above are
			// boxed as Integer.
			ret = metrics.xdpi;					
		}

		else if ("dpiY".equals(property)) {
			ret = metrics.ydpi;					
		}

		else if ("pixelAspectRatio".equals(property)) {
			float value = 0;
			if ((display.getOrientation() % 2) == 0) {						
				// Float division gives a fractional ratio, for example 480/800 = 0.6 at rotation
				// 0. A zero height yields Infinity or NaN rather than an exception.
				value = (float)metrics.widthPixels / (float)metrics.heightPixels;
			} else {				
				value = (float)metrics.heightPixels / (float)metrics.widthPixels;
			}
			ret = value;
		}

		else if ("colorDepth".equals(property)) {
			
			long bpp = 0;
			// Each known pixel format maps to its bits per pixel, for example RGB_565 to 16. Any
			// unlisted format reports 0.
			switch( windowMgr.getDefaultDisplay().getPixelFormat() ) {
			case PixelFormat.A_8:
				bpp = 8;
				break;
			case PixelFormat.LA_88:
				bpp = 16;
				break;
			case PixelFormat.L_8:
				bpp = 8;
				break;
			case PixelFormat.RGBA_4444:
				bpp = 16;
				break;
			case PixelFormat.RGBA_5551:
				bpp = 16;
				break;
			case PixelFormat.RGBA_8888:
				bpp = 32;
				break;
			case PixelFormat.RGBX_8888:
				bpp = 32;
				break;
			case PixelFormat.RGB_332:
				bpp = 8;
				break;
			case PixelFormat.RGB_565:
				bpp = 16;
				break;
			case PixelFormat.RGB_888:
				bpp = 24;
				break;
			default:
				bpp = 0;
				break;
			}			
			// The value is boxed as Long.
			ret = bpp;			
		}
		
		return ret;
	}

	@Override
	public final void setTimeout(final long timeout) {
	}

	@Override
	public final void setProperty(final String name, final long id) {		
	}

	@Override
	public final void reset() {
		
	}
}
