/*
 * Tests MyGuanzhuActivity, the list of accounts a user follows, and the follow button on each row.
 * One account follows eleven others in a single task 20, and the list pages ten and then one.
 * Tapping the top row's button toggles the follow, which task 39 confirms on the server, and the
 * button keeps its label when the server refuses the change.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MyGuanzhuActivityTest extends AppTestBase {

	/**
	 * Asks the server through task 39 whether viewer follows uid; the test expects 1 for yes and 0
	 * for no.
	 */
	private static int followed(String uid, String viewer) {
		return ((User) task(39, "g", "Api", "m", "User", "a", "info", "uid", uid, "myuid", viewer).getData()).getIsfollowed();
	}

	/**
	 * Builds row 0 anew on each call, so the button text read from it reflects the adapter's
	 * current data.
	 */
	private static Button option(ListAdapter rows) {
		return (Button) rows.getView(0, null, null).findViewById(R.id.option);
	}

	/**
	 * Taps the top row's button and waits for the toast with the given message. It then checks the
	 * new button label and clears toasts, so the next wait cannot match an old one.
	 */
	private static void tap(ListAdapter rows, final int toast, int text) throws Exception {
		option(rows).performClick();
		waitFor(() -> RuntimeEnvironment.getApplication().getString(toast).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(RuntimeEnvironment.getApplication().getString(text), option(rows).getText().toString());
		ShadowToast.reset();
	}

	@Test
	public void followsPageAndTheRowButtonUnfollowsFollowsAndRevertsWhenRefused() throws Exception {
		String fids = "";
		// Ids are joined with a trailing comma into the one fids argument.
		for (int i = 0; i < 11; i++) fids += signIn("follow-" + i, "Followed" + i).getId() + ",";
		String me = signIn("follow-me", "FollowMe").getId();
		task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", fids, "uid", me);
		MyGuanzhuActivity a = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 10);
		a.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 11);
		String top = ((User) rows.getItem(0)).getId();
		assertEquals(a.getString(R.string.unfollow), option(rows).getText().toString());

		tap(rows, R.string.unfollow_success, R.string.follow);
		assertEquals(0, followed(top, me));
		tap(rows, R.string.follow_success, R.string.unfollow);
		assertEquals(1, followed(top, me));
		// Cancels the follow on the server behind the screen's back, so the row still shows
		// unfollow; the next tap is refused with net_err and the label stays.
		task(21, "g", "Api", "m", "Follow", "a", "cancelFollowed", "fid", top, "uid", me);
		tap(rows, R.string.net_err, R.string.unfollow);

		a.findViewById(R.id.add_btn).performClick();
		assertEquals(AddFollowerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Restores the eleventh follow so the second page holds one row, the count the helper
		// waits for.
		task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", top, "uid", me);
		MyFansActivityTest.loadMoreAfterAFailedFirstLoad(MyGuanzhuActivity.class, 1);
	}
}
