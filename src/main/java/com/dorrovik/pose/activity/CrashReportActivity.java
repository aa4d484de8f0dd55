/*
 * Shows a crash screen for the crash text passed in the launching Intent, and lets the user either
 * upload it or exit. The send button queues an upload through ThreadManager under task id 40 and
 * closes the screen at once, without waiting for a reply. The cancel button and the back key
 * finish and also kill the app process. Replies arrive in onCallbackFromThread, which ignores
 * them.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CrashReportActivity extends Activity implements View.OnClickListener, ThreadCallBack {
	private static final long serialVersionUID = 1L;
	private String mCrashInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crash);

		// Null when the extra is absent, in which case onClick skips the upload.
		mCrashInfo = getIntent().getStringExtra("crashInfo");

		findViewById(R.id.btn_send_crash).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_crash:
			if (!TextUtils.isEmpty(mCrashInfo)) {
				// Task 40 is the only id getDataFromServer acts on; any other id does nothing.
				getDataFromServer(40);
			}
			// Runs whether or not an upload was queued, so the screen never shows the upload
			// result.
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			// Ends the process right after finish(), so no later lifecycle code of the app gets to
			// run.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		default:
			break;
		}
	}

	private void getDataFromServer(int task_id) {
		switch (task_id) {
		case 40:
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("mobile_info", Build.MODEL));
			// The SDK level is sent as its decimal string, for example "19".
			params.add(new BasicNameValuePair("system_version", String.valueOf(Build.VERSION.SDK_INT)));
			params.add(new BasicNameValuePair("app_version", BaseUtil.getVersionName(getApplicationContext())));
			params.add(new BasicNameValuePair("error_log", mCrashInfo));
			params.add(new BasicNameValuePair("uid", AppData.UID));

			ThreadManager.exeTask(this, task_id, params);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDialogExit = false;
		// Only the down event of the back key exits, and returning true marks that key as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			isDialogExit = true;
		} else {
			isDialogExit = super.onKeyDown(keyCode, event);
		}

		return isDialogExit;
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {

	}

}
