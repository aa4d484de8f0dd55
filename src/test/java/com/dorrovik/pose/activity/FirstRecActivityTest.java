/*
 * Tests FirstRecActivity for a newly signed-in user. Every recommended user in the grid starts
 * checked, and tapping a cell unchecks it. The confirm button must open MainActivity and follow
 * exactly the users still checked, which task 6's followed list confirms.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.RecUser;
import com.dorrovik.pose.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FirstRecActivityTest extends AppTestBase {

	/**
	 * Lays the list out at 480 by 8000 pixels so that every cell is created as a child. The
	 * position is then offset by the first visible position to find the cell's child view.
	 */
	private static View cell(AbsListView list, int pos) {
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	@Test
	public void listedUsersStartCheckedAndGoFollowsTheCheckedOnes() throws Exception {
		// Two other users sign up so the grid has at least two users to recommend. The user signed
		// in last is the one whose follows are checked.
		signIn("rec-a", "RecA");
		signIn("rec-b", "RecB");
		String me = signIn("rec-me", "RecMe").getId();
		FirstRecActivity a = Robolectric.buildActivity(FirstRecActivity.class).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
		int count = grid.getAdapter().getCount();
		// Every cell must start with its check icon visible.
		for (int i = 0; i < count; i++) assertEquals(View.VISIBLE, cell(grid, i).findViewById(R.id.icon_check).getVisibility());
		String unchecked = ((RecUser) grid.getAdapter().getItem(1)).getId();
		// Tapping cell 1 unchecks it; the check icon turns INVISIBLE.
		cell(grid, 1).performClick();
		assertEquals(View.INVISIBLE, cell(grid, 1).findViewById(R.id.icon_check).getVisibility());

		a.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		List<String> follows = new ArrayList<String>();
		// Task 6 returns the users "me" follows; length 20 is enough for this grid.
		for (User u : (List<User>) task(6, "g", "Api", "m", "Follow", "a", "getMyFollowed", "length", "20", "uid", me).getData()) follows.add(u.getId());
		// All listed users except the unchecked one must be followed. This count holds only if
		// "me" followed nobody before.
		assertEquals(count - 1, follows.size());
		assertTrue(follows.contains(((RecUser) grid.getAdapter().getItem(0)).getId()));
		assertFalse(follows.contains(unchecked));
	}
}
