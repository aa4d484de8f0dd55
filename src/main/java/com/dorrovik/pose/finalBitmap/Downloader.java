/*
 * Fetches the content at a URI and returns it as one byte array.
 */
package com.dorrovik.pose.finalBitmap;

public interface Downloader {
	public byte[] download(String uri);
}
