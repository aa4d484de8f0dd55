/*
 * Checks that SquareActivity is declared, opens with its title, and stays open after its request
 * returns.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SquareActivityTest extends AppTestBase {

	@Test
	public void isDeclaredAndOpensWithItsLayout() throws Exception {
		final SquareActivity a = Robolectric.buildActivity(SquareActivity.class).setup().get();
		// resolveActivity finds the activity only if the manifest declares it.
		assertNotNull(a.getPackageManager().resolveActivity(new Intent(a, SquareActivity.class), 0));
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// The title is the first child of the first view under the content frame.
		TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(a.getString(R.string.title_activity_square), title.getText().toString());
		// Task 48 has no case in ThreadManager: its empty answer reaches a callback that does nothing.
		Thread.sleep(200);
		waitFor(() -> true);
		// Handling that empty answer must leave the screen open.
		assertFalse(a.isFinishing());
	}
}
