// Stand-in for the Facebook Android SDK (mid-2010 API) class Facebook, kept in com.jaldarix.FacebookSDK.
// No network and no Facebook dialogs: authorize signs in the test identity testUserId, and a
// "stream.publish" dialog records its params in publishedStreams under a new post id.
package com.jaldarix.FacebookSDK;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Facebook {

	public static String testUserId = "1000001";

	// The params of every "stream.publish" dialog, keyed by the post id it answered, in posting order.
	public static final Map<String, Bundle> publishedStreams = Collections.synchronizedMap(new LinkedHashMap<String, Bundle>());

	private static int sPostCount = 0;

	private volatile String mAccessToken = null;

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	// Signs the test identity in at once with a new token and reports it like the SDK's dialog does.
	public void authorize(Context context, String applicationId, String[] permissions, DialogListener listener) {
		mAccessToken = applicationId + "|" + testUserId + "|" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!action.equals("stream.publish")) {
			listener.onError(new DialogError("Unsupported dialog: " + action));
			return;
		}
		String postId;
		synchronized (Facebook.class) {
			sPostCount++;
			postId = testUserId + "_" + sPostCount;
		}
		publishedStreams.put(postId, new Bundle(parameters));
		Bundle values = new Bundle();
		values.putString("post_id", postId);
		listener.onComplete(values);
	}

	String getAccessToken() {
		return mAccessToken;
	}
}
