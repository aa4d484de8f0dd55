/*
 * Tests PosePagerActivity, which shows one PoseDetailFragment per photo id in a ViewPager. Static
 * helpers build the activity from photo ids, find a page fragment once its content text has
 * loaded, and read or drive its views; PoseDetailActivityTest reuses text, comments and send. The
 * tests cover swiping and comment paging, posting comments and replies, and liking by tap and by
 * double tap.
 */
package com.dorrovik.pose.activity;

import static com.dorrovik.pose.fragment.FeedFragmentTest.likers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.CommentAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.fragment.FeedFragmentTest;
import com.dorrovik.pose.fragment.PoseDetailFragment;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class PosePagerActivityTest extends AppTestBase {

	/**
	 * Each Photo carries only its id, so the page must load the rest from the server; position
	 * selects the page shown first.
	 */
	public static PosePagerActivity open(int position, long... ids) {
		ArrayList<Photo> list = new ArrayList<Photo>();
		for (long id : ids) {
			Photo p = new Photo();
			p.setId(id);
			list.add(p);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PosePagerActivity.class).putExtra("photos", list).putExtra("position", position);
		return Robolectric.buildActivity(PosePagerActivity.class, i).setup().get();
	}

	/** The page at the position, once task 51 has brought its content. */
	public static View page(final PosePagerActivity a, final int position, final String content) throws Exception {
		// The one-slot array lets the lambda hand the found view back out.
		final View[] v = new View[1];
		// A fragment for the position may exist before its data arrives, so only a matching
		// content text counts as found.
		waitFor(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments())
				if (f instanceof PoseDetailFragment && f.getArguments().getInt("position") == position && f.getView() != null
						&& content.equals(text(f.getView(), R.id.content))) v[0] = f.getView();
			return v[0] != null;
		});
		return v[0];
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static CommentAdapter comments(View page) {
		// Unwraps the list's header-view adapter to the CommentAdapter, whose count excludes
		// header and footer.
		return (CommentAdapter) ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.list_comment)).getAdapter()).getWrappedAdapter();
	}

	static void send(View page, String text) {
		((TextView) page.findViewById(R.id.et_input_cmt)).setText(text);
		page.findViewById(R.id.btn_cmt).performClick();
	}

	@Test
	public void swipesBetweenPhotosEachLoadingItsInfoAndComments() throws Exception {
		signIn("pager-owner", "Owner");
		String stamp = "" + System.nanoTime();
		long one = publish("one " + stamp, ""), two = publish("two " + stamp, "");
		// Eleven comments on the second photo give one full page of ten plus one more behind the
		// load-more footer.
		for (int i = 0; i < 11; i++)
			task(11, "g", "Api", "pid", "" + two, "uid", AppData.UID, "myuid", AppData.UID, "content", "c" + i);
		PosePagerActivity a = open(0, one, two);
		assertEquals("Owner", text(page(a, 0, "one " + stamp), R.id.username));

		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(1);
		final View page = page(a, 1, "two " + stamp);
		// The comment count text shows the total, 11, even though only ten rows are loaded.
		assertEquals("11", text(page, R.id.comment));
		waitFor(() -> comments(page).getCount() == 10);
		assertEquals("c10", comments(page).getData().get(0).getContent());
		HeaderViewListAdapter all = (HeaderViewListAdapter) ((ListView) page.findViewById(R.id.list_comment)).getAdapter();
		// The last entry of the header-view adapter is the footer; clicking its view asks for the
		// next page.
		all.getView(all.getCount() - 1, null, null).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		waitFor(() -> comments(page).getCount() == 11);
		assertEquals("c0", comments(page).getData().get(10).getContent());
	}

	@Test
	public void commentsAndRepliesAppearFirstAndRepeatsAreRefused() throws Exception {
		signIn("pager-poster", "Poster");
		String stamp = "" + System.nanoTime();
		long pid = publish("talk " + stamp, "");
		signIn("pager-talker", "Talker");
		final View page = page(open(0, pid), 0, "talk " + stamp);
		page.findViewById(R.id.bottom_right).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_bar_comment).getVisibility());
		send(page, "hello " + stamp);
		waitFor(() -> comments(page).getCount() == 1);
		assertEquals("1", text(page, R.id.comment));
		// The same text sent again is rejected at once with the input_repeated toast, so the count
		// is checked without waiting.
		send(page, "hello " + stamp);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_repeated), ShadowToast.getTextOfLatestToast());
		assertEquals(1, comments(page).getCount());

		ListView list = (ListView) page.findViewById(R.id.list_comment);
		// The position passed counts the list's header rows; the click makes the next comment a
		// reply to that comment's author, as the hint shows.
		list.performItemClick(null, 2, 0);
		assertEquals("回复Talker：", ((TextView) page.findViewById(R.id.et_input_cmt)).getHint().toString());
		send(page, "reply " + stamp);
		waitFor(() -> comments(page).getCount() == 2);
		assertEquals("reply " + stamp, comments(page).getData().get(0).getContent());
		// The reply records whom it answers, here the signed-in talker, who wrote the first
		// comment.
		assertEquals(AppData.UID, comments(page).getData().get(0).getReply_uid());
		assertEquals("2", text(page, R.id.comment));
	}

	@Test
	public void likeNeedsSignInThenChangesCountIconAndAvatars() throws Exception {
		signIn("pager-liked", "Liked");
		String stamp = "" + System.nanoTime();
		final long pid = publish("like " + stamp, "");
		// After clearSinaWeiboInfo, tapping like shows a dialog rather than changing the count.
		SharePreferenceUtil.clearSinaWeiboInfo(RuntimeEnvironment.getApplication());
		PosePagerActivity a = open(0, pid);
		final View page = page(a, 0, "like " + stamp);
		page.findViewById(R.id.zan).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		final String uid = signIn("pager-liker", "Liker").getId();
		final TextView zan = (TextView) page.findViewById(R.id.zan);
		zan.performClick();
		waitFor(() -> "1".equals(zan.getText().toString()));
		// likers gives the liking ids, each followed by a comma, here just the one.
		assertEquals(uid + ",", likers(pid));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_praise_list).getVisibility());
		// The like icon switches to zan_press after a like.
		assertEquals(R.drawable.zan_press, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());
		zan.performClick();
		waitFor(() -> "0".equals(zan.getText().toString()));
		assertEquals(View.GONE, page.findViewById(R.id.ll_praise_list).getVisibility());

		ViewGroup root = (ViewGroup) a.findViewById(R.id.root_layout);
		int children = root.getChildCount();
		// A double tap on the photo adds one view to the root layout and sends a like, which
		// brings the count back to 1.
		FeedFragmentTest.doubleTap(page.findViewById(R.id.photo));
		assertEquals(children + 1, root.getChildCount());
		waitFor(() -> "1".equals(zan.getText().toString()));
	}
}
