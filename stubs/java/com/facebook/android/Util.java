// Stand-in for the Facebook Android SDK class com.facebook.android.Util (parseJson only).
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	// Parses a reply into a JSON object. "true" becomes {"value":true}; "false" and replies
	// that carry an error ("error", "error_code", "error_msg" or "error_reason") throw FacebookError.
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response.equals("false")) {
			throw new FacebookError("request failed");
		}
		if (response.equals("true")) {
			response = "{value : true}";
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		if (json.has("error_code") || json.has("error_msg")) {
			throw new FacebookError(json.optString("error_msg", "error " + json.optString("error_code")));
		}
		if (json.has("error_reason")) {
			throw new FacebookError(json.getString("error_reason"));
		}
		return json;
	}
}
