/*
 * Hosts two tabs in a ViewPager: page 0 is FeedFragment and page 1 is MyFeedFragment, with two tab
 * TextViews kept in sync with the pager. The current page's fragment is found by the tag
 * FragmentPagerAdapter gives it. A title-icon tap then scrolls that page to the top, and activity
 * results are forwarded to it. The add button opens AddFollowerActivity.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.AddFollowerActivity;

import java.util.ArrayList;

public class PoseFragment extends Fragment implements View.OnClickListener {
	
	private Activity mActivity;
	private FragmentManager mFm;
	private View mFragmentView;
	private ViewPagerAdapter mAdapter = null;
	/**
	 * Null until the delayed lookup in initViews runs. The cast assumes every page is a
	 * BaseListFragment.
	 */
	private BaseListFragment mCurrentFragment;
	private ArrayList<TextView> mTabViews;
	private ViewPager mViewPager;

	/**
	 * Drives both the setChecked loop and getCount, so it must match the two TextViews added to
	 * mTabViews.
	 */
	private static final int TAB_NUM = 2; // 标签数

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_pose, container, false);
		initViews();

		return mFragmentView;
	}

	private void initViews() {
		mFragmentView.findViewById(R.id.title_icon).setOnClickListener(this);
		mFragmentView.findViewById(R.id.add_btn).setOnClickListener(this);
		
		TextView rbRecommentFeed = (TextView) mFragmentView.findViewById(R.id.rb_recomment_feed);
		TextView rbMyFeed = (TextView) mFragmentView.findViewById(R.id.rb_my_feed);

		rbRecommentFeed.setOnClickListener(new TabTextViewOnClickListener(0));
		rbMyFeed.setOnClickListener(new TabTextViewOnClickListener(1));

		mTabViews = new ArrayList<TextView>();
		mTabViews.add(rbRecommentFeed);
		mTabViews.add(rbMyFeed);

		mViewPager = (ViewPager) mFragmentView.findViewById(R.id.vp_content);
		// The child manager makes the pages belong to this fragment, and findFragmentByTag below
		// searches the same manager.
		mFm = getChildFragmentManager();
		mAdapter = new ViewPagerAdapter(mFm);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				setChecked(arg0);
				mCurrentFragment = (BaseListFragment) mFm.findFragmentByTag(mAdapter
						.makeFragmentName(R.id.vp_content, arg0));
			}
		});
		mViewPager.setCurrentItem(0);
		setChecked(0);
		// The 300 ms delay gives the pager time to add page 0 before it is looked up by tag; a
		// lookup made right away could return null.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCurrentFragment = (BaseListFragment) mFm.findFragmentByTag(mAdapter
						.makeFragmentName(R.id.vp_content, 0));
			}
		}, 300);

	}

	/**
	 * Selects the tab at pos and deselects the other. The pager is moved only when it is not
	 * already on pos, so calls from onPageSelected do not set the page again.
	 */
	private void setChecked(int pos) {
		for (int i = 0; i < TAB_NUM; i++) {
			TextView child = mTabViews.get(i);
			if (pos == i) {
				child.setSelected(true);
				if (mViewPager.getCurrentItem() != pos) {
					mViewPager.setCurrentItem(pos);
				}
			} else {
				child.setSelected(false);
			}

		}
	}

	class TabTextViewOnClickListener implements View.OnClickListener {

		private int tabIndex; // 标签序号

		public TabTextViewOnClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing.
			if (!v.isSelected()) {
				setChecked(tabIndex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_icon:
			if(mCurrentFragment != null) {
				mCurrentFragment.backToTop();
			}
			break;
		case R.id.add_btn: //关注
			Intent intent = new Intent(mActivity, AddFollowerActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mCurrentFragment != null) {
			mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			Fragment fragment;
			switch (index) {
			case 0:
				fragment = new FeedFragment();
				break;
			case 1:
				fragment = new MyFeedFragment();
				break;
			default:
				fragment = new FeedFragment();
				break;
			}
			return fragment;
		}

		/**
		 * Rebuilds the tag FragmentPagerAdapter assigns, "android:switcher:<pager id>:<index>". If
		 * that format differed, the lookups would return null.
		 */
		private String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}

		@Override
		public int getCount() {
			return TAB_NUM;
		}

	}

}
