/*
 * Hosts the home screen: a bottom tab bar that switches fragments in one container, and a category
 * grid overlay that opens the camera screen. onCreate shows a guide screen at most once per app
 * version and adds the feed fragment. It then wires the tabs, enables push, starts an update
 * check, and fills the grid from a cached category list or built-in defaults. A server request for
 * categories follows, and its async callback replaces the list. The search, discover and my
 * fragments are made the first time their tab is picked and are only shown or hidden after that.
 */
package com.dorrovik.pose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.CateAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.fragment.DiscoverFragment;
import com.dorrovik.pose.fragment.MyFragment;
import com.dorrovik.pose.fragment.PoseFragment;
import com.dorrovik.pose.fragment.SearchFragment;
import com.dorrovik.pose.model.Cate;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.util.UpdateChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends FragmentActivity implements ThreadCallBack,
		View.OnClickListener {

	/**
	 * mSearchFragment, mDiscoverFragment and mMyFragment stay null until their tab is first
	 * selected, so every hide of them is null-guarded; mPoseFragment is created in initFragments.
	 */
	private Fragment mPoseFragment, mSearchFragment, mCameraFragment,
			mDiscoverFragment, mMyFragment;
	private TextView mTabFeed, mTabSearch, mTabDiscovery, mTabMy;

	/**
	 * mTabCamera opens the category overlay rather than a fragment; mNewTip is a badge shown at
	 * most once per version and hidden when Discover is opened.
	 */
	private View mTabCamera, mNewTip;

	private static final long serialVersionUID = 1L;

	/**
	 * Category overlay; its visibility also decides what the back button does.
	 */
	private View mCateLayout;

	private GridView mGridView;

	private CateAdapter mCateAdapter;

	/**
	 * Backs the grid; the item listener reads it by position, so it must hold the same items the
	 * adapter shows, which setViewCate keeps in step.
	 */
	private ArrayList<Cate> mCateList;

	private View mBtnCloseCate;

	/**
	 * The intro views are looked up only when showGuideAtFirstTime decides to show them, so they
	 * stay null otherwise.
	 */
	private View mIntroLayout;

	// 分类引导
	private View mIntroTip;
	private View mIntroArrow;
	private View mIntroConfirm;

	// 分享到设置可以回到主页 ，主页显示最新的分享图片和标签
	private Photo mNewPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		whetherToGuideActivity();

		// initFragments must run before initFoot, because initFoot selects the feed tab and so
		// shows mPoseFragment.
		initFragments();
		initFoot();

		enableUmessage();

		// 版本检测
		UpdateChecker mUpdateChecker = new UpdateChecker(MainActivity.this,
				true);
		mUpdateChecker.startCheck();

		// 从本地读取分类
		loadLocalCateList();

		// 获取分类
		getDataFromServer(41);

		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * Parses the list cached under "cateListJson" with Gson; a parse exception is caught and
	 * logged, and a null or empty result falls back to BaseUtil.getInitCateList(), so the grid
	 * always gets some list.
	 */
	private void loadLocalCateList() {
		Gson mGson = MyApplication.getGson();
		Type mDataType = new TypeToken<List<Cate>>() {
		}.getType();

		try {
			String cateListJson = SharePreferenceUtil.getStringData(
					getApplicationContext(), "cateListJson", "");
			mCateList = mGson.fromJson(cateListJson, mDataType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mCateList == null || mCateList.size() <= 0) {
			mCateList = BaseUtil.getInitCateList();
		}
		setViewCate();
	}

	/**
	 * Opens GuideActivity once per installed version code. The stored value defaults to -1, so the
	 * first launch always differs. The new code is saved before starting, e.g. stored 5 and
	 * current 6 saves 6 and starts the guide, and the next launch with 6 does nothing.
	 */
	private void whetherToGuideActivity() {
		int curVersionCode = BaseUtil.getVersionCode(getApplicationContext());
		int lastversionCode = SharePreferenceUtil.getIntData(
				getApplicationContext(), "lastVersionCode", -1);
		if (curVersionCode != lastversionCode) {
			SharePreferenceUtil.saveIntData(getApplicationContext(),
					"lastVersionCode", curVersionCode);
			Intent _intent = new Intent(getApplicationContext(),
					GuideActivity.class);
			startActivity(_intent);
		}
	}

	/**
	 * Enables push delivery for this device and logs its registration id at verbose level.
	 */
	private void enableUmessage() {
		PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
		mPushAgent.enable();

		String device_token = UmengRegistrar
				.getRegistrationId(MainActivity.this);
		Log.v("umeng", "umeng---" + device_token);
	}

	private void initFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Tab fragments restored by a recreation are dropped, so only the ones made here show.
		if (fragmentManager.getFragments() != null) {
			for (Fragment f : fragmentManager.getFragments()) {
				if (f != null) {
					transaction.remove(f);
				}
			}
		}
		// Only the feed fragment is added here; setBottomSelector adds the others on demand to the
		// same container.
		mPoseFragment = new PoseFragment();
		transaction.add(R.id.fragment_container, mPoseFragment);

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Binds every tab and the overlay close button to onClick, selects the feed tab, and sets the
	 * grid's item listener. It then shows the Discover badge and the intro overlay if this version
	 * has not shown them yet.
	 */
	private void initFoot() {
		this.mTabFeed = (TextView) this.findViewById(R.id.tab_feed);
		this.mTabCamera = this.findViewById(R.id.tab_camera);
		this.mTabSearch = (TextView) this.findViewById(R.id.tab_search);
		this.mTabDiscovery = (TextView) this.findViewById(R.id.tab_discover);
		this.mTabMy = (TextView) this.findViewById(R.id.tab_my);

		mTabFeed.setOnClickListener(this);
		mTabCamera.setOnClickListener(this);
		mTabSearch.setOnClickListener(this);
		mTabDiscovery.setOnClickListener(this);
		mTabMy.setOnClickListener(this);

		mNewTip = findViewById(R.id.tip_new);

		mBtnCloseCate = findViewById(R.id.close_btn);
		mBtnCloseCate.setOnClickListener(this);
		mCateLayout = findViewById(R.id.cate_layout);

		setBottomSelector("tab_feed");

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The event id is the prefix plus the category id, so each category is counted as
				// its own event.
				MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_CAMERA_OBJECT_
						+ mCateList.get(position).getId());

				Intent intent = new Intent(MainActivity.this,
						CameraActivity2.class);
				// Request code 1 makes onActivityResult close the overlay whatever the result
				// code.
				intent.putExtra("cate_id", mCateList.get(position).getId());
				startActivityForResult(intent, 1);

			}
		});

		setTipNew();
		showGuideAtFirstTime();
	}

	/**
	 * Same once-per-version check as whetherToGuideActivity but under its own key, so the intro
	 * overlay and the guide screen are tracked separately.
	 */
	private void showGuideAtFirstTime() {
		int curVersionCode = BaseUtil.getVersionCode(getApplicationContext());
		int lastversionCode = SharePreferenceUtil.getIntData(
				getApplicationContext(), "lastVersionCode_camera_intro", -1);
		if (curVersionCode != lastversionCode) {
			SharePreferenceUtil.saveIntData(getApplicationContext(),
					"lastVersionCode_camera_intro", curVersionCode);

			mIntroLayout = findViewById(R.id.intro_layout);
			mIntroLayout.setOnClickListener(this);
			mIntroLayout.setVisibility(View.VISIBLE);

			mIntroTip = findViewById(R.id.intro_tip);
			mIntroTip.setOnClickListener(this);
			mIntroTip.setVisibility(View.VISIBLE);

			mIntroArrow = findViewById(R.id.intro_arrow);
			mIntroArrow.setOnClickListener(this);
			mIntroArrow.setVisibility(View.VISIBLE);

			mIntroConfirm = findViewById(R.id.intro_confirm);
			mIntroConfirm.setOnClickListener(this);
			mIntroConfirm.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mIntroArrow
					.getLayoutParams();
			// Integer math left to right; for a 1080-pixel-wide screen: 1080 / 4 = 270, times 3 =
			// 810, / 2 = 405.
			mLayoutParams.leftMargin = AppData.SCREEN_WIDTH / 4 * 3 / 2;

		}

	}

	/**
	 * Uses the views found in showGuideAtFirstTime; it is reached only through clicks on those
	 * views, which get listeners only there.
	 */
	private void hideGuide() {
		mIntroLayout.setVisibility(View.GONE);
		mIntroTip.setVisibility(View.GONE);
		mIntroArrow.setVisibility(View.GONE);
		mIntroConfirm.setVisibility(View.GONE);
	}

	/**
	 * For a fragment tab, one transaction adds that tab's fragment if it is new, hides the others
	 * and shows it. The icons are then reset, with the checked-line drawable placed on the chosen
	 * tab. "tab_camera" changes only icons and text colours, and an unknown name does nothing.
	 */
	private void setBottomSelector(String tab_name) {

		if ("tab_feed".equals(tab_name)) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			// mPoseFragment is always set by initFragments before this can run, so it is shown
			// without a null check.
			transaction.show(mPoseFragment);

			if (mCameraFragment != null) {
				transaction.hide(mCameraFragment);
			}
			if (mMyFragment != null) {
				transaction.hide(mMyFragment);
			}
			if (mSearchFragment != null) {
				transaction.hide(mSearchFragment);
			}

			if (mDiscoverFragment != null) {
				transaction.hide(mDiscoverFragment);
			}
			transaction.commitAllowingStateLoss();

			mTabFeed.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_home_normal, 0,
					R.drawable.bottom_checked_line);

			mTabSearch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_search_normal, 0, 0);
			mTabDiscovery.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_discover_normal, 0, 0);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_my_normal, 0, 0);

		} else if ("tab_camera".equals(tab_name)) {

			mTabFeed.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_home_normal, 0, 0);
			mTabSearch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_search_normal, 0, 0);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_my_normal, 0, 0);

			mTabFeed.setTextColor(getResources().getColor(
					R.color.tab_tv_color));
			mTabSearch.setTextColor(getResources().getColor(
					R.color.tab_tv_color));
			mTabMy.setTextColor(getResources().getColor(R.color.tab_tv_color));

		} else if ("tab_search".equals(tab_name)) {

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			// Added once and then kept in the container; later selections only toggle visibility,
			// so the fragment keeps its state across tab switches.
			if (mSearchFragment == null) {
				mSearchFragment = new SearchFragment();
				transaction.add(R.id.fragment_container, mSearchFragment);
			}

			if (mPoseFragment != null) {
				transaction.hide(mPoseFragment);
			}

			if (mDiscoverFragment != null) {
				transaction.hide(mDiscoverFragment);
			}
			if (mMyFragment != null) {
				transaction.hide(mMyFragment);
			}

			transaction.show(mSearchFragment);

			transaction.commitAllowingStateLoss();

			mTabFeed.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_home_normal, 0, 0);

			mTabSearch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_search_normal, 0,
					R.drawable.bottom_checked_line);
			mTabDiscovery.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_discover_normal, 0, 0);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_my_normal, 0, 0);

		} else if ("tab_discover".equals(tab_name)) {

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			if (mDiscoverFragment == null) {
				mDiscoverFragment = new DiscoverFragment();
				transaction.add(R.id.fragment_container, mDiscoverFragment);
			}

			if (mPoseFragment != null) {
				transaction.hide(mPoseFragment);
			}
			if (mSearchFragment != null) {
				transaction.hide(mSearchFragment);
			}
			if (mMyFragment != null) {
				transaction.hide(mMyFragment);
			}

			transaction.show(mDiscoverFragment);

			transaction.commitAllowingStateLoss();

			// setTipNew has already saved this version, so clearing the badge here also keeps it
			// from coming back on the next launch.
			mNewTip.setVisibility(View.GONE);

			mTabFeed.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_home_normal, 0, 0);
			mTabSearch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_search_normal, 0, 0);
			mTabDiscovery.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_discover_normal, 0,
					R.drawable.bottom_checked_line);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_my_normal, 0, 0);

		} else if ("tab_my".equals(tab_name)) {

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			if (mMyFragment == null) {
				mMyFragment = new MyFragment();
				transaction.add(R.id.fragment_container, mMyFragment);
			}

			if (mPoseFragment != null) {
				transaction.hide(mPoseFragment);
			}

			if (mSearchFragment != null) {
				transaction.hide(mSearchFragment);
			}
			if (mDiscoverFragment != null) {
				transaction.hide(mDiscoverFragment);
			}
			transaction.show(mMyFragment);

			transaction.commitAllowingStateLoss();

			mTabFeed.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_home_normal, 0, 0);
			mTabSearch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_search_normal, 0, 0);
			mTabDiscovery.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_discover_normal, 0, 0);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bottom_my_normal, 0,
					R.drawable.bottom_checked_line);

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
	protected void onNewIntent(Intent intent) {
		// Lets another screen close this activity by delivering an intent with this flag.
		boolean isNeedFinish = intent.getBooleanExtra("isNeedFinish", false);
		if (isNeedFinish) {
			this.finish();
		}

		String from = intent.getStringExtra("from");

		// Coming back from sharing switches to the feed and keeps the shared photo for
		// getLastPhoto.
		if ("shareActivty".equals(from)) {// 从分享界面返回回到主页

			setBottomSelector("tab_feed");

			mNewPhoto = (Photo) intent.getSerializableExtra("newphoto");

		}

		super.onNewIntent(intent);
	}

	/**
	 * Hands out the photo once: it clears the field, so a second call returns null until another
	 * share intent arrives.
	 */
	public Photo getLastPhoto() {
		Photo _photo = mNewPhoto;
		mNewPhoto = null;
		return _photo;
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always toast.
	 */
	long firstTime = 0;

	/**
	 * An open overlay is closed first. Otherwise two presses within 2000 ms exit: a press at t
	 * toasts, a press at t+1500 finishes, and a press at t+2500 toasts again and restarts the
	 * window.
	 */
	@Override
	public void onBackPressed() {
		if (mCateLayout.getVisibility() == View.VISIBLE) {
			mCateLayout.setVisibility(View.GONE);
		} else {
			if (System.currentTimeMillis() - firstTime > 2000) {
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.reclick_to_exit);
				firstTime = System.currentTimeMillis();
				return;
			}
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only task 41 is handled, and the unchecked cast relies on its data being an ArrayList of
	 * Cate. A failed, null or empty reply keeps the list already shown.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> response) {
		if (taskId == 41) {
			if (response != null && response.getError() == 0) {
				ArrayList<Cate> list = (ArrayList<Cate>) response.getData();

				if (list != null && list.size() > 0) {

					mCateList = list;
					setViewCate();
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 comes from the grid's camera launch; results with code 3 go to
		// DiscoverFragment's album handler, but only once that fragment exists.
		if (requestCode == 1) {
			mCateLayout.setVisibility(View.GONE);
		} else if (requestCode == 3) {
			if (mDiscoverFragment != null) {
				((DiscoverFragment) mDiscoverFragment)
						.handleGetPicFromAlbum(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.intro_arrow:
		case R.id.intro_tip:
		case R.id.intro_confirm:
			hideGuide();
			break;
		case R.id.tab_my:
			MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_TAB_MY);
			setBottomSelector("tab_my");
			break;
		case R.id.tab_feed:
			MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_TAB_FEED);
			setBottomSelector("tab_feed");
			break;
		case R.id.tab_search:
			MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_TAB_SEARCH);
			setBottomSelector("tab_search");
			break;
		case R.id.tab_discover:
			MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_TAB_DISCOVER);
			setBottomSelector("tab_discover");
			break;
		// The adapter is refreshed on every opening of the overlay, so it reflects the latest
		// list.
		case R.id.tab_camera:
			mCateLayout.setVisibility(View.VISIBLE);
			if (mCateAdapter != null) {
				mCateAdapter.notifyDataSetChanged();
			}

			MobclickAgent.onEvent(MainActivity.this, EventConstants.EID_TAB_CAMERA);

			break;
		case R.id.close_btn:
			mCateLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Only task 41 builds a request; "g", "m" and "a" pick the endpoint and "uid" comes from
	 * AppData. Other ids are ignored.
	 */
	void getDataFromServer(int task_id) {
		if (task_id == 41) {// 视图分类
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Photo"));
			params.add(new BasicNameValuePair("a", "photoobject"));
			params.add(new BasicNameValuePair("uid", AppData.UID));

			ThreadManager.exeTask(this, task_id, params);
		}
	}

	/**
	 * The adapter is created the first time a non-empty list is present; after that, new lists are
	 * pushed into it. With an empty list and no adapter, the grid stays without one.
	 */
	void setViewCate() {
		if (mCateAdapter == null) {
			if (mCateList != null && mCateList.size() > 0) {
				mCateAdapter = new CateAdapter(this, mCateList);
				mGridView.setAdapter(mCateAdapter);
			}

		} else {
			mCateAdapter.setData(mCateList);
			mCateAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows the Discover badge once per version code, tracked under the "new_discover" key.
	 */
	void setTipNew() {
		int curVersionCode = BaseUtil.getVersionCode(getApplicationContext());
		int lastversionCode = SharePreferenceUtil.getIntData(
				getApplicationContext(), "new_discover", -1);
		if (curVersionCode != lastversionCode) {
			SharePreferenceUtil.saveIntData(getApplicationContext(),
					"new_discover", curVersionCode);

			mNewTip.setVisibility(View.VISIBLE);
		}

	}
}
