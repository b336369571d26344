/*
 * Parses JSON into a TypeToken's type with a new Gson per call that binds only fields carrying the
 * Expose annotation.
 */
package com.evdavan.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public final class GsonHelper {

	public static <T> T fromJson2(String json, TypeToken<T> typeToken) throws JSONException {
		T data;
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create();
		data = gson.fromJson(json, typeToken.getType());
		return data;
	}
}
