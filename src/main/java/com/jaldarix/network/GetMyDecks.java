/*
 * Fetches the current user's decks from the GetOwnerDeck URL in resources, either as a plain list
 * or, with deep_flag=1, including cards. Both methods send skey in the query string of a POST that
 * has no body.
 */
package com.jaldarix.network;

import android.app.Activity;

import com.eltefen.flashcards.R;
import com.jaldarix.utility.Utility;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class GetMyDecks 
{

	public String getMyDecks(String sKey, Activity activity)
	{
		// Starts null, and only an UnsupportedEncodingException leaves it null; the other caught
		// failures set it to an empty string.
		String response = null;

		try 
		{

			HttpClient client = Utility.setConnectionTimeOut(10000);

			// sKey is appended as is, without URL encoding.
			HttpPost httppost = new HttpPost(activity.getString(R.string.GetOwnerDeck)+"?skey="+sKey);

			// Execute HTTP Post Request
			HttpResponse res = client.execute(httppost);
			response = EntityUtils.toString(res.getEntity());

		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
			
			response = "";
		} catch (ParseException e) {
			
			response = "";
		} catch (Exception e) {
			
			response = "";
		}
		return response;
	}
	
	public String getMyDecksWithCards(String sKey, Activity activity)
	{
		// Starts empty and no catch changes it, so every failure here returns an empty string,
		// unlike getMyDecks.
		String response = "";

		try 
		{

			HttpClient client = Utility.setConnectionTimeOut(10000);

			HttpPost httppost = new HttpPost(activity.getString(R.string.GetOwnerDeck)+"?skey="+sKey+"&deep_flag=1");

			// Execute HTTP Post Request
			HttpResponse res = client.execute(httppost);
			response = EntityUtils.toString(res.getEntity());

		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {
		
		} catch (ParseException e) {
			
		} catch (Exception e) {
			
		}
		return response;
	}
}
