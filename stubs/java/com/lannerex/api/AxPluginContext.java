/*
 * Stand-in for the hybrid runtime's plug-in call context (the runtime itself is not part of this
 * project): one call of a plug-in method from script, with its parameters and its answer.
 */
package com.lannerex.api;

public interface AxPluginContext {
	String getMethod();

	String getParamAsString(int index);

	String getParamAsString(int index, String defaultValue);

	/** The value named key of the object at index: a String, Number, Boolean, Map<String,Object> or Object[]. */
	Object getNamedParam(int index, String key);

	String getNamedParamAsString(int index, String key);

	Number getNamedParamAsNumber(int index, String key);

	Number getNamedParamAsNumber(int index, String key, Number defaultValue);

	boolean getNamedParamAsBoolean(int index, String key);

	void sendResult();

	void sendResult(Object result);

	void sendError(int code);

	void sendError(AxError error);
}
