/*
 * Keeps local SQLite deck tables (mydeck, mydeck_mycard, mycards) in step with server data,
 * uploads the local draft deck, and handles small Android tasks: dialogs, network checks, screen
 * orientation, email intents, image download and ad placement. Deck removal follows a fixed order:
 * card ids are read from the mydeck_mycard link table first, then cards, links and decks are
 * deleted in that order, so the link rows still exist when card ids are gathered. Most database
 * steps open a connection through DBHelper and close it right after. Ad and email choices read the
 * shared Flashcards_Configuration_Thread.configuration map when it is non-null, and otherwise fall
 * back to passed-in or built-in values.
 */
package com.jaldarix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.eltefen.flashcards.R;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.entities.PopularDeck;
import com.jaldarix.network.SaveMyDeck;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	public static String facebookFlag="";
	
	/**
	 * One analytics tracker shared process-wide. The getter and setter both synchronize on the
	 * class, so a reader sees the most recently set instance.
	 */
	private static GoogleAnalyticsTracker tracker;

	public static synchronized GoogleAnalyticsTracker getTracker() {
		return tracker;
	}

	public static synchronized void setTracker(GoogleAnalyticsTracker tracker) {
		Utility.tracker = tracker;
	}

	/**
	 * Builds a new client whose connect timeout and socket read timeout both take the same value
	 * in milliseconds. For example, 10000 allows 10 s to connect and 10 s for each wait on data.
	 */
	public static HttpClient setConnectionTimeOut(int timeout) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		return new DefaultHttpClient(httpParameters);
	}

	// Replaces the owner's locally stored decks and their cards with the given list
	@SuppressWarnings("rawtypes")
	public synchronized void syncUpDataBase(TreeMap<Integer, Vector> createdList, Activity activity) {
		// The loop below reads keys 0 to size-1, so createdList must use consecutive Integer keys
		// starting at 0. Each value Vector must hold a PopularDeck at index 0 and a Vector of
		// CardInformation at index 1. The owner id comes from the deck under key 0.
		try{
		     Cursor cursor=null;
		     DBHelper dbHelper=new DBHelper(activity);
             String owner_id=((PopularDeck)createdList.get(0).get(0)).getOwner_id();
             Vector<String> deck_id=new Vector<String>();
             Vector<String> card_id=new Vector<String>();
             try{
           	     // Picks up this owner's decks plus rows with isdraft 2. saveDraft sets that value
           	     // after a successful upload, so those rows are replaced here along with the
           	     // owner's decks.
           	     cursor=dbHelper.openDataBase().rawQuery("select deck_id,updated_at from mydeck where deck_ownerid=? or isdraft=?", new String[] { owner_id,"2" });
           	     if(cursor!=null && cursor.getCount()!=0)
           	     {
           		     while(cursor.moveToNext())
           		     {
           		    	  deck_id.add(String.valueOf(cursor.getString(0)));
           		     }
           	     }
             }catch(Exception e)
             {
            	 e.printStackTrace();
             }finally{
            	 if(dbHelper!=null) dbHelper.close();
            	 if(cursor!=null) cursor.close();
             }         
             if(!deck_id.isEmpty())
             {
            	 try{
    		         // Binds every id through placeholders instead of pasting values into the SQL.
    		         // For example, three deck ids give "(?,?,?)" with the ids passed as
    		         // arguments.
    		         String deckids="("+placeholders(deck_id.size())+")";
                  	 cursor=dbHelper.openDataBase().rawQuery("select mycard_id from mydeck_mycard where mydeck_id in "+ deckids, deck_id.toArray(new String[deck_id.size()]));
                  	 if(cursor!=null && cursor.getCount()!=0)
                  	 {
                  		 while(cursor.moveToNext())
                  		 {
                  			  card_id.add(String.valueOf(cursor.getString(0)));
                  		 }
                  	 }
            	 }catch(Exception e)
            	 {
            		 e.printStackTrace();
            	 }finally{
            		 if(dbHelper!=null) dbHelper.close();
                	 if(cursor!=null) cursor.close();
            	 }         	 
             }         
             if(!deck_id.isEmpty())
             {
            	 try{
            	 	 String cardids = "(" + placeholders(card_id.size()) + ")";
            	 	 // With no linked cards the IN list would be empty, so the delete is skipped
            	 	 // and counted as 0. The link and deck deletes still run.
            	 	 int deletedcard=card_id.isEmpty() ? 0 : dbHelper.openDataBase().delete("mycards", "card_id in"+cardids, card_id.toArray(new String[card_id.size()]));
            	 	 dbHelper.close();
            	 	 // Deletion goes cards, then link rows, then decks. Each later step runs only
            	 	 // if the earlier delete did not return -1.
            	 	 if(deletedcard != -1) {
            	 		String deckids = "(" + placeholders(deck_id.size()) + ")";
            	 		String[] deckArgs = deck_id.toArray(new String[deck_id.size()]);
            	 		int deleteddeck_card=dbHelper.openDataBase().delete("mydeck_mycard", "mydeck_id in"+deckids, deckArgs);
            	 		dbHelper.close();
            	 		if(deleteddeck_card != -1) {
                 			 dbHelper.openDataBase().delete("mydeck", "deck_id in"+deckids, deckArgs);
                 			dbHelper.close();
                 			}
            	 	 else {
            	 		if(dbHelper!=null) dbHelper.close();
            	 	 }
            	 	 }
                 }catch(Exception e)
            	 {
            		 e.printStackTrace();
            	 }finally{
            		 if(dbHelper!=null) dbHelper.close();
                	 if(cursor!=null) cursor.close();
            	 }         	 
             }
             // Runs after the old rows are gone, so each deck and its cards are inserted fresh
             // rather than updated.
             for(int cdeck = 0 ; cdeck < createdList.size() ; cdeck++)
             {
            	 PopularDeck mydeck = (PopularDeck)createdList.get(cdeck).get(0);
        		 
            	 Vector cardInfo = (Vector)createdList.get(cdeck).get(1);
        		 long result = -1;
        		 
        		 ContentValues nameValuePairs = new ContentValues(12);
        		 // An empty offline_deckid and isdraft "0" set these rows apart from local drafts
        		 // (isdraft 1) and uploaded drafts (isdraft 2).
        		 nameValuePairs.put("offline_deckid","");
        		 nameValuePairs.put("deck_id", mydeck.getDeck_id());
        		 nameValuePairs.put("deck_title", mydeck.getDeck_title());
        		 nameValuePairs.put("card_count", mydeck.getCards_count());
        		 nameValuePairs.put("deck_view", mydeck.getViewed());
        		 nameValuePairs.put("deck_shared", mydeck.getShared());
        		 nameValuePairs.put("deck_like", mydeck.getLiked());
        		 nameValuePairs.put("deck_ownerid", mydeck.getOwner_id());
        		 nameValuePairs.put("deck_owner_name", mydeck.getOwner_name());
        		 nameValuePairs.put("deck_added", mydeck.getAdded());
        		 nameValuePairs.put("updated_at", mydeck.getUpdated_at());
        		 nameValuePairs.put("created_at", mydeck.getCreated_at());
        		 nameValuePairs.put("isdraft", "0");
        		 try{
            	     result=dbHelper.openDataBase().insert("mydeck", "", nameValuePairs);
        		 } catch(Exception e){
        			 e.printStackTrace();
        		 }finally{
        			 if(dbHelper!=null) dbHelper.close();
        		 }
        		 // Card rows are written only when the deck insert returned a row id;
        		 // SQLiteDatabase.insert returns -1 on failure.
        		 if(result != -1)
        		 {
        			 DBHelper dbCard = new DBHelper(activity);
        			 // One open database serves every card of this deck, instead of reopening it
        			 // for each card.
        			 SQLiteDatabase sqliteDB = dbCard.openDataBase();
        			 for(int cardno = 0; cardno < cardInfo.size(); cardno++)
        			 {
        				 CardInformation card = (CardInformation)cardInfo.get(cardno);
        				 ContentValues nameValuePairsCardDeck = new ContentValues(10);
        				 nameValuePairsCardDeck.put("mydeck_id", mydeck.getDeck_id());
        				 nameValuePairsCardDeck.put("mycard_id", card.getId());
            			 // Each card gets two rows: a link row tying its id to the deck, and the
            			 // card's own content row.
            			 sqliteDB.insert("mydeck_mycard", "", nameValuePairsCardDeck);
        				 ContentValues nameValuePairsCard = new ContentValues(10);
        				 nameValuePairsCard.put("card_id", card.getId());
        				 nameValuePairsCard.put("word", card.getWord());
        				 nameValuePairsCard.put("definition", card.getDefinition());
        				 nameValuePairsCard.put("position", card.getPos());
        				 nameValuePairsCard.put("audio", card.getAudio());
            			 sqliteDB.insert("mycards", "", nameValuePairsCard);
        			 }
        			 sqliteDB.close();
        			 if (dbCard != null) { dbCard.close(); }
        		 }
             }
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Removes one deck locally using the same order as the sync: collect its card ids from the
	 * link table, then delete those cards, then its link rows, then the deck row. If the read
	 * fails, the card list stays empty, so card deletion is skipped but the links and the deck are
	 * still deleted.
	 */
	public void deleteRecord(Activity activity,String deckid) {
		DBHelper dbHelper=new DBHelper(activity);
		Cursor cursor=null;
		Vector<String> card_id=new Vector<String>();
		try{
	          cursor=dbHelper.openDataBase().rawQuery("select mycard_id from mydeck_mycard where mydeck_id=? ", new String[]{deckid});
        	  if(cursor!=null && cursor.getCount()!=0)
        	    {
        		   while(cursor.moveToNext())
        		   {
        			    card_id.add(String.valueOf(cursor.getString(0)));
        		   }
        	    }
        	
        }catch(Exception e)
        {
       	
        }finally{
       	 if(dbHelper!=null) dbHelper.close();
       	 if(cursor!=null) cursor.close();
        }
	
	     // With zero cards this would produce "()". The ternary below skips the delete in that
	     // case and uses 0.
	     String cardids="("+placeholders(card_id.size())+")";
		 int deletedcard=card_id.isEmpty() ? 0 : dbHelper.openDataBase().delete("mycards", "card_id in"+cardids, card_id.toArray(new String[card_id.size()]));
		 if(dbHelper!=null) dbHelper.close();
		 if(deletedcard!=-1)
		 {
		 int deleteddeck_card=dbHelper.openDataBase().delete("mydeck_mycard", "mydeck_id =?", new String[]{deckid});
		 if(dbHelper!=null) dbHelper.close();
		  if(deleteddeck_card!=-1)
		  {
			  dbHelper.openDataBase().delete("mydeck", "deck_id=?", new String[]{deckid});
				if(dbHelper!=null) dbHelper.close();
		  }else
		  {
			  if(dbHelper!=null) dbHelper.close();
		  }
		 }
	}
	
	
	/**
	 * Returns count question marks joined by commas. For example, 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Uploads the local draft deck (isdraft 1) with its card ids and returns whether the result
	 * counts as success. It returns true when there is no draft, when the draft query throws, or
	 * when the server reply contains "success" or "status". It returns false for a null or empty
	 * reply, a reply with neither key, or a reply that fails to parse.
	 */
	public boolean saveDraft(Activity activity)
	{
		boolean isdata=false;
		String deck_title="";
		String cardid="";
		String deck_id="";
		DBHelper draftDbHelper=new DBHelper(activity);
		Cursor curser=null;
		boolean successfully=true;
		try{
			curser=draftDbHelper.openDataBase().rawQuery("select deck_title,deck_id from mydeck where isdraft=?", new String[]{"1" });
	    	if(curser!=null && curser.getCount()!=0)
	    	{
	    		// Only the first row returned is read, even if more than one row has isdraft 1.
	    		if(curser.moveToNext())
	    		{
	    			deck_title=curser.getString(0);
	    			deck_id=curser.getString(1);
	    			isdata=true;
	    		}
	    		if(curser!=null) curser.close();
	    	}else
	    	{
	    		if(curser!=null) curser.close();
	    	}
		}catch(Exception e)
		{
			isdata=false;
			if(draftDbHelper!=null) draftDbHelper.close();
			if(curser!=null) curser.close();
			return true;
		}finally{
			if(draftDbHelper!=null) draftDbHelper.close();
			if(curser!=null) curser.close();
		}	
	    
		if(isdata)
		{
			DBHelper dbHelper=new DBHelper(activity);
		    try{
          	     curser=dbHelper.openDataBase().rawQuery("select mycard_id from mydeck_mycard where mydeck_id=?", new String[] { deck_id});
          	     if(curser!=null && curser.getCount()!=0)
          	     {
          		     while(curser.moveToNext())
          		     {
          			    // Builds a list with a trailing comma, for example "12,15,". The substring
          			    // below strips the last character to give "12,15". Math.max turns an empty
          			    // list into "" instead of throwing.
          			    cardid=cardid+curser.getString(0)+",";
          		     }
          	     }
        	
            }catch(Exception e)
            {
       	      cardid="";
            }finally{
       	       if(dbHelper!=null) dbHelper.close();
       	       if(curser!=null) curser.close();
            }
			
			// Reads the same "skey" entry that getSessionKey reads, defaulting to "" when none is
			// stored.
			SharedPreferences loginSSKey = activity.getSharedPreferences("loginSSKey", Context.MODE_PRIVATE);
		    String SessionKey=loginSSKey.getString("skey", "");
			
			String response="";
			// A deck id of "1" or "" is sent as an empty deck id; any other id is passed through
			// unchanged.
			if(deck_id.equals("1") || deck_id.equals(""))
			{
				 response=new SaveMyDeck().saveMyDecks(deck_title, "", cardid.substring(0, Math.max(cardid.length()-1, 0)), "", SessionKey,activity);
			}else
			{
				response=new SaveMyDeck().saveMyDecks(deck_title, "", cardid.substring(0, Math.max(cardid.length()-1, 0)), deck_id, SessionKey,activity);
			}	
			// successfully becomes false once a reply arrives and turns true again only when one
			// of the expected keys is found. Any parse failure leaves it false.
			if (response != null && !response.equals("")) {
				successfully=false;
				try {
					JSONObject json = Util.parseJson(response);
					if(json.has("success"))
					{
			           ContentValues content=new ContentValues();
					   content.put("isdraft","2");
					   // A "success" reply flips the local draft rows to isdraft 2, which makes
					   // syncUpDataBase include them in its replacement set on the next sync.
					   draftDbHelper.openDataBase().update("mydeck", content, "isdraft=?", new String[] { "1" });
					   draftDbHelper.close();
					   successfully=true;
					}
					// A "status" key also counts as success, but leaves isdraft unchanged.
					if (json.has("status")) {
						successfully=true;
					}
				}catch(JSONException e){
				} catch (FacebookError e) {
				}
			} else {
				successfully=false;
			}
		}
		return successfully;
	}
	
	
	
	/**
	 * Shows a cancelable dialog whose single OK button only dismisses it. Any exception while
	 * building or showing it is printed rather than thrown.
	 */
	public static void alertbox(String title, String mymessage,
			Activity activity) {
		try {
			new AlertDialog.Builder(activity)
					.setMessage(mymessage)
					.setTitle(title)
					.setCancelable(true)
					.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}

							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the URL is malformed or an IOException occurs. Otherwise it returns
	 * whatever BitmapFactory.decodeStream produces, which is null for data it cannot decode.
	 */
	public static Bitmap downloadImage(String fileUrl) {
		URL myFileUrl = null;
		Bitmap bmImg = null;
		int length = 0;

		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// getContentLength returns -1 when the length is unknown. Math.max keeps the array
			// sizes at zero or above in that case.
			length = conn.getContentLength();
			int[] intArray = new int[Math.max(length, 0)];
			byte[] byteArray = new byte[Math.max(length, 0)];
			InputStream is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is);
		} catch (IOException e) {

		}

		return bmImg;
	}

	/**
	 * Returns false when there is no active network or when the active network is a failover.
	 * Otherwise it returns true, whether the network is fully connected or still connecting.
	 */
	public static boolean isOnline(Context con) {
		ConnectivityManager conManager = (ConnectivityManager) con
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			if (netInfo.isFailover()) {
				return false;
			} else {
				if (netInfo.isConnected()) {
					return true;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}
	
 	/**
 	 * Uses TelephonyManager.getDeviceId, which needs the READ_PHONE_STATE permission.
 	 */
 	public static String getDeviceId(Context context)
	{
		final TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		return telephony.getDeviceId();
	}

	/**
	 * Restores SCREEN_ORIENTATION_UNSPECIFIED so the system chooses the orientation again, undoing
	 * LockScreenRotation.
	 */
	public static void UnlockScreenRotation(Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Pins the activity to its current orientation. Any orientation other than portrait or
	 * landscape leaves the requested orientation unchanged.
	 */
	public static void LockScreenRotation(Activity act) {
		switch (act.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * The "message/rfc822" type narrows the chooser to mail apps. A feedback mail always uses the
	 * given subject and body. Any other mail prefers the configuration's email_subject and
	 * email_body when they are present and non-empty, and renders email_body as HTML through
	 * Html.fromHtml.
	 */
	public static void sendMail(boolean isFeedback, String email,
			String subject, String body, Activity activity) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, "");
		if (isFeedback) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		} else {
			if (Flashcards_Configuration_Thread.configuration != null) {

				String subjectValue = Flashcards_Configuration_Thread.configuration
						.get("email_subject");
				if (subjectValue != null && !subjectValue.equals("")) {
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							subjectValue);
				} else {
					emailIntent
							.putExtra(android.content.Intent.EXTRA_SUBJECT,
									subject);
				}
			} else {
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject);
			}
			if (Flashcards_Configuration_Thread.configuration != null) {

				String bodyValue = Flashcards_Configuration_Thread.configuration
						.get("email_body");
				if (bodyValue != null && !bodyValue.equals("")) {
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(bodyValue));
				} else {
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							body);

				}
			} else {
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

			}

		}
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail.."));
	}
	/**
	 * Returns the stored session key, or "" when none has been saved.
	 */
	public static String getSessionKey(Activity activity){
		
		SharedPreferences loginSSKey = activity.getSharedPreferences("loginSSKey", Context.MODE_PRIVATE);
		return loginSSKey.getString("skey", "");
	}
	
	/**
	 * Decides whether the ad area shows or loads an ad. When offline, the layout is hidden. When
	 * the configuration has a non-empty value for screenName, "0" hides the layout and any other
	 * integer requests an ad. When there is no such value, or no configuration at all, an ad is
	 * requested only if isVisible is true, and otherwise the layout is hidden. Any exception,
	 * including a non-numeric screen value, is swallowed and leaves the layout as it was.
	 */
	public static  void callAdMarvel(Activity activity,String siteID,String screenName,boolean isVisible)
	{
		 
		try {
			LinearLayout linearadmar=(LinearLayout)activity.findViewById(R.id.adPoint);
			
			
	
		if (!Utility.isOnline(activity)) {
			
			linearadmar.setVisibility(View.GONE);
		} else {
			if (Flashcards_Configuration_Thread.configuration != null) {

				String screenValue = Flashcards_Configuration_Thread.configuration
						.get(screenName);

				if (screenValue != null && !screenValue.equals("")) {

					int adVisible = Integer.parseInt(screenValue);

					if (adVisible == 0) {
						linearadmar.setVisibility(View.GONE);

					} else {
						Map<String, String> targetParams = new HashMap<String, String>();
						AdMarvelView adMarvelView;

						adMarvelView = (AdMarvelView) activity
								.findViewById(R.id.ad);
						String keyword = Flashcards_Configuration_Thread.configuration
								.get("keywords");
						if (keyword == null || keyword.equals(""))
							keyword = "flash cards, flashcards, math flashcards, make your own flashcards, vocabulary flashcards";

						// split does not trim, so the built-in list yields five keywords such as
						// "flash cards" and " flashcards" with its leading space. One of them is
						// chosen at random for each request.
						String[] keywordArray = keyword.split(",");

						targetParams.put("KEYWORDS", keywordArray[new Random()
								.nextInt(keywordArray.length)]);
						adMarvelView
								.requestNewAd(
										targetParams,
										activity.getString(R.string.adMarvelPartnerId),
										siteID);
					}
				} else if (isVisible) {

					Map<String, String> targetParams = new HashMap<String, String>();
					AdMarvelView adMarvelView;

					adMarvelView = (AdMarvelView) activity
							.findViewById(R.id.ad);
					String keyword = Flashcards_Configuration_Thread.configuration
							.get("keywords");
					if (keyword == null || keyword.equals(""))
						keyword = "flash cards, flashcards, math flashcards, make your own flashcards, vocabulary flashcards";

					String[] keywordArray = keyword.split(",");

					targetParams.put("KEYWORDS", keywordArray[new Random()
							.nextInt(keywordArray.length)]);

				adMarvelView
							.requestNewAd(
									targetParams,
									activity.getString(R.string.adMarvelPartnerId),
									siteID);
				} else {
					linearadmar.setVisibility(View.GONE);
				}

			} else if (isVisible) {

				Map<String, String> targetParams = new HashMap<String, String>();
				AdMarvelView adMarvelView;

				// With no configuration map, only the built-in keyword list is available.
				adMarvelView = (AdMarvelView) activity.findViewById(R.id.ad);
				String keyword = "flash cards, flashcards, math flashcards, make your own flashcards, vocabulary flashcards";

				String[] keywordArray = keyword.split(",");

				targetParams.put("KEYWORDS",
						keywordArray[new Random().nextInt(keywordArray.length)]);
			adMarvelView
						.requestNewAd(targetParams,
								activity.getString(R.string.adMarvelPartnerId),
								siteID);
			} else {
				linearadmar.setVisibility(View.GONE);
			}
		}
	}catch (Exception e) {
	}
		
	
		
	}
	
}
