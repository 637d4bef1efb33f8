package com.pelnolin.framework.http;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the server: its url, params, style, cache rules and the callback that gets the result.
 */
public abstract class Request {

	public enum ReqStyle {
		REQ_POST, REQ_GET, REQ_DELETE, REQ_DEBUG
	}

	private String url;
	private Object params;
	/**
	 * POST unless setReqStyle says otherwise.
	 */
	private ReqStyle reqStyle = ReqStyle.REQ_POST;
	private OnDataResult result;
	private long cacheValid;
	private String mark;

	public abstract void execute();

	/**
	 * The params as the name/value pairs that are sent: a map's entries, or a bean's fields by name.
	 * Null values, static and synthetic fields are left out; a collection is sent as a JSON array.
	 */
	public Map<String, String> getParamMap() {
		// LinkedHashMap sends the pairs in the order they were put.
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (params instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				// Keys are turned into text with String.valueOf, so a null key is sent as "null".
				put(map, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (params != null) {
			// Walks up to but not including Object, so inherited fields are sent too; a parent
			// field with the same name as a subclass field is read later and overwrites it unless
			// null.
			for (Class<?> c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					// Synthetic fields, such as an inner class's reference to its outer instance,
					// are skipped.
					if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					try {
						field.setAccessible(true);
						put(map, field.getName(), field.get(params));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return map;
	}

	private static void put(Map<String, String> map, String name, Object value) {
		// A collection or object array is sent as JSON text, e.g. a list of "a" and "b" as
		// ["a","b"].
		if (value instanceof Collection || value instanceof Object[]) {
			map.put(name, HttpHelper.getGson().toJson(value));
		} else if (value != null) {
			map.put(name, String.valueOf(value));
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public ReqStyle getReqStyle() {
		return reqStyle;
	}

	public void setReqStyle(ReqStyle reqStyle) {
		this.reqStyle = reqStyle;
	}

	public OnDataResult getResult() {
		return result;
	}

	public void setResult(OnDataResult result) {
		this.result = result;
	}

	public long getCacheValid() {
		return cacheValid;
	}

	public void setCacheValid(long cacheValid) {
		this.cacheValid = cacheValid;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
