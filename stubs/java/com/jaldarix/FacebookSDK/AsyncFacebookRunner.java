// Stand-in for the Facebook Android SDK (mid-2010 API) class AsyncFacebookRunner, kept in
// com.jaldarix.FacebookSDK. No network: like the SDK it answers on a background thread; a post id
// is answered with the post that Facebook.dialog recorded under it.
package com.jaldarix.FacebookSDK;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public static interface RequestListener {
		public void onComplete(String response);
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(answer(graphPath));
			}
		}.start();
	}

	// Needs a signed-in session; failures are answered as Graph API error objects.
	private String answer(String graphPath) {
		try {
			if (fb.getAccessToken() == null) {
				return error("OAuthException", "An active access token is required to request this resource.");
			}
			Bundle post = Facebook.publishedStreams.get(graphPath);
			if (post == null) {
				return error("GraphMethodException", "Unsupported get request.");
			}
			JSONObject json = new JSONObject();
			json.put("id", graphPath);
			for (String key : post.keySet()) {
				json.put(key, post.getString(key));
			}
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
