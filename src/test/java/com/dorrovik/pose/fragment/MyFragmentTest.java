/*
 * Robolectric tests for the "my" tab of MainActivity. Signed in, it shows the user's name, avatar,
 * photo count and follow counts, and each entry starts a specific activity. Signed out, tapping
 * the avatar shows a dialog whose positive button opens LoginActivity. myTab builds the activity,
 * opens the tab and clears earlier started activities, and open then reads the single intent
 * started by each click.
 */
package com.dorrovik.pose.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.GridImagesActivity;
import com.dorrovik.pose.activity.LoginActivity;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.activity.MsgActivity;
import com.dorrovik.pose.activity.MyFansActivity;
import com.dorrovik.pose.activity.MyGuanzhuActivity;
import com.dorrovik.pose.activity.SettingActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.MyApplication;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyFragmentTest extends AppTestBase {

	/**
	 * The looper is idled so the tab switch completes. Started activities are then cleared, so the
	 * next started activity seen comes from the test's own click. Returns null if no MyFragment is
	 * present.
	 */
	private static View myTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) return f.getView();
		return null;
	}

	private static Intent open(View tab, int id) {
		tab.findViewById(id).performClick();
		// Returns null if the click started no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void signedInShowsTheProfileAndOpensItsEntries() throws Exception {
		// The fan signs in first and the profile owner last, so the owner is the current user.
		String fan = signIn("my-fan", "MyFan").getId();
		String me = signIn("my-me", "MyMe").getId();
		final String avatar = "http://" + AppConstants.photo_domain + "/cate/1.jpg";
		// Sets the user that the login SDK reports, then clicks the QQ login button. The test
		// waits until the app's stored user has the avatar, which proves the login path saved
		// head_pic.
		Tencent.setSignedInUser("my-me", "MyMe", avatar);
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> avatar.equals(MyApplication.getInstance().getUser_2().getHead_pic()));
		// The SDK's user is cleared so later tests do not log in as this user.
		Tencent.setSignedInUser(null, null, null);
		// Mutual follows give the owner one follower and one followed user, which are the "1"
		// counts checked below.
		task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", me, "uid", fan);
		task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", fan, "uid", me);
		// Two uploads by the owner give the photo count of "2".
		for (int i = 0; i < 2; i++) task(24, "g", "Api", "m", "Photo", "a", "upload", "pic_url", avatar, "uid", me);

		View tab = myTab();
		final TextView name = (TextView) tab.findViewById(R.id.username);
		final ImageView head = (ImageView) tab.findViewById(R.id.head_pic);
		// Waits for the name and for a loaded avatar that is not the empty-circle placeholder.
		waitFor(() -> "MyMe".equals(name.getText().toString()) && head.getDrawable() != null
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.image_empty_circle);
		assertEquals("2", ((TextView) tab.findViewById(R.id.pic_nums)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.guanzhu_nums)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.fans_nums)).getText().toString());

		Intent i = open(tab, R.id.layout_my_photos);
		assertEquals(GridImagesActivity.class.getName(), i.getComponent().getClassName());
		// The same GridImagesActivity opens for both entries: grid_type 0 for the user's photos
		// and 1 for favourites.
		assertEquals(0, i.getIntExtra("grid_type", -1));
		assertEquals(1, open(tab, R.id.layout_my_favors).getIntExtra("grid_type", -1));
		assertEquals(MyFansActivity.class.getName(), open(tab, R.id.fans_nums_layout).getComponent().getClassName());
		assertEquals(MyGuanzhuActivity.class.getName(), open(tab, R.id.guanzhu_nums_layout).getComponent().getClassName());
		assertEquals(MsgActivity.class.getName(), open(tab, R.id.layout_my_msgs).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), open(tab, R.id.right_tv).getComponent().getClassName());
	}

	@Test
	public void signedOutAsksToLogIn() {
		// No sign-in happens in this test before the tab opens.
		View tab = myTab();
		tab.findViewById(R.id.head_pic).performClick();
		// The avatar tap shows a dialog. Its positive button leads to the login screen.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
