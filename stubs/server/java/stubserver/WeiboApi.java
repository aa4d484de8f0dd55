// Stand-in for Weibo's user API (users/show.json), which the app asks for the profile of a Weibo sign-in (ThreadManager task 4).
// StubServer serves it on the same port under PATH; the app's AppConstants.WEIBO_API_URL points there. Its accounts
// are only those that the start's or a test's own call registers: a registered uid with its own access token gets
// the fields model.WeiboUser reads; an unknown uid or a wrong token gets Weibo's error shape with an error status.
package stubserver;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboApi {
	public static final String PATH = "/weibo/2";

	private final Gson gson = new Gson();
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // uid -> {token, name, avatar_large}

	/** Registers (or renames) a Weibo account: its uid, its access token, its name and large avatar. */
	public synchronized void register(long uid, String accessToken, String name, String avatarLarge) {
		accounts.put(String.valueOf(uid), new String[] {accessToken, name, avatarLarge});
	}

	/** Answers a request under PATH with its query q; returns {status, content type, body} as StubServer does. */
	synchronized Object[] respond(String path, Map<String, String> q) {
		String[] account = accounts.get(q.get("uid"));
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
		return new Object[] {status, "application/json; charset=utf-8", gson.toJson(r).getBytes(Charset.forName("UTF-8"))};
	}
}
