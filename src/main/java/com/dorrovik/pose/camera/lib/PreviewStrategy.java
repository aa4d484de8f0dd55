package com.dorrovik.pose.camera.lib;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

/**
 * Keeps the camera independent of the preview widget type, with one implementation per widget
 * kind.
 */
public interface PreviewStrategy {
	/**
	 * 将该实现和预览绑定在Camera
	 * 
	 * @param camera 一个打开了的Camera对象
	 * @throws IOException 出错的话抛出
	 */
	void attach(Camera camera) throws IOException;

	/**
	 * 绑定到MediaRecorder
	 * 
	 * @param recorder
	 */
	void attach(MediaRecorder recorder);

	/**
	 * 获得用来展示预览的组件，如SurfaceView或者TextureView
	 * 
	 * @return 一个View对象
	 */
	View getWidget();
}
