package com.dorrovik.pose.camera.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

/**
 * CameraHost的默认实现：后置摄像头，连续拍照，各回调不做事
 */
public class SimpleCameraHost implements CameraHost {
	private static final String TAG = "SimpleCameraHost";

	public SimpleCameraHost(Context _ctxt) {
	}

	@Override
	public boolean useFrontFacingCamera() {
		return (false);
	}

	@Override
	public boolean useSingleShotMode() {
		return (false);
	}

	@Override
	public float maxPictureCleanupHeapUsage() {
		return (0.65f);
	}

	@Override
	public void saveImage(PictureTransaction xact, Bitmap bitmap) {
	}

	@Override
	public void autoFocusAvailable() {
	}

	@Override
	public void autoFocusUnavailable() {
	}

	@Override
	public void onCameraFail(FailureReason reason) {
		Log.e(TAG, "Camera access failed: " + reason);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
	public void onFlashModeChanged(int index) {
	}
}
