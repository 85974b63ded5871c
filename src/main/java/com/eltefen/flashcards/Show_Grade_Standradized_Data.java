/*
 * Shows a list of grade level or standardized test entries for the topic path in the launching
 * intent, in the order the parser keys them. onCreate wires the header buttons, sets the title,
 * builds the request URL and shows a progress dialog. It then starts a thread that downloads and
 * parses the response, builds an encoded image URL array and posts the list setup to the UI
 * thread. A handler on the UI thread closes the dialog when the thread messages it. Tapping a row
 * opens the deck screen for that entry's title. CustomAdapter can draw rows from the same map
 * using each entry's stored bitmap.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
 * Loads the grade level or standardized test entries for the selected topic
 * from the server and shows them as a list.
 */
public class Show_Grade_Standradized_Data extends Activity {

	/**
	 * Assigned only by the loader thread, so it is null until a response is parsed; the adapter,
	 * click listener and CustomAdapter all read it with row positions as keys.
	 */
	TreeMap<Integer,Standrized_Grade_Data> vecStandrized_Grade_Data;
	Handler handle;
	ProgressDialog pd;
	/**
	 * Index i holds the image URL of map key i, with spaces encoded.
	 */
	String[] imgUrl;
	LazyAdapterForGrades adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allsubjectdeck);

		ImageView AllSubjectDecks_IV_search=(ImageView)findViewById(R.id.AllSubjectDecks_IV_search);
		AllSubjectDecks_IV_search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try
				{
					HashMap<String, String> events=new HashMap<String, String>();
					events.put("SearchDeck", "Browse");
					// Locking Utility.class serializes these tracker and analytics calls with
					// other blocks that lock the class; a failure is caught so the browse tab
					// still opens and this screen closes.
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", "SearchDeck","Browse", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",events);						
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				Intent tabhostIntent = new Intent(Show_Grade_Standradized_Data.this,Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit","0");
				startActivity(tabhostIntent);
				finish();

			}
		});

		ImageView popularList_IV_add=(ImageView)findViewById(R.id.popularList_IV_add);
		popularList_IV_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a connection only a toast shows; without a stored session key the user
				// is sent to Login, otherwise to MakeDeck.
				if(!Utility.isOnline(Show_Grade_Standradized_Data.this))
				{
					Toast.makeText(Show_Grade_Standradized_Data.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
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
					SharedPreferences prefsLogin = getSharedPreferences("loginSSKey",MODE_PRIVATE);
					// A missing key falls back to the empty string and counts as not logged in.
					String sskey = prefsLogin.getString("sskey","");
					if(sskey.equals(""))
					{
						Toast.makeText(Show_Grade_Standradized_Data.this,getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Show_Grade_Standradized_Data.this, Login.class).putExtra("class","Home"));
					}
					else
					{
						Intent makeDeckIntent = new Intent(Show_Grade_Standradized_Data.this,MakeDeck.class);
						startActivity(makeDeckIntent);
					}
				}
			}
		});

		// The intent must carry extras with GetTopic or this throws; the path is appended
		// unchanged to the URL prefix resource.
		final String topicPath = this.getIntent().getExtras().getString("GetTopic");
		final TextView tv_topic =(TextView)findViewById(R.id.tv_topic);

		// A GetSelectTopic of 2 gives Grade Levels, 3 gives Standardized Tests, any other value
		// keeps the layout's text; this text, leading space included, is later passed on as the
		// data extra.
		if(getIntent().getExtras().getInt("GetSelectTopic") == 2)
		{
			tv_topic.setText(" Grade Levels");
		}

		if(getIntent().getExtras().getInt("GetSelectTopic") == 3)
		{
			tv_topic.setText(" Standardized Tests");
		}

		final String url = getString(R.string.GradeOrStanderizedURL) +topicPath;

		ImageView headerlogo=(ImageView)findViewById(R.id.headerlogo);
		headerlogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The header logo returns to the popular deck tab and finishes this screen.
				Intent tabhostIntent = new Intent(Show_Grade_Standradized_Data.this,Tabhost.class);
				tabhostIntent.putExtra("selectTab", "popularDeckTab");
				startActivity(tabhostIntent);
				finish();
			}});
		pd = ProgressDialog.show(this, null, "Please Wait...", true);
		pd.show();
		// Created on the UI thread and before the thread starts, so dismiss runs on the main
		// thread and handle is set before the thread can use it.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pd.dismiss();
			}
		};

		new Thread() {
			public void run() {
				try {
					// A failure building the client reaches the outer catch, which only closes the
					// dialog.
					HttpClient client = Utility.setConnectionTimeOut(10000);
					try {

						// A bad URI, a network error or an exception from the parser goes to the
						// inner catch, which closes the dialog and shows the no-internet toast.
						URI uri=new URI(url);
						HttpGet request = new HttpGet(uri);
						HttpResponse res=client.execute(request);
						String deck_response=EntityUtils.toString(res.getEntity());
						// An empty body shows a server-error toast instead of being parsed.
						if(deck_response != null && !deck_response.equals(""))
						{
							vecStandrized_Grade_Data = new Standrized_Grade_Parser().getStandrized_Grade_Data(deck_response);

							// With an empty result no list is built, but the message after this
							// block still closes the dialog.
							if(!vecStandrized_Grade_Data.isEmpty() && vecStandrized_Grade_Data.size() > 0)
							{
								imgUrl=new String[vecStandrized_Grade_Data.size()];
								// Keys are read as 0 to size-1, so the parser must key entries
								// that way; each URL with a space past its first character has
								// every space replaced, so a/b c.png becomes a/b%20c.png.
								for (int position = 0; position < vecStandrized_Grade_Data.size(); position++ )
								{
									imgUrl[position]=vecStandrized_Grade_Data.get(position).getImage_url();
									if(imgUrl[position].indexOf(" ")>0)
									{
										imgUrl[position]=imgUrl[position].replaceAll(" ", "%20");
									}
								}

								runOnUiThread(new Runnable() {
									public void run() {
										// Runs on the UI thread; the transparent cache hint lets
										// the list keep a transparent background while scrolling.
										ListView list=(ListView)findViewById(R.id.AllSubjectDecks_list);
										list.setBackgroundColor(Color.TRANSPARENT);
										list.setCacheColorHint(Color.TRANSPARENT);
										// The adapter gets the parser's map itself, so row n shows
										// key n and the click listener below can use the position
										// as the key.
										adapter=new  LazyAdapterForGrades(Show_Grade_Standradized_Data.this, imgUrl,vecStandrized_Grade_Data);
										list.setAdapter(adapter);

										list.setOnItemClickListener(new OnItemClickListener() {

											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												Intent deck_topic = new Intent(Show_Grade_Standradized_Data.this,Subject_Category_Topics_Deck.class);
												// Spaces are removed from the title for the event
												// label, so SAT Prep becomes SATPrep; tracking
												// failures are caught after the deck screen has been
												// started.
												String testName = vecStandrized_Grade_Data.get(position).getTitle();
												deck_topic.putExtra("slected_topic", testName);
												deck_topic.putExtra("data", tv_topic.getText().toString());
												startActivity(deck_topic);

												try
												{
													HashMap<String, String> events=new HashMap<String, String>();
													events.put("Standardized", testName.replaceAll(" ", ""));
													synchronized (Utility.class) {
														Utility.getTracker().trackEvent("Browse", "Standardized",testName.replaceAll(" ", ""), 77);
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
							// Sent once the list setup has been posted, whether or not the result
							// had entries.
							handle.sendEmptyMessage(0);
						}

						else
						{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(Show_Grade_Standradized_Data.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									// Here the dismiss message is sent from the UI thread, after
									// the toast.
									handle.sendEmptyMessage(0);
								}
							});
						}
					}
					catch (Exception e) {
						handle.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Show_Grade_Standradized_Data.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				catch (Exception e) {
					handle.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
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
			// Logs a page view on each resume and ignores any failure; the ad call after the block
			// runs either way.
			synchronized (Utility.class) {	
				Utility.getTracker().trackPageView("StandardizedTestsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("StandardizedTestsView");
			}
		} catch (Exception e) {
		}
		Utility.callAdMarvel(this,getString(R.string.adMarvelBrowseSubCategory_siteId), "StandardizedTest",true); 
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared image cache is cleared when the screen leaves the foreground or memory runs
		// low, so images are fetched again afterwards.
		ImageLoader.clearCache();
	}

	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();
	}



	/**
	 * Draws each row from an entry's title and stored bitmap in vecStandrized_Grade_Data, reusing
	 * recycled row views through ViewHolder.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Follows the current map size, so the field must already be assigned by the loader when
		 * this is called.
		 */
		public int getCount() {
			return vecStandrized_Grade_Data.size();
		}

		/**
		 * Returns the position itself, not the entry; entries have to be looked up in the map by
		 * that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A row is inflated only when no recycled view is supplied; its holder is stored as
			// the tag so reused views skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_subjectlist, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.bmpSubject);
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Title and bitmap both come from the entry keyed by the row position.
			holder.text.setText(vecStandrized_Grade_Data.get(position).getTitle());
			holder.img.setImageBitmap(vecStandrized_Grade_Data.get(position).getImage_url_Bmp());
			return convertView;
		}

		/**
		 * Holds the image and text views of one row.
		 */
		class ViewHolder {
			ImageView img;
			TextView text;
		}
	}
}
