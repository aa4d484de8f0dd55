/*
 * Tests MagicMirrorActivity's card stack. Swiping or clicking the buttons drops the top card, a
 * tap opens it in PosePagerActivity, and a short stack is refilled from the server. The left
 * button likes or unlikes the top card, and asks for login when no user is stored. The helpers
 * open an activity and wait for its first cards, find the SwipeFlingAdapterView, and drag the top
 * card with real touch events.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.widget.swipecards.SwipeFlingAdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MagicMirrorActivityTest extends AppTestBase {

	/**
	 * The wait returns only after the first cards have arrived, so the tests can read and drag the
	 * top card straight away.
	 */
	private static MagicMirrorActivity open() throws Exception {
		final MagicMirrorActivity a = Robolectric.buildActivity(MagicMirrorActivity.class).setup().get();
		waitFor(() -> cards(a).getAdapter().getCount() > 0);
		return a;
	}

	private static SwipeFlingAdapterView cards(MagicMirrorActivity a) {
		return (SwipeFlingAdapterView) a.findViewById(R.id.frame);
	}

	/** Drags the top card by dx and lets go. */
	private static void drag(MagicMirrorActivity a, float dx) {
		shadowOf(Looper.getMainLooper()).idle();
		View card = cards(a).getSelectedView();
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardsSwipeRefillFromTheServerAndOpenTheirDetail() throws Exception {
		long stamp = System.nanoTime();
		signIn("mirror-" + stamp, "Mirror" + stamp);
		for (int i = 0; i < 12; i++) publish("mirror " + i, "#mirror");
		final MagicMirrorActivity a = open();
		final Adapter adapter = cards(a).getAdapter();
		waitFor(() -> adapter.getCount() == 12);

		Object second = adapter.getItem(1);
		// A left swipe removes the top card and the old second card takes its place. A right swipe
		// removes one more.
		drag(a, -300);
		assertEquals(11, adapter.getCount());
		assertSame(second, adapter.getItem(0));
		drag(a, 300);
		assertEquals(10, adapter.getCount());
		// A 5-pixel drag counts as a tap. No card is removed, and PosePagerActivity opens with the
		// top card as the first of its photos.
		drag(a, 5);
		assertEquals(10, adapter.getCount());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PosePagerActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Photo) adapter.getItem(0)).getId(), ((Photo) ((List<?>) detail.getSerializableExtra("photos")).get(0)).getId());

		// Six right clicks take the stack from 10 down to 4. The refill then adds a batch of 12,
		// which brings it to 16.
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.iv_right).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Four left (the layout's min_adapter_stack): a new batch is appended behind them.
		waitFor(() -> adapter.getCount() == 16);
	}

	@Test
	public void likeNeedsLoginAndLikesTheTopCardThenTheStackRunsOutOffline() throws Exception {
		long stamp = System.nanoTime();
		User me = signIn("liker-" + stamp, "Liker" + stamp);
		publish("mirror 0", "#mirror");
		// Clearing the saved user JSON and reloading leaves the app with no user, so the like
		// button shows the login dialog instead.
		SharePreferenceUtil.saveStringData(MyApplication.getInstance(), "userJson", "");
		MyApplication.getInstance().setUser();

		MagicMirrorActivity a = open();
		a.findViewById(R.id.iv_left).performClick();
		assertEquals(a.getString(R.string.dialog_login_hint),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

		signIn("liker-" + stamp, "Liker" + stamp);
		final MagicMirrorActivity b = open();
		final Photo top = (Photo) cards(b).getAdapter().getItem(0);
		final ImageView like = (ImageView) b.findViewById(R.id.iv_left);
		like.performClick();
		// The like updates the top photo's is_zan to 1 and switches the icon. The server's
		// goodList for the photo must then include this user.
		waitFor(() -> top.getIs_zan() == 1);
		assertEquals(R.drawable.icon_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		boolean stored = false;
		for (User u : (List<User>) task(45, "g", "Api", "m", "Photo", "a", "goodList", "uid", AppData.UID, "pid",
				String.valueOf(top.getId())).getData()) {
			stored |= me.getId().equals(u.getId());
		}
		assertTrue(stored);

		// With every photo liked, the icon shows each top card's own state: the first one and after a swipe.
		for (Object p : (List<?>) task(46, "g", "Api", "m", "Photo", "a", "randPhoto", "length", "1000", "uid", AppData.UID).getData())
			task(37, "g", "Api", "m", "Photo", "a", "optGood", "opt", "1", "uid", AppData.UID, "pid", String.valueOf(((Photo) p).getId()));
		final MagicMirrorActivity c = open();
		final ImageView icon = (ImageView) c.findViewById(R.id.iv_left);
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_like);
		drag(c, -300);
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_like);
		final Photo liked = (Photo) cards(c).getAdapter().getItem(0);
		// Clicking on an already liked card unlikes it, which sets is_zan to 0 and shows the
		// dislike icon.
		icon.performClick();
		waitFor(() -> liked.getIs_zan() == 0);
		assertEquals(R.drawable.icon_dislike, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// With the network cut, refills fail, so clicking right empties b's stack for good. Each
		// click is followed by a sleep and a looper idle.
		cutNetwork();
		final Adapter adapter = cards(b).getAdapter();
		while (adapter.getCount() > 0) {
			b.findViewById(R.id.iv_right).performClick();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// An empty stack has no top-card listener. One more click leaves the count at 0.
		assertNull(cards(b).getTopCardListener());
		b.findViewById(R.id.iv_right).performClick();
		assertEquals(0, adapter.getCount());
	}
}
