/*
 * Application subclass holding one shared AxRuntimeContext; setAxCtx stores it, getAxCtx returns
 * it (null until set), and both log each call.
 */
package com.eltarix.plugin.puddingface;

import android.app.Application;
import android.util.Log;

import com.lannerex.api.AxRuntimeContext;

public class CommonDataClass extends Application
{
	private AxRuntimeContext mpluginAxCtx	= null;
	
	public void setAxCtx(AxRuntimeContext ctx)
	{
		Log.d("PF", " ..... setAxCtx is CALLED ..... ");
		this.mpluginAxCtx = ctx;
	}
	
	public AxRuntimeContext getAxCtx()
	{
		Log.d("PF", " ..... getAxCtx is CALLED : "+mpluginAxCtx+" ..... ");
		return this.mpluginAxCtx;
	}

}
