/*
 * Lists the decks of one owner. onCreate checks the connection, shows a progress dialog and starts
 * a worker thread that reads the owner name and id from the intent extras. When the id is the text
 * "null", the thread first downloads the deck's XML to find the owner id, then it downloads the
 * owner's deck list. The list is parsed into a position-keyed map and shown on the UI thread. A
 * Handler made on the main thread dismisses the dialog when the worker posts to it, and tapping a
 * deck logs an event and opens the study screen.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.MydeckListViewAdapter;
import com.jaldarix.entities.SearchEntity;
import com.jaldarix.parsers.GetSearchDecks;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Owener_Deck extends Activity {

	/**
	 * Shown in onCreate and dismissed through handle, or in onDestroy if the screen goes first.
	 */
	ProgressDialog pd;
	Handler handle;
	/**
	 * Keyed by row position: row i reads entry i, so the parser's keys must run from 0 to size-1
	 * with no gaps, or get returns null.
	 */
	private TreeMap<Integer, SearchEntity> ownerDecks = new TreeMap<Integer, SearchEntity>();
	/**
	 * Both fields are written by the worker thread and read by the runnables it posts to the UI
	 * thread.
	 */
	String response = "", owener_name = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subject_category_topics_deck);

		// When offline, only a toast is shown: no dialog and no thread, so the list stays empty.
		if (!Utility.isOnline(Owener_Deck.this)) 
		{
			Toast.makeText(this,getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
		}
		else
		{
			ownerDecks = new TreeMap<Integer, SearchEntity>();
			pd = ProgressDialog.show(this, null, "Please Wait...", true);
			pd.show();

			// Because it is made here on the main thread, handleMessage runs there too, where
			// dismissing the dialog is allowed; what the message holds is ignored.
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

						// Throws a NullPointerException if the intent has no extras; it is not
						// among the caught exceptions, and the progress dialog then stays up until
						// the screen goes.
						owener_name = getIntent().getExtras().getString("owener_name");
						String owener_id = getIntent().getExtras().getString("owener_id");
						runOnUiThread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {									
										TextView tv_deckid = (TextView) findViewById(R.id.tv_deckid);
										tv_deckid.setText(Html.fromHtml("<b>"+" Decks by " + owener_name+"</b>"));
									}	
								});
							}
						});
						// The text "null" marks an unknown owner. The deck's own XML is then
						// fetched with deck_id from the extras, and the id is cut from between its
						// owner_id tags.
						if(owener_id.equals("null"))
						{
							try{
								HttpClient client = Utility.setConnectionTimeOut(10000);
								URI uri;
								String deck_id  = getIntent().getExtras().getString("deck_id");
								uri = new URI(
										"http://decks.example/mobile/getdeck/"+deck_id+".xml");

								HttpGet request = new HttpGet(uri);

								HttpResponse res = client.execute(request);
								response = EntityUtils.toString(res.getEntity());
								if(response!=null && !response.equals(""))
								{
									if(response.indexOf("<owner_id>")>0)
									{
										// "<owner_id>" is 10 characters, so +10 starts the slice
										// just after the opening tag. For
										// "<deck><owner_id>42</owner_id>" the tag starts at 6, so
										// the slice runs from 16 to 18 and gives "42". If the tag
										// is absent, owener_id stays "null".
										owener_id = response.substring((response.indexOf("<owner_id>")+10), response.indexOf("</owner_id>"));
									}
								}
								else
								{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(Owener_Deck.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
											handle.sendEmptyMessage(0);
										}
									});
									return;
								}
							}catch (Exception e) {

								// Any failure of this first request shows a no-internet toast,
								// dismisses the dialog and ends the thread before the owner
								// request is made.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Owener_Deck.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
									}
								});
								handle.sendEmptyMessage(0);
								return;
							}
						}
						HttpClient client = Utility.setConnectionTimeOut(10000);
						URI uri;
						// Owner deck list URL: the GetOwnerDeck string followed directly by the
						// id.
						uri = new URI(getString(R.string.GetOwnerDeck) + owener_id);
						HttpGet request = new HttpGet(uri);

						HttpResponse res = client.execute(request);
						response = EntityUtils.toString(res.getEntity());
						if(response!=null && !response.equals(""))
						{
							// Parsing and adapter setup happen inside this runnable, so ownerDecks
							// is only replaced on the main thread, where the click listener also
							// reads it.
							runOnUiThread(new Runnable() {

								public void run() {
									ListView listDeck = (ListView) findViewById(R.id.TopicByDecks_list);
									listDeck.setBackgroundColor(Color.TRANSPARENT);
									listDeck.setCacheColorHint(Color.TRANSPARENT);

									ownerDecks.clear();
									ownerDecks = new GetSearchDecks().getSearchDeckParser(response);
									if (!ownerDecks.isEmpty()) {
										String[] imgUrl = new String[ownerDecks.size()];
										for (int position = 0; position < ownerDecks.size(); position++) 
										{
											imgUrl[position] = ownerDecks.get(position).getImage_url();		
											// Spaces in image URLs are encoded before loading, for
											// example "my deck.png" becomes "my%20deck.png".
											if(imgUrl[position].indexOf(" ") >0)
											{
												imgUrl[position] = imgUrl[position].replaceAll(" ", "%20"); 
											}
										}

										listDeck.setAdapter(new MydeckListViewAdapter(Owener_Deck.this, 
												imgUrl, ownerDecks));

										listDeck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> parent,View view, int position, long id)
											{
												SearchEntity owener_deck=ownerDecks.get(position);
												Intent study = new Intent(Owener_Deck.this,Deck_Study_OR_Test.class);

												study.putExtra("status", 1);
												// getInt returns 0 when the extra is missing. The
												// value 1 logs DeckDetailOther, any other value logs
												// DeckDetailUser, and the same value is passed on to
												// the study screen.
												int action = getIntent().getExtras().getInt("action");
												if (action == 1) 
												{	 
													try{
														HashMap<String, String> param = new HashMap<String, String>();
														param.put("DeckDetailOther","DeckDetailOther");

														//Google Analytics
														synchronized (Utility.class) 
														{
															Utility.getTracker().trackEvent("Browse",
																	"DeckDetailOther",
																	"DeckDetailOther",
																	77); // Event value
															Utility.getTracker().dispatch();

															//Flurry Analytics
															FlurryAgent.onEvent("Browse", param);
														}

													}
													catch (Exception e)
													{
														//to catch exception of Analytics
														e.printStackTrace();
													}	
												}													
												else
												{
													try
													{
														HashMap<String, String> param = new HashMap<String, String>();
														param.put("DeckDetailUser", "DeckDetailUser");

														//for Google Analytics
														synchronized (Utility.class) 
														{
															Utility.getTracker().trackEvent("Browse",
																	"DeckDetailUser",
																	"DeckDetailUser",
																	77); // Event value
															Utility.getTracker().dispatch();

															//for Flurry Analytics
															FlurryAgent.onEvent("Browse", param);
														}
													}catch (Exception e) 
													{
														e.printStackTrace();
													}
												}

												study.putExtra("action", action);
												// The id, owner id and views are sent as strings
												// through String.valueOf, so the study screen must
												// read them back as strings.
												study.putExtra("deck_id",String.valueOf(owener_deck.getId()));
												study.putExtra("title", owener_deck.getTitle());
												study.putExtra("card_count",owener_deck.getCard_count());
												study.putExtra("owner", owener_deck.getOwner_name());
												study.putExtra("ownerid",String.valueOf(owener_deck.getOwner_id()));
												study.putExtra("views", String.valueOf(owener_deck.getViews()));
												study.putExtra("image_url",owener_deck.getImage_url());
												startActivity(study);
												// Finishing here removes this list from the back
												// stack, so pressing back on the study screen skips
												// it.
												finish();

											}
										});
									}
								}
							});
						}
						else
						{
							// An empty body is reported as a server error rather than as missing
							// connectivity.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(Owener_Deck.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									handle.sendEmptyMessage(0);
								}
							});
						}
					} catch (ClientProtocolException e) {
						// Each caught failure dismisses the dialog and prints its trace before
						// falling through to the final send.
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (ParseException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (URISyntaxException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (IOException e) {
						handle.sendEmptyMessage(0);
						e.printStackTrace();
					}
					// Also reached on success, so the dialog is dismissed whether or not any decks
					// were found; the early returns above have already sent their own message.
					handle.sendEmptyMessage(0);
				}
			}.start();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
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

	/**
	 * Each resume logs the DecksByUserView page view and requests an ad with the deck-detail site
	 * id.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The screen tracking
			synchronized (Utility.class) 
			{
				// Get tracker.
				Utility.getTracker().trackPageView("DecksByUserView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("DecksByUserView");
			}
		}
		catch (Exception e) 
		{
			//to catch exception of Analytics
		}
		// ADS Implementation
		Utility.callAdMarvel(this, getString(R.string.adMarvelDeckDetail_siteId), "DecksbyUser", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared image cache is cleared whenever this screen leaves the foreground, and again
		// in onLowMemory, so thumbnails are fetched again on return.
		ImageLoader.clearCache();
	}

	@Override
	protected void onDestroy() {
		// pd is null when the screen opened offline; otherwise dismissing it here keeps the dialog
		// window from outliving the activity.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();
	}

	// To handle the key events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Switches to the tab host's browse tab and closes this screen, then lets default key
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
