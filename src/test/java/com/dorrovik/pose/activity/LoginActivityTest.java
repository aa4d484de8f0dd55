/*
 * Checks LoginActivity's sign-in flows through the shared AppData.UID and the application's stored
 * user. A new account goes on to FirstRecActivity and a known one to MainActivity. Skipping goes
 * to MainActivity. A Weibo token the server does not know fails, and so does a cancelled QQ login,
 * leaving UID at LOGIN_NONE and no user. Weibo logins are driven by setting the signed-in user on
 * WeiboAuth before clicking, and the QQ cancel works the same way through Tencent.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.User;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

	/**
	 * Takes the next started activity off the queue and returns its class name. If nothing was
	 * started it throws.
	 */
	private static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void qqSignInCreatesTheUserThenKnowsIt() throws Exception {
		User first = signIn("qq-login-1", "Lin");
		// A successful sign-in moves AppData.UID off LOGIN_NONE and onto the new user's id.
		assertNotEquals(AppData.LOGIN_NONE, AppData.UID);
		assertEquals(first.getId(), AppData.UID);
		assertEquals(FirstRecActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipAndAKnownUserGoHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Skipping opens MainActivity and finishes the login screen.
		login.findViewById(R.id.btn_login_skip).performClick();
		assertEquals(MainActivity.class.getName(), next());
		assertTrue(login.isFinishing());

		User first = signIn("qq-login-2", "Mo");
		assertEquals(FirstRecActivity.class.getName(), next());
		// The same third id with another name maps to the same account, and a known account goes
		// to MainActivity.
		User again = signIn("qq-login-2", "Mo Li");
		assertEquals(first.getId(), again.getId());
		assertEquals(MainActivity.class.getName(), next());
	}

	/** Taps the Weibo button, the Weibo SDK stand-in answering with the given uid and token. */
	private static void weiboSignIn(String uid, String token) throws Exception {
		WeiboAuth.setSignedInUser(uid, token);
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_login_weibo).performClick();
		// The wait ends either when an activity has been started, for success, or when the login
		// error toast appears, for failure, so the helper serves both outcomes.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| RuntimeEnvironment.getApplication().getString(R.string.login_err).equals(ShadowToast.getTextOfLatestToast()));
		// The signed-in user is reset so later logins in the same test start from nothing.
		WeiboAuth.setSignedInUser(null, null);
	}

	@Test
	public void weiboSignInCreatesTheUserThenKnowsItAndAnUnknownTokenFails() throws Exception {
		// The server is given a Weibo account 3003 with this token, name and picture, so a new
		// user can be built from its profile.
		server.weibo.register(3003, "wb-token-3", "Wei", "http://127.0.0.1/wb-3.jpg");
		weiboSignIn("3003", "wb-token-3");
		assertEquals(FirstRecActivity.class.getName(), next());
		User first = MyApplication.getInstance().getUser_2();
		assertEquals("Wei", first.getName());
		assertEquals("http://127.0.0.1/wb-3.jpg", first.getHead_pic());
		assertEquals(first.getId(), AppData.UID);
		weiboSignIn("3003", "wb-token-3");
		assertEquals(MainActivity.class.getName(), next());
		assertEquals(first.getId(), MyApplication.getInstance().getUser_2().getId());

		Context app = RuntimeEnvironment.getApplication();
		final List<String> tokens = new ArrayList<String>();
		SharedPreferences sp = app.getSharedPreferences("SETING", Context.MODE_PRIVATE);
		// The listener records every write to "accessToken4wb". This shows that the unknown token
		// was stored before the failure cleared it.
		SharedPreferences.OnSharedPreferenceChangeListener saved = (p, key) -> {
			if ("accessToken4wb".equals(key)) {
				tokens.add(p.getString(key, null));
			}
		};
		sp.registerOnSharedPreferenceChangeListener(saved);
		weiboSignIn("3003", "wb-token-other");
		sp.unregisterOnSharedPreferenceChangeListener(saved);
		// The first write saved the rejected token. Afterwards the token is gone, the error toast
		// is shown and no user remains.
		assertEquals("wb-token-other", tokens.get(0));
		assertEquals(app.getString(R.string.login_err), ShadowToast.getTextOfLatestToast());
		assertNull(sp.getString("accessToken4wb", null));
		assertNull(MyApplication.getInstance().getUser_2());
	}

	@Test
	public void aCancelledSignInShowsTheErrorAndClearsTheAccount() throws Exception {
		signIn("qq-login-4", "Su");
		// With no signed-in user, the QQ login ends as if it had been cancelled.
		Tencent.setSignedInUser(null, null, null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> AppData.LOGIN_NONE.equals(AppData.UID));
		assertEquals(login.getString(R.string.login_err), ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.getInstance().getUser_2());
		// After a failed sign-in the login screen stays open.
		assertFalse(login.isFinishing());
	}
}
