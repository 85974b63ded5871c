/*
 * An Android screen that lists popular flashcard decks and opens a chosen deck for study. On
 * create it reuses the deck map held in ApplicationData when that map was fetched and flagged as
 * online data. Otherwise a worker thread makes sure the local database exists, downloads and
 * parses the deck list, and falls back to the local "deck" table when offline or when the request
 * throws. The thread then stores a non-empty result in ApplicationData and calls showData on the
 * UI thread, while a Handler dismisses the progress dialog. Lifecycle methods send analytics, run
 * Flurry sessions and clear the image cache.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.RecentListViewAdapter;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.PopularDeck;
import com.jaldarix.parsers.PopularDeckParser;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class PopularDeckBrowse extends Activity{
	private Button loginButton ;
	ListView list;
	Handler handle;
	/**
	 * Filled only by the worker thread: either replaced whole by the parser result or filled by
	 * getDataFromDB under keys 0, 1, 2 and so on.
	 */
	TreeMap<Integer, PopularDeck> vecPopularData=new TreeMap<Integer, PopularDeck> ();
	/**
	 * Static so the static CustomAdapter can read it; showData sets it from ApplicationData before
	 * the list adapter is built.
	 */
	public static TreeMap<Integer, PopularDeck> popularDeckData ;
	public ApplicationData data;
	private ProgressDialog progressDialog;
	private DBHelper dbHelper;
	String[] imgUrl;
	String comingFrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popular_list);
		
		ImageView IV_search = (ImageView)findViewById(R.id.popularList_IV_search);
		ImageView popularList_IV_add = (ImageView)findViewById(R.id.popularList_IV_add);
		
		// If the intent has no extras, getExtras() returns null, the call throws, and comingFrom
		// stays null.
		try 
		{
			comingFrom = getIntent().getExtras().getString("comingfrom");
		} 
		catch (Exception e) 
		{}
		
		IV_search.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "Browse");
					// Each analytics block in this file holds the Utility class lock while it
					// tracks, dispatches and logs to Flurry.
					synchronized (Utility.class) 
					{
						 Utility.getTracker().trackEvent("Browse", /* Category */
						     "SearchDeck", /* Action */
						     "Browse", /* Label */
						     77); /* Value */
						 Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				}catch(Exception e){e.printStackTrace();}
				// Search hands off to the browse tab of Tabhost, and finish() removes this screen
				// from the back stack.
				Intent tabhostIntent =new Intent(PopularDeckBrowse.this,Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "0");
				startActivity(tabhostIntent);
				finish();
			}
		});
		
		popularList_IV_add.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The connectivity check runs before any analytics or login logic, so an offline
				// tap only shows a toast.
				if(!Utility.isOnline(PopularDeckBrowse.this))
	    		{
	    			Toast.makeText(PopularDeckBrowse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
	    		}
				else
				{
					try
					{
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CreateDeck", "Browse");
						synchronized (Utility.class) 
						{
					 		Utility.getTracker().trackEvent("DeckManage", /* Category */
								"CreateDeck", /* Action */
								"Browse", /* Label */
								77); /* Value */
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage", param);
						}
					}catch(Exception e){e.printStackTrace();}
					// An empty stored "skey" is treated as not logged in, and the login screen is
					// opened with class "HomeAdd".
					SharedPreferences mainPref = getSharedPreferences("loginSSKey", MODE_PRIVATE);
		            String skey = mainPref.getString("skey", "");
		            if(skey.equals(""))
		    		{
		            	Toast.makeText(PopularDeckBrowse.this, getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
		    			startActivity(new Intent(PopularDeckBrowse.this, Login.class).putExtra("class", "HomeAdd"));
		    		}
		    		else
		    		{
		    			Utility util = new Utility();
		    			// MakeDeck opens only when saveDraft returns true; false shows the
		    			// no-internet message instead.
		    			if(util.saveDraft(PopularDeckBrowse.this))
		    			{
		    				Intent makeDeckIntent =new Intent(PopularDeckBrowse.this,MakeDeck.class);
		    				startActivity(makeDeckIntent);
		    			}
		    			else
		    			{
		    				Toast.makeText(PopularDeckBrowse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
		    			}
		    		}
				}
			}
		});
		
		data = (ApplicationData) getApplication();
		
		// Both flags must be true to skip loading; getDataFromDB sets the online flag false, so
		// data read from the local table is loaded again each time this screen is created.
		if(data.isPDDataFetched() && data.isOnlinePopularDeck())
		{
			showData();
		}
		else
		{
			/*********Show progress dialog************/
			progressDialog = ProgressDialog.show(this, null, "Please Wait...",true );	 	
			progressDialog.show();
			// Built on the UI thread in onCreate, so handleMessage runs there and any message
			// dismisses the dialog.
			handle= new Handler(){
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
				}
			};
			
			new Thread(){
				
				@Override
				public void run()
				{
					/******To fetch the  Data Base *****/
					fetchDataBase();
					if(Utility.isOnline(PopularDeckBrowse.this))
					{	
						try
						{
							HttpClient client = Utility.setConnectionTimeOut(10000);
							try
							{
								URI uri = new URI(getString(R.string.populardeck_url));
								HttpGet request = new HttpGet(uri);
								HttpResponse res = client.execute(request);
								String populardeck_response = EntityUtils.toString(res.getEntity());
								// A null or empty body shows a server error but does not read the
								// local table, so the map stays as it was and showData is not
								// called.
								if(populardeck_response==null ||  populardeck_response.equals(""))
								{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(PopularDeckBrowse.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
											handle.sendEmptyMessage(0);
										}
									 });
								}
								else
								{
									//Parse the Response and get the popular Deck list
									vecPopularData = new PopularDeckParser().getPopularDeckParser(populardeck_response);
									/*******Fetched the data from Server and Populate it now****/
									data.setOnlinePopularDeck(true);
									
								}
							}
							catch(Exception e)
							{
								//Fetch the data from local DataBase if the request fails
								getDataFromDB();
							}
							
						}
						catch(Exception e)
						{
							//Fetch the data from local DataBase if the request fails
							getDataFromDB();
						}
						finally
						{
							// Sent whether the request succeeded or fell back, so the dialog is
							// dismissed either way.
							handle.sendEmptyMessage(0);
						}
					}
					else
					{
						//Fetch the data from local DataBase if no Internet Connections
						getDataFromDB();
						handle.sendEmptyMessage(0);
					}
					
					// An empty map sets the fetched flag false, so the next onCreate tries to load
					// again.
					if(!vecPopularData.isEmpty())
					{
						data.setPopularDeckData(vecPopularData);
						data.setPDDataFetched(true);
						runOnUiThread(new Runnable() {
							public void run() {
								showData();
							}
						 });
					}
					else
					{
						data.setPDDataFetched(false);
					}
					// Set false at the end of every load, whatever the source of the data.
					data.setPDFetchedFromDataBase(false);
				}
			}.start();
		}
		
		getWindowManager().getDefaultDisplay().getWidth();
		
		
		
	}

	
	

	/**
	 * Reads up to 50 distinct rows of the "deck" table in cursor order and stores each as a
	 * PopularDeck under keys 0 to n-1, with a per-deck card count from a second query. Three rows
	 * give keys 0, 1 and 2. It puts into the existing map without clearing it. A non-numeric views
	 * value ends the read but keeps the decks already added. Every path returns true.
	 */
	private boolean getDataFromDB()
 {
		int i=0;
		DBHelper dbHelper = new DBHelper(this);
		Cursor cursor = null;
		try
		{
			// Arguments are distinct=true, with no selection, grouping or ordering, and a limit of
			// "50".
			cursor = dbHelper.openDataBase().query(true, "deck", new String[]{"id","title","owner_id","owner_name","views"}, null, null, null, null, null, "50");
			if(cursor != null)
			{
				i=0;
				while(cursor.moveToNext())
				{
					PopularDeck deck = new PopularDeck();
					deck.setDeck_id(cursor.getString(0));
					deck.setDeck_title(cursor.getString(1));
					deck.setOwner_id(cursor.getString(2));
					deck.setOwner_name(cursor.getString(3));
					// A null or non-numeric views value throws NumberFormatException, which the
					// outer catch handles, skipping the online flag below.
					deck.setViewed(Integer.parseInt(cursor.getString(4)));
					
					DBHelper countHelper = new DBHelper(this);
					Cursor countCursor = null;
					try
					{
						// Counts this deck's rows in deck_card; if the query fails, the card count
						// is left unset and the deck is still added.
						countCursor = countHelper.openDataBase().rawQuery("select count(card_id) from deck_card where deck_id=?", new String[]{deck.getDeck_id()});
						if(countCursor != null)
						{
							countCursor.moveToNext();
							deck.setCards_count(Integer.parseInt(countCursor.getString(0)));
						}
					}
					catch(Exception e){}
					finally
					{
						try
						{
							// countCursor can still be null here; the surrounding catch absorbs
							// the resulting exception.
							countCursor.close();
							countHelper.close();
						}
						catch(Exception e){}
					}
					
					vecPopularData.put(new Integer(i), deck);
					i++;
				}
			}
			// Reached only after the whole table is read; clicks then send status 2.
			data.setOnlinePopularDeck(false);
		}
		catch(NumberFormatException e)
		{
			try
			{
				// The cursor may be null if openDataBase or query threw, so each close is wrapped
				// in its own try.
				cursor.close();
				dbHelper.close();
			}
			catch(Exception ignored){}
			return true;
		}
		 catch(SQLException e)
		{
			try
			{
				cursor.close();
				dbHelper.close();
			}
			catch(Exception ignored){}
			return true;
		}
		finally
		{
			try
			{
				cursor.close();
				dbHelper.close();
			}
			catch(Exception e){}
		}
		return true;
		
	}




