/*
 * Shows the user's profile header and counts and opens the related screens when they are tapped.
 * Each time the fragment resumes while logged in, it sends a user-info request (task 30). On
 * success, setUserInfo fills the views from the user held by MyApplication; the response body
 * itself is not read. Several entries show a login dialog instead of navigating when the user is
 * logged out.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.GridImagesActivity;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.activity.MsgActivity;
import com.dorrovik.pose.activity.MyFansActivity;
import com.dorrovik.pose.activity.MyGuanzhuActivity;
import com.dorrovik.pose.activity.SettingActivity;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyFragment extends Fragment implements ThreadCallBack, View.OnClickListener{
	
	private static final long serialVersionUID = 1L;
	
	private Activity mActivity;
	private View mFragmentView;
	private TextView mTvTitle;
	private ImageView mIvTitleIcon;
	private TextView mTvTitleRight;
	
	private ImageView mIvHeadPic;
	private TextView mTvUsername;
	private TextView mTvPicNums;
	private TextView mTvFollowNums;
	private TextView mTvFansNums;
	
	private View account_v;
	
	private FinalBitmap fb = null;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_my, container, false);
		// Loading and failure images are both set to the same empty placeholder.
		fb = FinalBitmap.create(mActivity);
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
		initViews(inflater);
		return mFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("myFragment"); //统计页面
		if(BaseUtil.isLogin()) {
			// No in-flight guard here, so every resume while logged in sends another info request.
			getDataFromServer(30);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myFragment"); 
	}
	
	/**
	 * A null user leaves the views unchanged. The verified badge shows only when vip equals 1 and
	 * is hidden for any other value.
	 */
	void setUserInfo() {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			mTvUsername.setText(user.getName());
			ImageLoad.getInstance().loadBitmap(
					MyApplication.getInstance(),
					user.getHead_pic(), 
					new ImageCallback(mIvHeadPic), 
							1, true);
			if(user.getVip() == 1) {//认证用户
				account_v.setVisibility(View.VISIBLE);
			} else {
				account_v.setVisibility(View.GONE);
			}
			mTvPicNums.setText(user.getPhoto_num());
			// Appending "" turns the ints into strings, so setText shows the number instead of
			// treating it as a resource id.
			mTvFollowNums.setText(user.getFollows()+"");
			mTvFansNums.setText(user.getFans()+"");
		}
	}

	void initViews(LayoutInflater inflater) {
		mTvTitle = (TextView) mFragmentView.findViewById(R.id.title);
		mTvTitle.setText(R.string.title_my);
		mTvTitle.setVisibility(View.VISIBLE);
		
		mIvTitleIcon = (ImageView) mFragmentView.findViewById(R.id.title_icon);
		mIvTitleIcon.setVisibility(View.GONE);
		
		mTvTitleRight = (TextView) mFragmentView.findViewById(R.id.right_tv);
		mTvTitleRight.setVisibility(View.VISIBLE);
		mTvTitleRight.setText(R.string.setting);
		mTvTitleRight.setOnClickListener(this);
		
		mIvHeadPic = (ImageView) mFragmentView.findViewById(R.id.head_pic); //头像
		mIvHeadPic.setOnClickListener(this);
		
		mTvUsername = (TextView) mFragmentView.findViewById(R.id.username);
		mTvUsername.setOnClickListener(this);
		account_v = mFragmentView.findViewById(R.id.account_v);
		// Hidden until setUserInfo confirms a vip user.
		account_v.setVisibility(View.GONE);
		
		mFragmentView.findViewById(R.id.pic_nums_layout).setOnClickListener(this);
		mTvPicNums = (TextView) mFragmentView.findViewById(R.id.pic_nums);
		mFragmentView.findViewById(R.id.guanzhu_nums_layout).setOnClickListener(this);
		mTvFollowNums = (TextView) mFragmentView.findViewById(R.id.guanzhu_nums);
		mFragmentView.findViewById(R.id.fans_nums_layout).setOnClickListener(this);
		mTvFansNums = (TextView) mFragmentView.findViewById(R.id.fans_nums);
		
		mFragmentView.findViewById(R.id.layout_my_msgs).setOnClickListener(this);
		mFragmentView.findViewById(R.id.layout_my_photos).setOnClickListener(this);
		mFragmentView.findViewById(R.id.layout_my_favors).setOnClickListener(this);
	}
	
	private void getDataFromServer(int taskId) {
		switch(taskId) {
		case 30:
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g","Api"));
			params.add(new BasicNameValuePair("m","User"));
			params.add(new BasicNameValuePair("a","info"));
			params.add(new BasicNameValuePair("uid",AppData.UID));
			ThreadManager.exeTask4Fragment(this, taskId, params);
			break;
		}
	}
	
	/**
	 * A failed or null response leaves the header showing its previous values.
	 */
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		switch(taskId) {
		case 30:
			if(responseBean != null && responseBean.getError() == 0) {
			    setUserInfo();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.head_pic: 
		case R.id.username:
			// Fetched before the login check but used only after it passes.
			User user = MyApplication.getInstance().getUser_2();
			if(!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(getActivity());
				return;
			}
			intent = new Intent(mActivity, HomePageActivity.class);
			// The uid is passed as a string, while account_vip keeps the int vip value.
			intent.putExtra("uid",user.getId()+"");
			intent.putExtra("name",user.getName());
			intent.putExtra("head_pic",user.getHead_pic());
			intent.putExtra("account_vip",user.getVip());
			startActivity(intent);
			break;
		case R.id.pic_nums_layout:
		case R.id.layout_my_photos:
			intent = new Intent(mActivity, GridImagesActivity.class);
			// grid_type MY_PHOTOS comes from the photo count and my-photos entries; MY_FAVORS comes from
			// favorites.
			intent.putExtra("grid_type", GridImagesActivity.MY_PHOTOS);
			startActivity(intent);
			break;
		case R.id.guanzhu_nums_layout:
			if(!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(getActivity());
				return;
			}
			intent = new Intent(mActivity, MyGuanzhuActivity.class);
			// The follow and fans screens are started for a result, with request codes 1 and 2.
			startActivityForResult(intent, 1);
			break;
		case R.id.fans_nums_layout:
			if(!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(getActivity());
				return;
			}
			intent = new Intent(mActivity, MyFansActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_my_msgs:
			startActivity(new Intent(mActivity, MsgActivity.class));
			break;
		case R.id.layout_my_favors:
			intent = new Intent(mActivity, GridImagesActivity.class);
			intent.putExtra("grid_type", GridImagesActivity.MY_FAVORS);
			startActivity(intent);
			break;
		case R.id.right_tv:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		}
	}

}
