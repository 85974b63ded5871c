/*
 * Logs a user in by posting username, password, app id and device id to the login URL from
 * resources, with an Authorization header produced by XAuthSigner from the consumer key and
 * secret. Returns the reply body, or null when any exception occurs.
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

public class LoginCall 
{
	/**
	 * Declares ClientProtocolException and IOException, yet the body catches every Exception, so
	 * callers get null instead of those exceptions.
	 */
	public static String loginRequest(String username, String password, Activity activity) throws ClientProtocolException, IOException 
	{
		String response = null;

		try 
		{

			XAuthSigner xas = new XAuthSigner(
					activity.getString(R.string.oauth_consumerKey),
					activity.getString(R.string.oauth_consumerSecret));
			// Built from the same URL and method as the HttpPost below, and its signed value
			// becomes the header set on that post.
			HttpRequest req = new HttpRequest(
					activity.getString(R.string.login_url), "POST");
			String header = xas.signForAccessToken(req, "", "");

			// Uses a DefaultHttpClient with its own settings rather than
			// Utility.setConnectionTimeOut.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					activity.getString(R.string.login_url));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("appid", "flashcards"));
			nameValuePairs.add(new BasicNameValuePair("deviceid", Utility.getDeviceId(activity)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The header has to be set before execute for it to be sent with the request.
			httppost.setHeader("Authorization", header);

			HttpResponse httpResponse = httpclient.execute(httppost);
			response = EntityUtils.toString(httpResponse.getEntity());

		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
			
		} catch (ParseException e) {
		} catch (Exception e) {
		}

		return response;

	}

}
