/*
 * Builds the Discover tab by inflating its layout, setting the title and wiring five rows to one
 * click handler. Each click logs an analytics event, then opens a screen, a rating dialog, the
 * gallery picker or the app wall. initViews decides once which rows show, from AppConstants
 * switches and a stored isRated flag. The gallery pick starts on the host activity with request
 * code 3. handleGetPicFromAlbum turns a returned image Uri into a file path and opens
 * ImageProcessActivity with it.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.AddFollowerActivity;
import com.dorrovik.pose.activity.ImageProcessActivity;
import com.dorrovik.pose.activity.MagicMirrorActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogHelper;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.qq.e.appwall.GdtAppwall;
import com.umeng.analytics.MobclickAgent;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

    private TextView         mTvTitle;
    private View             mTitleIcon;
    /**
     * Set in onAttach and used as the Context for intents, dialogs and the gallery query, so
     * clicks assume the fragment is attached.
     */
    private Activity         mActivity;
    private View             mFragmentView;
    /**
     * Created in onCreateView and shown when the recommend row is clicked.
     */
    private GdtAppwall       appwall;
    /**
     * The mirror row and the secret row share one slot: initViews and the dialog's OK handler each
     * leave exactly one of them visible.
     */
    private View             mTvMagic;
    private View             mSecretView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable
            ViewGroup container,
            @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself; initViews must run
        // after this, since it looks up children of mFragmentView.
        mFragmentView = inflater.inflate(R.layout.fragment_discover, container, false);
        initViews();
        appwall = new GdtAppwall(getActivity(), "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID",false);
        return mFragmentView;
    }

    void initViews() {
        mTitleIcon = mFragmentView.findViewById(R.id.title_icon);
        mTitleIcon.setVisibility(View.GONE);
        mTvTitle = (TextView)mFragmentView.findViewById(R.id.title);
        mTvTitle.setText(R.string.title_discover);
        mTvTitle.setVisibility(View.VISIBLE);
        mFragmentView.findViewById(R.id.layout_add_friend).setOnClickListener(this);
        mFragmentView.findViewById(R.id.layout_upload).setOnClickListener(this);
        mTvMagic = mFragmentView.findViewById(R.id.layout_magic_mirror);
        mTvMagic.setOnClickListener(this);
        mSecretView = mFragmentView.findViewById(R.id.layout_magic_secret);
        // Example: with the switch on and isRated false, the secret row shows; with isRated true,
        // the check below overrides either branch and shows the mirror row.
        if(AppConstants.YUN_SWITCH_MIRROR_SECRET){
            mSecretView.setVisibility(View.VISIBLE);
            mTvMagic.setVisibility(View.GONE);
        }else{
            mSecretView.setVisibility(View.GONE);
            mTvMagic.setVisibility(View.VISIBLE);
        }
        mSecretView.setOnClickListener(this);
        if(SharePreferenceUtil.getBoolData(MyApplication.getInstance(), "isRated", false)){
            mSecretView.setVisibility(View.GONE);
            mTvMagic.setVisibility(View.VISIBLE);
        }
        if (AppConstants.YUN_SWITCH_RECOMMEND_APPS) {
            mFragmentView.findViewById(R.id.layout_app_recommend).setVisibility(View.VISIBLE);
        } else {
            mFragmentView.findViewById(R.id.layout_app_recommend).setVisibility(View.GONE);
        }
        mFragmentView.findViewById(R.id.layout_app_recommend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case logs a MobclickAgent event by its EventConstants id before acting; an unknown
        // id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.layout_add_friend:
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_DISCOVER_ADD_FRIEND);
                startActivity(new Intent(mActivity, AddFollowerActivity.class));
                break;
            case R.id.layout_upload:
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_DISCOVER_UPLOAD_PHOTO);
                getPicturesFromGallery();
                break;
            case R.id.layout_magic_mirror:
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MIRROR_BLOCK);
                Intent intent = new Intent(mActivity,MagicMirrorActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.layout_magic_secret:
                // OK opens the market and swaps the secret row for the mirror row in this view
                // only; the next view creation decides again in initViews from the switch and
                // isRated.
                DialogHelper dialog = new DialogHelper(mActivity);
                dialog.setDialogContent(R.string.dialog_rate_hint);
                dialog.showDialog(new DialogHelper.OnDialogClickListener() {

                    @Override
                    public void onOkPressed() {
                        MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MYSTERIOUS_CONFIRM);
                        BaseUtil.rateAppInMarket(mActivity);
                        mSecretView.setVisibility(View.GONE);
                        mTvMagic.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelPressed() {
                        MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MYSTERIOUS_CANCLE);
                    }
                });
                // Logged right after the dialog is shown, apart from the OK and cancel events its
                // buttons log.
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MYSTERIOUS);
                break;
            case R.id.layout_app_recommend:
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_DISCOVER_APPS);
                appwall.doShowAppWall();
                break;
            default:
                break;
        }
    }

    private void getPicturesFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Started on the activity rather than the fragment, so the result with request code 3
            // reaches the host activity's onActivityResult, not this fragment's.
            mActivity.startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            // No app can handle the pick intent, so a toast is shown and the error logged instead
            // of crashing.
            ToastHelper.getInstance(MyApplication.getInstance())
                    .toast(R.string.album_not_found);
            e.printStackTrace();
        }
    }

    /**
     * Resolves the picked Uri to a file path through the MediaStore DATA column and passes it as
     * IMAGE_PATH; a null intent, a null cursor or an empty path opens nothing.
     */
    public void handleGetPicFromAlbum(Intent intent_data) {
        if (intent_data != null) {
            Uri imgUri = intent_data.getData();
            String[] proj = {
                MediaStore.Images.Media.DATA
            };
            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor actualimagecursor = mActivity
                    .managedQuery(imgUri, proj, null, null, null);
            if (actualimagecursor != null) {
                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                String img_path = actualimagecursor
                        .getString(actual_image_column_index);
                if (!TextUtils.isEmpty(img_path)) {
                    Intent intent = new Intent(mActivity, ImageProcessActivity.class);
                    intent.putExtra(ImageProcessActivity.IMAGE_PATH, img_path);
                    startActivity(intent);
                }
            }
        }
    }

}
