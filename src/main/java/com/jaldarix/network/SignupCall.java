/*
 * Sends a sign-up form to the signup URL in the app's string resources and returns the server's
 * reply body as text. signupRequest builds an Authorization header with XAuthSigner, using the
 * consumer key and secret resources. It then posts the user's fields plus fixed occupation, app id
 * and device id values as a URL-encoded form. It blocks until the reply is read, and returns null
 * when any of the caught exceptions occurs.
 */
package com.jaldarix.network;

import android.app.Activity;

import com.eltefen.flashcards.R;
import com.jaldarix.utility.Utility;
import com.other.HttpRequest;
import com.other.XAuthSigner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SignupCall {
	public static String signature_key = "";

	public static String signupRequest(String first_name, String last_name,
			String email_id, String password, String year_of_birth,
			String gender, Activity activity) {
		String response = null;
		try {
			// The signer's HttpRequest names the same URL and POST method as the HttpPost below,
			// so the header is computed for the request actually sent; two empty strings are
			// passed as the last arguments of signForAccessToken.
			XAuthSigner xas = new XAuthSigner(
					activity.getString(R.string.oauth_consumerKey),
					activity.getString(R.string.oauth_consumerSecret));
			HttpRequest req = new HttpRequest(
					activity.getString(R.string.signup_url), "POST");

			String header = xas.signForAccessToken(req, "", "");

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					activity.getString(R.string.signup_url));
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
			nameValuePairs.add(new BasicNameValuePair("firstname", first_name));
			nameValuePairs.add(new BasicNameValuePair("lastname", last_name));
			nameValuePairs.add(new BasicNameValuePair("email", email_id));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("year_of_birth",
					year_of_birth));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			// Occupation and app id are fixed values, not taken from the caller.
			nameValuePairs.add(new BasicNameValuePair("occupation", "other"));
			nameValuePairs.add(new BasicNameValuePair("appid", "flashcards"));
			nameValuePairs.add(new BasicNameValuePair("deviceid", Utility
					.getDeviceId(activity)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Authorization", header);
			// Execute HTTP Post Request
			HttpResponse httpResponse = httpclient.execute(httppost);
			// The status code is not examined: any reply body, whatever its status, is returned as
			// the result.
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (IOException e) {
		}
		return response;
	}
}
