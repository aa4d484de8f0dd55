package com.dorrovik.pose;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrovik.pose.activity.LoginActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadManager;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/** Runs the app's real classes under Robolectric against stubs/server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	/** Starts the stub server once and points the app's settings at it. */
	public static StubServer startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		String host = "127.0.0.1:" + server.getPort();
		AppConstants.BASE_REQUEST_URL = host;
		AppConstants.photo_domain = host;
		// qiniu/Conf.UP_HOST stays as written: the upload reaches the stub server as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	@Before
	public void pointAtServer() throws Exception {
		startServer();
	}

	/** Signs in through LoginActivity's QQ button, the QQ stand-in answering as the given user. */
	public static User signIn(String openId, String nickname) throws Exception {
		Tencent.setSignedInUser(openId, nickname, null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> MyApplication.getInstance().getUser_2() != null
				&& nickname.equals(MyApplication.getInstance().getUser_2().getName()));
		Tencent.setSignedInUser(null, null, null);
		return MyApplication.getInstance().getUser_2();
	}

	/** Lets the app's background tasks finish and their results reach the main thread. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until no task of ThreadManager's pool is running or waiting, and their results are delivered. */
	public static void waitForTasks() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.threadPool;
		do {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
	}
}
