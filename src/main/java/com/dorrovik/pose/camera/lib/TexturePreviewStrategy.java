/*
 * Shows the camera preview in a TextureView and forwards the texture's lifecycle to the owning
 * CameraView. When the surface becomes available it is stored, and previewCreated and initPreview
 * then run with its size. A size change calls previewReset, and destruction calls
 * previewDestroyed. attach(Camera) points the camera at the stored texture, so it relies on the
 * texture already being available.
 */
package com.dorrovik.pose.camera.lib;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * 绑定到TextureView的实现
 * 
 */
@TargetApi(14)
class TexturePreviewStrategy implements PreviewStrategy, 
	TextureView.SurfaceTextureListener {

	private final CameraView mCameraView;
	private TextureView mTextureView = null;
	private SurfaceTexture mSurface = null;

	TexturePreviewStrategy(CameraView cameraView) {
		mCameraView = cameraView;
		mTextureView = new TextureView(cameraView.getContext());
		mTextureView.setSurfaceTextureListener(this);
	}

	@Override
	public View getWidget() {
		return mTextureView;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = surface;
		mCameraView.previewCreated();
		mCameraView.initPreview(width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		mCameraView.previewReset(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mCameraView.previewDestroyed();
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return (true);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void attach(Camera camera) throws IOException {
		camera.setPreviewTexture(mSurface);
	}

	@Override
	public void attach(MediaRecorder recorder) {
		// Below API 16 recording through this strategy is refused; on 16 and above nothing is
		// attached to the recorder here.
		if (Build.VERSION.SDK_INT < 16) {
			throw (new IllegalStateException("Cannot use TextureView with MediaRecorder"));
		}
	}
}
