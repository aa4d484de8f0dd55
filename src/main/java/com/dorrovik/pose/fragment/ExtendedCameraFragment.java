/*
 * Camera fragment that plugs a custom host into CameraFragment. newInstance stores the camera
 * choice in the arguments, onAttach keeps the activity, and onCreate installs ExtendedCameraHost,
 * which reads those arguments. The host runs in single-shot mode and hands each saved picture to
 * ImageProcessActivity through its static mCurrentBmp field. Autofocus and flash callbacks are
 * forwarded to CameraActivity2 when that is the host activity.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.CameraActivity2;
import com.dorrovik.pose.activity.ImageProcessActivity;
import com.dorrovik.pose.camera.lib.CameraFragment;
import com.dorrovik.pose.camera.lib.CameraHost;
import com.dorrovik.pose.camera.lib.PictureTransaction;
import com.dorrovik.pose.camera.lib.SimpleCameraHost;
import com.dorrovik.pose.util.ToastHelper;

public class ExtendedCameraFragment extends CameraFragment implements View.OnClickListener {

    private Activity mActivity;
    /**
     * ExtendedCameraHost.useFrontFacingCamera reads this flag back under the isUseFFC key, so both
     * must use the same key.
     */
    public static ExtendedCameraFragment newInstance(boolean useFFC) {

        ExtendedCameraFragment f = new ExtendedCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("isUseFFC", useFFC);
        f.setArguments(args);
        return (f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // mActivity is already set here because onAttach runs before onCreate.
        setHost(new ExtendedCameraHost(mActivity));
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void switchFlash() {
        setFlashMode("");
    }

    /**
     * Forwards only when hosted in CameraActivity2; under any other activity this does nothing,
     * and the same holds for whenFlashModeChanged.
     */
    private void enablePhotoTaking(boolean flag){
        if(mActivity instanceof CameraActivity2){
            ((CameraActivity2)mActivity).enablePhotoTaking(flag);
        }
    }
    
    private void whenFlashModeChanged(int index){
        if(mActivity instanceof CameraActivity2){
            ((CameraActivity2)mActivity).onFlashModeChanged(index);
        }
    }
    
    class ExtendedCameraHost extends SimpleCameraHost {

        public ExtendedCameraHost(Context _ctxt) {
            super(_ctxt);
        }
        
        @Override
        public float maxPictureCleanupHeapUsage() {
          return(1.0f);
        }

        @Override
        public boolean useFrontFacingCamera() {
          return(getArguments().getBoolean("isUseFFC"));
        }
        
        @Override
        public boolean useSingleShotMode() {
          return(true);
        }

        @Override
        public void saveImage(PictureTransaction xact, Bitmap bmp) {
            // useSingleShotMode is fixed to true here, so this branch always runs.
            if(useSingleShotMode()){
                // Going through runOnUiThread keeps the button change on the UI thread, whatever
                // thread calls saveImage.
                mActivity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        enablePhotoTaking(true);
                    }
                });
                // The bitmap travels by a static field rather than an intent extra; original_pid
                // is added only when the host is CameraActivity2.
                ImageProcessActivity.mCurrentBmp = bmp;
                Intent intent = new Intent(mActivity,ImageProcessActivity.class);
                if(mActivity instanceof CameraActivity2){
                    intent.putExtra("original_pid", ((CameraActivity2)mActivity).getOriginalPid());
                }
                startActivity(intent);
            }
            // The superclass saveImage still runs after the new activity is started.
            super.saveImage(xact, bmp);
        }

        @Override
        public void autoFocusAvailable() {
            enablePhotoTaking(true);
        }

        @Override
        public void autoFocusUnavailable() {
            enablePhotoTaking(false);
        }
        
        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            super.onCameraFail(reason);
            if(mActivity != null){
                ToastHelper.getInstance(mActivity.getApplicationContext()).toast(R.string.camera_unavailable);
                mActivity.finish();
            }
        }
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
            enablePhotoTaking(true);
        }
       
        @Override
        public void onFlashModeChanged(int index) {
            super.onFlashModeChanged(index);
            whenFlashModeChanged(index);
        }
    }
}
