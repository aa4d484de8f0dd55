package com.dorrovik.pose.camera.lib;

/**
 * 一次拍照请求，照片拍好后随照片交回给CameraHost
 */
public class PictureTransaction {
	private final CameraHost mHost;

	public PictureTransaction(CameraHost host) {
		mHost = host;
	}

	public CameraHost getHost() {
		return mHost;
	}
}
