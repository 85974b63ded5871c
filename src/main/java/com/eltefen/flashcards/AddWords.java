/*
 * Lets the user build a deck of words. A search box offers suggestions from a local autofill table
 * and opens the definition screen for a chosen word. A drag-and-drop list shows the words already
 * collected in the shared ApplicationData map and lets the user reorder or delete them.
 * updateMyList writes the list's order back into that map before the suggestion-click, search and
 * list-click navigations. Saving needs at least five words and runs on a worker thread: online it
 * posts the card ids to the server, and offline it writes deck, card and link rows into the local
 * database. The back key, the options menu and the cancel button all open the same quit dialog.
 */
package com.eltefen.flashcards;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jaldarix.DragNDrop.DragListener;
import com.jaldarix.DragNDrop.DragNDropAdapter;
import com.jaldarix.DragNDrop.DragNDropListView;
import com.jaldarix.DragNDrop.DropListener;
import com.jaldarix.DragNDrop.RemoveListener;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.DefinitionInfo;
import com.jaldarix.network.SaveMyDeck;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so that onTextChanged can load and narrow the suggestion adapter as the
 * user types.
 */
public class AddWords extends ListActivity implements TextWatcher {
	String old_name;
	AutoCompleteTextView addWords_ETsearch;
	Button save, btnSearch;
	Button cancel;
	ListAdapter adapter;
	ApplicationData appData;
	ProgressDialog pdAddWord;
	Handler handleSave;
	ArrayAdapter<String> adap;
	String deck_id, tags, title;
	String word;
	/**
	 * selectdItem starts at -1 and is set by a long click or a selection in the list; the Delete
	 * context item removes the row at that index. edit is 1 when an existing deck is being
	 * changed, and 0 if the extra is absent.
	 */
	int selectdItem = -1, edit;
	String wordSelected = "";
	JSONObject json;
	String cardIDs = "";
	DBHelper dbHelper;
	String wordKey = "";
	LinearLayout makedeck_LL_Topheader;
	TextView errorTV;

