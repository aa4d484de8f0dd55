/*
 * Stands in for com.google.myjson.reflect.TypeToken (renamed Gson copy): an anonymous subclass
 * new TypeToken<X>(){} captures X, and getType() hands it to Gson.fromJson.
 */
package com.google.myjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

	private final Type type;

	protected TypeToken() {
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new RuntimeException("Missing type parameter.");
		}
		type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
	}

	public final Type getType() {
		return type;
	}
}
