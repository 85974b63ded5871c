// Stand-in for the Facebook Android SDK example helper SessionEvents, kept in com.jaldarix.FacebookSDK.
// Nothing ever registers a listener in this package, so there is nobody to notify.
package com.jaldarix.FacebookSDK;

public class SessionEvents {

	public static void onLoginSuccess() {
	}

	public static void onLoginError(String error) {
	}
}
