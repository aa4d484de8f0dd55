/*
 * Stands in for the Umeng push SDK's obfuscated class com.umeng.message.proguard.C; only its
 * exception type C.e (thrown by PushAgent.addAlias) is used.
 */
package com.umeng.message.proguard;

public class C {

	public static class e extends Exception {

		private static final long serialVersionUID = 1L;

		public e(String message) {
			super(message);
		}
	}
}
