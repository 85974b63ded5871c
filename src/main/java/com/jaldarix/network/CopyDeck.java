/*
 * Sends one form-encoded POST that asks a fixed deck server endpoint to copy a deck, and returns
 * the response body as a string. Every exception is caught, so a failure gives null instead of
 * throwing.
 */
package com.jaldarix.network;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jaldarix.utility.Utility;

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

public class CopyDeck
{
    ProgressDialog pd;

    String response = null;

    public String copyDeck(String deckTitle, String tag, String deck_id, String skey, Activity activity)
    {
        // Cleared at each call so a failed request returns null and never the body of an earlier
        // call on this instance.
        response = null;
        try
        {
            HttpClient client = Utility.setConnectionTimeOut(10000);

            HttpPost httppost = new HttpPost(
                    "http://decks.studyhost.example/mobile/copydeck");

            // Capacity 7 is only a starting size; four pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

            // The title is sent under the key "deckdetails".
            nameValuePairs.add(new BasicNameValuePair("deckdetails", deckTitle));

            nameValuePairs.add(new BasicNameValuePair("tags", tag));

            nameValuePairs.add(new BasicNameValuePair("deck_id", deck_id));

            nameValuePairs.add(new BasicNameValuePair("skey", skey));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse res = client.execute(httppost);
            // Reads the whole entity as text; response is assigned only after this succeeds.
            response = EntityUtils.toString(res.getEntity());

        } catch (UnsupportedEncodingException e)
        {
            response = null;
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
