/*
 * Requests a new session for an existing session key: it signs an Authorization header with
 * XAuthSigner from the consumer key and secret, posts the key with app and device ids to the
 * session URL in resources, and returns the reply body. Any exception leaves the result null.
 */
package com.jaldarix.network;

import android.app.Activity;

import com.eltefen.flashcards.R;
import com.jaldarix.utility.Utility;
import com.other.HttpRequest;
import com.other.XAuthSigner;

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

public class NewSession 
{

	/**
	 * Static and keeps no state, so each call builds its own client and signer.
	 */
	public static String newSessionRequest(String sessionKey, Activity activity)
	{
		String response = null;

		try 
		{
			HttpClient httpclient;
			HttpPost httppost;
			XAuthSigner xas = new XAuthSigner(activity.getString(R.string.oauth_consumerKey), activity.getString(R.string.oauth_consumerSecret));
			// Uses the same session_url and POST method as the request actually sent, whose header
			// it supplies.
			HttpRequest req = new HttpRequest(activity.getString(R.string.session_url), "POST");
			String header = xas.signForAccessToken(req, "", "");

			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(activity.getString(R.string.session_url));
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// The key goes under "sskey", not "skey" as in the deck calls.
			nameValuePairs.add(new BasicNameValuePair("sskey", sessionKey));
			nameValuePairs.add(new BasicNameValuePair("appid", "flashcards"));
			// Device id comes from Utility.getDeviceId for the given activity.
			nameValuePairs.add(new BasicNameValuePair("deviceid", Utility.getDeviceId(activity)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Authorization", header);

			HttpResponse httpResponse = httpclient.execute(httppost);
			response = EntityUtils.toString(httpResponse.getEntity());

		} catch (UnsupportedEncodingException e) 
		{

		} catch (ClientProtocolException e) 
		{
			
		} catch (ParseException e) 
		{
		} catch (Exception e) 
		{
		}

		return response;
	}

}
