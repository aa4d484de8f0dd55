/*
 * Tests the discover tab of MainActivity. openDiscover sets two server switches, waits until the
 * app has fetched them into AppConstants, and opens the tab. The first test checks which rows each
 * switch shows, and that rating the app swaps the secret row for the mirror and keeps it that way.
 * The second follows the add-friend row and the album pick through to ImageProcessActivity, with
 * Album answering the gallery query with a file path.
 */
package com.dorrovik.pose.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.AddFollowerActivity;
import com.dorrovik.pose.activity.ImageProcessActivity;
import com.dorrovik.pose.activity.MagicMirrorActivity;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DiscoverFragmentTest extends AppTestBase {

	/** The gallery's side of the pick: one picture with its file path. */
	public static class Album extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return c;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * The write methods do nothing; only query and getType take part in the pick.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens MainActivity once the server's switches have reached the app, then its discover tab. */
	private static MainActivity openDiscover(final boolean secret, final boolean apps) throws Exception {
		server.setSwitch("secret_mirror", secret);
		server.setSwitch("recommend_apps", apps);
		// Each constant is set to the opposite of the server value, so the wait below passes only
		// after the app has fetched and applied the switches.
		AppConstants.YUN_SWITCH_MIRROR_SECRET = !secret;
		AppConstants.YUN_SWITCH_RECOMMEND_APPS = !apps;
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> AppConstants.YUN_SWITCH_MIRROR_SECRET == secret && AppConstants.YUN_SWITCH_RECOMMEND_APPS == apps);
		a.findViewById(R.id.tab_discover).performClick();
		// The tab's views exist only after its fragment is shown.
		waitFor(() -> a.findViewById(R.id.layout_upload) != null);
		return a;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void mirrorWaitsBehindTheRateDialogWhileTheSwitchSaysSo() throws Exception {
		try {
			// With both switches off, the mirror shows directly and the recommend row is hidden.
			MainActivity a = openDiscover(false, false);
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_magic_mirror));
			assertEquals(View.GONE, visibility(a, R.id.layout_magic_secret));
			assertEquals(View.GONE, visibility(a, R.id.layout_app_recommend));

			a = openDiscover(true, true);
			// With the secret switch on and no rating stored yet, the mirror is hidden behind the
			// secret row.
			assertEquals(View.GONE, visibility(a, R.id.layout_magic_mirror));
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_magic_secret));
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_app_recommend));
			a.findViewById(R.id.layout_app_recommend).performClick();

			a.findViewById(R.id.layout_magic_secret).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(a.getString(R.string.dialog_rate_hint),
					((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
			// Confirming the rate dialog stores isRated, opens the market page for the app, and
			// shows the mirror in place of the secret row.
			dialog.findViewById(R.id.dialog_positive).performClick();
			assertTrue(SharePreferenceUtil.getBoolData(a, "isRated", false));
			Intent market = shadowOf(a).getNextStartedActivity();
			assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_magic_mirror));
			assertEquals(View.GONE, visibility(a, R.id.layout_magic_secret));
			a.findViewById(R.id.layout_magic_mirror).performClick();
			assertEquals(MagicMirrorActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			// The kept answer lets the mirror row show at once on the next start.
			a = openDiscover(true, true);
			assertEquals(View.VISIBLE, visibility(a, R.id.layout_magic_mirror));
			assertEquals(View.GONE, visibility(a, R.id.layout_magic_secret));
		} finally {
			// Turns both switches back on, so later tests find the server as they expect.
			server.setSwitch("secret_mirror", true);
			server.setSwitch("recommend_apps", true);
		}
	}

	@Test
	public void addFriendAndAlbumPictureGoesOnToTheCropScreen() throws Exception {
		MainActivity a = openDiscover(true, true);
		ShadowActivity shadow = shadowOf(a);
		a.findViewById(R.id.layout_add_friend).performClick();
		assertEquals(AddFollowerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.layout_upload).performClick();
		// The upload row starts a pick for a result with request code 3.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(3, pick.requestCode);
		shadow.clearNextStartedActivities();

		// A cancelled pick must start nothing.
		shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		// Registers Album under the authority "album", so the content uri in the result resolves
		// to it.
		Robolectric.setupContentProvider(Album.class, "album");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/42")));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals(ImageProcessActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen gets the file path the provider returned for id 42.
		assertEquals("/sdcard/DCIM/42.jpg", crop.getStringExtra(ImageProcessActivity.IMAGE_PATH));
	}
}
