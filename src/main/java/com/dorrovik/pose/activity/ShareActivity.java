/*
 * Publishes a local picture as a new pose, and shares it directly to Weibo or WeChat. Publishing
 * is a callback chain: the share button checks login, requests an upload token (task 23), uploads
 * the file with that token, builds the picture's web link from the returned hash, then posts the
 * photo record (task 24). When the server answers, a local Photo is built and handed to the main
 * screen, and it is also saved to the local feed. The share button is disabled during the chain
 * and enabled again on token failure, upload failure or when the publish response arrives.
 * ThreadManager delivers the server results to onCallbackFromThread by task id.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.ShareInfo;
import com.dorrovik.pose.model.UploadToken;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.qiniu.IO;
import com.dorrovik.pose.qiniu.IOPutExtra;
import com.dorrovik.pose.qiniu.JSONObjectRet;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ShareUtils;
import com.dorrovik.pose.util.StringUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.NumberProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 分享姿势界面
 */
public class ShareActivity extends Activity implements View.OnClickListener, ThreadCallBack {

    public static final String DOWNLOAD_URL = "http://www.app-download.example";

    /** 用于标示分享过来的图片来源于微pose */
    public static final String PHOTO_FROM = "（分享自微pose）。";

    public static final String SHARE_MORE_TITLE = "微pose分享";
    public static final String TITLE_LEFT = "【";
    public static final String TITLE_RIGHT = "】";
    public static final String DOWNLOAD = "下载查看：";
    private TextView tvWeibo, tvWeixin;
    private View mBtnShare;
    private EditText tag;
    private TextView desc;
    private NumberProgressBar uploadHint;
    private ImageView pic_current;
    private View share_layout;
    /**
     * File path from the "pic_path" extra; both decoded for preview and sharing and parsed into
     * the upload Uri.
     */
    private String pic_path;
    /**
     * Set only in the upload success callback and read by the publish request and the new Photo.
     */
    private String pic_web_link;
    /**
     * Sent as original_pid when publishing; 0 when the intent has no such extra.
     */
    private long original_pid;

    private static final long serialVersionUID = 1L;

    /**
     * Decoded once from pic_path; used for the preview and the Weibo and WeChat shares, and
     * recycled in onDestroy.
     */
    private Bitmap mBitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Views must exist first, because the intent data is shown in pic_current.
        initViews();
        getDataFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Frees the decoded picture's pixels as the screen closes; the isRecycled check avoids
        // recycling twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    private void initViews() {
        tvWeibo = (TextView) findViewById(R.id.tv_share_weibo);
        tvWeixin = (TextView) findViewById(R.id.tv_share_weixin);
        tvWeibo.setOnClickListener(this);
        tvWeixin.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mBtnShare = findViewById(R.id.share_btn);
        mBtnShare.setOnClickListener(this);
        pic_current = (ImageView) findViewById(R.id.pic_current);

