/*
 * Shows the signed-in user's own decks in a list and routes each deck to the study, quiz, edit or
 * delete flows. onCreatedDecks fills createdListItems on a background thread from one of three
 * sources, in this order of preference: the list cached on the ApplicationData application object,
 * a fresh server response, or the local "mydeck" table. All list updates run through
 * runOnUiThread, and each progress dialog is closed by posting to a Handler built on the UI
 * thread. Context-menu handlers and the delete thread share the deck map, the menu position saved
 * in info and the status flag. A successful delete calls onCreatedDecks again to reload the list.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.PopularListViewAdapter;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.PopularDeck;
import com.jaldarix.network.DeleteDeck;
import com.jaldarix.network.GetMyDecks;
import com.jaldarix.parsers.PopularDeckParser;
import com.jaldarix.utility.BackGroundMydecks;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs an analytics session with onStart and onStop, reports a page view and an ad request on
 * each resume, and clears the shared image cache on pause and on low memory.
 */
public class MyDeck extends Activity {

	ApplicationData appData;
	String populardeck_response;

	TextView errorTV;

	Button created, recentlyView;

	private TreeMap<Integer, PopularDeck> recentListItems = new TreeMap<Integer, PopularDeck>();
	/**
	 * Decks keyed by list position; every reader calls get(i) for i from 0 to size()-1, so keys
	 * must run 0, 1, 2, … with no gaps. The loader thread replaces the whole map, while adapters,
	 * the context menu and the delete thread read it.
	 */
	TreeMap<Integer, PopularDeck> createdListItems = new TreeMap<Integer, PopularDeck>();
	/**
	 * Last parsed server reply; the loader and delete threads write it, and UI runnables they post
	 * read it later.
	 */
	JSONObject json;
	/**
	 * 1 when the list came from a fresh server response, 0 when it came from the cache or the
	 * database and is shown with CustomAdapter. It is passed on as the "status" extra, and the
	 * Edit menu item only acts when it is 1.
	 */
	int status = 1;
	String selectedTab = "";
	/**
	 * Label of the third context-menu item; the loader thread sets it to "Edit" before any list is
	 * shown.
	 */
	String copyEdit = "Copy";
	int action = 0;
	/**
	 * Session key read from the "skey" preference by the loader thread; the delete thread sends
	 * this field, not the local copy in onContextItemSelected.
	 */
	String sessionKey = "";

	/**
	 * Image URLs, one per deck, at the same index as its key in createdListItems, with spaces
	 * percent-encoded for the image adapter.
	 */
	String[] imgUrlRecent, imgUrlCreated;
	ProgressDialog pdDelete, pdCreated;
	/**
	 * Built on the UI thread, so handleMessage dismisses its dialog there even when a background
	 * thread sends the message.
	 */
	Handler handleDelete, handleCreated;


	private ListView mydecklist;
	/**
	 * Position of the row last long-pressed, saved by onCreateContextMenu and read by the menu
	 * handlers and later by the delete thread.
	 */
	private AdapterView.AdapterContextMenuInfo info;

