/*
 * Saves a deck on the server by posting its title, tags, card ids and session key to the SaveDeck
 * URL from resources, and returns the reply body. When an edit deck id is given it is sent too;
 * any exception yields null.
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

public class SaveMyDeck
{
    public String saveMyDecks(String deckTitle, String tag, String cardIDs, String editedDeckID, String skey, Activity activity)
    {
        String response = null;

        try
        {

            HttpClient client = Utility.setConnectionTimeOut(10000);

            HttpPost httppost = new HttpPost(activity.getString(R.string.SaveDeck));

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

            nameValuePairs.add(new BasicNameValuePair("deckdetails", deckTitle));

            nameValuePairs.add(new BasicNameValuePair("tags", tag));

            // All card ids travel as one string under "cards"; their format is up to the caller.
            nameValuePairs.add(new BasicNameValuePair("cards", cardIDs));
            try
            {
                // edit_deck_id is sent only for a non-null, non-empty id; with null or "" the pair
                // is left out of the form.
                if (editedDeckID != null && !editedDeckID.equals(""))
                {
                    nameValuePairs.add(new BasicNameValuePair("edit_deck_id", editedDeckID));
                }
            }
            catch (Exception e) {}

            // skey is added after the optional pair, so it is always last in the form.
            nameValuePairs.add(new BasicNameValuePair("skey", skey));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse res = client.execute(httppost);
            response = EntityUtils.toString(res.getEntity());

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
