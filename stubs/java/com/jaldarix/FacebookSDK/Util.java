// Stand-in for the Facebook Android SDK class Util (parseJson only), kept in com.jaldarix.FacebookSDK;
// it parses as the com.facebook.android stand-in does.
package com.jaldarix.FacebookSDK;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		try {
			return com.facebook.android.Util.parseJson(response);
		} catch (com.facebook.android.FacebookError e) {
			throw new FacebookError(e.getMessage());
		}
	}
}
