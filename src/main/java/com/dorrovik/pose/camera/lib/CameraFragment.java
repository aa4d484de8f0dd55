package com.dorrovik.pose.camera.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以CameraView为内容的Fragment，相机随Fragment的resume/pause打开和释放
 */
public class CameraFragment extends Fragment implements CameraHostProvider {
	private CameraView mCameraView = null;
	private CameraHost mHost = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCameraView = new CameraView(getActivity());
		mCameraView.setHost(getCameraHost());
		return (mCameraView);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCameraView.onResume();
	}

	@Override
	public void onPause() {
		mCameraView.onPause();
		super.onPause();
	}

	@Override
	public CameraHost getCameraHost() {
		if (mHost == null) {
			mHost = new SimpleCameraHost(getActivity());
		}
		return (mHost);
	}

	public void setHost(CameraHost host) {
		mHost = host;
	}

	public void takePicture() {
		mCameraView.takePicture(new PictureTransaction(getCameraHost()));
	}

	/**
	 * 传入""时切换到下一种闪光灯模式
	 */
	public void setFlashMode(String mode) {
		mCameraView.setFlashMode(mode);
	}
}