/**
 * Copies the ApplicationData map into the static field, builds one image URL per row and attaches
 * the list adapter and click handler. The loop reads keys 0 to size-1, so the map's keys must be
 * consecutive from 0.
 */
public  void showData(){
		
		ListView list = (ListView)findViewById(R.id.popularList_list);
		// A transparent cache colour hint keeps the list background transparent while scrolling.
		list.setBackgroundColor(Color.TRANSPARENT);
		list.setCacheColorHint(Color.TRANSPARENT);
		popularDeckData = data.getPopularDeckData();
		
		imgUrl = new String[popularDeckData.size()];
		for (int i = 0; i < popularDeckData.size(); i++) 
		{
			// get(i) returns null if a key is missing, and a null image URL throws at the
			// indexOf call just below.
			imgUrl[i] = popularDeckData.get(i).getBmpused_image();
			// For example, "deck img.png" becomes "deck%20img.png" before it reaches the image
			// adapter.
			if(imgUrl[i].indexOf(" ")>0)
				imgUrl[i]=imgUrl[i].replaceAll(" ", "%20");
		}
		
		list.setAdapter(new RecentListViewAdapter(this,imgUrl,popularDeckData));
		registerForContextMenu(list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
			{
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("PopularDeck", "Popular");
					synchronized (Utility.class) 
					{
				 		Utility.getTracker().trackEvent("Browse", /* Category */
							"PopularDeck", /* Action */
							"Popular", /* Label */
							77); /* Value */
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				}catch(Exception e){e.printStackTrace();}
				
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("DeckDetailOther", "DeckDetailOther");
					synchronized (Utility.class) 
					{
				 		Utility.getTracker().trackEvent("Browse", /* Category */
							"DeckDetailOther", /* Action */
							"DeckDetailOther", /* Label */
							77); /* Value */
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				}catch(Exception e){e.printStackTrace();}
				
				TreeMap<Integer, PopularDeck> popularDeck= data.getPopularDeckData();
				// position is the clicked row, which is also the map key.
				PopularDeck popular_deck = popularDeck.get(position);
				Intent study =new Intent(PopularDeckBrowse.this,Deck_Study_OR_Test.class);
				// Status 1 marks a server-sourced deck and 2 a locally read one.
				if(data.isOnlinePopularDeck())
					study.putExtra("status", 1);
				else
					study.putExtra("status", 2);
				study.putExtra("action", 1);
				// Numeric deck fields are passed as strings; status and action are passed as ints.
				study.putExtra("deck_id",String.valueOf(popular_deck.getDeck_id()));
				study.putExtra("title", popular_deck.getDeck_title());
				study.putExtra("image_url", popular_deck.getBmpused_image());
				study.putExtra("card_count", String.valueOf(popular_deck.getCards_count()));
				study.putExtra("owner",popular_deck.getOwner_name());
				study.putExtra("ownerid", String.valueOf(popular_deck.getOwner_id()));
				study.putExtra("views", String.valueOf(popular_deck.getViewed()));
				study.putExtra("share", String.valueOf(popular_deck.getShared()));
				study.putExtra("like", String.valueOf(popular_deck.getLiked()));
				study.putExtra("added", String.valueOf(popular_deck.getAdded()));
				
				startActivity(study);
				
			}
		});
	}	
	
