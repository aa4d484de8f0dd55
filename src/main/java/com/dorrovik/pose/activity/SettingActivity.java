/*
 * Settings screen whose rows all route their clicks to one onClick switch keyed by view id.
 * onCreate wires the views first and then creates the FinalBitmap instance that the cache-clear
 * row uses. Rows open other screens (feedback, about, login), start an update check, open the
 * app's market page, copy fixed text to the clipboard or clear the image cache. The bottom button
 * reads as login or logout depending on whether a current user exists, and either way it clears
 * stored user data and opens the login screen in a fresh task.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.util.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements  View.OnClickListener{
	
	//返回
	private View  back;
	//清除缓存
	private View cache_clear_layout;
	//关于
	private View about_layout;
	//版本升级
	private View version_update;
	//应用打分
	private View dafen_block;
	//反馈信息-意见反馈
	private View fankui_layout;

	//退出登录
	private Button login_exit;
	
	/**
	 * Created in initBitmap after initViews; only the cache-clear case uses it, and clicks only
	 * arrive once onCreate has finished.
	 */
	private FinalBitmap fb=null;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);		
		initViews();
		initBitmap();
	}
	
	
	private void initViews(){
		back=this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.title_icon).setVisibility(View.GONE);
		TextView tvTItle=(TextView) findViewById(R.id.title);
		tvTItle.setVisibility(View.VISIBLE);
		tvTItle.setText("设置");
		//缓存清理
		cache_clear_layout=this.findViewById(R.id.cache_clear_layout);
		cache_clear_layout.setOnClickListener(this);
		//关于
		about_layout=this.findViewById(R.id.about_layout);
		about_layout.setOnClickListener(this);
		//版本升级
		version_update=this.findViewById(R.id.version_update);
		version_update.setOnClickListener(this);
		//应用市场打分
		dafen_block=this.findViewById(R.id.dafen_block);
		dafen_block.setOnClickListener(this);
		//反馈意见
		fankui_layout=this.findViewById(R.id.fankui_layout);
		fankui_layout.setOnClickListener(this);
		//退出登录
		login_exit=(Button) this.findViewById(R.id.login_exit);
		// No current user means the button invites login; otherwise it reads as logout. Its click
		// action is the same in both cases.
		if(MyApplication.getInstance().getUser_2()==null){
			login_exit.setText(R.string.setting_to_login);
		}else{
			login_exit.setText(R.string.setting_exit);
		}
		
		login_exit.setOnClickListener(this);
		TextView currentVersion=(TextView) this.findViewById(R.id.version_update_tv_logined);
		String str=this.getResources().getString(R.string.setting_current_version);
		// Shows the label, a colon and the version name, e.g. "label: 1.2.0".
		currentVersion.setText(str+": "+BaseUtil.getVersionName(this.getApplicationContext()));
		this.findViewById(R.id.rl_weixin).setOnClickListener(this);
	}
	
	//FinalBitmap
	private void initBitmap(){
		// Loading and failure placeholders both use the empty image.
		fb = FinalBitmap.create(this);//初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
	}

	@Override
	public void onClick(View v) {
		// Each row registered in initViews is matched here by its view id; unknown ids do nothing.
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.cache_clear_layout://缓存清理
			// Clears FinalBitmap's image cache and confirms with a toast.
			fb.clearCache();
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.cache_clear_succ);
			break;
		case R.id.fankui_layout://意见反馈
		    Intent intent_fankui =new Intent(this,FankuiActivity.class);
			startActivity(intent_fankui);
			break;
		case R.id.version_update://版本升级
		    // A new checker is built for each click and starts its check right away.
		    UpdateChecker updateChecker = new UpdateChecker(SettingActivity.this, false);
	        updateChecker.startCheck();
			break;
		case R.id.dafen_block://应用打分
		    // 跳转到应用详情页面
	        BaseUtil.rateAppInMarket(this);
			break;
		case R.id.rl_weixin://复制微信
			 // 得到剪贴板管理器
	        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	        // Uses the android.text ClipboardManager, which stores plain text only.
	        cmb.setText("微pose");
	        ToastHelper.getInstance(getApplicationContext()).toast(R.string.setting_weixin_copied);
			break;
		case R.id.about_layout://关于
			   Intent intent_about =new Intent(this,AboutActivity.class);
			   startActivity(intent_about);
			break;
		case R.id.login_exit://退出登录
		    MobclickAgent.onEvent(this, EventConstants.EID_BTN_EXIT);
		    Intent intent=new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK makes login the only activity in a new task, so back cannot
			// return to screens of the old session.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			//退出登录时，清理feed流缓存
			String[] keys= new String[2];
			keys[0]="feedList";
			keys[1]="userJson";
			SharePreferenceUtil.clearValuesByKey(this.getApplicationContext(), keys);
			// 重置当前用户
            MyApplication.getInstance().setUser();
			break;
		default:
			break;
		}
	}
	
	/**调用友盟统计SDK**/
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
