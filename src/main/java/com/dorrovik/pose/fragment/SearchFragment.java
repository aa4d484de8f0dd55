/*
 * Runs a pose search screen. On creation it asks the server for recommended tags (task 22) and
 * shows them in a hot-tag grid, falling back to a JSON tag list stored in shared preferences when
 * that request fails. A keyword search (task 10) starts from the search button or from a tapped
 * tag. Its results fill a second grid, which loads the next page once scrolling stops at its end.
 * Each request goes to ThreadManager with this fragment as its ThreadCallBack, and
 * onCallbackFromThread handles the reply by task id. The page counter, the load-more flag and the
 * accumulated result list are shared by the scroll listener, the request builder and that
 * callback.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.adapter.SearchAdapter;
import com.dorrovik.pose.adapter.SearchHotAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.RecTag;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SearchFragment extends Fragment implements ThreadCallBack,View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher,View.OnTouchListener{

	/**
	 * 搜索列表
	 */
	private GridView searchGridView;
	/**
	 * 热门标签
	 */
	private GridView hotGridView;
	private SearchAdapter photoAdapter;
	private SearchHotAdapter hotAdapter;
	/**
	 * Page number sent with the next keyword request; it is reset to 1 for a new search and
	 * advanced only after a page returns at least one photo.
	 */
	private int page;
	private View clear;
	private EditText edText;
	private View back;
	private TextView search_btn;
	/**
	 * Results gathered across pages: a new search replaces it, and a load-more reply appends to
	 * it.
	 */
	private ArrayList<Photo> listDataSearch;

	/**
	 * True while a next-page request is pending, so the scroll listener does not send duplicates;
	 * it also tells the request builder and the callback to keep the page and the list.
	 */
	private Boolean is_loadmore_search = false;
	private int LastVisible_photo = 0;
	/**
	 * One past the index of the last visible search item, set in onScroll; it equals the adapter
	 * count when the list end is on screen.
	 */
	private int LastVisible_search = 0;
	private String last_pid_search = "0";
	private String last_good_num = "99999999";
	private View fragmentView;
	private Activity mActivity;
	private TextView nodata;

	private static final long serialVersionUID = 1L;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the adapters, keyboard hiding and the pager intent, which need a context.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
		initView();
		// Tags are requested first so the hot grid has content before any search.
		getDataFromServer(22);
		return fragmentView;
	}

	private void initView() {


		back = fragmentView.findViewById(R.id.back);
		back.setOnClickListener(this);

		TextView title = (TextView) fragmentView.findViewById(R.id.title);
		title.setText(R.string.title_search);
		title.setVisibility(View.VISIBLE);
		ImageView title_icon = (ImageView) fragmentView.findViewById(R.id.title_icon); 
		title_icon.setImageDrawable(getResources().getDrawable(R.drawable.title_search));
		title_icon.setVisibility(View.GONE);

		searchGridView = (GridView) fragmentView.findViewById(R.id.listview_search);
		searchGridView.setOnItemClickListener(this);

		hotGridView = (GridView) fragmentView.findViewById(R.id.listview_hot);
		hotGridView.setOnItemClickListener(this);
		
		// Both adapters start without data; setData fills them when responses arrive.
		photoAdapter = new SearchAdapter(mActivity,null);
		hotAdapter = new SearchHotAdapter(mActivity,null);
		searchGridView.setAdapter(photoAdapter);
		hotGridView.setAdapter(hotAdapter);
		

		search_btn = (TextView) fragmentView.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		fragmentView.findViewById(R.id.search_btn).setOnClickListener(this);


		edText = (EditText) fragmentView.findViewById(R.id.et_search);
		edText.addTextChangedListener(this);

		nodata = (TextView) fragmentView.findViewById(R.id.tip_tv);
		// Touches on the container or on either grid hide the keyboard; onTouch returns false, so
		// scrolling and item clicks still get the event.
		fragmentView.findViewById(R.id.rl_search).setOnTouchListener(this);
		hotGridView.setOnTouchListener(this);
		searchGridView.setOnTouchListener(this);

		// load the next page once scrolling stops at the end of the list
		searchGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("onScroll", "onScroll-scrollState" + scrollState);

				// Example: with 30 items, the first visible at 18 and 12 visible,
				// LastVisible_search is 30, equal to the count, so an idle scroll state requests
				// the next page; the flag blocks a second request until the reply comes.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& LastVisible_search == photoAdapter.getCount() && !is_loadmore_search) {
					Log.v("onScroll", "onScrollStateChanged-onScroll");
					is_loadmore_search = true;
					getDataFromServer(10);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.v("onScroll",
						"onScroll" + firstVisibleItem + "---" + visibleItemCount
						+ "---" + totalItemCount);
				LastVisible_search = firstVisibleItem + visibleItemCount;
			}
		});

		clear = fragmentView.findViewById(R.id.clear);
		clear.setOnClickListener(this);
	}

	/**
	 * Replaces the tag grid with results; a null or empty list shows the no-data tip instead, and
	 * back is shown so the user can leave the results.
	 */
	private void setSearchResultView(	ArrayList<Photo> photoList) {
		BaseUtil.hideSoftKeyboard(mActivity);
		back.setVisibility(View.VISIBLE);
		hotGridView.setVisibility(View.GONE);
		if(photoList!= null  && photoList.size() > 0){
			nodata.setVisibility(View.GONE);
			searchGridView.setVisibility(View.VISIBLE);
			photoAdapter.setData(photoList);
			photoAdapter.notifyDataSetChanged();
		}else {
			searchGridView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows the tag grid in place of results and the no-data tip; hotList may be null when no tags
	 * could be read.
	 */
	private void setHotView(ArrayList<RecTag> hotList) {
		BaseUtil.hideSoftKeyboard(mActivity);
		nodata.setVisibility(View.GONE);
		searchGridView.setVisibility(View.GONE);
		hotGridView.setVisibility(View.VISIBLE);
		hotAdapter.setData(hotList);
		hotAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds the query for a keyword page (page, trimmed text, uid) or for recommended tags (uid
	 * only); any other task id leaves pairs null.
	 */
	private void getDataFromServer(int taskId) {
		List<BasicNameValuePair> pairs = null;
		switch (taskId) {
		case 10:
			pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("g", "Api"));
			pairs.add(new BasicNameValuePair("m", "Search"));
			pairs.add(new BasicNameValuePair("a", "tag"));
			// A new search restarts at page 1; during load-more, the page already advanced by the
			// previous reply is sent.
			if(!is_loadmore_search)
				page = 1;
			pairs.add(new BasicNameValuePair("page", page + ""));
			pairs.add(new BasicNameValuePair("keyword",edText.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("uid", AppData.UID));
			break;
		case 22:
			pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("g", "Api"));
			pairs.add(new BasicNameValuePair("m", "Search"));
			pairs.add(new BasicNameValuePair("a", "recommend"));
			pairs.add(new BasicNameValuePair("uid", AppData.UID));
			break;

		}

		ThreadManager.exeTask4Fragment(this, taskId, pairs);
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean responseBean) {
		switch (taskId) {
		case 10:
			if (responseBean!= null && responseBean.getError() == 0) {	
				// The data is taken as a list of Photo for this task.
				ArrayList<Photo> photoList = (ArrayList<Photo>)responseBean.getData();
				// Load-more appends to the existing list, starting it if none exists; a new search
				// replaces the list outright.
				if (is_loadmore_search) {
					if (listDataSearch == null) {
						listDataSearch = photoList;
					} else if (photoList != null) {
						listDataSearch.addAll(photoList);
					}
				} else {
					listDataSearch = photoList;
				}
				// Example: page 1 returns 20 photos, so page becomes 2; if page 2 is then empty,
				// page stays 2 and the next scroll to the end asks for it again.
				if(photoList != null && photoList.size() > 0)
					page++;
				is_loadmore_search = false;
				setSearchResultView(listDataSearch);
			}else {
				// The flag is also cleared on failure, so a later scroll to the end can retry.
				is_loadmore_search = false;
				ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.net_err);
			}
			break;
		case 22:
			if (responseBean!= null && responseBean.getError() == 0) {
				ArrayList<RecTag> hotList = (ArrayList<RecTag>)responseBean.getData();
				setHotView(hotList);
			}else{
				// A failed tag request shows the stored tags instead.
				loadLocalHotData();
			}
			break;
		}
	}

	private void loadLocalHotData(){
		// A missing "hotPose" entry yields null, which Gson turns into a null list and the grid
		// shows no tags.
		String str = SharePreferenceUtil.getStringData(MyApplication.getInstance(), "hotPose", null);
		ArrayList<RecTag> hotList = null;
		Gson gson = MyApplication.getGson();
		Type type = new TypeToken<ArrayList<RecTag>>() {
		}.getType();
		try {
			hotList = gson.fromJson(str, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		setHotView(hotList);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and move events hide the keyboard; other actions pass through untouched.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			Log.v("onTouch", "onTouch-" + event.getX() + "--"
					+ event.getY());
			BaseUtil.hideSoftKeyboard(mActivity);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		///搜索按钮
		case R.id.search_btn:
			// The text is trimmed before the emptiness check, so input of only spaces gets the
			// empty-input toast and no request.
			String str = edText.getText().toString();
			if (!TextUtils.isEmpty(str)) {
				str = str.trim();
			}
			if (!TextUtils.isEmpty(str)) {
				getDataFromServer(10);
				BaseUtil.hideSoftKeyboard(mActivity);
			} else {
				ToastHelper.getInstance(MyApplication.getInstance().getApplicationContext()).toast(
						R.string.input_empty);
			}
			// The analytics event is sent on every tap, including taps with empty input.
			MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_BTN_SEARCH_POSE);
			break;
		case R.id.clear:
			// Clearing the text fires onTextChanged, which drops the results and reloads the
			// stored tags.
			edText.setText(null);
			break;
		case R.id.back:
			// Back clears the search the same way and hides itself until results are shown again.
			edText.setText(null);
			back.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the pager with the whole current result list and the tapped index.
		if(parent == searchGridView){
			if(photoAdapter != null){
				ArrayList<Photo> photoList = photoAdapter.getData();
				Photo photo = photoList.get(position);
				Intent intent = new Intent(mActivity, PosePagerActivity.class);
				intent.putExtra("photos", photoList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}else if(parent == hotGridView){
			if(hotAdapter != null){
				ArrayList<RecTag> hotList = hotAdapter.getData();
				
				// A tapped tag fills the box with its name, puts the cursor at the end and runs a
				// new search from page 1.
				edText.setText(hotList.get(position).getName());
				edText.setSelection(edText.getText().toString().length());
				getDataFromServer(10);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause bracket the time the screen is visible,
		// for analytics.
		MobclickAgent.onPageStart("searchFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("searchFragment");
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text hides the clear button, drops the results and shows the stored tags instead
		// of asking the server again.
		if(TextUtils.isEmpty(s)){
			clear.setVisibility(View.GONE);
			photoAdapter.clear();
			loadLocalHotData();
		}else{
			clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}


}
