/*
 * Tests ShareActivity, which takes a picture path and publishes or shares that picture. Publishing
 * uploads the picture with text and tags, shows progress while the button is disabled, then
 * returns to MainActivity carrying the new photo. The followed feed, the picture URL, the saved
 * feed cache and the home list must all reflect that photo. Without a user, publishing shows a
 * dialog, and the weibo and weixin rows send the picture to those packages with ACTION_SEND.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.fragment.MyFeedFragment;
import com.dorrovik.pose.fragment.PoseFragment;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.widget.NumberProgressBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Native graphics let the test pictures be written and read as real image files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest extends AppTestBase {

	@Before
	public void mount() {
		// Marks external storage mounted before each test, for code that checks the storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static ShareActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("pic_path", path);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/**
	 * Returns the first fragment of the type in the manager, or null if there is none.
	 */
	private static <T> T find(android.support.v4.app.FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void publishUploadsThenHomeFeedShowsIt() throws Exception {
		signIn("share-" + System.nanoTime(), "Sharer");
		String path = ImageProcessActivityTest.picture("pub.jpg", 30, 30, Color.BLUE);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The home screen is stopped while sharing and is resumed with the share result at the
		// end.
		home.pause().stop();
		// Drains the starts recorded so far, so later checks see only those from the share screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}

		final ShareActivity a = open(path);
		String content = "beach " + System.nanoTime();
		((EditText) a.findViewById(R.id.desc)).setText(content);
		((EditText) a.findViewById(R.id.tag)).setText("#sea sun");
		final NumberProgressBar bar = (NumberProgressBar) a.findViewById(R.id.hint);
		a.findViewById(R.id.share_btn).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(a.findViewById(R.id.share_btn).isEnabled());
		// Publishing is done once the screen starts its next activity; the bar then shows 100 and
		// the button is usable again.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(100, bar.getProgress());
		assertTrue(a.findViewById(R.id.share_btn).isEnabled());

		Intent toHome = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
		final Photo sent = (Photo) toHome.getSerializableExtra("newphoto");
		assertEquals(content, sent.getPic_content());

		// The new photo must head the followed feed both for the author and for a signed-out
		// viewer.
		for (String uid : new String[] {AppData.UID, AppData.LOGIN_NONE}) {
			JsonObject first = JsonParser.parseString(CameraActivity2Test.api("m=Feed&a=getMyFollowedFeed&uid=" + uid))
					.getAsJsonArray().get(0).getAsJsonObject();
			assertEquals(sent.getId(), first.get("id").getAsLong());
			assertEquals("#sea #sun", first.get("tag").getAsString());
			assertEquals(sent.getPic_url(), first.get("pic_url").getAsString());
		}
		InputStream img = new URL(sent.getPic_url()).openStream();
		// The stored picture must match the source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), img.readAllBytes());
		img.close();
		waitFor(() -> SharePreferenceUtil.getStringData(a, "feedList", "").contains(content));

		// Delivering the intent to the stopped home screen and resuming it should put the new
		// photo at the top of its feed.
		home.newIntent(toHome).restart().resume();
		PoseFragment pose = find(home.get().getSupportFragmentManager(), PoseFragment.class);
		// The feed list lives in MyFeedFragment, a child of PoseFragment.
		final MyFeedFragment mine = find(pose.getChildFragmentManager(), MyFeedFragment.class);
		final ListView list = (ListView) mine.getView().findViewById(R.id.photoListView);
		waitFor(() -> top(list) != null && top(list).getId() == sent.getId());
	}

	/**
	 * Returns the first item that is a Photo, skipping entries of other types, or null when there
	 * is none.
	 */
	private static Photo top(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Photo) {
				return (Photo) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	@Test
	public void publishNeedsSignInAndSharesGoByIntent() throws Exception {
		// Setting the user id to LOGIN_NONE signs the user out for this test.
		AppData.UID = AppData.LOGIN_NONE;
		ShareActivity a = open(ImageProcessActivityTest.picture("out.jpg", 10, 10, Color.GREEN));
		a.findViewById(R.id.share_btn).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.hint).getVisibility());
		assertTrue(a.findViewById(R.id.share_btn).isEnabled());

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Installing both packages lets the share rows find their targets.
		shadowOf(a.getPackageManager()).installPackage(weibo);
		shadowOf(a.getPackageManager()).installPackage(weixin);
		for (int id : new int[] {R.id.tv_share_weibo, R.id.tv_share_weixin}) {
			a.findViewById(id).performClick();
			Intent send = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(id == R.id.tv_share_weibo ? "com.sina.weibo" : "com.tencent.mm", send.getComponent().getPackageName());
			Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The stream extra must point at a non-empty picture file.
			assertTrue(new File(image.getPath()).length() > 0);
		}
		// Only those two shares started anything.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
