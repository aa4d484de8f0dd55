/*
 * Lists the users the current user follows, paged ten at a time, with a button that opens
 * AddFollowerActivity. The refresh or load-more handler sets mHasMore. getDataFromServer reads it
 * to pick the offset, and onCallbackFromThread and setView read it to decide between replacing and
 * appending. Each returned user is marked as followed before the list reaches the adapter.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyGuanzhuActivity extends Activity implements
		ThreadCallBack,View.OnClickListener,XListView.IXListViewListener{

	private static final long serialVersionUID = 1L;
	
	private View mLoadingLayout;
	
	private Handler mHandler = new Handler();
	
	private XListView mListView;
	private UserCommonAdapter mListAdapter;
	private ArrayList<User> mUserListData;
	private int pageNum = 0;
	private int length = 10;
	
	/**
	 * True while the pending request is a load more, and false for the first load and refreshes;
	 * no server response sets it.
	 */
	private Boolean mHasMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_guanzhu);

		initViews();
		
		getDataFromServer(6);
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		
		mListView = (XListView)findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mLoadingLayout = findViewById(R.id.loading_layout);
	}
	
	private void getDataFromServer(int thread_task_id) {
		switch (thread_task_id) {
		case 6:
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("g","Api"));
			param.add(new BasicNameValuePair("m","Follow"));
			param.add(new BasicNameValuePair("a","getMyFollowed"));
			if(mHasMore){
				// For the second page pageNum is 0, giving offset 10; each appended page moves the
				// offset on by 10.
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
		if (task_id == 6) {
			mLoadingLayout.setVisibility(View.GONE);
			
			mListView.stopRefresh();
			mListView.stopLoadMore();
			
			if (responseBean != null) {
				ArrayList<User> loadMoreData = (ArrayList<User>)responseBean.getData();
				// Every user in this list is one the current user follows
				if(loadMoreData != null){
					for(User user : loadMoreData){
						user.setIsfollowed(1);
					}
				}
				
				if(mHasMore){
					if(loadMoreData != null && loadMoreData.size() > 0){
						// The list is null when the first load or a refresh failed.
						if(mUserListData != null){
							mUserListData.addAll(loadMoreData);
						}else{
							mUserListData = loadMoreData;
						}
						pageNum ++;
						setView();
					}else{
						// An empty page leaves pageNum and the list unchanged, marks the list view
						// as having no more rows, and skips setView.
						mListView.setLoadMoreEmpty();
					}
				}else{
					// A first load or refresh restarts paging at zero and takes the response list
					// as is, even when it is null.
					pageNum = 0;
					mUserListData = loadMoreData;
					setView();
				}
				
			}
		}

	}

	private void setView() {
		// Every response that is not a load more builds a fresh adapter and sets it on the list;
		// appends keep the existing adapter and only redraw it.
		if(mListAdapter == null || !mHasMore){
			mListAdapter = new UserCommonAdapter(MyGuanzhuActivity.this,mUserListData);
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
		case R.id.add_btn:
			// Nothing in this screen reloads the list on return, so a newly added follow appears
			// only after a refresh.
			Intent intent = new Intent(this, AddFollowerActivity.class);
			startActivity(intent);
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
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Runs one second after the pull; clearing the flag makes the request start again
				// at offset 0.
				mHasMore =false;
				mListView.setPullLoadEnable(true);
				getDataFromServer(6);
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The flag is set inside the delayed task, so it only changes at the moment the
				// request is sent.
				mHasMore = true;
				getDataFromServer(6);
			}
		}, 1000L);
	}
}
