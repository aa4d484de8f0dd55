/*
 * Tests AddFollowerActivity against the server started by AppTestBase: the hot-user list loads on
 * open, a search with an empty keyword is refused, a keyword search finds one user, and following
 * that user from the result row is recorded on the server.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddFollowerActivityTest extends AppTestBase {

	@Test
	public void hotUsersThenSearchAndFollowAndAnEmptyKeywordToasts() throws Exception {
		// The target user signs in first so that it exists on the server. The later sign-in leaves
		// "me" as the signed-in user who follows.
		String star = signIn("add-star", "AddStarQx").getId();
		String me = signIn("add-me", "AddMe").getId();
		AddFollowerActivity a = Robolectric.buildActivity(AddFollowerActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_user);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvHotUserHint).getVisibility());

		a.findViewById(R.id.search_btn).performClick();
		// The empty-keyword toast is asserted right after the click, with no waitFor, so it must
		// be shown synchronously.
		assertEquals(a.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_userinfo)).setText("addstarqx");
		a.findViewById(R.id.search_btn).performClick();
		// The keyword differs from the nickname only in case, and exactly one match, the target
		// user, is expected.
		waitFor(() -> list.getAdapter().getCount() == 1 && star.equals(((User) list.getAdapter().getItem(0)).getId()));

		// A fresh row view for item 0 is built, and its option control is clicked to follow.
		list.getAdapter().getView(0, null, list).findViewById(R.id.option).performClick();
		waitFor(() -> a.getString(R.string.follow_success).equals(ShadowToast.getTextOfLatestToast()));
		// Task 39 with myuid set to "me" reports isfollowed 1 only if the follow reached the
		// server.
		assertEquals(1, ((User) task(39, "g", "Api", "m", "User", "a", "info", "uid", star, "myuid", me).getData()).getIsfollowed());
	}
}
