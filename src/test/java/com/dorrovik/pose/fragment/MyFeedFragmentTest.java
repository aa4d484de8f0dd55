/*
 * Robolectric tests for the tab that shows photos from followed users. Signed out, the tab shows a
 * login prompt in place of the list, and its button opens LoginActivity. Signed in, the list holds
 * only photos from people the reader follows, and a refresh with nothing new keeps the rows
 * unchanged. A photo delivered in a new intent from the share screen is put at the top of the list
 * without going to the server. The feed test's list helpers are reused here.
 */
package com.dorrovik.pose.fragment;

import static com.dorrovik.pose.fragment.FeedFragmentTest.adapter;
import static com.dorrovik.pose.fragment.FeedFragmentTest.pull;
import static com.dorrovik.pose.fragment.FeedFragmentTest.row;
import static com.dorrovik.pose.fragment.FeedFragmentTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.LoginActivity;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyFeedFragmentTest extends AppTestBase {

	private static MyFeedFragment open(final MainActivity a) throws Exception {
		// Clicks the tab's radio button, then waits for the fragment to have a view, because the
		// fragment is created after the click.
		a.findViewById(R.id.rb_my_feed).performClick();
		waitFor(() -> tab(a, MyFeedFragment.class) != null);
		return tab(a, MyFeedFragment.class);
	}

	@Test
	public void signedOutShowsTheLoginPrompt() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = open(a).getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_login_none).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.photoListView).getVisibility());
		view.findViewById(R.id.btn_login).performClick();
		// The click only records a started intent under Robolectric, so the test checks the
		// component of the next started activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsFollowedPeoplesPhotosAndTheJustPublishedOneOnTop() throws Exception {
		String stamp = "" + System.nanoTime();
		signIn("myfeed-stranger", "Stranger");
		publish("stranger " + stamp, "");
		// The id of the followed user is kept so that the reader can follow them.
		String followed = signIn("myfeed-followed", "Followed").getId();
		publish("followed " + stamp, "");
		signIn("myfeed-reader", "Reader");
		// AppData.UID is the reader at this point, so only the reader follows the second user. The
		// stranger's photo must stay out of the list.
		task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", followed, "uid", AppData.UID);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View view = open(controller.get()).getView();
		assertEquals(View.GONE, view.findViewById(R.id.ll_login_none).getVisibility());
		final ListView list = (ListView) view.findViewById(R.id.photoListView);
		waitFor(() -> row(list, "followed " + stamp) != null);
		assertNull(row(list, "stranger " + stamp));
		// A refresh with nothing new keeps the rows as they are.
		int rows = adapter(list).getCount();
		pull(list);
		assertEquals(rows, adapter(list).getCount());

		// The photo is built locally with a large id and a creation time in seconds. It is never
		// sent to the server.
		Photo just = new Photo();
		just.setId(999999);
		just.setPic_content("just " + stamp);
		just.setCreate_time(String.valueOf(System.currentTimeMillis() / 1000));
		// The activity is paused and stopped before the new intent and restarted after it, the
		// order in which a returning share flow delivers it.
		controller.pause().stop();
		controller.newIntent(new Intent().putExtra("from", "shareActivty").putExtra("newphoto", just));
		controller.restart().resume();
		// The new photo must be at data index 0 as well as laid out on screen.
		assertEquals("just " + stamp, adapter(list).getData().get(0).getPic_content());
		assertNotNull(row(list, "just " + stamp));
	}
}
