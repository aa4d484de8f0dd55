/*
 * Tests SettingActivity's rows and its log-out button. The first test walks the rows in turn: the
 * version label, cache clearing on a bitmap fetched from the test server, feedback, rating through
 * the market link, copying a fixed text to the clipboard, and About. The second test signs in and
 * logs out, checks that the stored and in-memory user state is gone, then reopens the screen to
 * find the button offering login instead.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

	/**
	 * Reads the next start recorded on the application's shadow rather than on one activity's.
	 */
	private static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rowsClearCacheOpenScreensRateAndCopy() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The version row must end with ": 1.0", the same name AboutActivity shows.
		assertTrue(((TextView) activity.findViewById(R.id.version_update_tv_logined)).getText().toString().endsWith(": 1.0"));

		final FinalBitmap fb = FinalBitmap.create(activity);
		final String url = "http://127.0.0.1:" + server.getPort() + "/cate/2.jpg";
		// Displaying the test server's picture puts its bitmap in the memory cache, so the clear
		// below has something to remove.
		fb.display(new ImageView(activity), url);
		waitFor(() -> fb.getBitmapFromMemoryCache(url) != null);
		activity.findViewById(R.id.cache_clear_layout).performClick();
		assertNull(fb.getBitmapFromMemoryCache(url));
		assertEquals(activity.getString(R.string.cache_clear_succ), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.fankui_layout).performClick();
		assertEquals(FankuiActivity.class.getName(), next());

		activity.findViewById(R.id.dafen_block).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.dorrovik.pose", market.getDataString());
		// Rating also records isRated in preferences.
		assertTrue(SharePreferenceUtil.getBoolData(activity, "isRated", false));

		activity.findViewById(R.id.rl_weixin).performClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("微pose", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.setting_weixin_copied), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.about_layout).performClick();
		assertEquals(AboutActivity.class.getName(), next());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
	}

	@Test
	public void logOutClearsTheUserAndReturnsToLogin() throws Exception {
		signIn("qq-setting-out", "Settler");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drops starts left over from signing in, so the first start read below comes from the
		// log-out.
		app.clearNextStartedActivities();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Button exit = (Button) activity.findViewById(R.id.login_exit);
		assertEquals(activity.getString(R.string.setting_exit), exit.getText().toString());
		assertNotNull(SharePreferenceUtil.getStringData(activity, "userJson", null));

		exit.performClick();
		Intent login = app.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The flags must be exactly these two, which start login in a fresh task with the old
		// screens gone.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertNull(SharePreferenceUtil.getStringData(activity, "userJson", null));
		assertNull(MyApplication.getInstance().getUser_2());
		// After log-out the current user id is the LOGIN_NONE marker.
		assertEquals(AppData.LOGIN_NONE, AppData.UID);

		SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A screen opened while logged out labels the same button with setting_to_login, and the
		// button leads to LoginActivity.
		assertEquals(activity.getString(R.string.setting_to_login),
				((Button) loggedOut.findViewById(R.id.login_exit)).getText().toString());
		loggedOut.findViewById(R.id.login_exit).performClick();
		assertEquals(LoginActivity.class.getName(), next());
	}
}
