/*
 * Shows a list of recommended users and lets the user search for other users by keyword. On start
 * it shows a recommended list cached as JSON in shared preferences, then asks the server for a
 * fresh one. Each request goes through ThreadManager.exeTask with a task id, and the reply comes
 * back in onCallbackFromThread under that same id. The cached or fetched recommended list is kept
 * in mHotUserList, and a search that finds nothing falls back to it.
 */
package com.dorrovik.pose.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.UserCommonAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 添加好友界面
 */
public class AddFollowerActivity extends FragmentActivity implements ThreadCallBack, View.OnClickListener, TextWatcher {
	private static final long serialVersionUID = 1L;
	/**获取推荐用户*/
	private static final int TASK_GET_RECOMMAND_USER_LIST = 43;
	/**更多推荐用户*/
	private static final int TASK_MORE_RECOMMAND_USER_LIST = 44;
	/**搜索用户*/
	private final static int TASK_SEARCH_USER_INFO = 35;
	private TextView mTvTitle;
	private ImageView mIvTitleIcon;
	private UserCommonAdapter mUserAdapter;
	private ListView mUserListView;
	private EditText mEtUserInfo;
	private View mTvClear, mTvNoData, mTvHotHint;
	/**
	 * Holds the last non-empty recommended list, from the cache or the server, so an empty search
	 * result has something to show.
	 */
	private ArrayList<User> mHotUserList;
	/**
	 * Sent as the page parameter of every recommended-user request, starting at 1.
	 */
	private int mHotUserPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_follower);
		initViews();
		// Runs after initViews, so any cached list is on screen before the server reply arrives.
		getDataFromServer(TASK_GET_RECOMMAND_USER_LIST);
	}
	
	/** 初始化控件 */
	private void initViews(){
		View view = findViewById(R.id.back);
		view.setOnClickListener(this);
		view.setVisibility(View.VISIBLE);
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText("添加好友");
		mIvTitleIcon = (ImageView) findViewById(R.id.title_icon);
		mIvTitleIcon.setVisibility(View.GONE);
		mEtUserInfo = (EditText) findViewById(R.id.et_userinfo);
		mEtUserInfo.addTextChangedListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		mUserListView = (ListView) findViewById(R.id.list_user);
		// Starts with no data; setData fills it later from the cache or from a server reply.
		mUserAdapter = new UserCommonAdapter(this, null);
		mTvNoData = findViewById(R.id.tip_tv);
		mTvHotHint = findViewById(R.id.tvHotUserHint);
		// If the cached JSON fails to parse, the exception is caught and mHotUserList stays null,
		// so nothing shows until the server answers.
		String s = SharePreferenceUtil.getStringData(getApplicationContext(), "hotUser", null);
		if (!TextUtils.isEmpty(s)) {
			Gson gson = MyApplication.getGson();
			Type type = new TypeToken<ArrayList<User>>() {}.getType();
			try {
				mHotUserList = gson.fromJson(s, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mHotUserList != null && !mHotUserList.isEmpty()) {
				mTvHotHint.setVisibility(View.VISIBLE);
				mUserAdapter.setData(mHotUserList);
			}
		}
		// Set after the cached data is loaded, so that data shows without calling
		// notifyDataSetChanged.
		mUserListView.setAdapter(mUserAdapter);
		
		mTvClear = findViewById(R.id.clear);
		mTvClear.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Umeng session tracking; onPause closes what this opens.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search_btn: //搜索按钮
			// A zero-length keyword shows a toast and sends no request, but text made only of
			// spaces still gets searched.
			if (TextUtils.isEmpty(mEtUserInfo.getText().toString())) {
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.input_empty);
			} else {
				getDataFromServer(TASK_SEARCH_USER_INFO);
			}
			break;
		case R.id.clear: //清空按钮
			// Clearing the box also fires onTextChanged, which hides the clear button.
			mEtUserInfo.setText(null);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 获取服务器数据 */
	private void getDataFromServer(int taskId){
		// The g, m and a values choose the server action, and uid comes from AppData; exeTask
		// later reports back with the same taskId.
		List<BasicNameValuePair> paramsList;
		switch (taskId) {
		case TASK_SEARCH_USER_INFO: //获取搜索用户列表
			paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("g", "Api"));
			paramsList.add(new BasicNameValuePair("m", "User"));
			paramsList.add(new BasicNameValuePair("a", "search"));
			paramsList.add(new BasicNameValuePair("keyword", mEtUserInfo.getText().toString()));
			paramsList.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskId, paramsList);
			break;
		case TASK_GET_RECOMMAND_USER_LIST: //获取推荐用户列表
		case TASK_MORE_RECOMMAND_USER_LIST: //获取更多推荐用户列表
			paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("g", "Api"));
			paramsList.add(new BasicNameValuePair("m", "User"));
			paramsList.add(new BasicNameValuePair("a", "hot"));
			paramsList.add(new BasicNameValuePair("uid", AppData.UID));
			paramsList.add(new BasicNameValuePair("page", String.valueOf(mHotUserPage)));
			ThreadManager.exeTask(this, taskId, paramsList);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		ArrayList<User> tmpList = null;
		switch (taskId) {
		case TASK_SEARCH_USER_INFO: //获取搜索用户列表
			if (responseBean != null && responseBean.getError() == 0) {
				tmpList = (ArrayList<User>) responseBean.getData();
				// A search with no results shows the no-data tip and falls back to the recommended
				// list; if there is none, the list is hidden.
				if (tmpList == null || tmpList.size() <= 0) {
					mTvNoData.setVisibility(View.VISIBLE);
					if (mHotUserList != null && mHotUserList.size() > 0) {
						mTvHotHint.setVisibility(View.VISIBLE);
						mUserAdapter.setData(mHotUserList);
						mUserAdapter.notifyDataSetChanged();
					}else {
						mTvHotHint.setVisibility(View.GONE);
						mUserListView.setVisibility(View.GONE);
					}
				} else {
					mUserAdapter.setData(tmpList);
					mUserAdapter.notifyDataSetChanged();
					mUserListView.setVisibility(View.VISIBLE);
					mTvNoData.setVisibility(View.GONE);
					mTvHotHint.setVisibility(View.GONE);
				}
			} else {
				// A null response or a non-zero error code only shows a toast, and the list keeps
				// what it had.
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
			}
			break;
		case TASK_GET_RECOMMAND_USER_LIST: //获取推荐用户列表
			if (responseBean != null && responseBean.getError() == 0) {
				tmpList = (ArrayList<User>) responseBean.getData();
				if (tmpList != null && tmpList.size() > 0) {
					// A non-empty result always replaces the stored list, but it goes on screen
					// only while the search box is empty, so it never covers search results. A
					// failed or empty reply is ignored without a message.
					mHotUserList = tmpList;
					if (TextUtils.isEmpty(mEtUserInfo.getText().toString())) {
						mTvHotHint.setVisibility(View.VISIBLE);
						mUserListView.setVisibility(View.VISIBLE);
						mUserAdapter.setData(mHotUserList);
						mUserAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while the box holds text.
		if (TextUtils.isEmpty(s)) {
			mTvClear.setVisibility(View.GONE);
		} else {
			mTvClear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
