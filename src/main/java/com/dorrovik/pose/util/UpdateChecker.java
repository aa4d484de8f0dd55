/*
 * Asks the server whether a newer app version exists, and applies the feature switches the server
 * returns. startCheck sends the installed version name, version code and user id through
 * ThreadManager. The callback copies the switch values into AppConstants and records the request
 * time. It then either opens the update dialog through UpdateApkHelper or, for a manual check
 * only, shows a toast. setChecking marks the check as running and reports each change to the
 * listener, so register the listener before startCheck to see both transitions.
 */
package com.dorrovik.pose.util;

import android.app.Activity;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.UpdateInfo;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

public class UpdateChecker {

    private boolean mIsChecking = false;
    /**
     * True for background checks, which stay silent when there is no update or the request fails.
     * False for checks the user started, which show a toast in those cases.
     */
    private boolean mIsAuto = true;
    private Activity mActivity;
    private OnCheckStateChangeListener mOnCheckStateChangeListener;
    /**
     * Read once in the constructor. A value of 0 makes startCheck return without sending anything.
     */
    private int mVersionCode = 0;

    /**
     * 是否已经向服务器请求过更新时间
     */
    private long          requestTime;
    public UpdateChecker(Activity activity, boolean auto){
        mActivity = activity;
        mIsAuto = auto;
        mVersionCode = BaseUtil.getVersionCode(activity);
    }

    /**
     * Notifies the listener on every call, even when the value has not changed.
     */
    public void setChecking(boolean mIsChecking) {
        this.mIsChecking = mIsChecking;
        if(mOnCheckStateChangeListener != null){
            mOnCheckStateChangeListener.onCheckStateChange(mIsChecking);
        }
    }

    public boolean isChecking() {
        return mIsChecking;
    }

    /**
     * 开始服务端验证版本是否有更新
     */
    public void startCheck() {
        // Returning here happens before the checking flag is raised, so the listener hears nothing
        // at all.
        if(mVersionCode == 0){
            return;
        }
        setChecking(true);

        // g, m and a select the server's update action; ve and ve_code report the installed
        // version.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("g","Api"));
        params.add(new BasicNameValuePair("m","Other"));
        params.add(new BasicNameValuePair("a","Update"));
        params.add(new BasicNameValuePair("ve", BaseUtil.getVersionName(mActivity)));
        params.add(new BasicNameValuePair("ve_code", BaseUtil.getVersionCode(mActivity) + ""));
        params.add(new BasicNameValuePair("uid", AppData.UID));
        // The callback below handles the response. Each path through it ends at
        // setChecking(false), which clears the flag.
        ThreadManager.exeTaskWithoutCtx(new ThreadCallBack() {

            @Override
            public void onCallbackFromThread(int transmitContent, ResponseBean<?> beanObject) {
                 // Only a non-null bean with error 0 is used. Any other result toasts a network
                 // error, and only for a manual check.
                 if (beanObject != null && beanObject.getError() == 0 ) {
                     UpdateInfo updateInfo = (UpdateInfo) beanObject.getData();
                        if(updateInfo != null){
                            //初始化开关常量
                            AppConstants.YUN_SWITCH_RECOMMEND_APPS = updateInfo.getControl().getRecommend_apps();
                            AppConstants.YUN_SWITCH_MIRROR_SECRET = updateInfo.getControl().getSecret_mirror();
                            AppConstants.YUN_SWITCH_AD_WELCOME = updateInfo.getControl().getAd_welcome();
                            AppConstants.YUN_SWITCH_AD_BANNER = updateInfo.getControl().getAd_banner();
                            AppConstants.YUN_SWITCH_AD_BANNER_BEGIN = updateInfo.getControl().getAd_banner_begin();
                            AppConstants.YUN_SWITCH_AD_BANNER_END = updateInfo.getControl().getAd_banner_end();
                            // Set only when data arrives, so a failed request leaves isRequested
                            // unchanged.
                            requestTime = System.currentTimeMillis();
                            //非WiFi环境不更新,被强制跟新除外
                            if ((updateInfo.getUpdate() == 1 && !BaseUtil.isNetTypeMobile(mActivity))
                                    || "1".equals(updateInfo.getForce())) {
                                UpdateApkHelper updateApkHelper = new UpdateApkHelper(mActivity, updateInfo);
                                updateApkHelper.confirmUpdate("1".equals(updateInfo.getForce()));
                            } else if (!mIsAuto) {
                                ToastHelper th = ToastHelper.getInstance(MyApplication.getInstance());
                                th.toast(R.string.update_newest_version);
                            }
                        }
                 } else if (!mIsAuto) {
                     ToastHelper th = ToastHelper.getInstance(MyApplication.getInstance());
                     th.toast(R.string.net_err);
                 }
                 setChecking(false);
            }}, 36, params);
    }

    /**
     * 检查状态变化
     */
    public interface OnCheckStateChangeListener{
        /**
         * 检查状态变化
         * @param isCheckFinish 是否正在检查
         */
        public void onCheckStateChange(boolean isCheckFinish);
    }

    /**
     * 注册状态监听
     * @param onCheckStateChangeListener
     */
    public void setOnCheckStateChangeListener(OnCheckStateChangeListener onCheckStateChangeListener){
        mOnCheckStateChangeListener = onCheckStateChangeListener;
    }
    
    /**
     * 当天是否已经请求过服务器的时间
     * @return
     */
    public boolean isRequested(){
        if(requestTime ==0){
            return false;
        }
        
        // Only the day of year is compared, not the year. A request made on the same calendar day
        // a year earlier would therefore count as today.
        Calendar calendar  =Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        
        calendar.setTimeInMillis(requestTime);
        int requestDay = calendar.get(Calendar.DAY_OF_YEAR);
        
        if(currentDay == requestDay){
            return true;
        }else{
        	return false;
        }
    	
    }

}
