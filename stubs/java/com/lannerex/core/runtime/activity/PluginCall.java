/*
 * Stand-in for the hybrid runtime's plug-in call context (the runtime itself is not part of this
 * project): one call of a plug-in method from script. The parameters come as a JSON array: objects
 * become Map<String,Object>, arrays Object[], numbers Number (whole ones Long), JSON null null.
 * The first sendResult/sendError answers the call; later ones are ignored.
 */
package com.lannerex.core.runtime.activity;

import android.util.Log;

import com.lannerex.api.AxError;
import com.lannerex.api.AxPluginContext;
import com.lannerex.api.AxPluginResult;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall implements AxPluginContext {
	private static final String TAG = "WidgetActivity";

	private final String plugin;
	private final String method;
	private final Object[] params;
	private final WidgetActivity.Callback callback;
	private final AtomicBoolean answered = new AtomicBoolean();

	public PluginCall(String plugin, String method, Object[] params, WidgetActivity.Callback callback) {
		this.plugin = plugin;
		this.method = method;
		this.params = params;
		this.callback = callback;
	}

	/** The parameters of a JSON array text (null or empty text: none). */
	public static Object[] parseParams(String paramsJson) throws JSONException {
		if (paramsJson == null || paramsJson.trim().length() == 0) {
			return new Object[0];
		}
		return (Object[]) fromJson(new JSONArray(paramsJson));
	}

	/** A value read by org.json as the plug-ins receive it. */
	public static Object fromJson(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Object[] result = new Object[array.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = fromJson(array.get(i));
			}
			return result;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, fromJson(object.get(key)));
			}
			return result;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			double d = number.doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Long.MAX_VALUE) {
				return Long.valueOf(number.longValue());
			}
			return number;
		}
		return value;
	}

	/** A value as JSON text: Map, Collection, arrays, JSONObject/JSONArray, strings, numbers, booleans. */
	public static String toJson(Object value) {
		if (value instanceof AxPluginResult) {
			value = ((AxPluginResult) value).getPluginResult();
		}
		Object wrapped = JSONObject.wrap(value);
		if (wrapped == null || wrapped == JSONObject.NULL) {
			return value == null ? "null" : JSONObject.quote(String.valueOf(value));
		}
		if (wrapped instanceof String) {
			return JSONObject.quote((String) wrapped);
		}
		if (wrapped instanceof Number) {
			try {
				return JSONObject.numberToString((Number) wrapped);
			} catch (JSONException e) {
				return "null";
			}
		}
		if (wrapped instanceof Character) {
			return JSONObject.quote(wrapped.toString());
		}
		return wrapped.toString();
	}

	public String getPlugin() {
		return plugin;
	}

	@Override
	public String getMethod() {
		return method;
	}

	private Object getParam(int index) {
		return (index >= 0 && index < params.length) ? params[index] : null;
	}

	@Override
	public String getParamAsString(int index) {
		return getParamAsString(index, null);
	}

	@Override
	public String getParamAsString(int index, String defaultValue) {
		Object value = getParam(index);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof String ? (String) value : toJson(value);
	}

	@Override
	public Object getNamedParam(int index, String key) {
		Object value = getParam(index);
		return value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
	}

	@Override
	public String getNamedParamAsString(int index, String key) {
		Object value = getNamedParam(index, key);
		if (value == null) {
			return null;
		}
		return value instanceof String ? (String) value : toJson(value);
	}

	@Override
	public Number getNamedParamAsNumber(int index, String key) {
		return getNamedParamAsNumber(index, key, null);
	}

	@Override
	public Number getNamedParamAsNumber(int index, String key, Number defaultValue) {
		Object value = getNamedParam(index, key);
		return value instanceof Number ? (Number) value : defaultValue;
	}

	/** Throws AxError when the value is missing or not a boolean. */
	@Override
	public boolean getNamedParamAsBoolean(int index, String key) {
		Object value = getNamedParam(index, key);
		if (!(value instanceof Boolean)) {
			throw new AxError(0, "Parameter " + index + "." + key + " is not a boolean.");
		}
		return ((Boolean) value).booleanValue();
	}

	public boolean isAnswered() {
		return answered.get();
	}

	@Override
	public void sendResult() {
		sendResult(null);
	}

	@Override
	public void sendResult(Object result) {
		if (answer()) {
			callback.onResult(result instanceof AxPluginResult ? ((AxPluginResult) result).getPluginResult() : result);
		}
	}

	@Override
	public void sendError(int code) {
		sendError(new AxError(code, null));
	}

	@Override
	public void sendError(AxError error) {
		if (answer()) {
			callback.onError(error.getCode(), error.getMessage());
		}
	}

	private boolean answer() {
		if (answered.compareAndSet(false, true)) {
			return true;
		}
		Log.w(TAG, plugin + "." + method + " answered more than once; later answer ignored");
		return false;
	}
}
