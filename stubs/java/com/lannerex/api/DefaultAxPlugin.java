/*
 * Stand-in for the hybrid runtime's base plug-in (the runtime itself is not part of this project):
 * keeps the runtime context and runs the public method named by the call.
 */
package com.lannerex.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DefaultAxPlugin implements AxPlugin {
	protected AxRuntimeContext runtimeContext;

	@Override
	public void activate(AxRuntimeContext runtimeContext) {
		this.runtimeContext = runtimeContext;
	}

	@Override
	public void deactivate(AxRuntimeContext runtimeContext) {
		this.runtimeContext = null;
	}

	@Override
	public void execute(AxPluginContext pluginContext) {
		Method method;
		try {
			method = getClass().getMethod(pluginContext.getMethod(), AxPluginContext.class);
		} catch (NoSuchMethodException e) {
			throw new AxError(8, "Invalid method name : " + pluginContext.getMethod());
		}
		try {
			method.invoke(this, pluginContext);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new AxError(0, String.valueOf(cause));
		} catch (IllegalAccessException e) {
			throw new AxError(8, "Invalid method name : " + pluginContext.getMethod());
		}
	}
}
