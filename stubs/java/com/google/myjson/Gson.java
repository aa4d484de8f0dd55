/*
 * Stands in for com.google.myjson.Gson, a renamed copy of Gson that no registry serves. It hands
 * every call on to the served com.google.gson.Gson.
 */
package com.google.myjson;

import java.lang.reflect.Type;

public final class Gson {

	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
		try {
			return gson.fromJson(json, typeOfT);
		} catch (com.google.gson.JsonParseException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
		try {
			return gson.fromJson(json, classOfT);
		} catch (com.google.gson.JsonParseException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
