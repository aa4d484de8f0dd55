/*
 * Collects feedback text and an optional contact from the user and posts them with device and user
 * details. Submitting first checks that the feedback field has text and shows a toast if it is
 * empty; otherwise it queues task 3 on ThreadManager. The reply arrives in onCallbackFromThread,
 * which thanks the user and closes the screen only when the response error code is 0. The activity
 * also reports resume and pause to the MobclickAgent analytics library.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.StringUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FankuiActivity extends Activity implements View.OnClickListener, ThreadCallBack {
	private static final long serialVersionUID = 1L;
	private EditText mEtAdvice;
	private View btn_submit;
	private EditText mEtContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		initViews();
	}

	/**
	 * Sets up the shared title bar: it shows the back arrow and the text title, hides the title
	 * icon, and wires back and submit to onClick.
	 */
	private void initViews() {

		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		View titleIcon = findViewById(R.id.title_icon);
		titleIcon.setVisibility(View.GONE);
		TextView title = ((TextView) findViewById(R.id.title));
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.title_feedback);

		mEtAdvice = (EditText) findViewById(R.id.advice);
		mEtContact = (EditText) findViewById(R.id.etContact);
		btn_submit = findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.back) {
			finish();

		} else if (i == R.id.btn_submit) {
			toSubmit();
		}
	}

	private void toSubmit() {
		// Only the feedback field is required; the contact may be empty and is then sent as an
		// empty string.
		if (StringUtil.isEmpty(mEtAdvice.getText().toString())) {
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.feedback_cannot_empty);

		} else {
			getDataFromServer(3);
		}
	}

	private void getDataFromServer(int id) {

		if (id == 3) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Constant g, m and a pairs come before the form fields, the same layout
			// FirstRecActivity uses for its requests.
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Other"));
			params.add(new BasicNameValuePair("a", "feedback"));
			params.add(new BasicNameValuePair("content", mEtAdvice.getText().toString()));
			params.add(new BasicNameValuePair("contact", mEtContact.getText().toString()));
			params.add(new BasicNameValuePair("ve", BaseUtil.getVersionName(getApplicationContext())));
			params.add(new BasicNameValuePair("mobile_id", AppData.HWID));
			params.add(new BasicNameValuePair("network", AppData.NETWORKTYPE));
			params.add(new BasicNameValuePair("model", AppData.MODEL));
			params.add(new BasicNameValuePair("system_version", AppData.OS));
			params.add(new BasicNameValuePair("uid", AppData.UID));

			// The id 3 is handed back to onCallbackFromThread, which uses it to tell this reply
			// apart from others.
			ThreadManager.exeTask(this, id, params);
		}
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean responseBean) {

		if (taskId == 3) {

			// A null response or a nonzero error leaves the form open with its text and shows no
			// message, so the user can submit again.
			if (responseBean != null && responseBean.getError() == 0) {
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.feedback_thanks);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// Here the analytics call comes before super, as it also does in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
