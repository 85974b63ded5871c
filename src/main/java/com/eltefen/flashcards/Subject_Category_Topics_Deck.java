/*
 * Shows the decks for one topic, named by the "slected_topic" extra of the launching intent.
 * onCreate checks the connection, shows a progress dialog and starts a worker thread that requests
 * the deck list over HTTP. Parsing and list building are posted back to the UI thread, and the
 * Handler closes the dialog. Tapping a row opens Deck_Study_OR_Test with that deck's fields as
 * extras and logs analytics events. The lifecycle methods run a Flurry session, record a page
 * view, clear the image cache on pause and low memory, and let the search key or header logo
 * return to Tabhost.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.ListViewAdapter;
import com.jaldarix.entities.SearchEntity;
import com.jaldarix.parsers.GetSearchDecks;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Subject_Category_Topics_Deck extends Activity {
	String decksResponse;
	/**
	 * Filled by the parser on the UI thread and read again by the item click listener, so row
	 * positions and map keys must stay in step.
	 */
	private TreeMap<Integer, SearchEntity> topicDecks;
	String[] imgUrl;
	String topicname, data;
	ProgressDialog pd;
	Handler handle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_category_topics_deck);

		// When offline only a toast is shown: no dialog, no thread, and topicDecks, pd and handle
		// stay null.
		if (!Utility.isOnline(this)) {
			Toast.makeText(this, getString(R.string.NoInternet),
					Toast.LENGTH_SHORT).show();
		} else {

			topicDecks = new TreeMap<Integer, SearchEntity>();
			ImageView headerlogo = (ImageView) findViewById(R.id.headerlogo);
			headerlogo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag sent here must match a TabSpec tag in Tabhost; this screen is
					// finished so it is not left under the tabs.
					Intent tabhostIntent = new Intent(Subject_Category_Topics_Deck.this, Tabhost.class);
					tabhostIntent.putExtra("selectTab","popularDeckTab");
	                startActivity(tabhostIntent);
	                finish();
				}
			});
			// The progress dialog is dismissed through handle, so every path of the worker thread
			// must send a message to it, and in onDestroy if the screen goes first.
			pd = ProgressDialog.show(this, null, "Please Wait...", true);
			pd.show();
			// A Handler built with no Looper binds to the thread that creates it, here the UI
			// thread, so dismiss runs where views may be touched.
			handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pd.dismiss();
				}
			};
			
			new Thread() {
				@Override
				public void run() {
					try {
						// If the extras are missing this throws NullPointerException, which none
						// of the catch blocks handle, so the thread dies and the dialog stays up
						// until the screen goes.
						topicname = getIntent().getExtras().getString(
								"slected_topic");
						data = getIntent().getExtras().getString("data");
						HttpClient httpclient = Utility.setConnectionTimeOut(10000);
						// The topic is percent-encoded as UTF-8, spaces as %20, because new URI
						// rejects a raw space or % and a # or ? would cut the topic short.
						URI uri = new URI(getString(R.string.GetDecksbyTopic)
								+ URLEncoder.encode(topicname, "UTF-8").replace("+", "%20"));
						HttpGet httpget = new HttpGet(uri);
						HttpResponse res;
						res = httpclient.execute(httpget);

						// The body is read before the status is checked, so decksResponse holds
						// whatever body came back, even on an error status.
						decksResponse = EntityUtils
								.toString(res.getEntity());

						// An error status or an empty body is treated as a server error, not as
						// an empty list.
						if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK && decksResponse != null
								&& !decksResponse.equals("")) {

							runOnUiThread(new Runnable() {
								public void run() {
									TextView tv_deckid = (TextView) findViewById(R.id.tv_deckid);
									tv_deckid.setText(data + " > "
											+ topicname);

									ListView listDeck = (ListView) findViewById(R.id.TopicByDecks_list);
									listDeck.setBackgroundColor(Color.TRANSPARENT);
									listDeck.setCacheColorHint(Color.TRANSPARENT);
									topicDecks.clear();
									// The field is replaced by the parser's map, so the adapter
									// and the click listener both see this list and not the
									// cleared one.
									topicDecks = new GetSearchDecks()
											.getSearchDeckParser(decksResponse);
									if (!topicDecks.isEmpty()) {
										imgUrl = new String[topicDecks.size()];

										// Keys are looked up as 0 to size-1, so this relies on the
										// parser keying decks by position from 0. For three decks,
										// keys 0, 1 and 2 fill imgUrl[0..2].
										for (int position = 0; position < topicDecks
												.size(); position++) {
											imgUrl[position]= (topicDecks.get(position)).getImage_url();
											
											if(imgUrl[position].indexOf(" ")>0){
												 // For example an image URL "a b.png" becomes
												 // "a%20b.png".
												 imgUrl[position] = imgUrl[position].replaceAll(" ", "%20");
											}
										 }

										listDeck.setAdapter(new ListViewAdapter(
												Subject_Category_Topics_Deck.this,
												imgUrl, topicDecks));

										listDeck.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The ListView position is used directly as the map
												// key, matching the order built in the loop above.
												SearchEntity deck = topicDecks
														.get(position);
												Intent study = new Intent(
														Subject_Category_Topics_Deck.this,
														Deck_Study_OR_Test.class);
												study.putExtra(
														"action",1);
												study.putExtra(
														"status",1);
												// Numeric fields are sent as strings, but card_count
												// is passed in the type getCard_count returns, so
												// the receiving screen must read each key with the
												// matching type.
												study.putExtra("deck_id", String
														.valueOf(deck
																.getId()));
												study.putExtra("title",
														deck.getTitle());
												study.putExtra("card_count",
														deck
																.getCard_count());
												study.putExtra("owner",
														deck
																.getOwner_name());
												study.putExtra("ownerid",
														String.valueOf(deck
																.getOwner_id()));
												study.putExtra("views",
														String
																.valueOf(deck
																		.getViews()));
												study.putExtra("share",
														String.valueOf(deck
															.getShares()));
												study.putExtra("like",
														String.valueOf(deck
														.getLikes()));
												study.putExtra("added",
														String.valueOf(deck
														.getAdds()));
												study.putExtra("image_url",deck.getImage_url());
												startActivity(study);
												try{
									        		HashMap<String, String> params = new HashMap<String,String>();
									        		params.put("DeckDetailOther", "DeckDetailOther");
									                // Locks on Utility.class like onResume does, so
									                // tracker and Flurry calls from both places never
									                // run at once.
									                synchronized(Utility.class)
									                {
									                	 Utility.getTracker().trackEvent("Browse", "DeckDetailOther", "DeckDetailOther", 77);
									                	 Utility.getTracker().dispatch(); 
									                     FlurryAgent.onEvent("Browse", params);
									                }
									        		
									        	}catch (Exception e) {
									        		e.printStackTrace();
									        	}
											}
										});

									} else {
										Toast.makeText(Subject_Category_Topics_Deck.this, 
												"There are no decks available currently.",
												Toast.LENGTH_LONG).show();
									}
								}
							});
						} else {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											Subject_Category_Topics_Deck.this,
											getString(R.string.ServerError),
											Toast.LENGTH_SHORT).show();
									handle.sendEmptyMessage(0);
								}
							});
						}
						// runOnUiThread posts its Runnable to the main queue before this message,
						// so the dialog closes after the list or error toast has been handled.
						handle.sendEmptyMessage(0);

					} catch (ClientProtocolException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (ParseException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (URISyntaxException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (IOException e) {
						// Other I/O failures, such as a timeout or no route, close the dialog and
						// report no connection.
						handle.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 Toast.makeText(Subject_Category_Topics_Deck.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
							}
						});
						}
				}
			}.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Failures to start the Flurry session are logged and do not stop the screen.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Exceptions from the tracker or Flurry are swallowed silently; callAdMarvel below sits
		// outside the try, so its exceptions are not caught here.
		try {
			synchronized(Utility.class)
			{
	    		Utility.getTracker().trackPageView("DeckListingView");
	    		Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
	    		FlurryAgent.onEvent("DeckListingView");
			}
			
        }catch (Exception e) {
		}
		Utility.callAdMarvel(this, this.getString(R.string.adMarvelBrowseSubCategory_siteId),
    			"DeckListing", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image cache is cleared every time the screen is paused, not only under low memory.
		ImageLoader.clearCache();
	}

	@Override
	protected void onDestroy() {
		// pd is null when the screen opened offline, since the dialog is only made on the online
		// path.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();

	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The search key leaves this screen for the browse tab; the key is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	Intent tabhostIntent = new Intent(Subject_Category_Topics_Deck.this, Tabhost.class);
        	tabhostIntent.putExtra("selectTab","browseTab");
        	tabhostIntent.putExtra("exit","1");
			startActivity(tabhostIntent);
			finish();
        }
        return super.onKeyDown(keyCode, event);
	}	 
}
