/*
 * Robolectric tests for the feed tab of MainActivity. They publish photos through the server,
 * build the activity and then drive the photo list as a user would, with synthetic touch events,
 * footer clicks and manual layout, checking rows against adapter data and server state. The static
 * helpers tab, adapter, row, pull and likers are also used by MyFeedFragmentTest. Rows exist only
 * after a measure and layout pass, so every row lookup lays the list out first. Tests that change
 * network or server switches restore them, because later tests share that state.
 */
package com.dorrovik.pose.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.adapter.PhotoAdapter;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.qq.e.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FeedFragmentTest extends AppTestBase {

	/** Ids of the users who like the photo, as the server's Photo/goodList (task 45) says. */
	public static String likers(long pid) {
		// Appends each liker's id followed by a comma, so users 7 and 9 give "7,9,". An empty list
		// gives "", which is what the unlike check expects.
		StringBuilder s = new StringBuilder();
		// The response data is cast to a list of User. The request is sent as whichever user is
		// signed in at that moment.
		for (Object u : (List<?>) task(45, "g", "Api", "m", "Photo", "a", "goodList", "pid", "" + pid, "uid", AppData.UID).getData())
			s.append(((User) u).getId()).append(',');
		return s.toString();
	}

	/**
	 * Walks the activity's fragments to each PoseFragment, then through its child fragments. It
	 * returns the first fragment of the requested type that already has a view, and null until one
	 * does, which is why callers poll it with waitFor.
	 */
	static <T> T tab(MainActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof PoseFragment) for (Fragment c : f.getChildFragmentManager().getFragments())
				if (type.isInstance(c) && c.getView() != null) return type.cast(c);
		return null;
	}

	/**
	 * The ListView's adapter wraps the PhotoAdapter with header and footer rows. Unwrapping it
	 * gives the photo data and a count that excludes the footer.
	 */
	static PhotoAdapter adapter(ListView list) {
		return (PhotoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row on screen whose content text is the given one, or null. */
	public static View row(ListView list, String content) {
		// A 30000-pixel-tall layout makes many rows into children of the list. Only laid-out
		// children are searched, so a photo further down than that is not found.
		lay(list, 30000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView contentView = (TextView) list.getChildAt(i).findViewById(R.id.content);
			// Rows whose content view is hidden or missing are skipped, even if the text would
			// match.
			if (contentView != null && contentView.getVisibility() == View.VISIBLE && content.equals(contentView.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	static void lay(View list, int height) {
		// Exact 1080-pixel width and the given height, so the list creates child rows and runs any
		// scroll-position code.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, height);
	}

	static void touch(View v, int action, float y, long down) {
		// The down time marks the start of the gesture and the event time is now. Every event in
		// one gesture shares the same down time, and x stays fixed at 10.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/**
	 * Sends down and up, lets 60 ms of looper time pass, then sends a second down. A gesture
	 * detector can read this as a double tap even though no final up is sent.
	 */
	public static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 10, t);
		touch(v, MotionEvent.ACTION_UP, 10, t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		touch(v, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis());
	}

	/** Pulls the list down and lets go, as a user refreshes it, and waits for the refresh's answer. */
	static void pull(ListView list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// y runs 100, 150, ... 500: a down at 100, then eight moves, a 400-pixel drag toward the
		// bottom.
		for (int y = 100; y <= 500; y += 50) touch(list, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y, t);
		touch(list, MotionEvent.ACTION_UP, 500, t);
		// Advances the main looper so posted release handling runs before the refresh task is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitForTasks();
	}

	private static ListView feedList(final MainActivity a) throws Exception {
		// The feed tab's view may not exist right after setup, so this waits for tab() to find it.
		waitFor(() -> tab(a, FeedFragment.class) != null);
		return (ListView) tab(a, FeedFragment.class).getView().findViewById(R.id.photoListView);
	}

	@Test
	public void recommendFeedNewestFirstPullsToRefreshAndLoadsMore() throws Exception {
		signIn("feed-a", "Ann");
		// A nanoTime suffix keeps the content strings unique among photos left on the server by
		// other tests.
		String tag = "t" + System.nanoTime();
		for (int i = 0; i < 13; i++) publish("old " + tag + i, "");
		publish("first " + tag, tag);
		long second = publish("second " + tag, "");
		final ListView list = feedList(Robolectric.buildActivity(MainActivity.class).setup().get());
		waitFor(() -> row(list, "second " + tag) != null);
		// Newest first: the last photo published is at data index 0.
		assertEquals(second, adapter(list).getData().get(0).getId());
		View first = row(list, "first " + tag);
		assertEquals("Ann", ((TextView) first.findViewById(R.id.username)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.tag)).getText().toString().contains(tag));

		// The count is taken before a third photo is published, so the refresh should add exactly
		// one row.
		final int before = adapter(list).getCount();
		final long third = publish("third " + tag, "");
		pull(list);
		// Only the new photo comes back, ahead of the rows shown.
		assertEquals(third, adapter(list).getData().get(0).getId());
		assertEquals(before + 1, adapter(list).getCount());

		final int shown = adapter(list).getCount();
		// The id of the oldest loaded photo, used to check that load more appends only older
		// photos.
		final long last = adapter(list).getData().get(shown - 1).getId();
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The last position of the wrapping adapter lies past the photo rows. Building and
		// clicking its view triggers load more.
		all.getView(all.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> adapter(list).getCount() > shown);
		// Older photos have smaller ids, so the first appended row's id must be below the previous
		// last one.
		assertTrue(adapter(list).getData().get(shown).getId() < last);
	}

	@Test
	public void loadMoreWorksAgainAfterAFailedOneAndARefresh() throws Exception {
		signIn("feed-more", "More");
		for (int i = 0; i < 13; i++) publish("more " + i, "");
		final ListView list = feedList(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Waits until the first page is full before cutting the network.
		waitFor(() -> adapter(list).getCount() == FeedFragment.REQUEST_LEN);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// With the network cut, this load-more request fails.
		cutNetwork();
		all.getView(all.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitForTasks();
		// The server comes back and a pull refresh runs before load more is tried again. The test
		// passes only if the earlier failure does not block later loads.
		startServer();
		pull(list);
		all.getView(all.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> adapter(list).getCount() > FeedFragment.REQUEST_LEN);
	}

	/**
	 * Writes photos with ids 1 to count and create_time "1" as JSON into the preferences that the
	 * feed reads as its saved list.
	 */
	private static void cache(int count, String content) {
		List<Photo> cached = new ArrayList<Photo>();
		for (int i = 0; i < count; i++) {
			Photo p = new Photo();
			p.setId(i + 1);
			p.setPic_content(content);
			p.setCreate_time("1");
			cached.add(p);
		}
		SharePreferenceUtil.saveStringData(RuntimeEnvironment.getApplication(), "recommendfeedList",
				MyApplication.getGson().toJson(cached), "RECOMMEND");
	}

	@Test
	public void savedListShowsWhenTheServerCannotBeReached() throws Exception {
		String saved = "saved " + System.nanoTime();
		cache(1, saved);
		cutNetwork();
		final ListView list = feedList(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Waits 1.5 s of wall-clock time so the failed request can finish, then the list must hold
		// just the one saved photo.
		final long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, adapter(list).getCount());
		assertNotNull(row(list, saved));
	}

	@Test
	public void bannerShowsOnlyWhileTheServerSwitchesSaySo() throws Exception {
		// Six cached photos with null content give the list rows to scroll.
		cache(6, null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		lay(feedList(a), 300);
		ViewGroup ad = (ViewGroup) tab(a, FeedFragment.class).getView().findViewById(R.id.adcontent);
		// The banner view is built, but it stays hidden while the switches are off.
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, ad.getVisibility());

		server.setSwitch("ad_banner", true);
		server.setSwitch("ad_banner_end", 1);
		try {
			a = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The new activity reads the switches asynchronously, so the test waits for the static
			// flag before checking visibility.
			waitFor(() -> AppConstants.YUN_SWITCH_AD_BANNER);
			ListView list = feedList(a);
			ad = (ViewGroup) tab(a, FeedFragment.class).getView().findViewById(R.id.adcontent);
			lay(list, 300);
			assertEquals(View.VISIBLE, ad.getVisibility());
			// With ad_banner_end at 1, scrolling to row 4 hides the banner again after a relayout.
			list.setSelection(4);
			lay(list, 300);
			assertEquals(View.GONE, ad.getVisibility());
		} finally {
			server.setSwitch("ad_banner", false);
			server.setSwitch("ad_banner_end", 0);
			AppConstants.YUN_SWITCH_AD_BANNER = false;
		}
	}

	@Test
	public void rowLikesAndFavouritesNeedSignInThenReachTheServer() throws Exception {
		signIn("feed-owner", "Owner");
		final String content = "row " + System.nanoTime();
		final long pid = publish(content, "");
		// Clearing the saved sign-in info makes the app treat the user as signed out, so the
		// favourite click shows a dialog instead of reaching the server.
		SharePreferenceUtil.clearSinaWeiboInfo(RuntimeEnvironment.getApplication());
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = feedList(a);
		waitFor(() -> row(list, content) != null);
		row(list, content).findViewById(R.id.favor).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Signs in as a second user while the same activity and list stay open.
		final String uid = signIn("feed-fan", "Fan").getId();
		final View item = row(list, content);
		final TextView zan = (TextView) item.findViewById(R.id.zan);
		item.findViewById(R.id.layout_zan).performClick();
		// Waits for both the server's like list and the row's praise list, because the UI and the
		// request can finish in either order.
		waitFor(() -> likers(pid).contains(uid + ",") && item.findViewById(R.id.ll_praise_list).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.zan_press, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());
		// Clicking the like text again unlikes the photo, which empties the likers and hides the
		// praise list.
		zan.performClick();
		waitFor(() -> item.findViewById(R.id.ll_praise_list).getVisibility() == View.GONE);
		assertEquals("", likers(pid));
		assertEquals(R.drawable.zan_normal, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());

		ViewGroup root = (ViewGroup) a.findViewById(R.id.root_layout);
		int children = root.getChildCount();
		// A double tap on the photo adds one child view to the root layout and likes the photo
		// again on the server.
		doubleTap(item.findViewById(R.id.photo));
		assertEquals(children + 1, root.getChildCount());
		waitFor(() -> likers(pid).contains(uid + ","));

		TextView favor = (TextView) item.findViewById(R.id.favor);
		favor.performClick();
		// Each favourite click toggles the text between the favoured and unfavoured strings once
		// the server answers.
		waitFor(() -> a.getString(R.string.state_favored).equals(favor.getText().toString()));
		favor.performClick();
		waitFor(() -> a.getString(R.string.state_favor).equals(favor.getText().toString()));
	}
}
