/*
 * Stands in for com.google.myjson.JsonSyntaxException (renamed Gson copy): what Gson.fromJson
 * throws for malformed JSON, wrapping the served gson's exception.
 */
package com.google.myjson;

public class JsonSyntaxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonSyntaxException(Throwable cause) {
		super(cause);
	}
}
