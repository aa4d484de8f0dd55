package com.dorrovik.pose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dorrovik.pose.activity.LoginActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.UploadToken;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.qiniu.IO;
import com.dorrovik.pose.qiniu.IOPutExtra;
import com.dorrovik.pose.qiniu.JSONObjectRet;
import com.tencent.tauth.Tencent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.WeiboApi;

/** Runs the app's real classes under Robolectric against stubs/server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	/** The JPEG bytes the last publish() uploaded. */
	protected static byte[] uploaded;

	/** Starts the stub server once and points the app's settings at it. */
	public static StubServer startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		String host = "127.0.0.1:" + server.getPort();
		AppConstants.BASE_REQUEST_URL = host;
		AppConstants.photo_domain = host;
		AppConstants.WEIBO_API_URL = "http://" + host + WeiboApi.PATH;
		// qiniu/Conf.UP_HOST stays as written: the upload reaches the stub server as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Points the app's API at a port where nothing listens, so its requests fail; startServer() points it back. */
	public static void cutNetwork() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		AppConstants.BASE_REQUEST_URL = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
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

	/** Runs ThreadManager task id at once with the given name/value pairs and returns the server's answer. */
	public static ResponseBean<Object> task(int id, String... kv) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) pairs.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return ThreadManager.sendToServer(id, pairs);
	}

	/**
	 * Publishes a photo as the signed-in user the way ShareActivity does: token (task 23), qiniu upload of a small
	 * JPEG to Conf.UP_HOST, task 24 with the tags as typed ("#a b"). Returns the new photo's id.
	 */
	public static long publish(String content, String tags) throws Exception {
		String token = ((UploadToken) task(23, "g", "Api", "m", "Photo", "a", "getToken", "uid", AppData.UID).getData()).getToken();
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Random r = new Random();
		for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, r.nextInt());
		File f = File.createTempFile("pose", ".jpg");
		ImageIO.write(img, "jpg", f);
		uploaded = Files.readAllBytes(f.toPath());
		final Object[] resp = new Object[1];
		IO.putFile(RuntimeEnvironment.getApplication(), token, IO.UNDEFINED_KEY, Uri.fromFile(f), new IOPutExtra(),
				new JSONObjectRet() {
					public void onSuccess(JSONObject o) { resp[0] = o; }
					public void onFailure(Exception e) { resp[0] = e; }
				});
		waitFor(() -> resp[0] != null);
		if (resp[0] instanceof Exception) throw (Exception) resp[0];
		ResponseBean<Object> reply = task(24, "g", "Api", "m", "Photo", "a", "upload", "pic_url", "http://" + AppConstants.photo_domain
				+ "/" + ((JSONObject) resp[0]).optString("hash"), "pic_content", content, "tids",
				tags.replace(" ", ",").replace("#", ","), "uid", AppData.UID, "original_pid", "0");
		assertEquals(reply.getMsg(), 0, reply.getError());
		return (Long) reply.getData();
	}
}