/**
 * Serves rows straight from the static popularDeckData, so that field must be set before the
 * adapter is used. getItem and getItemId both return the position itself.
 */
private static class CustomAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return popularDeckData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Only a fresh row is inflated; recycled rows reuse the views cached in the holder
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_popularlist,null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
				holder.imgView = (ImageView) convertView.findViewById(R.id.bmpUsedImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.text.setText(popularDeckData.get(position).getDeck_title());
			// Concatenation turns the Spanned from Html.fromHtml into plain text, so "A &amp; B"
			// shows as "A & B" and any styling is dropped.
			holder.text2.setText("Owner: "+ Html.fromHtml(popularDeckData.get(position).getOwner_name()));
			return convertView;
		}

		static class ViewHolder {
			TextView text;
			TextView text2;
			ImageView imgView;

		}
	}
	
	
/**
 * Copies the bundled database only when checkDataBase reports it missing; an IOException returns
 * quietly, and the finally block still closes the helper.
 */
private void fetchDataBase()
 {
	
	DBHelper dbHelper = new DBHelper(this);
	boolean dbExists = dbHelper.checkDataBase();
	if (!dbExists)
	{
		try 
		{
			dbHelper.copyDataBase();
		}
		catch (IOException e)
		{
			return;
		} 
		finally
		{
			dbHelper.close();
		}
	}
}

