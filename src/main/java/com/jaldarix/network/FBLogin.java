/*
 * Posts a user's profile fields, taken from a FacebookUserInformation, to the login URL held in
 * resources and returns the reply body. Failure shows up two ways: null when an
 * UnsupportedEncodingException is thrown, and an empty string when another caught exception stops
 * the call before a body is read.
 */
package com.jaldarix.network;

import android.app.Activity;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.FacebookUserInformation;
import com.jaldarix.utility.Utility;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FBLogin 
{

	/**
	 * Instance field reset at each call, so an earlier reply never leaks into a failed call.
	 */
	String response = "";

	public String fbLogin(FacebookUserInformation fbResponse, Activity activity) 
	{
		response = "";
		// Only IOException subclasses and ParseException are caught; a null fbResponse throws
		// NullPointerException out of this method.
		try 
		{
			HttpClient client = Utility.setConnectionTimeOut(10000);

			HttpPost httppost = new HttpPost(
					activity.getString(R.string.FBLoginURL));

			// Capacity 5 is an initial size; nine pairs are added and the list grows as needed.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

			nameValuePairs.add(new BasicNameValuePair("facebook_auth_token",
					fbResponse.getFacebook_auth_token()));

			nameValuePairs.add(new BasicNameValuePair("facebook_uid",
					fbResponse.getFacebook_uid()));
			nameValuePairs.add(new BasicNameValuePair("email", fbResponse
					.getEmail()));

			nameValuePairs.add(new BasicNameValuePair("first_name",
					fbResponse.getFirst_name()));

			nameValuePairs.add(new BasicNameValuePair("last_name",
					fbResponse.getLast_name()));
			nameValuePairs
					.add(new BasicNameValuePair("gender", fbResponse.getGender()));

			// Occupation is always sent as the fixed value "other", whatever fbResponse holds.
			nameValuePairs.add(new BasicNameValuePair("occupation", "other"));

			nameValuePairs.add(new BasicNameValuePair("birthday", fbResponse.getBirthday()));
			nameValuePairs.add(new BasicNameValuePair("password", fbResponse.getPassword()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse res = client.execute(httppost);
			response = EntityUtils.toString(res.getEntity());

		} catch (UnsupportedEncodingException e) {
			response = null;
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (IOException e) {
		}

		return response;
	}

}
