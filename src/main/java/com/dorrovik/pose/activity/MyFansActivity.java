/*
 * Shows the current user's fans in a pull-to-refresh list, fetched ten at a time. onCreate
 * requests the first page. The refresh and load-more gestures set is_loadMore and call
 * getDataFromServer. onCallbackFromThread then replaces the list or appends to it before setView
 * binds it to the adapter. The flag and pageNum are shared between a request and its response, so
 * the offset sent and the page count advanced have to stay in step.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.UserCommonAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.widget.DragListView;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyFansActivity extends Activity implements
		ThreadCallBack,View.OnClickListener,DragListView.OnRefreshLoadingMoreListener,XListView.IXListViewListener{

	private static final long serialVersionUID = 1L;
	
	private View mLoadingLayout;
	
	private Handler mHandler = new Handler();
	
	private XListView mListView;
	private UserCommonAdapter mListAdapter;
	private ArrayList<User> mUserListData;
	/**
	 * Counts the pages appended after the first one; every response that is not a load more resets
	 * it to zero.
	 */
	private int pageNum = 0;
	/**
	 * Page size, sent as the length parameter and used to compute the load-more offset.
	 */
	private int length = 10;
	
	/**
	 * Set by onRefresh and onLoadMore before each request and read again when the response
	 * arrives, to choose between replacing and appending.
	 */
	private Boolean is_loadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);

		initView();
		
		getDataFromServer(7);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		
		mListView = (XListView)findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mLoadingLayout = findViewById(R.id.loading_layout);
	}
	
	private void getDataFromServer(int thread_task_id) {
		switch (thread_task_id) {
		case 7:
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("g","Api"));
			param.add(new BasicNameValuePair("m","Follow"));
			param.add(new BasicNameValuePair("a","getMyFans"));
			if(is_loadMore){
				// Skips the rows already held: with pageNum 0 the offset is 10, and after one
				// appended page it is 20.
				param.add(new BasicNameValuePair("offset", (length * (pageNum+1)) + ""));
			}else{
				param.add(new BasicNameValuePair("offset", "0"));
			}
			param.add(new BasicNameValuePair("length", length + ""));
			param.add(new BasicNameValuePair("uid", AppData.UID));
			
			ThreadManager.exeTask(this, thread_task_id, param);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCallbackFromThread(int task_id, ResponseBean responseBean) {
		if (task_id == 7) {
			// The loading layout and both list spinners are cleared even when the response is
			// null, so a failed request does not leave them showing.
			mLoadingLayout.setVisibility(View.GONE);
			
			mListView.stopRefresh();
			mListView.stopLoadMore();
			
			if (responseBean != null && responseBean.getData() != null) {
				if(is_loadMore){
					ArrayList<User> loadMoreData = (ArrayList<User>)responseBean.getData();
					if(loadMoreData.size() > 0){
						// The list is still null when the first load failed.
						if(mUserListData != null){
							mUserListData.addAll(loadMoreData);
						}else{
							mUserListData = loadMoreData;
						}
						// pageNum only advances when rows were appended, so after an empty page
						// the next load more sends the same offset.
						pageNum ++;
					}else{
						mListView.setLoadMoreEmpty();
					}
				}else{
					// A first load or refresh restarts paging and drops the earlier rows.
					pageNum = 0;
					mUserListData = (ArrayList<User>) responseBean.getData();
				}
				setView();
			}
		}

	}

	private void setView() {
		// The adapter is built once; later responses hand it the new list and ask it to redraw.
		if(mListAdapter == null){
			mListAdapter = new UserCommonAdapter(MyFansActivity.this,mUserListData);
			mListAdapter.setHideFollowStatus(true);
			mListView.setAdapter(mListAdapter);
		}else{
			mListAdapter.setData(mUserListData);
			mListAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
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
	public void onRefresh() {
		// The request is sent one second after the gesture; pull-load is re-enabled because a
		// refresh starts again from the first page.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				is_loadMore = false;
				mListView.setPullLoadEnable(true);
				getDataFromServer(7);
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				is_loadMore = true;
				getDataFromServer(7);
			}
		}, 1000L);
	}


}
