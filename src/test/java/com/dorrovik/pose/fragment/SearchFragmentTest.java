/*
 * Robolectric tests for the search tab. Clicking a hot tag fills the search box, swaps the hot
 * grid for the results grid, loads a first page of 20 results and loads more when the grid is
 * dragged past its end. Clicking a result opens the pager with the full list and the clicked
 * position. Typed searches trim spaces and reject blank input with a toast, and when the network
 * is cut, the hot tags saved from the last answer show.
 */
package com.dorrovik.pose.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.RecTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentTest extends AppTestBase {

	/**
	 * Linear search for the tag name in adapter order. Returns -1 while the tag is absent, so it
	 * can be polled.
	 */
	private static int indexOf(GridView grid, String tag) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (tag.equals(((RecTag) grid.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Collects the names in adapter order, so two grids can be compared in order.
	 */
	private static List<String> names(GridView grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			l.add(((RecTag) grid.getAdapter().getItem(i)).getName());
		}
		return l;
	}

	/**
	 * The search views are created after the tab click, so the test waits for the hot grid to
	 * exist.
	 */
	private static MainActivity openSearchTab() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_search).performClick();
		waitFor(() -> a.findViewById(R.id.listview_hot) != null);
		return a;
	}

	/**
	 * Drags from 10 pixels above the bottom to the middle over 900 ms. This upward drag scrolls
	 * toward the end of the grid.
	 */
	private static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() - 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, v.getHeight() / 2, 0));
	}

	@Test
	public void hotTagSearchesPagesOnScrollAndOpensThePager() throws Exception {
		long stamp = System.nanoTime();
		signIn("search-" + stamp, "Searcher" + stamp);
		final String tag = "hot" + stamp;
		// 21 photos with the tag: the first page holds 20, so the 21st arrives only through load
		// more.
		for (int i = 0; i < 21; i++) publish("photo " + i, "#" + tag);
		MainActivity a = openSearchTab();
		final GridView hot = (GridView) a.findViewById(R.id.listview_hot);
		final GridView found = (GridView) a.findViewById(R.id.listview_search);
		waitFor(() -> indexOf(hot, tag) >= 0);

		int i = indexOf(hot, tag);
		// Clicks the hot tag at index i, passing the grid's child at that index.
		hot.performItemClick(hot.getChildAt(i), i, i);
		waitFor(() -> found.getAdapter().getCount() == 20);
		assertEquals(tag, ((EditText) a.findViewById(R.id.et_search)).getText().toString());
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(View.GONE, hot.getVisibility());

		// Selecting index 19, the last item of the first page, and idling puts the grid at its
		// end, so the drag that follows triggers load more.
		found.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		drag(found);
		waitFor(() -> found.getAdapter().getCount() == 21);

		// Position 20 is the 21st photo. The started intent carries that position and all 21
		// loaded photos.
		found.performItemClick(null, 20, 20);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PosePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(20, next.getIntExtra("position", -1));
		List<?> photos = (List<?>) next.getSerializableExtra("photos");
		assertEquals(21, photos.size());
		assertTrue(((Photo) photos.get(20)).getTag().contains(tag));
	}

	@Test
	public void typedKeywordEmptyKeywordAndSavedTagsOffline() throws Exception {
		long stamp = System.nanoTime();
		signIn("typed-" + stamp, "Typist" + stamp);
		final String tag = "typed" + stamp;
		// One photo carrying two unique tags, so the typed search for the first tag finds exactly
		// one photo.
		publish("photo 0", "#" + tag + " #other" + stamp);
		MainActivity a = openSearchTab();
		final GridView found = (GridView) a.findViewById(R.id.listview_search);
		EditText box = (EditText) a.findViewById(R.id.et_search);
		final GridView hotOnline = (GridView) a.findViewById(R.id.listview_hot);
		waitFor(() -> hotOnline.getAdapter().getCount() > 0);
		// The hot tag names from the online answer, which must reappear when offline.
		final List<String> saved = names(hotOnline);

		ShadowToast.reset();
		// Three spaces count as empty: exactly one toast with the input_empty text is shown.
		box.setText("   ");
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// Spaces around the keyword do not stop the match, so one result comes back.
		box.setText(" " + tag + " ");
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> found.getAdapter().getCount() == 1);
		// After a search, the back button is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());

		// The server cannot be reached: the tags saved from the last answer show.
		cutNetwork();
		final MainActivity offline = openSearchTab();
		final GridView hot = (GridView) offline.findViewById(R.id.listview_hot);
		waitFor(() -> hot.getAdapter().getCount() > 0);
		// Offline, the tags come from the saved answer in the same order.
		assertEquals(saved, names(hot));
		assertEquals(View.VISIBLE, hot.getVisibility());
	}
}
