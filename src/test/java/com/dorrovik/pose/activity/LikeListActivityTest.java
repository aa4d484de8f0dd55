/*
 * Has ten users like one photo through task calls. It opens that photo in PosePagerActivity using
 * PosePagerActivityTest's helpers, and checks that the avatar strip shows ten likers plus a more
 * view. The more view starts LikeListActivity with the photo's "pid". That activity is then built
 * from the started intent and must list all ten likers.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.widget.FixedAvatarListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LikeListActivityTest extends AppTestBase {

	@Test
	public void moreAvatarOpensEveryLiker() throws Exception {
		signIn("likes-owner", "Owner");
		// The nanosecond stamp makes the title unique, so page() finds this photo even if other
		// tests published photos before.
		String stamp = "" + System.nanoTime();
		long pid = publish("liked " + stamp, "");
		for (int i = 0; i < 10; i++) {
			// Each login with a new third_id creates a user, and opt "1" on optGood records that
			// user's like.
			User u = (User) task(28, "g", "Api", "m", "User", "a", "login", "name", "L" + i,
					"head_pic", "", "third_type", "qq", "third_id", "likes-" + i).getData();
			task(37, "g", "Api", "m", "Photo", "a", "optGood", "uid", u.getId(), "pid", "" + pid, "opt", "1");
		}
		PosePagerActivity pager = PosePagerActivityTest.open(0, pid);
		final FixedAvatarListView avatars = (FixedAvatarListView) PosePagerActivityTest.page(pager, 0, "liked " + stamp)
				.findViewById(R.id.ll_praise_list);
		// hasMore turns true only after the liker list has loaded.
		waitFor(() -> avatars.hasMore());
		assertEquals(10, avatars.getChildCount());
		avatars.getMoreView().performClick();
		Intent started = shadowOf(pager).getNextStartedActivity();
		assertEquals(String.valueOf(pid), started.getStringExtra("pid"));

		LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class, started).setup().get();
		final ListView list = (ListView) likes.findViewById(R.id.listview);
		// The adapter stays null until the reply arrives, and it is wrapped for the list's header
		// views.
		waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
		// The first user to like, L0, comes first.
		assertEquals("L0", ((User) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).getName());
	}
}
