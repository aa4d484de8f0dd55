/*
 * Tests MainActivity's bottom tabs, which show one fragment in fragment_container and hide the
 * others. After recreation only the feed fragment is shown. The camera tab opens a category panel
 * loaded from the server and saved to preferences. Back first closes that panel and otherwise asks
 * for a second press before exiting.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.fragment.MyFragment;
import com.dorrovik.pose.fragment.PoseFragment;
import com.dorrovik.pose.fragment.SearchFragment;
import com.dorrovik.pose.model.Cate;
import com.dorrovik.pose.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the first fragment of the given type, or null if there is none. Null entries in the
	 * manager's list are skipped.
	 */
	private static Fragment fragment(MainActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchTheirFragments() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// Fragments are added asynchronously, so each check waits until its fragment exists.
		waitFor(() -> fragment(activity, PoseFragment.class) != null);
		assertFalse(fragment(activity, PoseFragment.class).isHidden());

		// Each tab shows its own fragment and hides the one shown before it.
		activity.findViewById(R.id.tab_search).performClick();
		waitFor(() -> fragment(activity, SearchFragment.class) != null);
		assertTrue(fragment(activity, PoseFragment.class).isHidden());
		assertFalse(fragment(activity, SearchFragment.class).isHidden());

		activity.findViewById(R.id.tab_my).performClick();
		waitFor(() -> fragment(activity, MyFragment.class) != null);
		assertTrue(fragment(activity, SearchFragment.class).isHidden());
		assertFalse(fragment(activity, MyFragment.class).isHidden());

		activity.findViewById(R.id.tab_feed).performClick();
		waitFor(() -> !fragment(activity, PoseFragment.class).isHidden());
		assertTrue(fragment(activity, MyFragment.class).isHidden());

		// Recreated on the search tab: the feed shows again, alone.
		activity.findViewById(R.id.tab_search).performClick();
		final MainActivity again = controller.recreate().get();
		waitFor(() -> fragment(again, PoseFragment.class) != null);
		// This counts the added, unhidden fragments in fragment_container, and only the feed may
		// be among them.
		int visible = 0;
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden() && f.getId() == R.id.fragment_container) visible++;
		}
		assertEquals(1, visible);
		assertFalse(fragment(again, PoseFragment.class).isHidden());
	}

	@Test
	public void cameraButtonShowsCategoriesFromTheServer() throws Exception {
		final MainActivity activity = open();
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		activity.findViewById(R.id.tab_camera).performClick();
		// The camera tab shows the category panel rather than starting another activity.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cate_layout).getVisibility());
		// Task 41's list, answered by the stub server, replaces the built-in one and is saved.
		waitFor(() -> ((Cate) grid.getAdapter().getItem(0)).getPic_url().contains("/cate/"));
		assertTrue(SharePreferenceUtil.getStringData(RuntimeEnvironment.getApplication(), "cateListJson", "")
				.contains("/cate/1.jpg"));

		// Back closes the open category panel and does not leave the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.cate_layout).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity activity = open();
		// The first back only shows the press-again toast. The second, sent straight after it,
		// finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.reclick_to_exit), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
