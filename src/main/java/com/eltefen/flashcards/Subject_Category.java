/*
 * Shows the categories of one subject, taken from the application-wide subject cache held in
 * ApplicationData, as a list with images. onCreate reads the subject index and name from the
 * launching intent and pulls that subject's category vector from the cached TreeMap. A background
 * thread then builds one image URL per category and posts the list setup back to the UI thread.
 * Tapping a category opens its topics screen when it has topics, and the deck screen otherwise.
 * The header icons route to the tab host, login or deck creation, and the lifecycle methods report
 * analytics and clear the image cache.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.LazyAdapter;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.Subjects_Category;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

public class Subject_Category extends Activity {

	/**
	 * Created on the UI thread once imgUrl is filled; it stays null if the category vector is
	 * empty.
	 */
	LazyAdapter adapter;
	/**
	 * Set in onCreate; each instance of this screen keeps its own data for its list and click
	 * handler.
	 */
	public Vector veccategoryData = new Vector();
	/**
	 * Index into the cached subject list, read from the "slected_subject" extra; -1 until
	 * onCreate runs.
	 */
	int postion_subject = -1;
	ApplicationData globalData;
	/**
	 * One image URL per category, at the same index as veccategoryData; written by the background
	 * thread before the list setup is posted.
	 */
	String[] imgUrl;

	TextView tv_subjectname;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_category);

		// The search icon logs an event, then opens the tab host on the browse tab with exit "0"
		// and finishes this screen.
		ImageView Subject_Category_IV_search = (ImageView) findViewById(R.id.Subject_Category_IV_search);

		Subject_Category_IV_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "Browse");

					// Serializes these tracker and Flurry calls with the other blocks locked on
					// Utility.class; any exception is printed, so navigation below still runs.
					synchronized (Utility.class)
					{
						Utility.getTracker().trackEvent("Browse", "SearchDeck", "Browse", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",param);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}

				Intent tabhostIntent = new Intent(Subject_Category.this,
						Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "0");
				startActivity(tabhostIntent);
				Subject_Category.this.finish();

			}
		});
		ImageView popularList_IV_add = (ImageView) findViewById(R.id.popularList_IV_add);
		popularList_IV_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When offline only a toast is shown; no event is logged and no screen is opened.
				if (!Utility.isOnline(Subject_Category.this)) {
					Toast.makeText(Subject_Category.this,
							getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				} else {
					
					try{
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CreateDeck", "Browse");

						synchronized (Utility.class)
						{
							Utility.getTracker().trackEvent("DeckManage", "CreateDeck", "Browse", 77); // Event

							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage", param);
							
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					

					SharedPreferences loginPreferences = getSharedPreferences(
							"loginSSKey", Activity.MODE_PRIVATE);
					// An empty ssKey, which is also the default when the key is absent, is treated
					// as not logged in.
					String ssKey = loginPreferences.getString("sskey", "");

					if (ssKey.equals("")) {
						Toast.makeText(Subject_Category.this,
								getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Subject_Category.this,
								Login.class).putExtra("class", "HomeAdd"));
					} else {
						// A false result from saveDraft is reported with the same no-internet
						// toast as being offline.
						if (new Utility().saveDraft(Subject_Category.this)) {

							Intent makeDeckIntent = new Intent(Subject_Category.this,
									MakeDeck.class);
							startActivity(makeDeckIntent);

						} else {
							Toast.makeText(Subject_Category.this,
									getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
						}
					}

				}

			}
		});

		ImageView headerlogo = (ImageView) findViewById(R.id.headerlogo);
		headerlogo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent tabhostIntent = new Intent(Subject_Category.this, Tabhost.class);
				// Unlike the search paths, no "exit" extra is sent here.
				tabhostIntent.putExtra("selectTab", "popularDeckTab");
				startActivity(tabhostIntent);
				Subject_Category.this.finish();

			}
		});

		final TextView tv_topic = (TextView) findViewById(R.id.tv_topic);

		// The launching intent must carry extras; slected_subject_name fills the breadcrumb and is
		// passed on to the next screens.
		tv_topic.setText(" Subjects > "+ getIntent().getExtras().getString("slected_subject_name"));

		veccategoryData = new Vector();

		globalData = (ApplicationData) this.getApplication();

		// Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
		// cached subject.
		postion_subject = getIntent().getExtras().getInt("slected_subject");

		// If the cache is not fetched yet, veccategoryData stays empty, the thread below does
		// nothing and the list gets no adapter.
		if (globalData.isAllSubjectDataFetched()) {
			java.util.TreeMap<Integer, Object> vecAllSubjectData = globalData.getAllSubjectData();
			// The subject entry is a Vector whose element 1 is the category vector; each category
			// entry is itself a Vector with a Subjects_Category at 0 and its topic vector at 1.
			veccategoryData = (Vector) ((Vector) vecAllSubjectData.get(postion_subject)).get(1);
		}

		// URL building runs off the UI thread, and the ListView is touched only inside
		// runOnUiThread because views must be changed on the UI thread.
		new Thread() {
			public void run() {
				if (!veccategoryData.isEmpty()) {
					if (veccategoryData.size() > 0) {
						imgUrl = new String[veccategoryData.size()];
						for (int j = 0; j < veccategoryData.size(); j++) {
							imgUrl[j] = ((Subjects_Category)((Vector) veccategoryData.get(j)).get(0)).getCategory_image_bmp();
							
							// encode spaces in the image URL
							if(imgUrl[j].indexOf(" ")>0)
							{
								// Every space is replaced, for example "art history.png" becomes
								// "art%20history.png".
								imgUrl[j] = imgUrl[j].replaceAll(" ", "%20");
							}
							
						}

						runOnUiThread(new Runnable() {
							public void run() {

								ListView list = (ListView) findViewById(R.id.Subject_Category_list);
								list.setBackgroundColor(Color.TRANSPARENT);
								list.setCacheColorHint(Color.TRANSPARENT);

								// LazyAdapter receives the URL array and the category vector,
								// which share the same indices.
								adapter = new LazyAdapter(Subject_Category.this,imgUrl,veccategoryData);
								list.setAdapter(adapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
										
										
										// The topic lookup is done again from globalData rather
										// than from veccategoryData, so position is assumed to index
										// the same category order.
										java.util.TreeMap<Integer, Object> vecAllSubjectData = globalData.getAllSubjectData();
										Vector vecTopicData = (Vector) ((Vector) vecAllSubjectData.get(postion_subject)).get(1);

										// Selects element 1 of the tapped category entry, its
										// topic vector; null or empty means the category has no
										// topics.
										vecTopicData = (Vector) ((Vector) vecTopicData.get(position)).get(1);
										if (vecTopicData != null && vecTopicData.size() > 0) {

											// The topics screen gets both indices and both names
											// so it can repeat this two-level cache lookup and
											// rebuild the breadcrumb.
											Intent topicsIntent = new Intent(Subject_Category.this,Subject_Category_Topics.class);
											topicsIntent.putExtra("slected_subject", postion_subject);
											topicsIntent.putExtra("slected_subject_name", getIntent().getExtras().getString("slected_subject_name"));
											
											String categoryname=((Subjects_Category) ((Vector) veccategoryData.get(position)).get(0)).getCategory_title();
											
											topicsIntent.putExtra("slected_category_name", categoryname);
											// Passes the entity's URL as stored, not the
											// space-encoded copy kept in imgUrl.
											topicsIntent.putExtra("slected_category_url",	((Subjects_Category)((Vector) veccategoryData.get(position)).get(0)).getCategory_image_bmp());
											topicsIntent.putExtra("slected_category", position);
											startActivity(topicsIntent);
											
											try
											{
												HashMap<String, String> param = new HashMap<String, String>();
												// Spaces are stripped for tracking, so "Life
												// Science" is logged as "LifeScience".
												param.put("Category", categoryname.replaceAll(" ", ""));

												synchronized (Utility.class)
												{
													Utility.getTracker().trackEvent("Browse", "Category", categoryname.replaceAll(" ", ""), 77); // Event

													Utility.getTracker().dispatch();
													FlurryAgent.onEvent("Browse",param);
												}
											}
											catch(Exception e){
												e.printStackTrace();
											}
										}
										else {
											
											// With no topics, the category title is sent as the
											// topic and "data" is the breadcrumb plus ">" and the
											// title, e.g. " Subjects > Math>Algebra".
											Intent subject_category_deck = new Intent(Subject_Category.this, Subject_Category_Topics_Deck.class);
											subject_category_deck.putExtra("slected_topic",((Subjects_Category)((Vector) veccategoryData.get(position)).get(0)).getCategory_title());
											subject_category_deck.putExtra("data",tv_topic.getText()+">"+((Subjects_Category)((Vector) veccategoryData.get(position)).get(0)).getCategory_title());
											startActivity(subject_category_deck);
											
										}
									}
								});
							}

						});
					}
				}
			}
		}.start();
	}
	
	
	
	
	@Override
	protected void onStart() {
		super.onStart();

		try{
			// Opens a Flurry session while the screen is visible; onStop ends it.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		try{
		FlurryAgent.onEndSession(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Exceptions here are dropped without printing, and the ad call below runs either way.
		try {
			synchronized(Utility.class)
			{
				Utility.getTracker().trackPageView("CategoryView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("CategoryView");
			}
		} catch (Exception e) {
		}

		Utility.callAdMarvel(Subject_Category.this,getString(R.string.adMarvelBrowseSubCategory_siteId),"Category",false);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The image cache is cleared whenever the screen pauses or memory runs low, so images are
		// loaded again when the list is next shown.
		ImageLoader.clearCache();

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key opens the browse tab with exit "1" and finishes this screen; every key,
		// this one included, is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(Subject_Category.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}



	
}
