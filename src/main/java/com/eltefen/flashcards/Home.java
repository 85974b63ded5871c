/*
 * Home screen of a flashcards app that lists popular decks and links to search, deck creation,
 * login and deck study. onCreate may show a one-time rating prompt and a configuration alert, then
 * wires the buttons. It either reuses deck data already held in ApplicationData or starts a
 * background thread. That thread makes sure the local database exists, downloads and parses the
 * popular deck list, and falls back to the local database when offline or when the request fails.
 * Results collect in vecPopularData, are stored in ApplicationData and are drawn by showData on
 * the UI thread, while a Handler dismisses the progress dialog.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.jaldarix.utility.Flashcards_Configuration_Thread;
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

/**
 * Activity holding the deck list, the loaders that fill it and the analytics and session hooks
 * tied to its lifecycle.
 */
public class Home extends Activity {

	private DBHelper dbHelper;
	/**
	 * Filled either by the parser or by getDataFromDB with keys 0, 1, 2... matching list rows,
	 * then handed to ApplicationData when not empty.
	 */
	TreeMap<Integer, PopularDeck> vecPopularData = new TreeMap<Integer, PopularDeck>();
	public ApplicationData data;
	private ProgressDialog progressDialog;
	/**
	 * Static so the static nested CustomAdapter can read it; assigned in showData from
	 * ApplicationData.
	 */
	public static TreeMap<Integer, PopularDeck> popularDeckData;

	ListView list;
	String[] imgUrl;
	String comingFrom;
	/**
	 * Created only on the fetch path; the background thread sends it an empty message so the
	 * progress dialog is dismissed on the UI thread.
	 */
	Handler handle;

