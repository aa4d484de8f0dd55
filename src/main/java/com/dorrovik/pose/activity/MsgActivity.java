/*
 * Shows the user's messages in a pull-to-refresh list that pages by message id. A logged-out user
 * sees a login prompt; otherwise task 49 loads the first page. Refresh resets the cursor and
 * repeats task 49, while load-more sets the cursor to the last message's id and sends task 50.
 * Both replies go through onCallbackFromThread, which replaces or appends the list and updates the
 * footer or the no-data view.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.CommentAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MsgActivity extends Activity implements ThreadCallBack,
		XListView.IXListViewListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;

	private ArrayList<Message2> mListData;

	private CommentAdapter mListAdapter;

	private XListView mListView;

	private View mLayoutNoData;

	/**
	 * Paging cursor: "0" for the first page, otherwise the id of the last loaded message, sent
	 * with mDirection.
	 */
	private String mid = "0";

	private int mDirection = 1;// 0 向下加载 mid 以下的，1 向上加载 mid 以上的 默认为 1

	private Handler mHandler = new Handler();

	/**
	 * Set from the size of each reply. onLoadMore clears it when a request starts, so a second
	 * trigger before the reply shows end-of-list instead of sending another request.
	 */
	private Boolean mHasMore = false;

	private View mLayoutLoading;

	private View mLoginNone;

	/**
	 * Sent as the request "type" and passed to CommentAdapter.
	 */
	public static final int MESSAGE_TYPE = 1;
	/**
	 * Page size, sent as the request's "length"; a reply counts as possibly having more only when
	 * it holds at least REQUEST_LEN items.
	 */
	public static final int REQUEST_LEN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);

		initViews();

		if (BaseUtil.isLogin()) {
			mLayoutLoading.setVisibility(View.VISIBLE);
			getDataFromServer(49);
		} else {
			mLoginNone.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

	};

	private void initViews() {
		View mBtnBack = findViewById(R.id.back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);

		TextView mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(R.string.title_my_msgs);

		View mIcon = findViewById(R.id.title_icon);
		mIcon.setVisibility(View.GONE);

		mListView = (XListView) findViewById(R.id.listview);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		// mListData is still null here; the callback later hands the loaded list over with
		// setData.
		mListAdapter = new CommentAdapter(this, mListData, MESSAGE_TYPE);

		mListView.setAdapter(mListAdapter);

		mLayoutNoData = findViewById(R.id.nodata);

		mLayoutLoading = findViewById(R.id.loading_layout);

		mLoginNone = findViewById(R.id.ll_login_none);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	/**
	 * Tasks 49 and 50 send the same parameters, built from the current mid and mDirection; the
	 * task id only decides whether the callback replaces or appends.
	 */
	private void getDataFromServer(int taskId) {
		switch (taskId) {
		case 49:
		case 50: {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Message"));
			params.add(new BasicNameValuePair("a", "data"));
			params.add(new BasicNameValuePair("uid", AppData.UID));
			params.add(new BasicNameValuePair("type", String
					.valueOf(MESSAGE_TYPE)));
			params.add(new BasicNameValuePair("length", String.valueOf(REQUEST_LEN)));
			params.add(new BasicNameValuePair("direction", String
					.valueOf(mDirection)));
			params.add(new BasicNameValuePair("mid", String.valueOf(mid)));

			ThreadManager.exeTask(this, taskId, params);
		}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> response) {
		// Loading and pull indicators are cleared on every reply, whether it succeeded or failed.
		mLayoutLoading.setVisibility(View.GONE);
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (response != null && response.getError() == 0) {
			ArrayList<Message2> list = (ArrayList<Message2>) response.getData();
			switch (taskId) {
			case 49:
				// With REQUEST_LEN 10, a reply of 10 items counts as possibly more, while 7 items
				// ends paging and sets the footer to empty.
				if (list != null && list.size() >= REQUEST_LEN) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}

				// The first page replaces the list outright.
				mListData = list;

				break;
			case 50:
				if (list != null && list.size() >= REQUEST_LEN) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				if (list != null) {
					// A later page is appended after the messages already shown.
					mListData.addAll(list);
				}
				break;
			default:
				break;
			}

			// A successful reply that leaves nothing to show hides the list and shows the no-data
			// view.
			if (mListData != null && mListData.size() > 0) {
				mListAdapter.setData(mListData);
				mListAdapter.notifyDataSetChanged();
				if (!mHasMore) {
					mListView.setLoadMoreEmpty();
				}

			} else {
				mLayoutNoData.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

		} else {
			// no data
			if (mListData == null || mListData.size() <= 0) {
				// A failed request leaves messages already shown in place; the no-data view
				// appears only when nothing has loaded.
				mLayoutNoData.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets the cursor to the first page, loading upward, and reloads it as task 49.
	 */
	@Override
	public void onRefresh() {
		mid = "0";
		mDirection = 1;
		getDataFromServer(49);
	}

	@Override
	public void onLoadMore() {
		// The check runs 300 ms later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mHasMore) {
					mHasMore = false;
					mDirection = 0;
					if (mListData != null && mListData.size() > 0) {
						int index = mListData.size();
						// With 10 messages loaded, index is 10 and mid becomes the id at position
						// 9; with direction 0, the next page is the messages below it.
						mid = mListData.get(index - 1).getId();

					}

					getDataFromServer(50);
				} else {
					mListView.setLoadMoreEmpty();
				}
			}
		}, 300);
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}

	}
}
