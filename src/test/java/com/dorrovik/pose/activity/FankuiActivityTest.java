/*
 * Tests FankuiActivity: submitting with no advice shows a toast and keeps the screen open.
 * Submitting advice with a contact closes the screen and sends both to the server, together with
 * the version and the system version.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FankuiActivityTest extends AppTestBase {

	@Test
	public void emptyAdviceIsRefusedAndSentAdviceReachesTheServer() throws Exception {
		final FankuiActivity activity = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		activity.findViewById(R.id.btn_submit).performClick();
		// The refusal toast is checked right after the click, so it is shown synchronously without
		// a server call.
		assertEquals(activity.getString(R.string.feedback_cannot_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.advice)).setText("fankui-test advice");
		((EditText) activity.findViewById(R.id.etContact)).setText("qq 12345");
		activity.findViewById(R.id.btn_submit).performClick();
		// The activity finishes only after the submit completes, so the test waits for that.
		waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = null;
		// If several feedbacks carry this text, the last one received is checked.
		for (Map<String, String> f : server.feedbacks()) {
			if ("fankui-test advice".equals(f.get("content"))) {
				sent = f;
			}
		}
		assertEquals("qq 12345", sent.get("contact"));
		assertEquals("1.0", sent.get("ve"));
		assertEquals(AppData.OS, sent.get("system_version"));
	}
}
