/*
 * Tests CameraActivity2 under Robolectric with shadow cameras and the server started by
 * AppTestBase. The helper api() calls the server's HTTP API directly, and postPoses() uses it to
 * create poses posted by other users. The tests cover how the pose strip fills from a category,
 * the tag tabs, paging, the big-pose overlay, favourites, flash and camera switching, the shutter,
 * and picking from the album. Each test opens the activity through open(). The strip(), pose() and
 * tabs() helpers read its strip and tag bar.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.widget.HListView;
import com.dorrovik.pose.widget.LinearLayoutForListView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.stream.IntStream;

public class CameraActivity2Test extends AppTestBase {

	/**
	 * Runs before each test. It registers camera id 0 as back-facing and id 1 as front-facing, and
	 * clears AppData.isUseFFC; the flash test relies on camera 0 being opened first.
	 */
	@Before
	public void mountAndCameras() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		AppData.isUseFFC = false;
	}

	/** Calls the stub server's API directly, to set up what other users did. */
	static String api(String query) throws Exception {
		// The g=Api parameter is fixed here, so callers pass only the m, a and other parameters.
		InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/index.php?g=Api&" + query).openStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.next();
		in.close();
		// Returns the response's "data" member as JSON text. For an upload that is a bare number,
		// which Long.parseLong reads. For a login it is an object, which callers parse again.
		return JsonParser.parseString(body).getAsJsonObject().get("data").toString();
	}

	/** Has a new user post n poses with the given tag; returns the ids of the posts. */
	static long[] postPoses(String user, String tag, int n) throws Exception {
		// Logging in through third_type=qq with a third_id not seen before gives a new user, whose
		// id is read from the returned object.
		String uid = JsonParser.parseString(api("m=User&a=login&third_type=qq&third_id=" + user))
				.getAsJsonObject().get("id").getAsString();
		long[] ids = new long[n];
		for (int i = 0; i < n; i++) {
			// Each pic_url is made unique from the user name and the index. The tag is URL-encoded
			// because it is not ASCII.
			ids[i] = Long.parseLong(api("m=Photo&a=upload&uid=" + uid + "&pic_url=http://127.0.0.1/" + user + i
					+ "&pic_content=" + user + "&tids=" + URLEncoder.encode(tag, "UTF-8")));
		}
		return ids;
	}

	private static CameraActivity2 open(Intent intent) {
		return Robolectric.buildActivity(CameraActivity2.class, intent).setup().get();
	}

	private static HListView strip(CameraActivity2 a) {
		return (HListView) a.findViewById(R.id.listview_recommend);
	}

	private static Photo pose(CameraActivity2 a, int i) {
		return (Photo) strip(a).getAdapter().getItem(i);
	}

	private static String tabs(CameraActivity2 a) {
		LinearLayoutForListView bar = (LinearLayoutForListView) a.findViewById(R.id.tagbar_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			s.append(((TextView) bar.getChildAt(i)).getText()).append('|');
		}
		return s.toString();
	}

	@Test
	public void categoryOpensPoseStripWithTagsAndOverlay() throws Exception {
		// The test runs signed out.
		AppData.UID = AppData.LOGIN_NONE;
		// Eleven poses are one more than the first page of ten that the strip is expected to hold,
		// so a second page exists.
		postPoses("cam-kids-" + System.nanoTime(), "亲子", 11);
		final long cute = postPoses("cam-cute-" + System.nanoTime(), "萌娃", 1)[0];
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_camera).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The category grid is expected to hold 4 entries. Clicking position 2 must start the
		// camera with cate_id 3.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 2, 2);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(3, started.getIntExtra("cate_id", 0));

		final CameraActivity2 a = open(started);
		// The first run's intro shows the camera's own tip.
		TextView tip = (TextView) a.findViewById(R.id.intro_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(a.getString(R.string.intro_tip_big_pose), tip.getText().toString());
		// tabs() joins the tag texts with '|'. The wait ends once the tag bar is built and the
		// first page of 10 poses is shown.
		waitFor(() -> tabs(a).equals("推荐|萌娃|亲子|") && strip(a).getAdapter().getCount() == 10);
		waitForTasks();
		View overlay = a.findViewById(R.id.big_pose);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// With no pose clicked, the overlay shows pose 0, tagged with its pic_url plus "/big.jpg".
		assertEquals(pose(a, 0).getPic_url() + "/big.jpg", overlay.getTag());
		// The last pose asks for the next page (request 9), once however often it is bound.
		strip(a).getAdapter().getView(9, null, strip(a));
		strip(a).getAdapter().getView(9, null, strip(a));
		waitFor(() -> strip(a).getAdapter().getCount() > 10);
		waitForTasks();
		final int count = strip(a).getAdapter().getCount();
		// Every pose id in the strip must be distinct, so a duplicated page load from the repeated
		// getView would fail here.
		assertEquals(count, IntStream.range(0, count).mapToObj(i -> pose(a, i).getId()).distinct().count());

		// Clicking another pose moves the overlay to that pose. Clicking the same pose again hides
		// the overlay (GONE).
		strip(a).performItemClick(null, 1, 1);
		assertEquals(pose(a, 1).getPic_url() + "/big.jpg", overlay.getTag());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		strip(a).performItemClick(null, 1, 1);
		assertEquals(View.GONE, overlay.getVisibility());

		((LinearLayoutForListView) a.findViewById(R.id.tagbar_list)).getChildAt(1).performClick();
		// The tab at index 1 is the tag used for the single post made above, so the strip must
		// shrink to that one pose.
		waitFor(() -> strip(a).getAdapter().getCount() == 1);
		assertEquals(cute, pose(a, 0).getId());

		// "Shoot this pose" from a detail page puts that photo first and lays it over the preview.
		Photo detail = pose(a, 0);
		Intent fromDetail = new Intent(RuntimeEnvironment.getApplication(), CameraActivity2.class);
		fromDetail.putExtra("detailPhoto", detail);
		final CameraActivity2 b = open(fromDetail);
		waitFor(() -> strip(b).getAdapter().getCount() > 0);
		// The photo passed as detailPhoto must come first in the new activity's strip.
		assertEquals(detail.getId(), pose(b, 0).getId());
		assertEquals(detail.getPic_url() + "/big.jpg", b.findViewById(R.id.big_pose).getTag());
	}

	@Test
	public void favouritesTabShowsMyCollection() throws Exception {
		// One user posts 11 poses, and a different, signed-in user collects all of them in id
		// order.
		long[] ids = postPoses("cam-fav-" + System.nanoTime(), "帅气", 11);
		signIn("cam-fan-" + System.nanoTime(), "Fan");
		for (long id : ids) {
			api("m=Collect&a=addCollect&uid=" + AppData.UID + "&pid=" + id);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity2.class);
		intent.putExtra("cate_id", 2);
		final CameraActivity2 a = open(intent);
		// For cate_id 2 with a signed-in user, the tag bar has five tabs. The second one is the
		// one the test clicks as favourites.
		waitFor(() -> tabs(a).equals("推荐|收藏|帅气|街拍|运动|"));
		waitForTasks();
		((LinearLayoutForListView) a.findViewById(R.id.tagbar_list)).getChildAt(1).performClick();
		// The extra getCid check ends the wait only once the strip shows items that carry a cid.
		waitFor(() -> strip(a).getAdapter().getCount() == 10 && pose(a, 0).getCid() != null);
		// The last collected pose comes first. After the next page is loaded, the first collected
		// pose appears at index 10.
		assertEquals(ids[10], pose(a, 0).getId());
		// The last favourite asks for the next page (request 19).
		strip(a).getAdapter().getView(9, null, strip(a));
		waitFor(() -> strip(a).getAdapter().getCount() == 11 && pose(a, 10).getId() == ids[0]);
		strip(a).performItemClick(null, 3, 3);
		assertEquals(pose(a, 3).getPic_url() + "/big.jpg", a.findViewById(R.id.big_pose).getTag());
	}

	@Test
	public void cameraSwitchesFlashCyclesAndShutterOpensCrop() throws Exception {
		// Camera 0 is opened once only to set its supported flash modes on the shadow parameters.
		// It is released before the activity opens it.
		Camera c = Camera.open(0);
		((ShadowCamera.ShadowParameters) Shadow.extract(c.getParameters())).setSupportedFlashModes("auto", "on", "off");
		c.release();
		CameraActivity2 a = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity2.class).putExtra("cate_id", 1));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		ImageView flash = (ImageView) a.findViewById(R.id.switch_flash);
		// Each click moves to the next icon. The fourth click shows the first icon again, so the
		// flash modes cycle through three states.
		int[] icons = {R.drawable.switch_flash, R.drawable.switch_flash_off, R.drawable.switch_flash_automatic,
				R.drawable.switch_flash};
		for (int icon : icons) {
			flash.performClick();
			assertEquals(icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
		}

		a.findViewById(R.id.switch_camera).performClick();
		// The main looper is idled so the camera switch posted by the click runs before the camera
		// id is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// The flash button is hidden on the front camera (id 1) and shown again on the back camera
		// (id 0).
		assertEquals(View.INVISIBLE, flash.getVisibility());
		a.findViewById(R.id.switch_camera).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, flash.getVisibility());

		a.findViewById(R.id.camera_btn).performClick();
		// The shutter goes straight to ImageProcessActivity.
		assertEquals(ImageProcessActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumPickOpensCropWithItsPath() {
		CameraActivity2 a = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity2.class).putExtra("cate_id", 1));
		// The album button starts an ACTION_PICK request for a result.
		a.findViewById(R.id.btn_show_pictures).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "seven.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A MediaStore row is inserted so that the resolver gives it a DATA path. The crop intent
		// must carry that path under IMAGE_PATH.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		android.database.Cursor c = a.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertNotNull(crop);
		assertEquals(ImageProcessActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(path, crop.getStringExtra(ImageProcessActivity.IMAGE_PATH));

		// A picked row that the provider no longer has opens nothing.
		a.getContentResolver().delete(picked, null, null);
		// Clearing the started activities means the assertNull below sees only what the second
		// result started.
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
