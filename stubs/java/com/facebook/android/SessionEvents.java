// Stand-in for the Facebook Android SDK example helper com.facebook.android.SessionEvents:
// keeps the registered listeners and calls them on each session event.
package com.facebook.android;

import java.util.LinkedList;

/**
 * Unlike the SDK example helper, this stub has no remove methods, so every added listener is
 * called on each later event.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
