package com.dorrovik.pose.camera.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import android.widget.FrameLayout;

import com.dorrovik.pose.R;

import java.util.List;

/**
 * 显示相机预览并负责打开、释放相机，拍照和切换闪光灯
 */
public class CameraView extends FrameLayout {
	private static final String TAG = "CameraView";
	private CameraHost mHost;
	private PreviewStrategy mPreviewStrategy;
	private Camera mCamera;
	private int mCameraId = -1;
	private boolean mInPreview = false;

	public CameraView(Context context) {
		super(context);
	}

	public void setHost(CameraHost host) {
		mHost = host;
	}

	/**
	 * 打开相机；预览在预览组件的surface可用时开始
	 */
	public void onResume() {
		mPreviewStrategy = new TexturePreviewStrategy(this);
		addView(mPreviewStrategy.getWidget());
		if (mCamera == null) {
			mCameraId = findCameraId(mHost.useFrontFacingCamera());
			try {
				if (mCameraId >= 0) {
					mCamera = Camera.open(mCameraId);
				} else if (!mHost.useFrontFacingCamera()) {
					mCamera = Camera.open();
				}
			} catch (Exception e) {
				Log.e(TAG, "open camera", e);
				mHost.onCameraFail(CameraHost.FailureReason.UNKNOWN);
				return;
			}
			if (mCamera == null) {
				mHost.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
			}
		}
	}

	public void onPause() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (mPreviewStrategy != null) {
			removeView(mPreviewStrategy.getWidget());
			mPreviewStrategy = null;
		}
	}

	private int findCameraId(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	void previewCreated() {
	}

	void previewDestroyed() {
		if (mCamera != null) {
			stopPreview();
		}
	}

	void previewReset(int width, int height) {
		if (mCamera != null) {
			stopPreview();
			initPreview(width, height);
		}
	}

	/**
	 * 选取面积最接近预览区域的预览尺寸，设置竖屏方向后开始预览
	 */
	void initPreview(int width, int height) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size best = sizes.get(0);
			for (Camera.Size s : sizes) {
				if (Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
					best = s;
				}
			}
			params.setPreviewSize(best.width, best.height);
		}
		int orientation = 90;
		if (mCameraId >= 0) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			orientation = info.orientation;
			mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - orientation) % 360 : orientation);
		} else {
			mCamera.setDisplayOrientation(orientation);
		}
		params.setRotation(orientation);
		try {
			mCamera.setParameters(params);
			mPreviewStrategy.attach(mCamera);
		} catch (Exception e) {
			Log.e(TAG, "init preview", e);
			mHost.onCameraFail(CameraHost.FailureReason.UNKNOWN);
			return;
		}
		startPreview();
	}

	private void startPreview() {
		mCamera.startPreview();
		mInPreview = true;
		mHost.autoFocusAvailable();
	}

	private void stopPreview() {
		if (mInPreview) {
			mInPreview = false;
			mHost.autoFocusUnavailable();
			mCamera.stopPreview();
		}
	}

	/**
	 * 拍照，JPEG解码成Bitmap后交给CameraHost.saveImage；非单拍模式下随即恢复预览
	 */
	public void takePicture(final PictureTransaction xact) {
		if (mCamera == null) {
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				mInPreview = false;
				if (!mHost.useSingleShotMode() && mCamera != null) {
					startPreview();
				}
				Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				xact.getHost().saveImage(xact, bmp);
				Runtime rt = Runtime.getRuntime();
				if (rt.totalMemory() - rt.freeMemory() > rt.maxMemory() * mHost.maxPictureCleanupHeapUsage()) {
					System.gc();
				}
			}
		});
	}

	/**
	 * mode为空时切换到R.array.flash_values中下一个相机支持的模式，否则设为mode；
	 * 随后把该模式的索引告诉CameraHost（即R.array.flash_icons的索引）
	 */
	public void setFlashMode(String mode) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		if (supported == null || supported.isEmpty()) {
			return;
		}
		String[] values = getResources().getStringArray(R.array.flash_values);
		int index = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(mode.length() == 0 ? params.getFlashMode() : mode)) {
				index = i;
			}
		}
		if (mode.length() == 0) {
			for (int i = 1; i <= values.length; i++) {
				int next = (index + i + values.length) % values.length;
				if (supported.contains(values[next])) {
					index = next;
					break;
				}
			}
		}
		if (index < 0 || !supported.contains(values[index])) {
			return;
		}
		params.setFlashMode(values[index]);
		mCamera.setParameters(params);
		mHost.onFlashModeChanged(index);
	}
}
