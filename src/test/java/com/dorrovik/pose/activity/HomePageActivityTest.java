/*
 * Opens HomePageActivity for another user's profile, passing "uid" and "name" extras. It checks
 * the header, the paged photo list and the follow button. The follow state is confirmed with the
 * server through the followed helper. Photos load 10 at a time, newest first, and onLoadMore
 * fetches the rest.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.HomePhotoAdapter;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomePageActivityTest extends AppTestBase {

	/**
	 * Asks the server for uid's profile as seen by viewer. The isfollowed flag it returns is 1 or
	 * 0 in these tests.
	 */
	private static int followed(String uid, String viewer) {
		return ((User) task(39, "g", "Api", "m", "User", "a", "info", "uid", uid, "myuid", viewer).getData()).getIsfollowed();
	}

	/**
	 * The id is final so the lambda can capture it. The wait ends once the latest toast matches
	 * that string resource.
	 */
	private static void toast(final int id) throws Exception {
		waitFor(() -> RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsTheProfileAndPagedPhotosThenFollowsAndUnfollows() throws Exception {
		final String owner = signIn("home-owner", "Owner").getId();
		long[] ids = new long[11];
		// Eleven photos are published against a page of 10, so exactly one photo is left for
		// onLoadMore.
		for (int i = 0; i < 11; i++) ids[i] = publish("p" + i, "");
		String me = signIn("home-viewer", "Viewer").getId();
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HomePageActivity.class).putExtra("uid", owner).putExtra("name", "Owner")).setup().get();
		XListView list = (XListView) a.findViewById(R.id.list_homepage);
		// The list has header views, so its adapter is a HeaderViewListAdapter and the photo
		// adapter has to be unwrapped.
		final HomePhotoAdapter photos = (HomePhotoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		final Button follow = (Button) a.findViewById(R.id.guanzhu_option);
		// The button turning visible shows that the profile reply arrived. The size check shows
		// that the first page of 10 arrived.
		waitFor(() -> follow.getVisibility() == View.VISIBLE && photos.getData() != null && photos.getData().size() == 10);
		assertEquals("Owner", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The name also appears in the header view inside the list, not only in the title bar.
		assertEquals("Owner", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(ids[10], photos.getData().get(0).getId());
		a.onLoadMore();
		// Idling the main looper for 300 ms runs any work that onLoadMore posts with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> photos.getData().size() == 11);
		assertEquals(ids[0], photos.getData().get(10).getId());

		// Each click toggles the follow state. The button label and the server's isfollowed flag
		// must both follow it.
		follow.performClick();
		toast(R.string.follow_success);
		assertEquals("已关注", follow.getText().toString());
		assertEquals(1, followed(owner, me));
		follow.performClick();
		toast(R.string.unfollow_success);
		assertEquals("关注", follow.getText().toString());
		assertEquals(0, followed(owner, me));
		// Another user's page leaves My Photos' cache alone.
		GridImagesActivity mine = Robolectric.buildActivity(GridImagesActivity.class).setup().get();
		// This grid is opened with no "grid_type" extra and stays empty, even though the owner's
		// photos were just loaded.
		assertEquals(0, ((GridView) mine.findViewById(R.id.gv_photos)).getAdapter().getCount());
	}
}
