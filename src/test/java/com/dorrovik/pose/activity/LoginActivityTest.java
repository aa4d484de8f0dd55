package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void qqSignInCreatesTheUserThenKnowsIt() throws Exception {
		User first = signIn("qq-login-1", "Lin");
		assertNotEquals(AppData.LOGIN_NONE, AppData.UID);
		assertEquals(first.getId(), AppData.UID);
		assertEquals(FirstRecActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
