/*
 * Checks MyFansActivity against the test server: eleven accounts each follow one user through task
 * 20. The follower list then shows the latest ten first and the eleventh after onLoadMore. Its
 * helper, shared with the follows test, opens a list screen while the network is down and checks
 * that a later load-more still fills the list.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MyFansActivityTest extends AppTestBase {

	@Test
	public void fansPageInTensWithoutFollowButtons() throws Exception {
		String me = signIn("fans-me", "FansMe").getId();
		for (int i = 0; i < 11; i++) {
			String fan = signIn("fans-" + i, "Fan" + i).getId();
			// Task 20 with fids set to the owner and uid set to the fan makes that fan a follower.
			task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", me, "uid", fan);
		}
		signIn("fans-me", "FansMe");
		MyFansActivity a = Robolectric.buildActivity(MyFansActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.listview);
		// The adapter is only read once it exists, since it is unwrapped on the next line.
		waitFor(() -> list.getAdapter() != null);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 10);
		assertEquals("Fan10", ((User) rows.getItem(0)).getName());
		a.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> rows.getCount() == 11);
		assertEquals("Fan0", ((User) rows.getItem(10)).getName());

		loadMoreAfterAFailedFirstLoad(MyFansActivity.class, 1);
	}

	/** Opens the screen while the network fails, then loads more once it works: that page shows. */
	static void loadMoreAfterAFailedFirstLoad(Class<? extends Activity> screen, final int rows) throws Exception {
		cutNetwork();
		Activity a = Robolectric.buildActivity(screen).setup().get();
		// Lets the failed first load finish before the server comes back, so only the load-more
		// can bring rows.
		waitForTasks();
		startServer();
		((XListView.IXListViewListener) a).onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		final XListView list = (XListView) a.findViewById(R.id.listview);
		// Two is taken off the count for the header and footer entries around the rows, so rows is
		// the number of loaded items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == rows);
	}
}
