// Stand-in for the Facebook Android SDK (2011 API) class com.facebook.android.AsyncFacebookRunner.
// No network: like the SDK it answers on a background thread; the graph answers come from the
// session of its Facebook object and the test identity configured in Facebook.
package com.facebook.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
	}

	// Ends the session and answers "true", as the SDK's expireSession call does.
	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(answer(graphPath), null);
			}
		}.start();
	}

	// Only "me" is known; it needs a valid session. Failures are answered as Graph API error objects.
	private String answer(String graphPath) {
		try {
			if (!fb.isSessionValid()) {
				return error("OAuthException", "An active access token must be used to query information about the current user.");
			}
			if (!graphPath.equals("me")) {
				return error("GraphMethodException", "Unsupported get request.");
			}
			JSONObject json = new JSONObject();
			json.put("id", Facebook.testUserId);
			json.put("email", Facebook.testUserEmail);
			json.put("first_name", Facebook.testUserFirstName);
			json.put("last_name", Facebook.testUserLastName);
			json.put("gender", Facebook.testUserGender);
			json.put("bio", Facebook.testUserBio);
			json.put("birthday", Facebook.testUserBirthday);
			return json.toString();
		} catch (JSONException e) {
			return "false";
		}
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("message", message);
		return new JSONObject().put("error", error).toString();
	}
}
