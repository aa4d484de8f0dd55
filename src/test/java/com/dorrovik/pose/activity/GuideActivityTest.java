/*
 * Checks two launch rules. On the first launch MainActivity starts GuideActivity and shows its
 * intro overlay, and on a later launch it does neither. The second test checks that GuideActivity
 * finishes either after a drag onto its last page or when its enter button is clicked.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

public class GuideActivityTest extends AppTestBase {

	@Test
	public void guideAndCameraIntroShowOncePerVersion() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the first launch starts GuideActivity.
		Intent next = app.getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.VISIBLE, first.findViewById(R.id.intro_layout).getVisibility());
		first.findViewById(R.id.intro_confirm).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.intro_layout).getVisibility());

		// The queue is cleared so that the loop below sees only the intents started by the second
		// launch.
		app.clearNextStartedActivities();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loop drains every queued intent and fails if any one of them targets GuideActivity.
		for (Intent i; (i = app.getNextStartedActivity()) != null;) {
			assertFalse(GuideActivity.class.getName().equals(i.getComponent().getClassName()));
		}
		assertEquals(View.GONE, second.findViewById(R.id.intro_layout).getVisibility());
	}

	@Test
	public void swipingToTheLastPageOrTheButtonEndsTheGuide() {
		// visible() attaches the window, so the pager gets a real width. The assertion below needs
		// that width, and so do the scroll checks.
		GuideActivity swiped = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
		View pager = swiped.findViewById(R.id.myViewPager);
		int width = pager.getWidth();
		assertTrue(width > 0);
		long t = SystemClock.uptimeMillis();
		// The drag is made of 60 moves of 60 pixels each, 50 ms apart, so it travels 3600 pixels
		// to the left in all.
		float x = 4 * width;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 0; i < 60; i++) {
			x -= 60;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		// However far the drag goes, the scroll stops at twice the page width, which is page index
		// 2.
		assertEquals(2 * width, pager.getScrollX());
		// Finishing is not immediate after the lift. It happens only once 300 ms of main-looper
		// time has passed, so it runs through a delayed post.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP, x, 100, 0));
		assertFalse(swiped.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(swiped.isFinishing());

		GuideActivity button = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The enter button finishes the guide at once, with no looper idling.
		button.findViewById(R.id.go_in_btn).performClick();
		assertTrue(button.isFinishing());
	}
}
