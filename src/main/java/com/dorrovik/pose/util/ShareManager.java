/*
 * Shows a bottom share sheet and sends content chosen by the caller to the target the user taps.
 * Both constructors fill in title, summary, URL and image, and then init turns them into one
 * ShareInfo. That step saves a bitmap to storage when there is no image path, adds a source query
 * parameter to the URL, and marks the share as logo-only when there is no image at all. show()
 * builds the sheet once and reuses it on later calls. onClick records an analytics event, runs the
 * chosen action and closes the sheet.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.imageload.ImageToSdcard;
import com.dorrovik.pose.model.AppInfo;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.ShareInfo;
import com.dorrovik.pose.widget.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ShareManager implements View.OnClickListener {
    /**
     * The file name used both for the temporary share image and for the path that ends up in
     * ShareInfo.
     */
    public static final String SHARE_IMG_NAME = "share_image.jpg";
    private Activity mActivity;
    private ShareInfo mShareInfo;
    private DialogView mDialogView;
    private View mContentView;
    private String mTitle;
    private String mSummary;
    private String mShareUrl;
    /**
     * Only the first constructor sets this; with the second one it stays null, and the
     * bitmap-based actions get null.
     */
    private Bitmap mShareBm;
    /**
     * Local path of the image to share; it comes from the image URL, or from the saved bitmap file
     * in init.
     */
    private String mFilePath;

    public ShareManager(Activity activity, String title, String suggest, String shareUrl, Bitmap bm) {
        mActivity = activity;
        mTitle = title;
        mSummary = suggest;
        mShareUrl = shareUrl;
        mShareBm = bm;
        init(activity);
    }

    /**
     * Null url and title become empty strings, and a null summary or the literal text "null"
     * becomes empty, so later string joins never print "null".
     */
    public ShareManager(Activity activity, String url, String title, String suggest, String img) {
        mActivity = activity;
        if (url == null) {
            mShareUrl = "";
        } else {
            mShareUrl = url;
        }
        if (title == null) {
            mTitle = "";
        } else {
            mTitle = title;
        }
        if (suggest == null || "null".equals(suggest)) {
            mSummary = "";
        } else {
            mSummary = suggest;
        }
        // The image is looked up in local storage by its URL; if that gives nothing, init marks
        // the share as logo-only.
        mFilePath = ImageToSdcard.getPathByUrl(img);
        init(activity);
    }

    private void init(Activity activity) {
        boolean isLogo = false;
        // The bitmap is written only when no file path is known, so a path from the URL takes
        // precedence.
        if (TextUtils.isEmpty(mFilePath) && mShareBm != null) {
            String path = BaseUtil.getAppSdRootPath() + ".images" + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path + SHARE_IMG_NAME);
            // Creating an empty file first gives the share target a file that exists under the
            // final name. A failure here is only logged, and the asynchronous save is still
            // attempted.
            if (file != null && !file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtil.saveBitmapToFileSystemAsync(activity.getApplicationContext(), path, SHARE_IMG_NAME, mShareBm);
            if (file != null) {
                // The path is set right away, while the asynchronous bitmap write may still be
                // running.
                mFilePath = file.getAbsolutePath();
            }
        } else if (TextUtils.isEmpty(mFilePath)) {
            isLogo = true;
        }
        // Makes the URL end with an empty src parameter that callers fill in per target. For
        // example, "page?id=3" becomes "page?id=3&src=" and "page" becomes "page?src=";
        // startSystemShareActivity later appends "other".
        if (mShareUrl.contains("?")) {
            mShareUrl += "&src=";
        } else {
            mShareUrl += "?src=";
        }
        mShareInfo = new ShareInfo(mShareUrl, mTitle, mSummary, mFilePath);
        // Type 1 means neither an image path nor a bitmap was available; otherwise the type is 0.
        mShareInfo.setType(isLogo ? 1 : 0);
    }

    public void show() {
        if (mDialogView == null) {
            // The view and the dialog are created only on the first call, so the click listeners
            // are attached just once.
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_share_box, null);
            mContentView.findViewById(R.id.tv_share_weibo).setOnClickListener(this);
            mContentView.findViewById(R.id.tv_share_weixin).setOnClickListener(this);
            mContentView.findViewById(R.id.tv_share_circle).setOnClickListener(this);
            mContentView.findViewById(R.id.tv_share_more).setOnClickListener(this);
            mContentView.findViewById(R.id.tv_download).setOnClickListener(this);
            mDialogView = new DialogView(mActivity, mContentView);
        }
        // Position and width are set again on every show, before the dialog is displayed.
        mDialogView.setGravity(Gravity.BOTTOM);
        mDialogView.setFullWidth(true);
        mDialogView.showDialog();
    }

    private void dissMissDialog() {
        mDialogView.disMissDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.tv_share_weibo:
            MobclickAgent.onEvent(mActivity, EventConstants.EID_SHARE_MODEL_WEIBO);
            ShareUtils.share2WeiboWithImage(mActivity, mShareBm, mShareInfo);
            break;
        case R.id.tv_share_weixin:
            MobclickAgent.onEvent(mActivity, EventConstants.EID_SHARE_MODEL_WEIXIN);
            ShareUtils.share2WeixinWithImage(mActivity, false, mShareBm);
            break;
        case R.id.tv_download:
        	MobclickAgent.onEvent(mActivity, EventConstants.EID_SHARE_MODEL_DOWNLOAD);
        	// Download compresses the bitmap to a full-quality JPEG in memory and hands the bytes
        	// to BaseUtil.savePicture; without a bitmap it only records the event.
        	if (mShareBm != null) {
        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        		mShareBm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        		BaseUtil.savePicture(MyApplication.getInstance(), bos.toByteArray());
        	}
        	break;
        case R.id.tv_share_circle:
            MobclickAgent.onEvent(mActivity, EventConstants.EID_SHARE_MODEL_FRIENDS);
            ShareUtils.share2WeixinWithImage(mActivity, true, mShareBm);
            break;
        case R.id.tv_share_more:
            startSystemShareActivity(mActivity, mActivity.getResources().getString(R.string.share_more), mShareInfo);
            break;

        default:
            break;
        }
        // Runs after every case, default included, so any tap inside the sheet closes it.
        dissMissDialog();
    }

    /**
     * Sends the title as text to one app component named by appInfo, with the image attached only
     * when the file exists and can be read. If either argument is null it returns without doing
     * anything.
     */
    private void toSpecificSharePage(AppInfo appInfo, ShareInfo shareInfo) {
        if (null == appInfo || null == shareInfo) {
            return;
        }

        String content = mTitle;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName()));

        if (!TextUtils.isEmpty(shareInfo.getImgPath())) {
            File file = new File(shareInfo.getImgPath());
            if (file.exists() && file.canRead()) {
                shareIntent.setType("image/*");
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent.setType("text/*");
            }
        } else {
            shareIntent.setType("text/*");
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK starts the target app in its own task rather than on top of this activity's
        // stack.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(shareIntent);

    }

    private void startSystemShareActivity(Context context, String title, ShareInfo share) {
        if (null == context || null == share) {
            return;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/*");

        // With a URL from init this completes the src parameter, for example "page?id=3&src=" +
        // "other".
        String url = share.getUrl() + "other";
        // The shared text is the title after a fixed hashtag prefix, then a space and the URL.
        String content = "#微pose#"+mTitle+" "+url;

        intent.putExtra(Intent.EXTRA_TEXT, content);

        File file = new File(share.getImgPath());
        // An attachment is added only when the image file can be read; otherwise the intent stays
        // plain text.
        if (file.exists() && file.canRead()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }

        // A chooser, titled with the given text, is shown every time rather than opening a
        // remembered default app.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Fixed package and activity names that can be used to aim a share intent at a particular
     * app's share screen.
     */
    public static class PkgInfo {
        public static final String PKG_WEIXIN = "com.tencent.mm";

        public static final String PKG_WEIBO = "com.sina.weibo";

        public static final String PKG_LAUNCHER_WEIXIN = "com.tencent.mm.ui.tools.ShareImgUI";

        public static final String PKG_LAUNCHER_CIRCLE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

        public static final String PKG_LAUNCHER_WEIBO = "com.sina.weibo.EditActivity";

    }
}
