/*
 * Posts a delete request for one deck and returns the server's reply as text, or null if any
 * exception occurs on the way, since each one is caught and the local result starts as null.
 */
package com.jaldarix.network;

import android.app.Activity;

import com.eltefen.flashcards.R;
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

public class DeleteDeck {


    public String deleteDeck(String deckID, String skey, Activity activity) {

        String response = null;

        try {

            HttpClient client = Utility.setConnectionTimeOut(10000);

            // The URL is the DeleteDeck string resource with deckID appended as is, with no
            // encoding, so the id must already be valid in a URL.
            HttpPost httppost = new HttpPost(
                    activity.getString(R.string.DeleteDeck) + deckID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

            // The form body carries only skey; the deck is chosen by the URL.
            nameValuePairs.add(new BasicNameValuePair("skey", skey));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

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
