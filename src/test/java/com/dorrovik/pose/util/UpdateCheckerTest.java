/*
 * Tests the update check against the server from AppTestBase, once started by hand from settings
 * and once as the forced check when MainActivity starts. Each test sets the server's switches and
 * latest version first. resetServer puts them back afterwards, so the changes do not reach other
 * tests. The first test follows a newer version from its dialog through the APK download to the
 * install intent and notification. The second refuses a forced update and checks that MainActivity
 * finishes.
 */
package com.dorrovik.pose.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.activity.SettingActivity;
import com.dorrovik.pose.common.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

public class UpdateCheckerTest extends AppTestBase {

	@After
	public void resetServer() {
		// Version 0 with null name and log, plus the switch values the first test overrides.
		server.setLatestVersion(0, null, false, null);
		server.setSwitch("recommend_apps", true);
		server.setSwitch("ad_banner_begin", 0);
		server.setSwitch("ad_banner_end", 0);
	}

	/**
	 * getLatestDialog is null until a dialog has been created, so the null check comes before
	 * isShowing.
	 */
	private static Dialog waitForDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void manualCheckTakesSwitchesThenDownloadsAndInstallsNewerVersion() throws Exception {
		server.setSwitch("recommend_apps", false);
		server.setSwitch("ad_banner_begin", 3);
		server.setSwitch("ad_banner_end", 7);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.version_update).performClick();
		// The switches arrive on another thread. This waits on the end value only, then reads the
		// other two.
		waitFor(() -> AppConstants.YUN_SWITCH_AD_BANNER_END == 7);
		assertFalse(AppConstants.YUN_SWITCH_RECOMMEND_APPS);
		assertEquals(3, AppConstants.YUN_SWITCH_AD_BANNER_BEGIN);
		// The server still offers version 0, so this first check only toasts the newest-version
		// message.
		assertEquals(activity.getString(R.string.update_newest_version), ShadowToast.getTextOfLatestToast());

		server.setLatestVersion(5, "5.0", false, "update-test log");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The second check runs with an active, connected Wi-Fi network and mounted external
		// storage.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.version_update).performClick();
		Dialog dialog = waitForDialog();
		assertEquals("update-test log", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

		dialog.findViewById(R.id.dialog_positive).performClick();
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final Intent[] install = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled. The install intent is
		// started on the application, not the activity.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data path is the downloaded file. Opening it as a zip and finding
		// version.txt shows the server's archive was written whole.
		File apk = new File(install[0].getData().getPath());
		ZipFile zip = new ZipFile(apk);
		assertTrue(zip.getEntry("version.txt") != null);
		zip.close();
		// Exactly one notification stays posted after the download.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void refusingForcedUpdateAtStartClosesTheApp() throws Exception {
		server.setLatestVersion(6, "6.0", true, "forced-test log");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = waitForDialog();
		assertEquals("forced-test log", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		// Clears the intents started during setup, so the next read gets only the one from the
		// negative button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		dialog.findViewById(R.id.dialog_negative).performClick();
		Intent back = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The refusal starts MainActivity again. Delivering that intent to the running activity is
		// what makes it finish.
		main.newIntent(back);
		assertTrue(main.get().isFinishing());
	}
}
