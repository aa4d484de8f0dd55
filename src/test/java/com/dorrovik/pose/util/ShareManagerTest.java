/*
 * Tests the share sheet of a pose page. A signed-in user publishes a pose, the pager opens on it,
 * and the test waits until the page's big image is in the memory cache. Then it taps each sheet
 * entry and checks the result: a toast, a started activity, or a file saved under Pictures.
 */
package com.dorrovik.pose.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.activity.PosePagerActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareManagerTest extends AppTestBase {

	/**
	 * Opens the sheet with the page's more button and taps one entry. It asserts that the sheet
	 * shows before the tap and is dismissed after, so every entry tested here must close the
	 * sheet.
	 */
	private static void tap(View page, int item) {
		page.findViewById(R.id.more).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(item).performClick();
		assertFalse(sheet.isShowing());
	}

	/**
	 * Registers the package with Robolectric's shadow package manager, so the installed-app checks
	 * find it afterwards.
	 */
	private static void install(PosePagerActivity a, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(info);
	}

	@Test
	public void sheetSharesToTheAppsTheChooserAndTheGallery() throws Exception {
		signIn("share-owner", "Sharer");
		// The nanosecond stamp gives this run's pose a title that differs from poses published by
		// earlier tests.
		String stamp = "" + System.nanoTime();
		long pid = publish("share " + stamp, "");
		final PosePagerActivity a = PosePagerActivityTest.open(0, pid);
		View page = PosePagerActivityTest.page(a, 0, "share " + stamp);
		final String big = a.getPhotoByPosition(0).getPic_url() + "/big.jpg";
		waitFor(() -> a.getFinalBitmap().getBitmapFromMemoryCache(big) != null);

		// Neither app is installed yet, so these two taps end with the uninstalled toasts.
		tap(page, R.id.tv_share_weibo);
		assertEquals(a.getString(R.string.share_weibo_uninstalled), ShadowToast.getTextOfLatestToast());
		tap(page, R.id.tv_share_weixin);
		assertEquals(a.getString(R.string.share_weixin_uninstalled), ShadowToast.getTextOfLatestToast());
		install(a, ShareManager.PkgInfo.PKG_WEIBO);
		install(a, ShareManager.PkgInfo.PKG_WEIXIN);
		tap(page, R.id.tv_share_weibo);
		// getNextStartedActivity hands out started intents oldest first, so each read here gets
		// the intent of the tap just before it.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareManager.PkgInfo.PKG_LAUNCHER_WEIBO, sent.getComponent().getClassName());
		assertEquals("image/*", sent.getType());
		tap(page, R.id.tv_share_weixin);
		assertEquals(ShareManager.PkgInfo.PKG_LAUNCHER_WEIXIN, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(page, R.id.tv_share_more);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent in EXTRA_INTENT, and that intent's text ends with
		// the src=other query.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("?src=other"));

		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeiPose");
		tap(page, R.id.tv_download);
		assertTrue(saved.listFiles().length > 0 && saved.listFiles()[0].length() > 0);
	}
}