	private ListView recentlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydeck);

		errorTV = (TextView) this.findViewById(R.id.browse_error);

		recentListItems = new TreeMap<Integer, PopularDeck>();

		ImageView mydeck_IV_search = (ImageView) this
				.findViewById(R.id.mydeck_IV_search);
		ImageView mydeck_IV_add = (ImageView) this
				.findViewById(R.id.mydeck_IV_add);
		LinearLayout headerImage = (LinearLayout) this
				.findViewById(R.id.mydeck_LL_header);
		mydecklist = (ListView) this.findViewById(R.id.mydeck_list);
		mydecklist.setBackgroundColor(Color.TRANSPARENT);
		mydecklist.setCacheColorHint(Color.TRANSPARENT);

		// Right padding is 13% of the screen width, using integer math; a 480-pixel-wide screen
		// gives 480*13/100 = 62 pixels.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		headerImage.setPadding(0, 0, screenWidth * 13 / 100, 0);
		// Starts the background load.
		onCreatedDecks();

		// One Intent is reused for every click; each click writes the same keys again, so no
		// extras are left over from an earlier deck.
		final Intent study = new Intent(this, Deck_Study_OR_Test.class);
		mydecklist.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks are ignored while no decks are loaded, so the lookup below cannot return
				// null for an empty map.
				if (!createdListItems.isEmpty()) {
					try {
						/**Google Analysis*/

						HashMap<String, String> param = new HashMap<String, String>();
						param.put("DeckDetailUser", "DeckDetailUser");
						// Locks on Utility.class, like every analytics block in this class, so
						// tracker calls from different handlers never overlap; any exception is
						// caught so analytics cannot block navigation.
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("Browse", 
									"DeckDetailUser", 
									"DeckDetailUser", 
									77);
							Utility.getTracker().dispatch();
							/**Flurry Analysis*/
							FlurryAgent.onEvent("Browse", param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					PopularDeck deck = createdListItems.get(position);
					study.putExtra("deck_id",
							String.valueOf(deck.getDeck_id()));
					study.putExtra("title", deck.getDeck_title());
					study.putExtra("card_count",
							String.valueOf(deck.getCards_count()));
					study.putExtra("owner", deck.getOwner_name());
					study.putExtra("ownerid",
							String.valueOf(deck.getOwner_id()));
					study.putExtra("views",
							String.valueOf(deck.getViewed()));
					study.putExtra("share",
							String.valueOf(deck.getShared()));
					study.putExtra("like",
							String.valueOf(deck.getLiked()));
					study.putExtra("added",
							String.valueOf(deck.getAdded()));
					// Tells the next screen whether this list came from the server (1) or from the
					// cache or database (0).
					study.putExtra("status", status);
					study.putExtra("image_url", deck.getBmpused_image());
					study.putExtra("action", 0);
					startActivity(study);
				}
			}
		});

		mydeck_IV_search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					/**Google Analysis*/
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "MyDecks");
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", 
								"SearchDeck", 
								"MyDecks", 
								77);
						Utility.getTracker().dispatch();
						/**Flurry Analysis*/
						FlurryAgent.onEvent("Browse", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Goes to the browse tab of the tab host and closes this screen; the search key in
				// onKeyDown does the same.
				Intent tabhostIntent = new Intent(MyDeck.this, com.eltefen.flashcards.Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "1");
				startActivity(tabhostIntent);
				finish();
			}
		});

		mydeck_IV_add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The checks run in order: connectivity, then a stored login key, then
				// Utility.saveDraft, which must return true before MakeDeck opens.
				if (!Utility.isOnline(MyDeck.this)) {
					Toast.makeText(MyDeck.this,
							MyDeck.this.getString(R.string.NoInternet),
							Toast.LENGTH_SHORT).show();
				}

				else {

					try {
						/**Google Analysis*/
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CreateDeck", "MyDecks");
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckManage", 
									"CreateDeck", 
									"MyDecks", 
									77);
							Utility.getTracker().dispatch();
							/**Flurry Analysis*/
							FlurryAgent.onEvent("DeckManage", param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					SharedPreferences Loginsskey = getSharedPreferences(
							"loginSSKey", MODE_PRIVATE);
					// Reads the "sskey" preference; the loader and context menu read "skey"
					// instead.
					String loginSSkey = Loginsskey.getString("sskey", "");
					if (loginSSkey.equals("")) {
						Toast.makeText(MyDeck.this,
								getString(R.string.LoginFirst),
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(MyDeck.this, Login.class)
								.putExtra("class", "Home"));
					} else {
						if (new Utility().saveDraft(MyDeck.this)) {
							startActivity(new Intent(MyDeck.this,
									MakeDeck.class));
						} else {
							Toast.makeText(MyDeck.this,
									MyDeck.this.getString(R.string.NoInternet),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/******************************************************************Get MyDecks(CreatedDecks)********************************************************************/

	private void onCreatedDecks() {

		// show() already displays the dialog, so the extra show() call only re-shows the same one.
		// handleCreated, made before the thread starts, dismisses it.
		pdCreated = ProgressDialog
				.show(MyDeck.this, null, "Please Wait...", true);
		pdCreated.show();

		// onCreatedDecks is called from onCreate and from a UI runnable after a delete, so this
		// Handler always belongs to the main looper.
		handleCreated = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdCreated.dismiss();
			}
		};

		new Thread() {
			public void run() {
				selectedTab = "C";
				copyEdit = "Edit";

				// Offline, the list comes only from the cache or the database; online, the session
				// key decides between sending the user to login and loading the decks.
				if (Utility.isOnline(MyDeck.this)) {
					SharedPreferences loginSSKSharedPreferences = getSharedPreferences(
							"loginSSKey", MODE_PRIVATE);
					sessionKey = loginSSKSharedPreferences.getString("skey", "");					
					// An empty key or the value "0" counts as logged out: login opens with
					// "MyDeck" as the return class, and this screen closes.
					if (sessionKey.equals("") || sessionKey.equals("0")) {
						runOnUiThread(new Runnable() {
							public void run() {
								startActivity(new Intent(MyDeck.this, Login.class).putExtra("class",
										"MyDeck"));
								finish();
								handleCreated.sendEmptyMessage(0);
								Toast.makeText(MyDeck.this,
										"Please login to access your decks.",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// The result of saveDraft is ignored here, unlike in the add button
						// handler.
						new Utility().saveDraft(MyDeck.this);
						ApplicationData globalObject = (ApplicationData) MyDeck.this
								.getApplication();
						// The fetched flag lives on the application object, so the server is asked
						// only until one non-empty list has been cached; after that every visit
						// uses the cached map.
						if (!globalObject.isMydeck_fetched()) {
							BackGroundMydecks bMydeck = new BackGroundMydecks(sessionKey,
									MyDeck.this);
							// Runs BackGroundMydecks at priority 4, just below
							// Thread.NORM_PRIORITY (5), next to the blocking request below.
							bMydeck.setPriority(4);
							bMydeck.start();

							GetMyDecks mydecks = new GetMyDecks();
							// A blocking network call; it is allowed here only because this code
							// runs on the background thread.
							String response = mydecks.getMyDecks(sessionKey,
									MyDeck.this);
							// if response comes null or empty
							if (response == null || response.equals(""))
							{
								// No response, so the list falls back to the cached list and then
								// to the database. If getDataFromDB returns false, the thread
								// dismisses the progress dialog and returns.
								createdListItems = globalObject.getMydeck();
								if (createdListItems.isEmpty()) {
									if (!getDataFromDB()) {
										handleCreated.sendEmptyMessage(0);
										return;
									}
								}
								runOnUiThread(new Runnable() {
									public void run() {
										// CustomAdapter shows only titles and a fixed frame image,
										// so no image URLs are built for this path.
										if (createdListItems.size() > 0) {
											mydecklist
											.setAdapter(new CustomAdapter(
													MyDeck.this));
											registerForContextMenu(mydecklist);
											status = 0;
											handleCreated.sendEmptyMessage(0);
										} 
										else {
											errorTV.setVisibility(View.VISIBLE);
											errorTV.setText("Please login to access your decks.");
											handleCreated.sendEmptyMessage(0);
										}
									}
								});
							} else {
								try {
									// Util.parseJson can throw JSONException or FacebookError;
									// both catch blocks only dismiss the dialog.
									json = Util.parseJson(response);
									// A reply with a "status" key shows the no-internet toast and
									// dismisses the dialog, but the code then still passes the
									// reply to the deck parser below.
									if (json.has("status")) {
										runOnUiThread(new Runnable() {
											public void run() {
												try {
													Toast.makeText(
															MyDeck.this,
															MyDeck.this.getString(R.string.NoInternet),
															Toast.LENGTH_SHORT).show();
													handleCreated
													.sendEmptyMessage(0);
												} catch (Exception e) {
													Toast.makeText(
															MyDeck.this,
															MyDeck.this.getString(R.string.NoInternet),
															Toast.LENGTH_SHORT).show();
													handleCreated
													.sendEmptyMessage(0);
												}
											}
										});
									}

									createdListItems = new PopularDeckParser()
									.getPopularDeckParser(response);

									// Hides any earlier error text first, then shows the
									// empty-list message only when the parser returned no decks.
									runOnUiThread(new Runnable() {
										public void run() {
											if (errorTV.getVisibility() == View.VISIBLE) {
												errorTV.setVisibility(View.GONE);
											}
											if (createdListItems.isEmpty()) {
												errorTV.setVisibility(View.VISIBLE);
												errorTV.setText("You currently don’t have any created decks.");
												handleCreated
												.sendEmptyMessage(0);
											}
										}
									});

									// Only a non-empty result is cached and marks the decks as
									// fetched, so an empty result makes the next visit ask the
									// server again.
									if (createdListItems.size() > 0) {
										globalObject.setMydeck_fetched(true);
										globalObject
										.setMydeck(createdListItems);
									}

									imgUrlCreated = new String[createdListItems
									                           .size()];

									for (int i = 0; i < createdListItems.size(); i++) {
										imgUrlCreated[i] = createdListItems
										.get(i).getBmpused_image();
										// Any space after the first character makes every space in
										// the URL be replaced, for example "a b c.png" becomes
										// "a%20b%20c.png".
										if (imgUrlCreated[i].indexOf(" ") > 0) {
											imgUrlCreated[i] = imgUrlCreated[i]
											                                 .replaceAll(" ",
											                                 "%20");
										}
									}
									runOnUiThread(new Runnable() {
										public void run() {
											mydecklist
											.setAdapter(new PopularListViewAdapter(
													MyDeck.this, imgUrlCreated,
													createdListItems));
											registerForContextMenu(mydecklist);
										}
									});

									// Sent after the adapter runnable was posted, and both go to
									// the main looper, so the list is set before the dialog
									// closes.
									handleCreated.sendEmptyMessage(0);
								} catch (JSONException e) {
									handleCreated.sendEmptyMessage(0);
								} catch (FacebookError e) {
									handleCreated.sendEmptyMessage(0);
								}
								// Marks the list as server-sourced, which turns on the Edit item
								// and sets the status extra to 1.
								action = 0;
								status = 1;
							}
						} else {
							// Reuses the map cached by an earlier fetch; this path also handles a
							// null map, showing the empty message and skipping the adapter.
							createdListItems = globalObject.getMydeck();
							runOnUiThread(new Runnable() {
								public void run() {
									if (errorTV.getVisibility() == View.VISIBLE) {
										errorTV.setVisibility(View.GONE);
									}
									if (createdListItems == null || createdListItems.isEmpty()) {
										errorTV.setVisibility(View.VISIBLE);
										errorTV.setText("You currently don't have any created decks.");
										handleCreated.sendEmptyMessage(0);
									}
								}
							});
							if (createdListItems != null) {
								imgUrlCreated = new String[createdListItems
								                           .size()];

								for (int i = 0; i < createdListItems.size(); i++) {
									imgUrlCreated[i] = createdListItems
									.get(i).getBmpused_image();
									if (imgUrlCreated[i].indexOf(" ") > 0) {
										imgUrlCreated[i] = imgUrlCreated[i]
										                                 .replaceAll(" ",
										                                 "%20");
									}
								}
								runOnUiThread(new Runnable() {
									public void run() {
										mydecklist
										.setAdapter(new PopularListViewAdapter(
												MyDeck.this, imgUrlCreated,
												createdListItems));
										registerForContextMenu(mydecklist);
										handleCreated.sendEmptyMessage(0);
									}
								});
							}
						}
					}
				} else {
					// With no connection and nothing in the cache or database, the else branch
					// below sends the user to login instead of showing an empty list.
					ApplicationData globalObject = (ApplicationData) MyDeck.this
							.getApplication();
					createdListItems = globalObject.getMydeck();

					if (createdListItems.isEmpty()) {
						if (!getDataFromDB()) {
							handleCreated.sendEmptyMessage(0);
							return;
						}
					}

					runOnUiThread(new Runnable() {
						public void run() {
							if (createdListItems.size() > 0) {
								mydecklist.setAdapter(new CustomAdapter(
										MyDeck.this));
								registerForContextMenu(mydecklist);
								status = 0;
								handleCreated.sendEmptyMessage(0);
							} else {
								startActivity(new Intent(MyDeck.this, Login.class)
								.putExtra("class", "MyDeck"));
								finish();
								handleCreated.sendEmptyMessage(0);
								Toast.makeText(MyDeck.this,
										"Please login to access your decks.",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}.start();
	}

	/************************************************************* Context Menu **************************************************************/

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// Stored in a field because onContextItemSelected and the delete thread need the position
		// after this call returns.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Each item's id equals its index (0 Study, 1 Quiz, 2 Copy/Edit, 3 Delete), which is what
		// the switch in onContextItemSelected matches on.
		String[] menuItems = { "Study", "Quiz", copyEdit, "Delete" };
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}

		// Titles may hold HTML, so they are rendered with Html.fromHtml here and in CustomAdapter.
		menu.setHeaderTitle(Html.fromHtml(createdListItems.get(info.position)
				.getDeck_title()));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A local key from the "skey" preference is used only for the login checks below.
		SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
		String sessionKey = loginSSKey.getString("skey", "");
		switch (item.getItemId()) {
		case 0:// Study

		{
			try {
				/**Google Analysis*/
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("DeckDetailUser", "DeckDetailUser");
				synchronized (Utility.class) {
					Utility.getTracker().trackEvent("Browse", 
							"DeckDetailUser", 
							"DeckDetailUser", 
							77);
					Utility.getTracker().dispatch();
					/**Flurry Analysis*/
					FlurryAgent.onEvent("Browse", param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent study = new Intent(this, Deck_Study_OR_Test.class);
			study.putExtra("status", status);
			// Here deck_id and ownerid are passed unchanged, while the item-click handler passes
			// them through String.valueOf.
			study.putExtra("deck_id", createdListItems.get(info.position)
					.getDeck_id());
			study.putExtra("title", createdListItems.get(info.position)
					.getDeck_title());
			study.putExtra("card_count",
					String.valueOf(createdListItems.get(info.position)
							.getCards_count()));
			study.putExtra("owner", createdListItems.get(info.position)
					.getOwner_name());
			study.putExtra("ownerid", createdListItems.get(info.position)
					.getOwner_id());
			study.putExtra("views", String.valueOf(createdListItems
					.get(info.position).getViewed()));
			study.putExtra("share", String.valueOf(createdListItems
					.get(info.position).getShared()));
			study.putExtra("like", String.valueOf(createdListItems
					.get(info.position).getLiked()));
			study.putExtra("added", String.valueOf(createdListItems
					.get(info.position).getAdded()));
			study.putExtra("action", 0);
			study.putExtra("image_url", createdListItems
					.get(info.position).getBmpused_image());
			startActivity(study);

			break;
		}
		case 1:// Quiz

		{
			try {
				/**Google Analysis*/
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("DeckDetailUser", "DeckDetailUser");
				synchronized (Utility.class) {
					Utility.getTracker().trackEvent("Browse", 
							"DeckDetailUser", 
							"DeckDetailUser", 
							77);
					Utility.getTracker().dispatch();
					/**Flurry Analysis*/
					FlurryAgent.onEvent("Browse", param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent quiz = new Intent(this, Deck_Study_OR_Test.class);
			quiz.putExtra("status", status);
			quiz.putExtra("deck_id", createdListItems.get(info.position)
					.getDeck_id());
			quiz.putExtra("title", createdListItems.get(info.position)
					.getDeck_title());
			quiz.putExtra("card_count",
					String.valueOf(createdListItems.get(info.position)
							.getCards_count()));
			quiz.putExtra("owner", createdListItems.get(info.position)
					.getOwner_name());
			quiz.putExtra("ownerid",
					String.valueOf(createdListItems.get(info.position)
							.getOwner_id()));
			quiz.putExtra("views", String.valueOf(createdListItems
					.get(info.position).getViewed()));
			quiz.putExtra("share", String.valueOf(createdListItems
					.get(info.position).getShared()));
			quiz.putExtra("like", String.valueOf(createdListItems
					.get(info.position).getLiked()));
			quiz.putExtra("added", String.valueOf(createdListItems
					.get(info.position).getAdded()));
			quiz.putExtra("action", 0);
			quiz.putExtra("image_url", createdListItems
					.get(info.position).getBmpused_image());
			startActivity(quiz);
			break;
		}
		case 2:// Copy or Edit

		{
			if (!Utility.isOnline(this)) {
				Toast.makeText(this, getString(R.string.NoInternet),
						Toast.LENGTH_SHORT).show();
			} else {
				// Edit works only for a server-loaded list (status 1); with a cached or database
				// list the item does nothing.
				if (status == 1) {
					if (sessionKey.equals("")) {
						Toast.makeText(this, getString(R.string.LoginFirst),
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(MyDeck.this, Login.class).putExtra("class",
								"Mydeckedit"));
					} else {
						Intent intent = new Intent(this, MakeDeck.class);
						intent.putExtra("title", createdListItems.get(
								info.position).getDeck_title());
						intent.putExtra("deck_id",
								createdListItems.get(info.position)
										.getDeck_id());
						// Opens MakeDeck with the edit extra set to 1 and the chosen deck's id and
						// title.
						intent.putExtra("edit", 1);
						startActivity(intent);
					}
				}
			}
			break;
		}

		case 3:// Delete Deck

		{
			// Forces my decks to be fetched from the server again next time
			ApplicationData globalObject = (ApplicationData) MyDeck.this
			.getApplication();
			// The fetched flag is cleared before the login check and the confirmation dialog, so
			// even a cancelled or blocked delete makes the next load ask the server again.
			globalObject.setMydeck_fetched(false);
			if (sessionKey.equals("")) {
				Toast.makeText(this, getString(R.string.LoginFirst),
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(MyDeck.this, Login.class).putExtra("class",
						"Mydeckdel"));
			} else {
				if (!Utility.isOnline(this)) {
					Toast.makeText(this, getString(R.string.NoInternet),
							Toast.LENGTH_SHORT).show();
				} else {
					// The listener below handles only BUTTON_POSITIVE, so "No" just closes the
					// dialog.
					new AlertDialog.Builder(this)
					.setMessage(
							"Are you sure you would like to delete this deck?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
				}
			}
			break;
		}
		}
		// Every item falls through to the superclass result instead of returning true.
		return super.onContextItemSelected(item);
	}

	/**
	 * On confirmation, sends the delete request on a background thread for the deck at
	 * info.position using the field sessionKey. It then reloads the list through onCreatedDecks.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				pdDelete = ProgressDialog.show(MyDeck.this, null,
						"Deleting Deck...", true);
				pdDelete.show();
				// Created on the UI thread inside onClick, so each delete gets a Handler bound to
				// the main looper for its own dialog.
				handleDelete = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						pdDelete.dismiss();
					}
				};
				new Thread() {
					public void run() {
						if (Utility.isOnline(MyDeck.this)) {
							DeleteDeck deleteDeck = new DeleteDeck();
							// deleteDeck returns null when no reply came; that shows NoInternet
							// and ends here.
							String response = "";
							try {
								response = deleteDeck.deleteDeck(
										createdListItems.get(info.position)
										.getDeck_id(), sessionKey,
										MyDeck.this);
								// A null reply is turned into an exception so that one catch block
								// handles both failures with the same toast and dismissal.
								if (response == null) {
									throw new Exception("no reply");
								}
							} catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												MyDeck.this,
												MyDeck.this.getString(R.string.NoInternet),
												Toast.LENGTH_SHORT).show();
										handleDelete.sendEmptyMessage(0);
									}
								});
								return;
							}

							try {
								json = Util.parseJson(response);
								runOnUiThread(new Runnable() {
									public void run() {
										// Both "success" and "status" replies show the server's
										// "message" text and reload the list; onCreatedDecks opens
										// its own progress dialog and thread.
										if (json.has("success")) {
											try {
												/**Google Analysis*/
												try {
													HashMap<String, String> param = new HashMap<String, String>();
													param.put("DeleteDeck",
															"DeleteDeck");
													synchronized (Utility.class) {
														Utility.getTracker().trackEvent("DeckManage", 
																"DeleteDeck", 
																"DeleteDeck", 
																77);
														Utility.getTracker().dispatch();
														/**Flurry Analysis*/
														FlurryAgent
														.onEvent(
																"DeckManage",
																param);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

												Toast.makeText(
														MyDeck.this,
														json.getString("message"),
														Toast.LENGTH_SHORT)
														.show();
												handleDelete
												.sendEmptyMessage(0);
												onCreatedDecks();
											} catch (JSONException e) {
												handleDelete
												.sendEmptyMessage(0);
											}
										}
										if (json.has("status")) {
											try {
												Toast.makeText(
														MyDeck.this,
														json.getString("message"),
														Toast.LENGTH_SHORT)
														.show();
												handleDelete
												.sendEmptyMessage(0);
												onCreatedDecks();
											} catch (JSONException e) {
												handleDelete
												.sendEmptyMessage(0);
											}

										}
									}
								});

								// This dismiss message and the ones in the runnable may all reach
								// the same dialog; dismissing an already closed dialog does
								// nothing.
								handleDelete.sendEmptyMessage(0);
							} catch (JSONException e1) {
								handleDelete.sendEmptyMessage(0);
							} catch (FacebookError e1) {
								handleDelete.sendEmptyMessage(0);
							}
						}
						else
						{
							runOnUiThread(new Runnable() {
								public void run() {
									handleDelete.sendEmptyMessage(0);
									Toast.makeText(MyDeck.this,
											getString(R.string.NoInternet),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}.start();

				break;
			}
		}
	};

	/*************************************************** CustomAdapter *************************************************************/

	private class CustomAdapter extends BaseAdapter {
		/**
		 * Shared inflater used to build one row view when the list has no recycled view to reuse.
		 */
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The row count follows the current map, so swapping createdListItems changes what the
			// next layout pass shows.
			return createdListItems.size();
		}

		public Object getItem(int position) {
			// Returns the position itself instead of a deck; callers look up decks in
			// createdListItems.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Standard view-holder reuse: a new row is inflated and tagged once, and recycled rows
			// get their TextView and ImageView back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_mydeck_list,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.More_TextView01);
				holder.image = (ImageView) convertView
						.findViewById(R.id.More_images);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(Html.fromHtml(createdListItems.get(position)
					.getDeck_title()));
			// Every row shows the same frame drawable, because this adapter never loads remote
			// images.
			holder.image.setImageDrawable(getResources().getDrawable(
					R.drawable.frame));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
		}
	}
	
	
	/**
	 * Fills createdListItems from up to 50 distinct rows of the "mydeck" table, keyed 0, 1, 2, …
	 * in cursor order. It returns false only when checkDataBase reports no database; a parse or
	 * SQL error still returns true with the rows added before the failure kept. Callers use it
	 * only when the map is empty, so rows never mix with older keys.
	 */
	private boolean getDataFromDB() {
		DBHelper dbH = new DBHelper(this);
		Cursor curser = null;
		try {
			if (dbH.checkDataBase()) {
				SQLiteDatabase db = dbH.openDataBase();
				curser = db.query(true, "mydeck", new String[] { "deck_id", "deck_title", 
					    "card_count", "deck_ownerid","deck_owner_name", 
					    "deck_view" }, null, null, null, null, null, "50");
				recentListItems.clear();
				int i = 0;
				if (curser != null) {
					while (curser.moveToNext()) {
						PopularDeck p = new PopularDeck();
						p.setDeck_id(curser.getString(0));
						p.setDeck_title(curser.getString(1));
						// Card and view counts are stored as text; a value that is not a number
						// ends the loop through the NumberFormatException branch.
						p.setCards_count(Integer.parseInt(curser.getString(2)));
						p.setOwner_id(curser.getString(3));
						p.setOwner_name(curser.getString(4));
						p.setViewed(Integer.parseInt(curser.getString(5)));
						createdListItems.put(new Integer(i), p);
						i++;
					}
				}
				if (curser != null) {
					curser.close();
				}
				dbH.close();

			} else
				return false;
		} catch (NumberFormatException e) {
			try {
				curser.close();
				dbH.close();
				return true;
			} catch (Exception e1) {
				return true;
			}
		} catch (SQLException e) {
			try {
				curser.close();
				dbH.close();
			} catch (Exception e1) {
			}
		} finally {
			// Runs on every path, including after the catch blocks have already closed things;
			// close errors and a null cursor are swallowed here.
			try {
				curser.close();
				dbH.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Starts the analytics session that onStop ends, so every visible period of this
			// screen is counted.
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

	@Override
	protected void onResume() {
		super.onResume();
		try {
			/**Google Analysis*/
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("MyDecksView");
				Utility.getTracker().dispatch();
				/**Flurry Analysis*/
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("MyDecksView");
			}
		} catch (Exception e) {
		}
		// Runs the ad request on every resume, with this screen's name and site id.
		Utility.callAdMarvel(MyDeck.this, getString(R.string.adMarvelTab_siteId), "MyDecks", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(this, com.eltefen.flashcards.Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		// Back only stops the tracker here; the superclass call below still does the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(MyDeck.this.getClass().getName(),
					"onKeyDown:  TAB HOST BACK BUTTON !!!");
			try {
				/**Google Analysis*/
				Utility.getTracker().stop();
			}
			catch(Exception e){}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the image cache when the screen leaves the foreground, so thumbnails are fetched
		// again on return.
		ImageLoader.clearCache();
	}

	public void onLowMemory() {
		super.onLowMemory();
		// Frees the same image cache when the system runs low on memory.
		ImageLoader.clearCache();
	}

}
