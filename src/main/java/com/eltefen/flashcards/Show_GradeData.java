/*
 * Shows a list of grade level or standardized entries for the topic path in the launching intent,
 * in the reverse of the order the parser returns them. onCreate wires the three header buttons,
 * builds the request URL, shows a progress dialog and starts a background thread. That thread
 * downloads and parses the response, fills the two maps and the image URL array, then posts the
 * list setup to the UI thread. A handler created on the UI thread dismisses the dialog when the
 * thread messages it. The lifecycle methods pair analytics sessions, log page views and clear the
 * image cache.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.LazyAdapterForGrades;
import com.jaldarix.entities.Standrized_Grade_Data;
import com.jaldarix.parsers.Standrized_Grade_Parser;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads the grade level (or standardized) entries for the selected topic
 * from the server and shows them as a list in reverse order.
 */
public class Show_GradeData extends Activity {

	/**
	 * Parser result keyed by position; the loop below reads keys 0 to size-1, so the parser must
	 * key its entries that way or get() returns null.
	 */
	TreeMap<Integer,Standrized_Grade_Data> vecStandrized_Grade_Data = new TreeMap<Integer,Standrized_Grade_Data>();
	Handler handle;
	ProgressDialog pd;
	/**
	 * Same entries re-keyed in reverse, so key 0 holds the parser's last entry; the adapter and
	 * the click listener both read this map, which keeps row positions and keys in step.
	 */
	TreeMap<Integer,Standrized_Grade_Data> vecGrade_Data=new TreeMap<Integer,Standrized_Grade_Data>();
	/**
	 * Index j holds the image URL of key j in vecGrade_Data, with spaces encoded.
	 */
	String[] imgUrl;
	LazyAdapterForGrades adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allsubjectdeck);
		ImageView AllSubjectDecks_IV_search=(ImageView)findViewById(R.id.AllSubjectDecks_IV_search);

		//Search button opens the browse tab
		AllSubjectDecks_IV_search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try
				{
					HashMap<String, String> events=new HashMap<String, String>();
					events.put("SearchDeck", "Browse");
					// The lock on Utility.class keeps these tracker and analytics calls from
					// interleaving with other blocks that lock the same class; any failure is
					// caught so the navigation below still runs.
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", "SearchDeck","Browse", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",events);						
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Opens the tab host on its browse tab and finishes this screen, so Back does not
				// return here.
				Intent tabhostIntent = new Intent(Show_GradeData.this,Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit","0");
				startActivity(tabhostIntent);
				finish();

			}
		});

		ImageView popularList_IV_add=(ImageView)findViewById(R.id.popularList_IV_add);
		popularList_IV_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Creating a deck needs a connection and a stored session key; without a
				// connection only a toast shows, without a key the user is also sent to Login.
				if(!Utility.isOnline(Show_GradeData.this))
				{
					Toast.makeText(Show_GradeData.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						HashMap<String, String> events=new HashMap<String, String>();
						events.put("CreateDeck", "Browse");
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckManage", "CreateDeck","Browse", 77);
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage",events);	
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					//if user not login then transfers to the Login page
					SharedPreferences prefsLogin = getSharedPreferences("loginSSKey",MODE_PRIVATE);
					// The empty default makes a missing key count as not logged in.
					String sskey = prefsLogin.getString("sskey","");
					if(sskey.equals(""))
					{
						Toast.makeText(Show_GradeData.this,getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Show_GradeData.this, Login.class).putExtra("class","Home"));
					}
					else
					{
						Intent makeDeckIntent = new Intent(Show_GradeData.this,MakeDeck.class);
						startActivity(makeDeckIntent);
					}
				}
			}
		});

		// The launching intent must carry extras with GetTopic, or this line throws; the path is
		// appended unchanged to the URL prefix resource below.
		final String topicPath = this.getIntent().getExtras().getString("GetTopic");
		
		// A GetSelectTopic of 2 or 3 sets this title with a leading space, any other value keeps
		// the layout's text; the text is later passed on as the data extra.
		final TextView tv_topic =(TextView)findViewById(R.id.tv_topic);

		//Get the clicked Grade Level topic
		if(getIntent().getExtras().getInt("GetSelectTopic") == 2)
		{
			tv_topic.setText(" Grade Levels");
		}

		
		//Get the clicked Standradized Tests topic
		if(getIntent().getExtras().getInt("GetSelectTopic") == 3)
		{
			tv_topic.setText(" Standardized");
		}

		final String url = getString(R.string.GradeOrStanderizedURL) +topicPath;

		ImageView headerlogo=(ImageView)findViewById(R.id.headerlogo);
		headerlogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The header logo returns to the popular deck tab and closes this screen.
				Intent tabhostIntent = new Intent(Show_GradeData.this,Tabhost.class);
				tabhostIntent.putExtra("selectTab", "popularDeckTab");
				startActivity(tabhostIntent);
				finish();
			}});
		// Dismissed by the handler, so every path of the loader thread must send a message to it
		// or the dialog stays up, and in onDestroy if the screen goes first.
		pd = ProgressDialog.show(this, null, "Please Wait...", true);
		pd.show();

		// Created on the UI thread before the loader starts, so handleMessage runs on the main
		// thread and handle is already set when the thread uses it.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pd.dismiss();
			}
		};

		//thread used for setting connection and parse response 
		new Thread() {
			public void run() {
				try {
					// If building the client throws, the outer catch only closes the dialog, with
					// no toast.
					HttpClient client = Utility.setConnectionTimeOut(10000);
					try {

						// A bad URI, a network failure or an exception from the parser all land in
						// the inner catch, which closes the dialog and shows the no-internet
						// toast.
						URI uri=new URI(url);
						HttpGet request = new HttpGet(uri);
						HttpResponse res=client.execute(request);
						String deck_response=EntityUtils.toString(res.getEntity());
						
						//if deck response properly come from server then get the deck data
						if(deck_response != null && !deck_response.equals(""))
						{
							// Only a non-empty body is parsed; an empty one takes the else branch
							// and a server-error toast.
							vecStandrized_Grade_Data = new Standrized_Grade_Parser().getStandrized_Grade_Data(deck_response);

							// With an empty result no list is set up, but the message after this
							// block still closes the dialog.
							if(!vecStandrized_Grade_Data.isEmpty() && vecStandrized_Grade_Data.size() > 0)
							{
								imgUrl=new String[vecStandrized_Grade_Data.size()];
								
								//copy the entries in reverse order
								for (int j=0,position = vecStandrized_Grade_Data.size() - 1; position >= 0; position--,j++ )
								{
									imgUrl[j]=vecStandrized_Grade_Data.get(position).getImage_url();
									vecGrade_Data.put(new Integer(j),vecStandrized_Grade_Data.get(position));

									// Every space becomes %20 when one appears past the first
									// character, so a/b c.png becomes a/b%20c.png; getImage_url()
									// must not return null here.
									if(imgUrl[j].indexOf(" ")>0)
									{
										imgUrl[j]=imgUrl[j].replaceAll(" ", "%20");
									}
								}

								//set list of deck
								runOnUiThread(new Runnable() {
									public void run() {
										// Views are changed only here on the UI thread; the
										// transparent cache hint lets the list keep a transparent
										// background while scrolling.
										ListView list=(ListView)findViewById(R.id.AllSubjectDecks_list);
										list.setBackgroundColor(Color.TRANSPARENT);
										list.setCacheColorHint(Color.TRANSPARENT);
										adapter=new  LazyAdapterForGrades(Show_GradeData.this, imgUrl,vecGrade_Data);
										list.setAdapter(adapter);

									
										list.setOnItemClickListener(new OnItemClickListener() {

											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												Intent deck_topic = new Intent(Show_GradeData.this,Subject_Category_Topics_Deck.class);
												// The row position is used directly as a key, which
												// matches because the adapter was built from this
												// map with keys 0 to n-1.
												String gradeTitle = vecGrade_Data.get(position).getTitle(); 
												deck_topic.putExtra("slected_topic", gradeTitle);
												deck_topic.putExtra("data", tv_topic.getText().toString());
												startActivity(deck_topic);

												try
												{
													HashMap<String, String> events=new HashMap<String, String>();
													// Spaces are removed from the title for the event
													// label, so Grade 5 becomes Grade5; a tracking
													// failure is caught after the next screen has
													// already been started.
													events.put("GradeLevel", gradeTitle.replaceAll(" ", ""));
													synchronized (Utility.class) {
														Utility.getTracker().trackEvent("Browse", "GradeLevel",gradeTitle.replaceAll(" ", ""), 77);
														Utility.getTracker().dispatch();
														FlurryAgent.onEvent("Browse",events);
													}
												}
												catch(Exception e)
												{
													e.printStackTrace();
												}
											}
										});

									}
								});
							}
							// Sent once the list setup has been posted, on both the filled and
							// empty result paths.
							handle.sendEmptyMessage(0);
						}

						else
						{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(Show_GradeData.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									// On this path the dismiss message is sent from the UI thread,
									// after the toast.
									handle.sendEmptyMessage(0);
								}
							});
						}
					}
					catch (Exception e) {
						handle.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Show_GradeData.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				catch (Exception e) {
					handle.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}//end of run
		}.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		try
		{
			// Starts an analytics session with the key resource; onStop ends it.
			FlurryAgent.onStartSession(this,getString(R.string.FlurryKey));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onStop() {
		super.onStop();
		try
		{
			FlurryAgent.onEndSession(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
		try 
		{
			// Each resume logs a page view; failures are ignored silently, while the ad call after
			// the block always runs.
			synchronized (Utility.class) {	
				Utility.getTracker().trackPageView("GradeLevelsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("GradeLevelsView");
			}
		} catch (Exception e) {
		}
		Utility.callAdMarvel(this,getString(R.string.adMarvelBrowseSubCategory_siteId), "GradeLevels",true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared image cache whenever the screen leaves the foreground, so images load
		// again on return; onLowMemory does the same.
		ImageLoader.clearCache();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog when the screen goes before the loader thread has messaged the
		// handler.
		pd.dismiss();
		super.onDestroy();
	}

	public void onLowMemory() {
	        super.onLowMemory();
	        ImageLoader.clearCache();
	    }
}
