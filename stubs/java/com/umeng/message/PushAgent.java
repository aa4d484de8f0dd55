/*
 * Stands in for the Umeng push SDK (com.umeng.message.PushAgent). Plain stand-in: enable() gives
 * this device a token (read through UmengRegistrar) and aliases are kept in memory; no message
 * ever arrives.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.C;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;
	static String deviceToken;
	private final Map<String, String> aliases = new HashMap<String, String>();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public synchronized void enable() {
		if (deviceToken == null) {
			deviceToken = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public void onAppStart() {
	}

	public synchronized boolean addAlias(String alias, String type) throws C.e, JSONException {
		aliases.put(type, alias);
		return true;
	}

	/**
	 * The alias last set for the given type, or null.
	 */
	public synchronized String getAlias(String type) {
		return aliases.get(type);
	}
}
