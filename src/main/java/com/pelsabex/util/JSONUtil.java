/*
 * Converts objects to and from JSON through one Gson instance, created once and shared by all
 * calls.
 */
package com.pelsabex.util;

import com.google.gson.Gson;

/**
 * JSON与对象互转,字段名即JSON的键
 */
public class JSONUtil {
	private static final Gson GSON = new Gson();

	public static String obj2Json(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T json2Obj(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
