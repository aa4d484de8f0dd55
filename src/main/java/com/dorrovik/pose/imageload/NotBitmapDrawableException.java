/*
 * Checked exception with no message or fields, so callers must catch or declare it.
 */
package com.dorrovik.pose.imageload;

public class NotBitmapDrawableException extends Exception
{

	private static final long serialVersionUID = 8583636645289619555L;

}