	/**
	 * Snapshot of the word map taken by save(); the worker thread reads cards from it, and the
	 * save handler may put it back into the shared state.
	 */
	LinkedHashMap<String, DefinitionInfo> data = new LinkedHashMap<String, DefinitionInfo>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addworddragdrop);
		makedeck_LL_Topheader = (LinearLayout) findViewById(R.id.makedeck_LL_Topheader);
		appData = (ApplicationData) getApplication();
		dbHelper = new DBHelper(AddWords.this);
		/** Referencing Views */
		addWords_ETsearch = (AutoCompleteTextView) findViewById(R.id.addWords_ETsearch);
		save = (Button) findViewById(R.id.addword_Save);
		cancel = (Button) findViewById(R.id.addword_cancel);
		btnSearch = (Button) findViewById(R.id.addWords_header_search_button);
		errorTV = (TextView) findViewById(R.id.addwords_error);

		/** Setting Focus to searchbox */
		addWords_ETsearch.requestFocus();

		/** Getting Extras From Bundle */
		try {
			// If the intent carries no extras, getExtras() returns null and the call throws; the
			// empty catch leaves these fields null and edit at 0.
			deck_id = getIntent().getExtras().getString("deck_id");
			title = getIntent().getExtras().getString("title");
			tags = getIntent().getExtras().getString("tags");
			edit = getIntent().getExtras().getInt("edit");
			
		} catch (Exception e) {
		}

		/** Call Search Click on keyboard event */
		addWords_ETsearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Some editor actions arrive with a null event, so only a real Enter key event
				// triggers the search here.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					onSearchClick();
				}
				return false;
			}
		});

		/** Call Search Click on keyboard event */
		addWords_ETsearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false keeps normal key handling for every other key.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					onSearchClick();
				}
				return false;
			}
		});

		/** Calls when user clicks on search button */
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});

		/** Calls when user clicks on cancel button */
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AddWords.this).setMessage("Are you sure you would like to quit this deck?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
			}
		});

		/** Hides the soft keyboard when user touch makedeck_LL_Topheader */
		makedeck_LL_Topheader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addWords_ETsearch.getWindowToken(), 0);
			}
		});

		/** On save click */
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		/** Setting Custom dropdown adapter to auto complete text box */
		addWords_ETsearch.setText("");
		// An empty adapter; onTextChanged fills it from the autofill table once three characters
		// are typed.
		adap = new ArrayAdapter<String>(AddWords.this, R.layout.autolist);
		// With notify-on-change on, each add() and clear() in onTextChanged refreshes the dropdown
		// at once.
		adap.setNotifyOnChange(true);
		addWords_ETsearch.setAdapter(adap);
		// The dropdown height is given in pixels.
		addWords_ETsearch.setDropDownHeight(200);

		/** Remembers the selected suggestion and rebinds the search button to open it */
		addWords_ETsearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				wordSelected = adap.getItem(position);
				// After a suggestion is highlighted, the search button is rebound: it no longer
				// runs onSearchClick but opens the remembered suggestion directly. Unlike the
				// other routes to Add_Definition, this one does not call updateMyList first.
				btnSearch = (Button) findViewById(R.id.addWords_header_search_button);
				btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(addWords_ETsearch.getWindowToken(), 0);
						if (!wordSelected.equals("")) {
							finish();
							startActivity(new Intent(AddWords.this, Add_Definition.class).putExtra("word", wordSelected.toLowerCase()).putExtra("title", title).putExtra("tags", tags).putExtra("deck_id", deck_id).putExtra("edit", edit));
						}
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Auto complete add listener */
		addWords_ETsearch.addTextChangedListener(this);

		/** Calls on click of word on auto complete text box dropdown suggestion */
		addWords_ETsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked suggestion is taken from the adapter, and the shared map is synced
				// to the list order before this screen closes, so the next screen sees the current
				// order and removals.
				word = adap.getItem(position);
				updateMyList();
				if (!word.equals("")) {
					finish();
					startActivity(new Intent(AddWords.this, Add_Definition.class).putExtra("word", word.toLowerCase()).putExtra("title", title).putExtra("tags", tags).putExtra("deck_id", deck_id).putExtra("edit", edit));
				}
			}
		});

		/** Adding Drag n Drop Functionality */
		ArrayList<String> content = new ArrayList<String>();
		try {
			// The content comes from the map keys in insertion order.
			content = new ArrayList<String>(appData.getWordInformation().size());

			// The list shows the map's keys, with each "%20" turned into a space. The displayed
			// string is later used as the lookup key, so a key holding "%20" will not find its
			// entry by the shown text.
			Iterator it = appData.getWordInformation().keySet().iterator();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				if (key.contains("%20"))
					key = key.replaceAll("%20", " ");
				content.add(key);
			}
		} catch (Exception e) {
		}

		// One layout id and one text view id per row; the adapter holds the word strings that the
		// drag, drop and remove callbacks reorder.
		setListAdapter(new DragNDropAdapter(this, new int[] { R.layout.dragitem }, new int[] { R.id.TextView01 }, content));

		/** Setting Drag n Drop */
		ListView listView = getListView();
		// A transparent cache hint disables the list's solid scroll cache, which otherwise paints
		// black behind rows over the transparent background.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		registerForContextMenu(listView);
		// The drag, drop and remove callbacks work only when the layout's list is a
		// DragNDropListView; otherwise the list is shown without reordering.
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(mDropListener);
			((DragNDropListView) listView).setRemoveListener(mRemoveListener);
			((DragNDropListView) listView).setDragListener(mDragListener);
		}

		/** Remembers the long clicked item for the delete context menu */
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false lets the long press go on to open the context menu registered
				// above, which then deletes this remembered position.
				selectdItem = position;
				return false;
			}
		});

		/** Trigger On item select listener */
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectdItem = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Calls on click of item and takes user to edit defination */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Syncs the shared map first, so the lookup below and the next screen both see
					// the list's current state.
					updateMyList();
					Intent intent = new Intent(AddWords.this, Definition.class);
					HashMap<String, DefinitionInfo> data = appData.getWordInformation();
					// The list item is the word string and serves as the map key. A missing entry
					// gives a null d, and the resulting exception is swallowed, so the click does
					// nothing.
					DefinitionInfo d = data.get(listView.getItemAtPosition(position));
					intent.putExtra("word", d.getWord().toLowerCase());
					intent.putExtra("def", d.getDefinition());
					intent.putExtra("audio", d.getAudio());
					intent.putExtra("title", title);
					intent.putExtra("edit", edit);
					intent.putExtra("tags", tags);
					intent.putExtra("deck_id", deck_id);
					intent.putExtra("pos", d.getPos());
					intent.putExtra("change", true);
					startActivity(intent);
					// finish() runs after startActivity here, while the search paths call it
					// before; in both orders the new screen opens and this one closes.
					finish();
				} catch (Exception e) {
				}
			}
		});

	}

	/** Method to save the deck */
	public void save() {
		adapter = getListAdapter();
		// For example, a list of 4 words shows the five-card message and nothing is saved; 5 or
		// more go on to the save.
		if (adapter.getCount() < 5) {
			Toast.makeText(AddWords.this, getString(R.string.MSG_5_cards), Toast.LENGTH_SHORT).show();
		} else {
			// data now points to the same map object the shared state held. Replacing the shared
			// map below detaches it, so later edits to the shared state do not reach the thread's
			// snapshot.
			data = appData.getWordInformation();
			// The shared map is cleared before the thread starts, so the thread reads only the
			// snapshot held in data; a failed save puts the snapshot back.
			appData.setWordInformation(new LinkedHashMap<String, DefinitionInfo>());
			pdAddWord = ProgressDialog.show(AddWords.this, null, "Please Wait...", true);
			pdAddWord.show();
			// Assigned before start(), so this handler is created on the UI thread, and
			// handleMessage dismisses the dialog there.
			handleSave = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// This may run more than once per save, because the success runnables and the
					// finally block each send a message.
					pdAddWord.dismiss();
					// A save that leaves this screen open failed: the snapshot goes back for the
					// next try. Every successful path has called finish() by now.
					if (!isFinishing())
						appData.setWordInformation(data);
				}
			};
			new Thread() {
				public void run() {
					try {
						// Only this connectivity check decides between the server upload and the
						// local database write.
						if (Utility.isOnline(AddWords.this)) {
							// Builds a comma-separated list of card ids in list order, for example
							// "12,7,30," with the trailing comma cut off by substring below. An
							// empty list cannot reach here because of the 5-card check.
							cardIDs = "";
							// Iterates in adapter order, so the uploaded ids follow the user's
							// drag order. A word with no entry in data makes d null, and the outer
							// catch then only dismisses the dialog.
							for (int i = 0; i < adapter.getCount(); i++) {
								wordKey = (String) adapter.getItem(i);
								DefinitionInfo d = data.get(wordKey);
								cardIDs = cardIDs + d.getCid() + ",";
							}
							// Missing session keys are sent as an empty string.
							SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
							String SessionKey = loginSSKey.getString("skey", "");
							// Title, tags and deck id are read again from the intent extras rather
							// than from the fields set in onCreate. The trailing comma of cardIDs
							// is cut off here.
							String response = new SaveMyDeck().saveMyDecks(AddWords.this.getIntent().getExtras().getString("title"), AddWords.this.getIntent().getExtras().getString("tags"), cardIDs.substring(0, cardIDs.length() - 1), AddWords.this.getIntent().getExtras().getString("deck_id"), SessionKey, AddWords.this);
							if (response != null && !response.equals("")) {
								try {
									json = Util.parseJson(response);
									// A "success" key means the deck was stored: the dialog
									// closes, analytics are sent and the user goes to the
									// Tabhost's my-deck tab.
									if (json.has("success")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// handleSave is assigned on the UI thread before
												// start(), so this runnable sees a non-null handler.
												handleSave.sendEmptyMessage(0);
												Toast.makeText(AddWords.this, "Your deck has been saved.", Toast.LENGTH_SHORT).show();
												try {
													Map<String, String> param = new HashMap<String, String>();
													param.put("CreateComplete", String.valueOf(adapter.getCount()));
													// The tracker and Flurry calls are serialized on
													// Utility.class, the same lock the other tracking
													// blocks in this class use.
													synchronized (Utility.class) {
														Utility.getTracker().trackEvent("DeckManage", "CreateComplete", String.valueOf(adapter.getCount()), 77);
														Utility.getTracker().dispatch();
														FlurryAgent.onEvent("DeckManage", param);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												Intent tabhostIntent = new Intent(AddWords.this, Tabhost.class);
												tabhostIntent.putExtra("selectTab", "myDeckTab");
												startActivity(tabhostIntent);
												finish();
											}
										});
									}
									// Checked independently of "success", so a response with both
									// keys runs both runnables.
									if (json.has("status")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// With a message, it is shown and the screen closes;
												// without one, the dialog stays until the finally
												// block's message and the screen stays open.
												if (json.has("message")) {
													try {
														Toast.makeText(AddWords.this, json.getString("message"), Toast.LENGTH_SHORT).show();
														handleSave.sendEmptyMessage(0);
														finish();
													} catch (JSONException e) {
														handleSave.sendEmptyMessage(0);
													}
												}
												// Runs whether or not a message was present,
												// returning focus to the search box.
												addWords_ETsearch.requestFocus();
											}
										});
									}
								} catch (JSONException e1) {
									// A response that cannot be parsed only dismisses the dialog;
									// the screen stays open and the handler puts the snapshot
									// back.
									handleSave.sendEmptyMessage(0);
								} catch (FacebookError e) {
									handleSave.sendEmptyMessage(0);
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Null or empty response: the server error toast is shown
										// and the dialog is dismissed, leaving the screen open for
										// a retry.
										Toast.makeText(AddWords.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									}
								});
								// Called from the worker thread; handleSave was set before start().
								handleSave.sendEmptyMessage(0);
							}
						} else {
							try {
								// In edit mode the stored deck is deleted by its id and rewritten
								// with the same id. Otherwise a new draft is written under the
								// fixed id 1.
								if (edit == 1) {
									// Deleting first keeps the insert of the same deck_id below
									// from clashing with the old row.
									new Utility().deleteRecord(AddWords.this, deck_id);
									// Starting LocalDb
									ContentValues nameValuePairs = new ContentValues(10);
									nameValuePairs.put("deck_id", deck_id);
									nameValuePairs.put("deck_title", title);
									// appData's map was cleared at the top of save(), so the
									// count comes from the snapshot.
									nameValuePairs.put("card_count", data.size());
									nameValuePairs.put("deck_view", String.valueOf(0));
									nameValuePairs.put("deck_shared", "0");
									nameValuePairs.put("deck_like", "0");
									nameValuePairs.put("deck_ownerid", "NA");
									nameValuePairs.put("deck_owner_name", "Demo User");
									nameValuePairs.put("deck_added", "0");
									nameValuePairs.put("isdraft", "1");

									// SQLiteDatabase.insert returns -1 on failure, so each insert
									// is checked before the next row depends on it.
									if (dbHelper.openDataBase().insert("mydeck", "", nameValuePairs) != -1) {
										for (int i = 0; i < adapter.getCount(); i++) {
											wordKey = (String) adapter.getItem(i);
											DefinitionInfo d = data.get(wordKey);

											ContentValues nameValuePairsCard = new ContentValues(10);
											nameValuePairsCard.put("card_id", d.getCid());
											nameValuePairsCard.put("word", d.getWord());
											nameValuePairsCard.put("definition", d.getDefinition());
											nameValuePairsCard.put("position", d.getPos());
											nameValuePairsCard.put("audio", d.getAudio());

											// Each card goes first into mycards and then into
											// mydeck_mycard, which links it to the deck by card
											// id; the link is written only if the card row was
											// stored.
											if (dbHelper.openDataBase().insert("mycards", "", nameValuePairsCard) != -1) {

												ContentValues deckCard = new ContentValues(2);
												deckCard.put("mydeck_id", deck_id);
												deckCard.put("mycard_id", d.getCid());
												if (!(dbHelper.openDataBase().insert("mydeck_mycard", "", deckCard) != -1)) {
													// Any failed insert stops with a return, which skips
													// the completion runnable; the finally below closes the
													// progress dialog, and rows already written are kept.
													return;
												}
											} else {
												return;
											}
										}
									} else {
										return;
									}
								} else {
									// Starting LocalDb
									ContentValues nameValuePairs = new ContentValues(10);
									// Every new offline deck uses id 1 in both the deck row and
									// its card links.
									nameValuePairs.put("deck_id", 1);
									nameValuePairs.put("deck_title", AddWords.this.getIntent().getExtras().getString("title"));
									// The count comes from the list rather than the snapshot; both
									// hold the same words when they are in sync.
									nameValuePairs.put("card_count", adapter.getCount());
									nameValuePairs.put("deck_view", String.valueOf(0));
									nameValuePairs.put("deck_shared", "0");
									nameValuePairs.put("deck_like", "0");
									nameValuePairs.put("deck_ownerid", "NA");
									nameValuePairs.put("deck_owner_name", "Demo User");
									nameValuePairs.put("deck_added", "0");
									nameValuePairs.put("isdraft", "1");

									if (dbHelper.openDataBase().insert("mydeck", "", nameValuePairs) != -1) {
										for (int i = 0; i < adapter.getCount(); i++) {
											wordKey = (String) adapter.getItem(i);
											DefinitionInfo d = data.get(wordKey);

											ContentValues nameValuePairsCard = new ContentValues(10);
											nameValuePairsCard.put("card_id", d.getCid());
											nameValuePairsCard.put("word", d.getWord());
											nameValuePairsCard.put("definition", d.getDefinition());
											nameValuePairsCard.put("position", d.getPos());
											nameValuePairsCard.put("audio", d.getAudio());

											if (dbHelper.openDataBase().insert("mycards", "", nameValuePairsCard) != -1) {

												ContentValues deckCard = new ContentValues(2);
												deckCard.put("mydeck_id", "1");
												deckCard.put("mycard_id", d.getCid());
												if (!(dbHelper.openDataBase().insert("mydeck_mycard", "", deckCard) != -1)) {
													return;
												}
											} else {
												return;
											}
										}
									} else {
										return;
									}
								}
							} catch (Exception e) {
								// Any exception while writing rows ends the thread silently, apart
								// from the finally block below.
								return;
							}
							// Runs only when every insert succeeded. It dismisses the progress
							// dialog and closes the screen.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Logs an edit completion or a creation completion, each with
									// the number of cards in the list.
									if (edit == 1) {
										try {
											Map<String, String> param = new HashMap<String, String>();
											param.put("EditDeckComplete", String.valueOf(adapter.getCount()));
											synchronized (Utility.class) {
												Utility.getTracker().trackEvent("DeckManage", "EditDeckComplete", String.valueOf(adapter.getCount()), 77);
												Utility.getTracker().dispatch();
												FlurryAgent.onEvent("DeckManage", param);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										try {
											Map<String, String> param = new HashMap<String, String>();
											param.put("CreateComplete", String.valueOf(adapter.getCount()));
											synchronized (Utility.class) {
												Utility.getTracker().trackEvent("DeckManage", "CreateComplete", String.valueOf(adapter.getCount()), 77);
												Utility.getTracker().dispatch();
												FlurryAgent.onEvent("DeckManage", param);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									handleSave.sendEmptyMessage(0);
									finish();
								}
							});
						}
					} catch (Exception e) {
						// Any other failure in the thread only dismisses the dialog, posted
						// through the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleSave.sendEmptyMessage(0);
							}
						});
					} finally {
						// Always closes the helper and the dialog, even on the early return paths.
						if (dbHelper != null) {
							// Closes the helper even after the online upload, which does not open
							// the database in this method.
							dbHelper.close();
						}
						handleSave.sendEmptyMessage(0);
					}
				};
			}.start();

		}
	}

	/** Listener for Dialog for cancel */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Yes logs an edit or a create cancel event, depending on edit, and closes the screen
			// without saving; No just dismisses the dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if(edit==1){
					try {
						Map<String, String> param = new HashMap<String, String>();
						param.put("EditCancel", "DeckAddWords");
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckManage", "EditCancel", "DeckAddWords", 77);
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage", param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						Map<String, String> param = new HashMap<String, String>();
						param.put("CreateCancel", "DeckAddWords");
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckManage", "CreateCancel", "DeckAddWords", 77);
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage", param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Closing here leaves the shared word map as it is.
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	/** Option menu on item click */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu holds only Cancel, so any item opens the quit dialog.
		new AlertDialog.Builder(this).setMessage("Are you sure you would like to quit this deck?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		return true;
	}

	/** Binds options Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "Cancel");
		return true;
	}

	/** Searches for the word entered into the search box */
	private void onSearchClick() {
		// Hides any earlier "no results" text before a new search.
		errorTV.setVisibility(View.GONE);
		// Syncs the shared map before this screen may close below.
		updateMyList();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addWords_ETsearch.getWindowToken(), 0);
		String searchText = addWords_ETsearch.getText().toString();
		if (!searchText.trim().equals("")) {
			if (!searchText.trim().equals("")) {
				/** Looks the word up in the local dictionary */
				if (dbHelper.checkDataBase()) {
					// Exact match on the lowercased, trimmed word, passed as a bound parameter.
					Cursor curser = dbHelper.openDataBase().rawQuery("select words as headword from autofill where words=?", new String[] { searchText.toLowerCase().trim() });

					// The word must exist in autofill and the untrimmed text must be at least 2
					// characters long; otherwise a "No results found" message is shown. The helper
					// is closed on both branches.
					if (curser.getCount() != 0 && searchText.length() >= 2) {
						dbHelper.close();
						finish();
						startActivity(new Intent(AddWords.this, Add_Definition.class).putExtra("word", searchText.toLowerCase()).putExtra("title", title).putExtra("tags", tags).putExtra("deck_id", deck_id).putExtra("edit", edit));
					} else {
						errorTV.setText("No results found for " + addWords_ETsearch.getText().toString());
						errorTV.setVisibility(View.VISIBLE);
						dbHelper.close();
					}

					// The cursor is closed after the helper; the query result was already counted
					// above.
					if (curser != null) {
						curser.close();
					}
				}
			} else {
				errorTV.setText("No results found for " + addWords_ETsearch.getText().toString());
				errorTV.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Override method of back button */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is never called, so the activity's own key handling does not run
			// from this method. The back key only opens the dialog, and the dialog's Yes button
			// closes the screen.
			new AlertDialog.Builder(this).setMessage("Are you sure you would like to quit this deck?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		}
		return false;
	}

	/** Drag n drop method to create context menu */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// One Delete entry, so onContextItemSelected treats any selection as a delete.
		String[] menuItems = { "Delete" };
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	/** Drag n Drop delete method on item selected */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ListAdapter adapter = getListAdapter();
		ApplicationData globalData = (ApplicationData) getApplication();
		LinkedHashMap<String, DefinitionInfo> data = new LinkedHashMap<String, DefinitionInfo>();
		// If the shared map is null, the removal works on an empty local map, and only the list
		// row is removed.
		if (globalData.getWordInformation() != null) {
			data = globalData.getWordInformation();
		}
		if (adapter.getCount() > 0) {
			// The map entry and the list row are both removed at selectdItem, keeping the list and
			// the shared map in step. The guard covers only an empty list, not the initial -1.
			data.remove(adapter.getItem(selectdItem));
		}
		if (adapter instanceof DragNDropAdapter) {
			((DragNDropAdapter) adapter).onRemove(selectdItem);
			getListView().invalidateViews();
		}
		return super.onContextItemSelected(item);
	}

	/** Flurry Start entry */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Each visible period starts a Flurry session with the app key, and onStop ends it.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Flurry End entry */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Tracks the page view */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			synchronized (Utility.class) {
				// Tracker and Flurry page views are logged on every resume, under the shared
				// Utility.class lock; failures are ignored.
				Utility.getTracker().trackPageView("CreateDeckAddWordsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				/** Flurry Events Here */
				FlurryAgent.onEvent("CreateDeckAddWordsView");
			}

		} catch (Exception e) {
		}
	}

	/** Drag n drop method on item drop */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			// Moves a word from index from to index to inside the adapter. The shared map picks up
			// the new order only when updateMyList runs.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				getListView().invalidateViews();
			}
		}
	};

	/**
	 * A removal through drag-and-drop changes only the adapter; updateMyList later drops that word
	 * from the shared map because it rebuilds from the list.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				getListView().invalidateViews();
			}
		}
	};

	/** Drag n Drop on item drag start and stop method */
	private DragListener mDragListener = new DragListener() {
		// ARGB color passed to setBackgroundColor on the dragged row; defaultBackgroundColor keeps
		// the row's earlier color for onStopDrag.
		int backgroundColor = 0xe0103010;
		int defaultBackgroundColor;
		@Override
		public void onDrag(int x, int y, ListView listView) {
		}

		@Override
		public void onStartDrag(View itemView) {
			// The original row is hidden while it is dragged, and its handle image is hidden with
			// it.
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onStopDrag(View itemView) {
			// onStopDrag undoes onStartDrag: the row and handle become visible again, and the
			// saved background color is restored.
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

	};

	/** Auto complete text view methods override */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/** Auto complete text view methods override */
	@SuppressWarnings("unused")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Cursor curser = null;
		
		// Replaces the activity's helper on each keystroke; the finally block closes it. This is
		// the same field the search and save code use.
		dbHelper = new DBHelper(AddWords.this);
		try {
			// For example, typing "c", "ca" and "cat" loads, at "cat", every word whose
			// searchchars is "cat". Typing "catc" then narrows the loaded suggestions through the
			// adapter's filter. Going back below three characters clears them.
			if (s.toString().length() > 3) {
				adap.getFilter().filter(s.toString());
			} else if (s.toString().length() == 3) {
				// before < count means characters were added. Deleting from "catc" to "cat" does
				// not query again, and the loaded suggestions are kept.
				if (before < count) {
					curser = dbHelper.openDataBase().rawQuery("select distinct(words) as headword from autofill where searchchars=?", new String[] { s.toString().toLowerCase().trim() });
					if (curser != null) {
						while (curser.moveToNext())
							adap.add(curser.getString(0).toLowerCase());
					}
				}
			} else {
				// Locks on the activity itself before clearing the suggestions, which is needed
				// only when there is something to clear.
				synchronized (this) {
					if (!adap.isEmpty()) {
						adap.clear();
					}

				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (curser != null)
					curser.close();
				if (dbHelper != null)
					dbHelper.close();
			} catch (Exception e) {
			}
		}

	}

	/** Auto complete text view methods override */
	@Override
	public void afterTextChanged(Editable s) {
	}

	/** Hides the keyboard when the activity is paused */
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard so it does not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addWords_ETsearch.getWindowToken(), 0);
	}

	/** Rebuilds the word information in the order of the list */
	public void updateMyList() {
		// Rebuilds the shared map in list order. For example, a list reordered to b, a over a map
		// holding a, b, c gives a new map b, a, so c is dropped. A list word missing from the map
		// is stored with a null value.
		ListAdapter adapter = getListAdapter();
		ApplicationData globalData = (ApplicationData) getApplication();
		LinkedHashMap<String, DefinitionInfo> data = new LinkedHashMap<String, DefinitionInfo>();
		if (globalData.getWordInformation() != null) {
			data = globalData.getWordInformation();
		}
		LinkedHashMap<String, DefinitionInfo> updateData = new LinkedHashMap<String, DefinitionInfo>();

		for (int i = 0; i < adapter.getCount(); i++) {
			String key = (String) adapter.getItem(i);
			DefinitionInfo def = data.get(key);
			updateData.put(key, def);
		}
		// Replaces the shared map with a new object; earlier references to the old map, such as
		// save()'s snapshot, are not affected.
		globalData.setWordInformation(updateData);
	}
}
