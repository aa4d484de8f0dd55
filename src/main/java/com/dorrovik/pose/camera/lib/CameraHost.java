package com.dorrovik.pose.camera.lib;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * CameraView和CameraFragment通过该接口向使用者询问配置并回报相机事件
 */
public interface CameraHost extends Camera.AutoFocusCallback {
	/**
	 * 相机不能使用的原因
	 */
	public enum FailureReason {
		NO_CAMERAS_REPORTED, UNKNOWN
	}

	/**
	 * @return true 使用前置摄像头
	 */
	boolean useFrontFacingCamera();

	/**
	 * @return true 拍照后不再恢复预览
	 */
	boolean useSingleShotMode();

	/**
	 * 拍照后若已用堆内存超过最大堆的该比例，则请求回收
	 */
	float maxPictureCleanupHeapUsage();

	/**
	 * 拍到的照片
	 */
	void saveImage(PictureTransaction xact, Bitmap bitmap);

	/** 预览开始，可以对焦拍照 */
	void autoFocusAvailable();

	/** 预览停止，不能拍照 */
	void autoFocusUnavailable();

	void onCameraFail(FailureReason reason);

	/**
	 * 闪光灯切换后回报新模式在R.array.flash_values中的索引
	 */
	void onFlashModeChanged(int index);
}
