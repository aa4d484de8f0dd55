// Stand-in for Weibo's user API (users/show.json), which the app asks for the profile of a Weibo sign-in (task 4).
// StubServer serves it on its own port under PATH; the app's AppConstants.WEIBO_API_URL points there. Its accounts
// are only those that the start's or a test's own call registers: a registered uid with its own access token gets
// the fields model.WeiboUser reads; an unknown uid or a wrong token gets Weibo's error shape with an error status.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboApi implements HttpHandler {
	public static final String PATH = "/weibo/2";

	private final Gson gson = new Gson();
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // uid -> {token, name, avatar_large}

	/** Registers (or renames) a Weibo account: its uid, its access token, its name and large avatar. */
	public synchronized void register(long uid, String accessToken, String name, String avatarLarge) {
		accounts.put(String.valueOf(uid), new String[] {accessToken, name, avatarLarge});
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		StubServer.form(ex.getRequestURI().getRawQuery(), q, false);
		String[] account;
		synchronized (this) {
			account = accounts.get(q.get("uid"));
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		int status = 400;
		if (!path.equals(PATH + "/users/show.json")) {
			status = 404;
			r.put("error", "Request Api not found!");
			r.put("error_code", 10020);
		} else if (account == null) {
			r.put("error", "User does not exists!");
			r.put("error_code", 20003);
		} else if (!account[0].equals(q.get("access_token"))) {
			r.put("error", "invalid_access_token");
			r.put("error_code", 21332);
		} else {
			status = 200;
			r.put("id", Long.parseLong(q.get("uid")));
			r.put("name", account[1]);
			r.put("avatar_large", account[2]);
		}
		if (status != 200) r.put("request", path);
		byte[] out = gson.toJson(r).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