	private Button loginButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popular_list);
		
		//gets the last saved string to check if the app is already rated or not
		SharedPreferences ratingCounter = getSharedPreferences("RatingCounter",MODE_PRIVATE);
		String rateCountText = ratingCounter.getString("rateCounter","");
		int rateCounter = Integer.parseInt(rateCountText);
		// The prompt appears only when the stored counter is exactly 5; writing -1 afterwards
		// means this check no longer matches on later launches, whichever button is pressed.
		if(rateCounter == 5){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("Enjoying Flashcards? Take a few seconds to rate the app.")
    		       .setPositiveButton("OK", dialogClickListener)
    		       .setNegativeButton("No Thanks", dialogClickListener)
    		       .show();
    			SharedPreferences.Editor rateEditor = ratingCounter.edit();
				rateEditor.putString("rateCounter",String.valueOf(-1));
				rateEditor.commit();
		}
	
		// A configuration alert is shown once per new id: with a saved id of 3 and a configured id
		// of 4 it is shown and 4 is saved, so a second launch with id 4 skips it. The id is saved
		// only when the alert text is non-empty.
		if(Flashcards_Configuration_Thread.configuration!=null){
			String alertidstr=Flashcards_Configuration_Thread.configuration.get("alertid");
			if(alertidstr!=null&&!alertidstr.equals("")){
				SharedPreferences alertCheck = getSharedPreferences("alert",MODE_PRIVATE);
				int alertidSaved = Integer.parseInt(alertCheck.getString("alertid","0"));
				int alertidconfig = Integer.parseInt(alertidstr);
				if(alertidconfig > alertidSaved){
					String alertText = Flashcards_Configuration_Thread.configuration.get("alert");
					if(alertText!=null&&!alertText.equals("")){
					new AlertDialog.Builder(Home.this)
					.setMessage(alertText)
					.setPositiveButton("OK", dialogAlertClickListener).show();
					
					SharedPreferences.Editor alertCheckEdit = alertCheck.edit();
					alertCheckEdit.putString("alertid",String.valueOf(alertidconfig));
					alertCheckEdit.commit();
					}
				}
			}
		}
			
		ImageView IV_search = (ImageView) findViewById(R.id.popularList_IV_search);
		ImageView popularList_IV_add = (ImageView) findViewById(R.id.popularList_IV_add);

		
		// The launching intent may carry no extras; the exception is swallowed and comingFrom
		// stays null, which the "Tabhost".equals check in onKeyDown tolerates.
		try {
			comingFrom = getIntent().getExtras().getString("comingfrom");
		} catch (Exception err) {

		}

		IV_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "Home");
					// Locking on Utility.class keeps tracker and FlurryAgent calls from the blocks
					// in this activity that lock the same class from interleaving.
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", // Category
								"SearchDeck", // Action
								"Home", // Label
								77); // Value
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				// Home is finished after opening the browse tab, so it does not stay on the back
				// stack.
				Intent tabhostIntent = new Intent(Home.this, Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "1");
				startActivity(tabhostIntent);
				finish();
			}

		});

		popularList_IV_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The connectivity check comes first, so no analytics event is recorded when
				// offline.
				if (!Utility.isOnline(Home.this)) {
					Toast.makeText(Home.this,
							getString(R.string.NoInternet), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("CreateDeck", "Home");
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("DeckManage", // Category
								"CreateDeck", // Action
								"Home", // Label
								77); // Value
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckManage", param);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}


				SharedPreferences preferences = getSharedPreferences(
						"loginSSKey", MODE_PRIVATE);
				String skey = preferences.getString("skey", "");
				// An empty session key means no one is logged in; Login is opened with class
				// "HomeAdd" instead of the deck editor.
				if (skey.equals("")) {
					Toast.makeText(Home.this,
							getString(R.string.LoginFirst), Toast.LENGTH_SHORT)
							.show();

					startActivity(new Intent(Home.this, Login.class)
							.putExtra("class", "HomeAdd"));

				} else {
					Utility utility = new Utility();
					// MakeDeck opens only when saveDraft reports success; otherwise the
					// no-internet toast is shown.
					if (utility.saveDraft(Home.this)) {
						Intent makeDeckIntent = new Intent(Home.this, MakeDeck.class);
						startActivity(makeDeckIntent);
					} else {
						Toast.makeText(Home.this,
								getString(R.string.NoInternet),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		data = ((ApplicationData) getApplication());

		// Clearing the online flag when offline makes the next check fail, so deck data fetched
		// online earlier is not reused and the thread reloads from the database.
		if (!Utility.isOnline(Home.this))
			data.setOnlinePopularDeck(false);

		// Cached data is reused only when a fetch succeeded and it came from the network.
		if (data.isPDDataFetched() && data.isOnlinePopularDeck()) {
			showData();
		} else {
			progressDialog = ProgressDialog.show(Home.this, null,
					"Please Wait...", true);
			progressDialog.show();
			handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
				}
			};
			// Network and database work run off the UI thread; every screen update goes back
			// through runOnUiThread or the Handler.
			new Thread() {
				@Override
				public void run() {

					// The packaged database is copied into place first so that any later
					// getDataFromDB call has a file to query.
					fetchDataBase();
					if (Utility.isOnline(Home.this)) {
						try {
							// The client uses a 10000 ms timeout set by Utility.
							HttpClient client = Utility.setConnectionTimeOut(10000);
							try {
								URI uri = new URI(
										getString(R.string.populardeck_url));
								HttpGet request = new HttpGet(uri);

								HttpResponse res = client.execute(request);
								String populardeck_response = EntityUtils
										.toString(res.getEntity());
								if ((populardeck_response != null)
										&& (!populardeck_response
												.equals(""))) {
									PopularDeckParser parser = new PopularDeckParser();
									vecPopularData = parser
											.getPopularDeckParser(populardeck_response);
									data.setOnlinePopularDeck(true);
								} else {
									// An empty response does not fall back to the database, so
									// vecPopularData stays as it was and, if empty, PDDataFetched
									// is set false below.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													Home.this,
													Home.this
															.getString(R.string.ServerError),
													Toast.LENGTH_SHORT).show();
											handle.sendEmptyMessage(0);
										}
									});
								}
							} catch (Exception e) {
								// Any failure in building the request, executing it or parsing the
								// reply loads decks from the local database instead.
								getDataFromDB();
							}
						} catch (Exception e) {
							getDataFromDB();
						} finally {
							// The finally block sends the dismiss message on every online path,
							// including failures.
							handle.sendEmptyMessage(0);
						}
					} else {
						getDataFromDB();
						handle.sendEmptyMessage(0);
					}

					// With no decks nothing is drawn and PDDataFetched stays false, so the next
					// onCreate fetches again.
					if (!vecPopularData.isEmpty()) {
						data.setPopularDeckData(vecPopularData);
						data.setPDDataFetched(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showData();
							}
						});
					} else {
					 data.setPDDataFetched(false);
					}
					// Reset on every run of the thread, whichever source supplied the data.
					data.setPDFetchedFromDataBase(false);
				}
			}.start();
		}
		getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Only the positive button acts, opening the store URL; "No Thanks" just closes the dialog,
	 * since the counter was already set to -1.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	 @Override
    	  public void onClick(DialogInterface dialog, int which) {
    	    switch (which){
    	    case DialogInterface.BUTTON_POSITIVE:
    	    	Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse(getString(R.string.App_Market_URL)));
        		startActivity(intent);
    	        break;
    	    }
    	  }
    	};

    /**
     * The configuration alert needs only acknowledging, so its button does nothing beyond closing
     * the dialog.
     */
    DialogInterface.OnClickListener dialogAlertClickListener = new DialogInterface.OnClickListener() {
       	 @Override
       	  public void onClick(DialogInterface dialog, int which) {

       	  }
       	};

	/**
	 * Loads at most 50 distinct decks from the local "deck" table into vecPopularData, adding each
	 * deck's card count from deck_card. It marks the data as offline and returns true whenever it
	 * finishes; callers ignore the result.
	 */
	private boolean getDataFromDB() {
		DBHelper dbHelper = new DBHelper(this);

		Cursor mCursor = null;

		// Distinct query with limit "50" and no ordering, so row order is whatever the database
		// yields.
		try {
			// ------------- getting popular deck from database
			mCursor = dbHelper.openDataBase().query(true, "deck",
					new String[] { "id", "title", "owner_id", "owner_name",
							"views" }, null, null, null, null, null, "50");
			if (mCursor != null) {
				PopularDeck deck;
				// Keys start at 0 and rise by one per row, matching ListView positions used by
				// showData and the click handler.
				int position = 0;
				while (mCursor.moveToNext()) {
					deck = new PopularDeck();
					deck.setDeck_id(mCursor.getString(0));
					deck.setDeck_title(mCursor.getString(1));
					deck.setOwner_id(mCursor.getString(2));
					deck.setOwner_name(mCursor.getString(3));
					// A non-numeric views value throws NumberFormatException, which ends the loop;
					// decks already put stay in the map.
					deck.setViewed(Integer.parseInt(mCursor.getString(4)));

					// ------------card count of the deck from the 'deck_card'
					// TABLE
					DBHelper countHelper = new DBHelper(this);
					Cursor countCursor = null;
					try {
						countCursor = countHelper
								.openDataBase()
								.rawQuery(
										"select count(card_id) from deck_card where deck_id=?",
										new String[] { String.valueOf(deck.getDeck_id()) });
						if (countCursor != null) {
							// A count query always yields one row, so a single moveToNext reaches
							// it.
							countCursor.moveToNext();
							deck.setCards_count(Integer.parseInt(countCursor
									.getString(0)));
						}
					} catch (Exception err) {
					} finally {
						// The cursor may be null if the query threw; the catch absorbs the
						// resulting exception so countHelper.close is skipped only in that case.
						try {
							countCursor.close();
							countHelper.close();
						} catch (Exception err) {
						}
					}

					vecPopularData.put(new Integer(position), deck);
					position++;
				}
			}
			// Reached only when no exception occurred; clicks then send status 2 to the study
			// screen.
			data.setOnlinePopularDeck(false);

		} catch (NumberFormatException err) {
		} catch (SQLException err) {
		} finally {
			// Closing runs even after an error; a null cursor's exception is swallowed here.
			try {
				mCursor.close();
				dbHelper.close();
			} catch (Exception err) {
			}
		}
		return true;
	}

	/**
	 * Must run on the UI thread; it reads decks from ApplicationData rather than vecPopularData.
	 */
	public void showData() {
		ListView list = (ListView) findViewById(R.id.popularList_list);
		list.setBackgroundColor(Color.TRANSPARENT);
		list.setCacheColorHint(Color.TRANSPARENT);
		popularDeckData = data.getPopularDeckData();
		imgUrl = new String[popularDeckData.size()];
		// get(i) relies on keys running 0..size-1, so every index has a deck.
		for (int i = 0; i < popularDeckData.size(); i++) {
			imgUrl[i] = popularDeckData.get(i).getBmpused_image();
			// Spaces are escaped for use in a URL, e.g. "a b.png" becomes "a%20b.png".
			if (imgUrl[i].indexOf(" ") > 0) {
				imgUrl[i] = imgUrl[i].replaceAll(" ", "%20");
			}
		}

		// The URL array and the map are aligned by index, so row i shows imgUrl[i] beside deck i.
		list.setAdapter(new RecentListViewAdapter(this, imgUrl, popularDeckData));

		registerForContextMenu(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("PopularDeck", "Home");
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", // Category
								"PopularDeck", // Action
								"Home", // Label
								77); // Value
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("DeckDetailOther", "DeckDetailOther");
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", // Category
								"DeckDetailOther", // Action
								"DeckDetailOther", // Label
								77); // Value
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse", param);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				TreeMap<Integer, PopularDeck> popularDeck = data
						.getPopularDeckData();
				// position is the clicked row, which equals the TreeMap key because keys run from 0
				// upward.
				PopularDeck popular_deck = popularDeck.get(position);

				Intent study = new Intent(Home.this, Deck_Study_OR_Test.class);
				// Status 1 marks a deck from the network and 2 one from the local database.
				if (data.isOnlinePopularDeck())
					study.putExtra("status", 1);
				else
					study.putExtra("status", 2);
				study.putExtra("action", 1);
				study.putExtra("deck_id",
						String.valueOf(popular_deck.getDeck_id()));
				study.putExtra("title", popular_deck.getDeck_title());
				study.putExtra("image_url", popular_deck.getBmpused_image());
				study.putExtra("card_count",
						String.valueOf(popular_deck.getCards_count()));
				study.putExtra("owner", popular_deck.getOwner_name());
				study.putExtra("ownerid",
						String.valueOf(popular_deck.getOwner_id()));
				study.putExtra("views",
						String.valueOf(popular_deck.getViewed()));
				study.putExtra("share",
						String.valueOf(popular_deck.getShared()));
				study.putExtra("like", String.valueOf(popular_deck.getLiked()));
				study.putExtra("added",
						String.valueOf(popular_deck.getAdded()));

				startActivity(study);

			}
		});
	}

	/**
	 * Copies the packaged database when checkDataBase reports it missing; on IOException it
	 * returns and the helper is still closed by finally.
	 */
	private void fetchDataBase() {
		boolean dbExist = false;

		DBHelper dbHelper = new DBHelper(this);
		dbExist = dbHelper.checkDataBase();

		if (dbExist == false) {
			try {
				dbHelper.copyDataBase();
			} catch (IOException e) {
				return;
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Rows are drawn from the static popularDeckData, so showData must have assigned it before
	 * this adapter is used.
	 */
	private static class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context); // Cache the
			// LayoutInflate to avoid
			// asking for a new one each time.
		}

		/**
		 * The number of items in the list
		 */
		public int getCount() {
			// Size of the shared static map, so count and rows follow whatever showData last
			// loaded.
			return popularDeckData.size();
		}

		/**
		 * Returns the position itself as the item.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the position as a unique id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need to reinflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_popularlist,
						null);

				// Creates a ViewHolder and stores references to the child
				// views we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.TextView01);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.TextView02);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.bmpUsedImage);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Position is used directly as the map key, which holds because keys start at 0.
			String title = popularDeckData.get(position).getDeck_title();
			holder.text.setText(title);
			// Html.fromHtml turns markup or entities in the owner name into plain text before it
			// is joined to the label.
			holder.text2.setText("Owner: "
					+ Html.fromHtml(popularDeckData.get(position)
							.getOwner_name()));

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			TextView text2;
			ImageView imgView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item's title decides the branch; logout saves a draft, then blanks sskey, skey
		// and user_id. Both branches then open Login and finish Home.
		if (item.getTitle().equals("Logout")) {
			SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
			SharedPreferences.Editor e = loginSSKey.edit();
			Utility utility = new Utility();
			utility.saveDraft(Home.this);
			e.putString("sskey", "");
			e.putString("skey", "");
			e.putString("user_id", "");
			e.commit();

			item.setTitle("Login");
		}
		Intent login = new Intent(Home.this, Login.class);
		login.putExtra("class", "Home");
		startActivity(login);
		finish();

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single item is labelled from the session key at menu creation, which
		// onOptionsItemSelected then matches by title.
		if (getSharedPreferences("loginSSKey", MODE_PRIVATE).getString("skey", "").equals(
				"")) {
			menu.add(Menu.NONE, 0, Menu.NONE, "Login").setIcon(
					R.drawable.loginicon);
		} else {

			menu.add(Menu.NONE, 0, Menu.NONE, "Logout").setIcon(
					R.drawable.loginicon);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracking failures are ignored so they cannot block the screen; the ad call follows on
		// every resume.
		try {
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("HomeView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("HomeView");
			}

		} catch (Exception err) {
		}
		Utility.callAdMarvel(this, getString(R.string.adMarvelTab_siteId),
				"Home", true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The session started here is closed in onStop, pairing analytics sessions with
			// visibility.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key does the same as the search icon.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(Home.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();

		}

		// ----------------while going back stop google analytics
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& ("Tabhost".equals(comingFrom))) {

			// When Home was opened from Tabhost, going back stops the tracker; the key still
			// reaches super so normal back handling continues.
			try {
				Utility.getTracker().stop();
			} catch (Exception err) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The image cache is cleared on pause and on low memory to release bitmaps the list
		// loaded.
		ImageLoader.clearCache();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();
	}
}
