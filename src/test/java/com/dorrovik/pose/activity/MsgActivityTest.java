/*
 * Exercises MsgActivity under Robolectric against the test server. The first test has a second
 * account post eleven comments (task 11) on a photo the first account published, then signs back
 * in as the owner and checks paging and the tap through to PosePagerActivity. The second test
 * opens the screen without signing in first and checks the login prompt and its button.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class MsgActivityTest extends AppTestBase {

	@Test
	public void commentsOnMyPhotosNewestFirstMoreOnScrollAndTapOpensThePhoto() throws Exception {
		String me = signIn("msg-me", "MsgMe").getId();
		long pid = publish("p0", "");
		String other = signIn("msg-other", "MsgOther").getId();
		// Comments c0 to c10 are sent in order, so c10 is the newest and should head the first
		// page of ten.
		for (int i = 0; i < 11; i++) task(11, "pid", pid + "", "uid", me, "myuid", other, "content", "c" + i);
		signIn("msg-me", "MsgMe");
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.listview);
		// The wrapped adapter holds only the message rows, without the list's header and footer,
		// so its count is the number of messages.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 10);
		assertEquals("c10", ((Message2) rows.getItem(0)).getContent());
		a.onLoadMore();
		// Lets the main looper run the work the load-more posts before waiting for the eleventh
		// row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> rows.getCount() == 11);
		assertEquals("c0", ((Message2) rows.getItem(10)).getContent());

		rows.getView(0, null, list).findViewById(R.id.rootView).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PosePagerActivity.class.getName(), open.getComponent().getClassName());
		// The pager receives the photo list under "photos", and its first entry must be the
		// commented photo.
		assertEquals(pid, ((List<Photo>) open.getSerializableExtra("photos")).get(0).getId());
	}

	@Test
	public void signedOutShowsTheLoginPrompt() {
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_login_none).getVisibility());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
