/*
 * Shows a grid of recommended users fetched at start and lets the user follow the ones they check
 * before moving on to MainActivity. onCreate queues task 27, and its reply fills userList and then
 * builds or refreshes the RecUserAdapter. The adapter reports taps through onSelected, which flips
 * each user's checked flag. The confirm button joins the checked ids into one string and queues
 * follow task 20, whose reply always opens MainActivity and closes this screen; with nothing
 * checked, confirm opens MainActivity directly.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.RecUserAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.RecUser;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FirstRecActivity extends Activity implements ThreadCallBack, View.OnClickListener,
		RecUserAdapter.SelectCallback {
	private static final long serialVersionUID = 1L;

	private TextView title;
	private GridView gridview;
	/**
	 * Holds the server list and stays null until task 27 succeeds; the adapter is given this same
	 * list object.
	 */
	private ArrayList<RecUser> userList;
	private RecUserAdapter userAdapter;
	private TextView confirm_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_rec);
		initView();
		getDataFromServer(27);

	}

	void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("推荐用户");
		findViewById(R.id.title_icon).setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		gridview = (GridView) findViewById(R.id.gridview);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
	}

	void setView() {
		// The first successful load creates and attaches the adapter; later loads hand it the new
		// list and redraw the grid.
		if (userAdapter == null) {
			userAdapter = new RecUserAdapter(this, userList, gridview, this);
			gridview.setAdapter(userAdapter);
		} else {
			userAdapter.setData(userList);
			userAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.confirm_btn:
			String recIds = "";
			if (userList != null && userList.size() > 0) {
				for (RecUser user : userList) {
					if (user != null && user.getChecked()) {
						// Each checked id is followed by a comma, so checked ids 5 and 9 give
						// "5,9," with a trailing comma.
						recIds = recIds + user.getId() + ",";
					}
				}

			}
			if (!"".equals(recIds)) {
				addFollow(recIds);
			} else {
				// This path does not call finish(), so this screen stays under MainActivity,
				// unlike the follow-reply path.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	private void getDataFromServer(int task_id) {
		switch (task_id) {
		case 27:
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "User"));
			params.add(new BasicNameValuePair("a", "recommend"));
			ThreadManager.exeTask(this, task_id, params);
			break;
		default:
			break;
		}
	}

	void addFollow(String fids) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("g", "Api"));
		params.add(new BasicNameValuePair("m", "Follow"));
		params.add(new BasicNameValuePair("a", "addFollowed"));
		params.add(new BasicNameValuePair("fids", fids));
		params.add(new BasicNameValuePair("uid", AppData.UID));
		// Uses the fixed id 20 so that onCallbackFromThread can route the follow reply.
		ThreadManager.exeTask(this, 20, params);
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean responseBean) {

		if (taskId == 27) {
			if (responseBean != null && responseBean.getError() == 0) {
				// Unchecked cast: the response data for task 27 is taken to be an ArrayList of
				// RecUser.
				userList = (ArrayList<RecUser>) responseBean.getData();
				setView();
			}
		} else if (taskId == 20) {
			// Success and failure both continue to MainActivity; failure only adds a network error
			// toast.
			if (responseBean != null && responseBean.getError() == 0) {
			} else {
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
			}
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onSelected(int key) {

		// Index 0 is set back to checked right after being cleared, so a tap can check it but
		// never uncheck it, while every other index toggles. Taps can only come after userList is
		// loaded, because the adapter exists only after a load.
		if (userList.get(key).getChecked()) {
			userList.get(key).setChecked(false);
			if (key == 0)
				userList.get(key).setChecked(true);
		} else {
			userList.get(key).setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