@Override
protected void onResume() 
{
	super.onResume();
	try
	{
			 synchronized (Utility.class) 
			 {
				 Utility.getTracker().trackPageView("PopularView");
				 Utility.getTracker().dispatch();
				 FlurryAgent.onPageView();
				 FlurryAgent.onEvent("PopularView");
			 }
	}catch(Exception e){}
	
	// Requests an ad for the "Popular" section each time the screen resumes.
	Utility.callAdMarvel(this, getString(R.string.adMarvelBrowseSubCategory_siteId), "Popular", true);
	
}

@Override
protected void onStart() 
{
	super.onStart();
	try
	{
		// Pairs with onEndSession in onStop so that each visible period is one Flurry session.
		FlurryAgent.onStartSession(this, getString(R.string.FlurryKey)); 
	}catch(Exception e){e.printStackTrace();}
}

@Override
protected void onStop() 
{
	super.onStop();
	try
	{
		FlurryAgent.onEndSession(this);
	}catch(Exception e){e.printStackTrace();}
}


@Override
protected void onPause() 
{
	super.onPause();
	// Called both on pause and on low memory so cached images do not outlive the visible screen.
	ImageLoader.clearCache();
}

@Override
public void onLowMemory() {
	super.onLowMemory();
	ImageLoader.clearCache();
}

}
