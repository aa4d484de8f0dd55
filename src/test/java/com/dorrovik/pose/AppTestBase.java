package com.dorrovik.pose;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrovik.pose.common.AppConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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
}
