/*
 * Closes itself as soon as it is created, without showing any content.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
