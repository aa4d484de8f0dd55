/*
 * Shows the signed-in user's followed-photos feed in a pull-to-refresh list. It first fills the
 * list from a JSON cache in shared preferences and then asks the server for more. Every request
 * goes through ThreadManager: task 1 is the first load or a refresh, with direction 1 and pid set
 * to the first photo's id, and task 2 is load-more, with direction 0 and pid set to the last
 * photo's id. Results arrive in onCallbackFromThread, which merges the photos into the adapter and
 * clears mIsRequestingFeed. Refresh, load-more and onResume skip their request while that flag is
 * set. On destroy, up to 20 listed photos are written back to the cache.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.LoginActivity;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.adapter.PhotoAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyFeedFragment extends BaseListFragment implements ThreadCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnClickListener{
	
	private static final long serialVersionUID = 1L;
	
	private MainActivity mActivity;
	private View mFragmentView, mLoginNone;
	private XListView mPhotoListView;
	private PhotoAdapter mPhotoAdapter;
	
	/**
	 * Cleared when a load-more request is sent and set again when that page returns photos or a
	 * refresh runs. While it is false, the next load-more shows the empty footer instead of sending
	 * a request.
	 */
	private boolean mIsMoreAble = true;
	/**
	 * Set right after a task is queued and cleared by every branch of the task 1 and task 2
	 * callbacks, whatever the outcome.
	 */
	private boolean mIsRequestingFeed = false;
	/**
	 * Cursor sent as "pid". It is the newest cached photo's id after loadLocalData, the first
	 * listed photo's id (0 while the list is empty) for pull-to-refresh, and the last listed
	 * photo's id for load-more.
	 */
	private long mPid = 0;
	/**
	 * Sent as "direction". It is 1 for the first load and refreshes and 0 for load-more, and it
	 * keeps the last value set until the next request changes it.
	 */
	private int mDirection = 1;
	
	/**
	 * Page size sent as "length". Task 1 also uses half of it as a threshold: more than 5 returned
	 * photos replace the list instead of being prepended.
	 */
	public static final int REQUEST_LEN = 10;
	/**
	 * Created with the fragment, so the 250 ms delayed refresh and load-more runnables run on the
	 * UI thread and can touch the views.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * The cache is loaded before the first request so that mPid already holds the newest cached
	 * id. A logged-out user gets no request here, and onResume then shows the login panel instead
	 * of the list.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_my_feed, container, false);
		initViews();
		loadLocalData();
		
		if(BaseUtil.isLogin()) {
			getDataFromServer(1);
		}
		return mFragmentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Requires the host to be MainActivity, or this cast throws. onAttach runs before
		// onCreateView, so mActivity is set by the time initViews builds the adapter.
		mActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	private void initViews() {
		mPhotoListView = (XListView) mFragmentView.findViewById(R.id.photoListView);
		mPhotoListView.setPullLoadEnable(true);
		mPhotoListView.setXListViewListener(this);
		mPhotoListView.setOnItemClickListener(this);
		mPhotoListView.setOnScrollListener(this);
		mPhotoAdapter = new PhotoAdapter(mActivity, this, null);
		mPhotoListView.setAdapter(mPhotoAdapter);
		
		mLoginNone = mFragmentView.findViewById(R.id.ll_login_none);
		mFragmentView.findViewById(R.id.btn_login).setOnClickListener(this);
	}
	
	/**
	 * Only task ids 1 and 2 send anything; any other id is ignored. The params read mPid and
	 * mDirection at call time, so callers must set both first. The task id only decides which
	 * callback branch handles the reply.
	 */
	private void getDataFromServer(int taskId) {
		switch(taskId) {
		case 1:
		case 2:
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g","Api"));
			params.add(new BasicNameValuePair("m","Feed"));
			params.add(new BasicNameValuePair("a","getMyFollowedFeed"));
			params.add(new BasicNameValuePair("uid",AppData.UID));
			params.add(new BasicNameValuePair("length",String.valueOf(REQUEST_LEN)));
			params.add(new BasicNameValuePair("direction",String.valueOf(mDirection)));
			params.add(new BasicNameValuePair("pid",String.valueOf(mPid)));
			ThreadManager.exeTask4Fragment(this, taskId, params);
			mIsRequestingFeed = true;
			break;
		}
	}
	
	/**
	 * The photos stay null when the cached JSON is malformed (the exception is caught). Null and
	 * empty results are still passed to setData, and mPid is then left as it was.
	 */
	private void loadLocalData() {
		String feedList = SharePreferenceUtil.getStringData(MyApplication.getInstance(), "feedList", null);
		Gson gson = MyApplication.getGson();
		Type listType = new TypeToken<ArrayList<Photo>>(){}.getType();
		ArrayList<Photo> photos = null;
		try {
			photos = gson.fromJson(feedList, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if(photos != null && photos.size() > 0) {
			// Index 0 is the newest cached photo, because new photos are added ahead of the others
			// and onDestroy saves the list in display order.
			mPid = photos.get(0).getId();
		}
		mPhotoAdapter.setData(photos);
		mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, a photo supplied by MainActivity is put at the top of the
		// list.
		Photo photo = mActivity.getLastPhoto();
		if(photo != null) {
			addNewPhoto(photo);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDestroy() {
		
		// Nothing is saved when the list is empty or the user is logged out, so the earlier cache
		// survives. A 35-photo list saves photos 0 to 19, and the subList view is serialized right
		// away.
		List<Photo> photos = mPhotoAdapter.getData();
		if(photos != null && photos.size() > 0 && BaseUtil.isLogin()) {
			if(photos.size() > 20) {
				photos = photos.subList(0, 20);
			}
			Gson gson = MyApplication.getGson();
			String feedList = gson.toJson(photos);
			SharePreferenceUtil.saveStringData(MyApplication.getInstance(), "feedList", feedList);
		}
		
		super.onDestroy();
	}

	/**
	 * A null photo is ignored. A real one is prepended and the list scrolls to the top so that it
	 * shows.
	 */
	public void addNewPhoto(Photo newPhoto) {
		if(newPhoto != null) {
			mPhotoAdapter.addItemAhead(newPhoto);
			mPhotoAdapter.notifyDataSetChanged();
			mPhotoListView.setSelection(0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int taskId,
			ResponseBean<?> responseBean) {
		switch(taskId) {
		case 1:
			if(responseBean != null && responseBean.getError() == 0) {
				ArrayList<Photo> photos = (ArrayList<Photo>) responseBean.getData();
				if(photos != null && photos.size() > 0) {
					// A refresh that returns 8 photos (more than 5) replaces the whole list. One
					// that returns 3 is prepended. A reply that fails or has no photos leaves the
					// list unchanged.
					if(photos.size() > REQUEST_LEN/2) { //取到太多图片
						mPhotoAdapter.setData(photos);
					} else {
						mPhotoAdapter.addDataAhead(photos);//新图片显示在前面
					}
					mPhotoAdapter.notifyDataSetChanged();
				}
			}
			// Both the refresh header and the load-more footer are stopped on every outcome, so
			// neither spinner is left running.
			mPhotoListView.stopLoadMore();
			mPhotoListView.stopRefresh();
			mIsRequestingFeed = false;
			break;
		case 2:
			// A failed or empty page leaves mIsMoreAble false until a refresh, so the next
			// load-more only shows the empty footer.
			if(responseBean != null && responseBean.getError() == 0) {
				ArrayList<Photo> photos = (ArrayList<Photo>) responseBean.getData();
				if(photos != null && photos.size() > 0) {
					mPhotoAdapter.addData(photos);
					mPhotoAdapter.notifyDataSetChanged();
					if(photos.size() > 0) {
						mIsMoreAble = true;
					}
				} else if(photos != null && photos.size() == 0) { //没有更多了
					// On a successful but empty page the footer shows its empty state, and
					// mIsMoreAble stays false.
					mPhotoListView.setLoadMoreEmpty();
				}
			}
			mPhotoListView.stopLoadMore();
			mPhotoListView.stopRefresh();
			mIsRequestingFeed = false;
			break;
		}
	}
	
	public void refreshEvent() {
		// Runs after 250 ms. It is skipped if a request is in flight; otherwise it asks for the
		// photos newer than the first one listed, and re-enables the load-more footer.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!mIsRequestingFeed) {
					mPhotoListView.setPullLoadEnable(true);
					mIsMoreAble = true;
					ArrayList<Photo> dataList = mPhotoAdapter.getData();
					mPid = dataList != null && dataList.size() > 0 ? dataList.get(0).getId() : 0;
					mDirection = 1;
					getDataFromServer(1);
				}

			}
		}, 250);
	}

	@Override
	public void onRefresh() {
		refreshEvent();
	}

	@Override
	public void onLoadMore() {
		// Skipped entirely while a request is in flight. When the list is empty, mPid keeps its
		// previous value but direction 0 is still sent.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!mIsRequestingFeed) {
					if (mIsMoreAble) {
						mIsMoreAble = false;
						ArrayList<Photo> dataList = mPhotoAdapter.getData();
						if(dataList != null && dataList.size() > 0) {
							mPid = dataList.get(dataList.size()-1).getId();
						}
						mDirection = 0;
						getDataFromServer(2);
					} else {
						mPhotoListView.setLoadMoreEmpty();
					}
				}

			}
		}, 250);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_login:
			// Started with startActivity, not for a result. onResume shows the list again once the
			// user is logged in.
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("MyFeedFragment onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("photos");
					if(photos != null) {
						if(mPhotoAdapter != null) {
							mPhotoAdapter.setData(photos);
							mPhotoAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			ImageLoad.getInstance().setScrolling(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoad.getInstance().setScrolling(false);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyFeedFragment"); //统计页面
		if(!BaseUtil.isLogin()) {
			mLoginNone.setVisibility(View.VISIBLE);
			mPhotoListView.setVisibility(View.GONE);
		} else {
			mLoginNone.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.VISIBLE);
			if(mPhotoAdapter.getCount() <= 0 && !mIsRequestingFeed) { 
				getDataFromServer(1); //从服务器获取数据
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFeedFragment"); 
	}

	@Override
	public void backToTop() {
		if (mPhotoListView != null) {
			mPhotoListView.setSelection(0);
		}
	}

}
