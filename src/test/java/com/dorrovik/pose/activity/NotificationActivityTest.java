/*
 * Checks that NotificationActivity is declared in the manifest and that it finishes as soon as it
 * is created.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.dorrovik.pose.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationActivityTest extends AppTestBase {

	@Test
	public void declaredAndClosesAtOnce() throws Exception {
		// getActivityInfo throws NameNotFoundException for an undeclared activity, so this call
		// fails the test if the declaration is missing.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), NotificationActivity.class), 0);
		assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
	}
}