        share_layout = findViewById(R.id.share_layout);
        // A touch on the layout hides the soft keyboard, and returning false leaves the touch to
        // normal handling.
        share_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	BaseUtil.closeSoftInputMethod(ShareActivity.this, v);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        uploadHint = (NumberProgressBar) findViewById(R.id.hint);
        desc = (TextView) findViewById(R.id.desc);
        tag = (EditText) findViewById(R.id.tag);
    }

    private void getDataFromIntent() {
        pic_path = getIntent().getStringExtra("pic_path");
        original_pid = getIntent().getLongExtra("original_pid", 0);
        // No preview or bitmap is set when the path is empty or the file is missing, so mBitmap
        // stays null in that case.
        if (!TextUtils.isEmpty(pic_path)) {
            File imgFile = new File(pic_path);
            if (imgFile.exists()) {
                mBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                pic_current.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_share_weibo:
                // Shares the bitmap with an empty ShareInfo; no upload or login is needed for this
                // path.
                ShareUtils.share2WeiboWithImage(this, mBitmap, new ShareInfo("", "", "", ""));
                break;
            case R.id.tv_share_weixin:
                ShareUtils.share2WeixinWithImage(this, true, mBitmap);
                break;
            case R.id.share_btn:
            	   // Publishing needs a login; without one a login dialog is shown and nothing is
            	   // sent.
            	   if(!BaseUtil.isLogin()){
            		   DialogUtil.showLoginDialog(this);
            		   return;
                	}else{
                        uploadHint.setVisibility(View.VISIBLE);
                        MobclickAgent.onEvent(this, EventConstants.EID_SHARE_WEIPOSE);
                        getToken();
                        // Disabled after starting the request so repeat taps cannot start a second
                        // upload.
                        mBtnShare.setEnabled(false);
                	}
                
                break;
            default:
                break;
        }
    }

    /**
     * Only task 24 builds a request; it is called from the upload success callback, after
     * pic_web_link is set.
     */
    public void getDataFromServer(int taskId) {

        // 24: 发布姿势
        if (taskId == 24) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("g", "Api"));
            params.add(new BasicNameValuePair("m", "Photo"));
            params.add(new BasicNameValuePair("a", "upload"));

            params.add(new BasicNameValuePair("pic_url", pic_web_link));

            /** 姿势描述 */
            params.add(new BasicNameValuePair("pic_content", desc.getText().toString()));

            /** 标签 */
            String tag_str = "";
            if (StringUtil.isNotEmpty(tag.getText().toString())) {
                // Spaces and '#' both become commas, e.g. "yoga #beach" becomes "yoga,,beach".
                tag_str = tag.getText().toString().replace(" ", ",").replace("#", ",");
            }
            params.add(new BasicNameValuePair("tids", tag_str));

            /** 用户uid */
            params.add(new BasicNameValuePair("uid", AppData.UID));

            // Long turned to text, e.g. 0 becomes "0".
            params.add(new BasicNameValuePair("original_pid", original_pid + ""));

            ThreadManager.exeTask(this, 24, params);
        }

    }

    /**
     * 跳转到主界面 
     */
    private void toMainActivity(long pid) {
        // Builds the new post locally from the current user and the entered text, so the main
        // screen can show it without reloading.
        final Photo newPhoto = new Photo();
        String url = "";
        String name = "";
        String uid = "";
        // Without a current user the head picture, name and uid stay empty strings.
        if (MyApplication.getInstance().getUser_2() != null) {
            url = MyApplication.getInstance().getUser_2().getHead_pic();
            name = MyApplication.getInstance().getUser_2().getName();
            uid = MyApplication.getInstance().getUser_2().getId();
        }
        newPhoto.setId(pid);
        newPhoto.setHead_pic(url);
        newPhoto.setUsername(name);
        newPhoto.setUid(uid);
        // Milliseconds to whole seconds as text, e.g. 12345678 ms gives "12345".
        String date = String.valueOf(new Date().getTime() / 1000);
        newPhoto.setCreate_time(date);
        newPhoto.setPic_url(pic_web_link);
        newPhoto.setCollect_num(0);
        newPhoto.setComment_num(0);
        newPhoto.setPic_content(desc.getText().toString());
        String tag_str = tag.getText().toString();
        if (StringUtil.isNotEmpty(tag_str)) {
            // For display, spaces become '#', e.g. "yoga beach" becomes "yoga#beach"; an empty tag
            // field leaves the tag unset.
            tag_str = tag_str.replace(" ", "#");
            newPhoto.setTag(tag_str);
        }

        // The "from" extra tells the main screen this start follows a share and carries the new
        // Photo.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "shareActivty");
        intent.putExtra("newphoto", newPhoto);
        startActivity(intent);

        // Saving to the local feed runs on its own thread so the UI thread is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 把分享的姿势保存到本地feed流
                SharePreferenceUtil.addFeeds(MyApplication.getInstance(), newPhoto, false);
            }
        }).start();

    }

    @SuppressWarnings("unchecked")
    public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
        switch (taskId) {
            case 5: // 分享

                // A null response or a non-zero error code means failure.
                if (responseBean == null || responseBean.getError() != 0) {
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.share_err);
                    return;
                }

                ToastHelper.getInstance(getApplicationContext())
                        .toast(R.string.share_ok);

                break;
            case 23: // 获取上传token
                if (responseBean == null || responseBean.getError() != 0) {
                    ToastHelper
                            .getInstance(getApplicationContext())
                            .toast(R.string.upload_token_fail);
                    mBtnShare.setEnabled(true);
                    return;
                }
                // The token is stored in a shared constant, which doUpload reads next.
                AppConstants.photo_uptoken = ((UploadToken) responseBean.getData()).getToken();

                // 执行上传
                Uri uri = Uri.parse(pic_path);
                // pic_path is parsed as a Uri; a plain file path gives a Uri without a scheme.
                doUpload(uri);
                break;
            case 24: // 发布姿势

                // Enabled again whether or not the publish succeeded.
                mBtnShare.setEnabled(true);
                if (responseBean == null || responseBean.getError() != 0) {
                    ToastHelper.getInstance(getApplicationContext())
                            .toast(R.string.upload_token_fail);
                    return;
                }

                long pid = 0;
                try {
                    // A result that is not a Long is caught and leaves pid at 0, which is still
                    // passed to toMainActivity.
                    pid = (Long) responseBean.getData(); // pid
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastHelper.getInstance(getApplicationContext())
                        .toast(R.string.upload_token_success);
                toMainActivity(pid);

                break;

            default:
                break;
        }
    }

    /** 获取上传token*/
    public void getToken() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("g", "Api"));
        params.add(new BasicNameValuePair("m", "Photo"));
        params.add(new BasicNameValuePair("a", "getToken"));
        // 用户uid
        params.add(new BasicNameValuePair("uid", AppData.UID));
        ThreadManager.exeTask(this, 23, params);
    }

    /*** 执行上传*/
    private void doUpload(Uri uri) {
        // No key of our own is given, so the upload service derives one; its hash becomes the
        // link.
        String key = IO.UNDEFINED_KEY;
        IOPutExtra extra = new IOPutExtra();
        extra.params = new HashMap<String, String>();

        IO.putFile(this, AppConstants.photo_uptoken, key, uri, extra,
                new JSONObjectRet() {

                    @Override
                    public void onProcess(long current, long total) {
                        // Percentage from the bytes sent, computed in long before the cast, e.g.
                        // 512 of 2048 gives 25.
                        uploadHint.setProgress((int) (current * 100 / total));
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        String hash = resp.optString("hash", "");
                        pic_web_link = "http://" + AppConstants.photo_domain + "/" + hash;
                        getDataFromServer(24);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // Only the button is restored; no message is shown for an upload failure.
                        mBtnShare.setEnabled(true);
                    }
                });
    }

    /** 调用友盟统计SDK */
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

}
