/*
 * Login listeners are called over a copy; unlike the SDK sample, nothing here calls the logout
 * listeners.
 */
package com.facebook.android;

import java.util.LinkedList;

/** Stand-in for the Facebook SDK examples' SessionEvents: tells the listeners of logins. */
public class SessionEvents {

	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new LinkedList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}
}
