/*
 * Tests crash reporting: passing an exception to the default uncaught-exception handler must start
 * CrashReportActivity with the trace. Sending the report must finish the activity and deliver the
 * trace to the server, and cancelling must also finish it.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class CrashReportActivityTest extends AppTestBase {

	/**
	 * Reports whether any crash the server received has an error_log containing the text.
	 */
	private static boolean held(String text) {
		for (Map<String, String> c : server.crashes()) {
			if (c.get("error_log") != null && c.get("error_log").contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void crashOpensTheReportWhichSendsTheTrace() throws Exception {
		// The handler is called directly with a made-up exception instead of throwing one, so the
		// test thread keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("crash-test-boom"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("crashInfo").contains("crash-test-boom"));

		CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
		report.findViewById(R.id.btn_send_crash).performClick();
		assertTrue(report.isFinishing());
		// The activity is finishing at once, but the trace reaches the server later, so the test
		// waits for it.
		waitFor(() -> held("IllegalStateException: crash-test-boom"));

		// The same intent is reused to open a second report, which is then cancelled.
		CrashReportActivity cancelled = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cancelled.isFinishing());
	}
}
