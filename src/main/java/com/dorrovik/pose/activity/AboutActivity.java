package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.util.BaseUtil;

/**
 * 关于：显示当前版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView tvVersion = (TextView) findViewById(R.id.tv_version_name);
		tvVersion.setText(BaseUtil.getVersionName(getApplicationContext()));
	}
}
