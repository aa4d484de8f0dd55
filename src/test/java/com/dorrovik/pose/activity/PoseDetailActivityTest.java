/*
 * Checks PoseDetailActivity opened with a photo extra that holds only an id. The screen loads the
 * photo text, its author and one existing comment, and takes a new comment through the same
 * helpers as the pager tests. On back it returns the index and the updated photo as its result.
 * Opened with no extras, back simply closes it.
 */
package com.dorrovik.pose.activity;

import static com.dorrovik.pose.activity.PosePagerActivityTest.comments;
import static com.dorrovik.pose.activity.PosePagerActivityTest.send;
import static com.dorrovik.pose.activity.PosePagerActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PoseDetailActivityTest extends AppTestBase {

	@Test
	public void opensFromItsExtrasAndWorksLikeADetailPage() throws Exception {
		signIn("detail-owner", "Owner");
		// The nanosecond stamp makes the texts unique to this run, so waits cannot match rows left
		// by earlier tests.
		final String stamp = "" + System.nanoTime();
		long pid = publish("detail " + stamp, "");
		task(11, "g", "Api", "pid", "" + pid, "uid", AppData.UID, "myuid", AppData.UID, "content", "first " + stamp);
		signIn("detail-reader", "Reader");
		Photo photo = new Photo();
		photo.setId(pid);
		// Index 3 only has to come back unchanged in the result.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PoseDetailActivity.class).putExtra("photo", photo).putExtra("index", 3);
		PoseDetailActivity a = Robolectric.buildActivity(PoseDetailActivity.class, i).setup().get();
		final View v = a.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.content).equals("detail " + stamp) && comments(v).getCount() == 1);
		assertEquals("Owner", text(v, R.id.username));

		v.findViewById(R.id.bottom_right).performClick();
		send(v, "second " + stamp);
		waitFor(() -> comments(v).getCount() == 2);
		assertEquals("second " + stamp, comments(v).getData().get(0).getContent());
		assertEquals("2", text(v, R.id.comment));

		v.findViewById(R.id.back).performClick();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(3, result.getIntExtra("index", -1));
		// The returned photo counts both comments, the seeded one and the one just sent.
		assertEquals(2, ((Photo) result.getSerializableExtra("photo")).getComment_num());
	}

	@Test
	public void backClosesTheScreenOpenedWithoutAPhoto() {
		PoseDetailActivity a = Robolectric.buildActivity(PoseDetailActivity.class).setup().get();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
