// Stand-in for the Facebook Android SDK (2011 API) class com.facebook.android.Facebook.
// No network and no Facebook dialog: authorize signs in the one test identity configured in the
// static test* fields below, which AsyncFacebookRunner.request("me") then answers.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	// The test identity; a field set to null is left out of the "me" reply.
	public static String testUserId = "1000001";
	public static String testUserEmail = "fbuser@example.com";
	public static String testUserFirstName = "Test";
	public static String testUserLastName = "User";
	public static String testUserGender = "male";
	public static String testUserBio = "Student";
	public static String testUserBirthday = "01/31/1990";

	private String mAppId;
	private volatile String mAccessToken = null;
	private volatile long mAccessExpires = 0;

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	// An expiry of 0 means the token never expires.
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	// Signs the test identity in at once with a new token and reports it like the SDK's dialog does.
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "|" + testUserId + "|" + UUID.randomUUID();
		mAccessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	// authorize finishes at once, so no sign-in activity result is ever pending here.
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
