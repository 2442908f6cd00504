/*
 * Wraps Gson, building a fresh instance on every call with IDENTITY naming so JSON keys match Java
 * field names exactly.
 */
package com.dalreno.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JSONUtils {
	private static Gson createGson() {
		GsonBuilder gb = new GsonBuilder();
		gb.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
		Gson gson = gb.create();
		return gson;
	}
	
	/**
	 * Takes a Type rather than a Class so that generic targets, such as a list of some element
	 * type, keep their element type.
	 */
	public static <T> T fromJson (String json, Type typeOfT) {
		return createGson().fromJson(json, typeOfT);
	}

	public static <T> String toJson (T src) {
		return createGson().toJson(src);
	}

	public static <T> String toJson (T src, Type typeOfSrc) {
		return createGson().toJson(src, typeOfSrc);
	}   
}
