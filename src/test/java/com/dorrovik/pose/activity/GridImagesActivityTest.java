/*
 * Exercises GridImagesActivity under Robolectric, opening it with the "grid_type" extra set to 0
 * for one's own photos or to 1 for favourites. Each test fills the server through signIn, publish
 * and task. It then lays out the GridView so that real cells exist, deletes through a long-press
 * and the cell's delete button, and checks the adapter against the server's own lists. The three
 * helpers build on one another: delete needs cell to get a laid-out child view, and both need a
 * grid taken from an activity made by open.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.net.ThreadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class GridImagesActivityTest extends AppTestBase {

	/**
	 * Grid children exist only after measure and layout, so the grid is laid out at a fixed 480 by
	 * 8000 pixels. The large height keeps the rows of the tested positions on screen. getChildAt
	 * counts from the first visible position, so that position is subtracted from pos.
	 */
	private static View cell(AbsListView list, int pos) {
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/**
	 * setup() runs the activity through create, start and resume, so its first request has already
	 * been sent when this returns.
	 */
	private static GridImagesActivity open(int type) {
		return Robolectric.buildActivity(GridImagesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GridImagesActivity.class).putExtra("grid_type", type)).setup().get();
	}

	/**
	 * The long-click is sent straight to the grid's listener rather than as a touch. It must make
	 * the cell's delete button visible, which the assertion checks, before that button is clicked.
	 */
	private static void delete(GridView grid, int pos) {
		View c = cell(grid, pos);
		grid.getOnItemLongClickListener().onItemLongClick(grid, c, pos, pos);
		assertEquals(View.VISIBLE, c.findViewById(R.id.delete).getVisibility());
		c.findViewById(R.id.delete).performClick();
	}

	@Test
	public void myPhotosPageAndDeleteAndShowTheServersRefusal() throws Exception {
		// Sixteen photos are published, but the first page holds 15, so the oldest photo only
		// arrives on the next page.
		String me = signIn("grid-me", "GridMe").getId();
		long[] ids = new long[16];
		for (int i = 0; i < 16; i++) ids[i] = publish("p" + i, "");
		GridImagesActivity a = open(0);
		final GridView grid = (GridView) a.findViewById(R.id.gv_photos);
		waitFor(() -> grid.getAdapter().getCount() == 15);
		// Laying out through position 14 puts the last loaded cell on screen, and the idle scroll
		// state then asks for the next page.
		cell(grid, 14);
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 16);
		// The list is newest first, so ids[0], the first photo published, lands last at position
		// 15.
		assertEquals(ids[0], ((Photo) grid.getAdapter().getItem(15)).getId());

		delete(grid, 0);
		waitFor(() -> grid.getAdapter().getCount() == 15);
		// Deleting position 0 removes ids[15], so ids[14] moves to the front. The server then
		// reports 15 of the 16 photos.
		assertEquals(ids[14], ((Photo) grid.getAdapter().getItem(0)).getId());
		assertEquals(15, ((List<?>) task(25, "g", "Api", "m", "Photo", "a", "userPhoto", "length", "20", "uid", me).getData()).size());

		// The server drops ids[14] directly, so the grid's own delete of position 0 is refused.
		// The refusal is shown as a toast, and the grid keeps all 15 cells.
		task(32, "g", "Api", "m", "Photo", "a", "delete", "uid", me, "pid", ids[14] + "", "position", "0");
		delete(grid, 0);
		waitFor(() -> ("no such photo: " + ids[14]).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, grid.getAdapter().getCount());

		// The last two cells deleted before either reply is handled: the second reply's position is past the end.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.threadPool;
		// With this snapshot the loop below waits until the first delete's background task has
		// finished on the pool. Only then is the second delete sent, while the main looper has not
		// yet run the first reply.
		long done = pool.getCompletedTaskCount();
		delete(grid, 13);
		while (pool.getCompletedTaskCount() == done) Thread.sleep(10);
		delete(grid, 14);
		waitForTasks();
		// Two deletes were started, but the count drops by only one, from 15 to 14.
		assertEquals(14, grid.getAdapter().getCount());
	}

	@Test
	public void favouritesListCancelAllAndReopenEmpty() throws Exception {
		// The photos belong to one user and are collected by a second user, so the favourites list
		// shows someone else's photos.
		signIn("fav-owner", "FavOwner");
		long[] ids = {publish("p0", ""), publish("p1", "")};
		String me = signIn("fav-me", "FavMe").getId();
		for (long id : ids) task(16, "g", "Api", "m", "Collect", "a", "addCollect", "uid", me, "pid", id + "");
		GridImagesActivity a = open(1);
		final GridView grid = (GridView) a.findViewById(R.id.gv_photos);
		assertEquals(a.getString(R.string.title_my_favors), ((TextView) a.findViewById(R.id.title)).getText().toString());
		waitFor(() -> grid.getAdapter().getCount() == 2);
		delete(grid, 0);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// The list is newest first, so deleting position 0 removes ids[1] and leaves ids[0].
		assertEquals(ids[0], ((Photo) grid.getAdapter().getItem(0)).getId());
		assertEquals(1, ((List<?>) task(18, "g", "Api", "m", "Collect", "a", "getMyCollect", "uid", me).getData()).size());
		delete(grid, 0);
		waitFor(() -> grid.getAdapter().getCount() == 0);

		// Reopened: the saved list shows first, then the server's empty first page replaces it.
		GridImagesActivity again = open(1);
		// waitForTasks lets the reopened activity's request finish before the empty adapter is
		// checked.
		waitForTasks();
		assertEquals(0, ((GridView) again.findViewById(R.id.gv_photos)).getAdapter().getCount());
		TextView hint = (TextView) again.findViewById(R.id.tv_no_photos);
		// An empty favourites grid shows the hint view with the no-favourites text.
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(again.getString(R.string.fragmentmy_no_favor), hint.getText().toString());
	}
}
