/*
 * Collects a deck title and tags, then runs one of three flows: copying someone else's deck,
 * editing one of the user's decks, or creating a new one. Intent extras set the mode in onCreate:
 * a "deck" string list means copy, and a "title" means edit. In either of those modes a worker
 * thread fetches the deck's tags into the tag field while a progress dialog shows. onAddwords
 * checks the title and the connection, then calls CopyDeck, loads the edited deck's cards into
 * ApplicationData before opening AddWords, or resets that data and opens AddWords directly. The
 * Cancel button and the back key share one confirmation listener, which logs a mode-specific
 * analytics event and closes the screen.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.entities.DefinitionInfo;
import com.jaldarix.entities.PopularDeck;
import com.jaldarix.network.CopyDeck;
import com.jaldarix.parsers.GetCardsByDeckIdParser;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeDeck extends Activity implements OnKeyListener{
	EditText title, tag;
	/**
	 * List from the "deck" extra. Index 0 is used as the source deck id and index 2 as an
	 * analytics label. A non-null value puts the screen in copy mode.
	 */
	ArrayList<String> sourceDeck = null;
	Button addWordsBT,cancel;
	/**
	 * Created anew on each onAddwords run. Worker threads send it an empty message so the progress
	 * dialog is dismissed on the UI thread.
	 */
	Handler handle;
	/**
	 * Shared by the onCreate tag fetch and by onAddwords. Each ProgressDialog.show call replaces
	 * the reference, so only the newest dialog can be dismissed through it.
	 */
	ProgressDialog pd;
	RelativeLayout makedeck_LL_Topheader;
	/**
	 * Set from the "title" extra. A non-null value switches the header to edit mode and starts the
	 * tag prefill.
	 */
	String deck_title = null;
	/**
	 * Assigned only inside onAddwords from the "edit" extra, so it stays 0 until Add Words is
	 * pressed. A value of 1 selects the edit flow.
	 */
	int edit = 0 ;
	/**
	 * Dismisses the dialog shown during the onCreate tag fetch.
	 */
	Handler handlePd;
	/**
	 * Written by the fetch thread and read later by the Runnable that runs on the UI thread.
	 */
	String tags = "";
	/**
	 * Stays "" when the intent has no extras. If the extras exist but lack the key, getString
	 * returns null.
	 */
	String deck_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makedeck);
		addWordsBT = (Button) findViewById(R.id.makedeck_addwords);
		cancel = (Button) findViewById(R.id.makedeck_cancel);
		makedeck_LL_Topheader = (RelativeLayout)findViewById(R.id.makedeck_LL_Topheader);
		title = (EditText)findViewById(R.id.makedeck_maketitle);
		tag = (EditText)findViewById(R.id.makedeck_maketag);
		  
		// Deck being copied
		try{
			// getExtras() returns null for an intent without extras. The resulting
			// NullPointerException is caught, sourceDeck stays null and the screen is not in copy
			// mode.
			sourceDeck = getIntent().getExtras().getStringArrayList("deck");
		}catch (Exception e) {
		}
		// Deck being edited
		try{
			deck_title = getIntent().getExtras().getString("title");
			deck_id = getIntent().getExtras().getString("deck_id");
			}catch (Exception e) {
			}
		
		// Edit mode is detected here by the presence of a title extra, not by the "edit" extra
		// that onAddwords reads.
		if(deck_title!=null){
			title.setText(deck_title);
			pd = ProgressDialog.show(MakeDeck.this,null , "Please Wait...", true);
			pd.show();
			((TextView)findViewById(R.id.lblHeader)).setText("Edit My Deck");
			// A Handler built with no arguments binds to the current thread's Looper. onCreate
			// runs on the UI thread, so handleMessage runs there and may touch the dialog.
			handlePd = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pd.dismiss();
				}
			};
			// The blocking HTTP call runs on its own thread so the UI thread is not held up.
			new Thread(){
				public void run() {
					try{
						String response = "";
						// Builds the URL from the findcardsmydeckid_url resource plus the deck id,
						// which is read again from the extras rather than from the deck_id field.
						URI uri = new URI(getString(R.string.findcardsmydeckid_url)+getIntent().getExtras().getString("deck_id"));
						
						HttpGet request = new HttpGet(uri);
						HttpClient client = Utility.setConnectionTimeOut(10000);
						HttpResponse res = client.execute(request);
						response = EntityUtils.toString(res.getEntity());
						if(response!=null && !response.equals("")){
							try {
								// Util.parseJson can throw JSONException or FacebookError. Both
								// are caught below and only dismiss the dialog.
								JSONObject json = Util.parseJson(response);
								if(json.has("tags")){
									tags  = json.getString("tags");
									try{
										// Strips quotes and the outer brackets. For example
										// ["math","science"] becomes [math,science], then
										// math,science], then math,science.
										tags = tags.replaceAll("\"", "");
										// If the value is shorter than two characters after the
										// quotes are removed, one of these substring calls throws.
										// The catch then dismisses the dialog and the tag field is
										// left as it was.
										tags = tags.substring(1);
										tags = tags.substring(0,tags.length()-1);
										// setText must run on the UI thread. The Runnable reads
										// the tags field at the moment it runs.
										runOnUiThread(new Runnable() {
											public void run() {
												tag.setText(tags);
												
											}
										});
										
									}catch (Exception e) {
										handlePd.sendEmptyMessage(0);
									}
									
									handlePd.sendEmptyMessage(0);
								}else{
									handlePd.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								handlePd.sendEmptyMessage(0);
								
							} catch (FacebookError e) {
								handlePd.sendEmptyMessage(0);
								
							}
						}else{
							// An empty body shows a server-error toast. Toast.makeText is posted
							// to the UI thread along with the dismiss message.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MakeDeck.this,getString(R.string.ServerError) , Toast.LENGTH_SHORT).show();
									handlePd.sendEmptyMessage(0);
								}
							});
						}
					}catch (ClientProtocolException e) {
						handlePd.sendEmptyMessage(0);
					} catch (ParseException e) {
						handlePd.sendEmptyMessage(0);
					} catch (URISyntaxException e) {
						handlePd.sendEmptyMessage(0);
					} catch (IOException e) {
						handlePd.sendEmptyMessage(0);
					}
				}
				
			}.start();
		}
		// Copy mode renames the header, the title label and the button. It then prefills tags from
		// the source deck using the same fetch and strip steps as edit mode, with sourceDeck.get(0)
		// as the id.
		if(sourceDeck != null){
			((TextView)findViewById(R.id.lblHeader)).setText("Copy to My Decks");
			((TextView)findViewById(R.id.lblTitle)).setText("Rename Deck (required)");
			// onAddwords and dialogClickListener detect copy mode by comparing the button label
			// with "Copy", so changing this text changes which flow runs.
			addWordsBT.setText("Copy");
			pd = ProgressDialog.show(MakeDeck.this,null , "Please Wait...", true);
			pd.show();
			handlePd = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pd.dismiss();
				}
			};
			new Thread(){
				public void run() {
					try{
						String response = "";
						// Same request as the edit fetch, but the id comes from the first entry of
						// the source deck list.
						URI uri = new URI(getString(R.string.findcardsmydeckid_url)+sourceDeck.get(0));
						HttpGet request = new HttpGet(uri);
						HttpClient client = Utility.setConnectionTimeOut(10000);
						HttpResponse res = client.execute(request);
						response = EntityUtils.toString(res.getEntity());
						if(response!=null && !response.equals("")){
							try {
								JSONObject json = Util.parseJson(response);
								if(json.has("tags")){
									tags  = json.getString("tags");
									try{
										tags = tags.replaceAll("\"", "");
										tags = tags.substring(1);
										tags = tags.substring(0,tags.length()-1);
										runOnUiThread(new Runnable() {
											public void run() {
												tag.setText(tags);
											}
										});
									}catch (Exception e) {
										handlePd.sendEmptyMessage(0);
									}
									handlePd.sendEmptyMessage(0);
								}else{
									handlePd.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								handlePd.sendEmptyMessage(0);
							} catch (FacebookError e) {
								handlePd.sendEmptyMessage(0);
							}
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MakeDeck.this,getString(R.string.ServerError) , Toast.LENGTH_SHORT).show();
									handlePd.sendEmptyMessage(0);
								}
							});
						}
					}catch (ClientProtocolException e) {
						handlePd.sendEmptyMessage(0);
					} catch (ParseException e) {
						handlePd.sendEmptyMessage(0);
					} catch (URISyntaxException e) {
						handlePd.sendEmptyMessage(0);
					} catch (IOException e) {
						handlePd.sendEmptyMessage(0);
					}
				}
				
			}.start();
		}
		// Lets Enter in the tags field submit the form through onKey.
		tag.setOnKeyListener(MakeDeck.this);
		cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Confirming closes the screen without saving. dialogClickListener also logs which
				// mode was cancelled.
				new AlertDialog.Builder(MakeDeck.this)
	            .setMessage("Are you sure you would like to Cancel deck? Your changes will not be saved.")
	            .setPositiveButton("Yes", dialogClickListener)
	            .setNegativeButton("No", dialogClickListener)
	            .show();
				
			}
		});
		makedeck_LL_Topheader.setOnClickListener(new OnClickListener(
				) {
				
				
				public void onClick(View v) {
					// Any view's window token identifies the whole window, so this hides the
					// keyboard whichever field has focus.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
				}

			});
		addWordsBT.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				onAddwords();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key abandons the form without asking and jumps to the browse tab of Tabhost,
		// passing an exit flag.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(MakeDeck.this,Tabhost.class);
			tabhostIntent.putExtra("selectTab","browseTab");
			 tabhostIntent.putExtra("exit","1");
			 startActivity(tabhostIntent);
			 finish();
		}
		// The back key shows the same confirmation as the Cancel button instead of leaving at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MakeDeck.this)
            .setMessage("Are you sure you would like to Cancel deck? Your changes will not be saved.")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener)
            .show();
		}
		return false;
	}
	/**
	 * Only the key-down half of Enter is acted on, so one press submits once. Every path returns
	 * false, so the event is not marked as consumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// Perform action on key press
			if(!(title.getText().toString().trim().equals(""))){
				onAddwords();
			}else{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
	        	Toast.makeText(MakeDeck.this, "Please enter a valid Deck Title.", Toast.LENGTH_SHORT).show();
			}
		  return false;
		}
		return false;
	}
	/**
	 * Hides the keyboard, rejects a blank title and requires a connection. It then branches on
	 * mode: the "Copy" label selects copy, an "edit" extra of 1 selects edit, and anything else
	 * selects create. Copy and edit do network work on a worker thread behind a progress dialog.
	 * Create switches screens straight away.
	 */
	private void onAddwords(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
		if(title.getText().toString().trim().equalsIgnoreCase("")){
        	Toast.makeText(MakeDeck.this, "Please enter a valid Deck Title.", Toast.LENGTH_SHORT).show();
        }else{
       
	        if( Utility.isOnline(MakeDeck.this)){
	        	if(addWordsBT.getText().equals("Copy")){
	        		try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CopyRename", "CopyRename");
						
	        			// Every tracker call in this class holds the lock on Utility.class, so
	        			// these calls never interleave with one another.
	        			synchronized (Utility.class) {
    Utility.getTracker().trackEvent("DeckManage",
        "CopyRename",
        "CopyRename", 
        77);
                  Utility.getTracker().dispatch();
                 FlurryAgent.onEvent("DeckManage", param);
            }
		        		ApplicationData appdata = (ApplicationData)getApplication();
		        		// Duplicate titles are caught only if the user's deck list has already
		        		// been fetched. The comparison is on trimmed titles and is case-sensitive.
		        		if(appdata.isMydeck_fetched()){
		        			TreeMap<Integer, PopularDeck>mydecks = appdata.getMydeck();
		        			// Looks up keys 0 through size-1, so it expects consecutive integer
		        			// keys starting at 0. A missing key yields null, and the
		        			// NullPointerException lands in the catch below, which ends the check
		        			// and lets the copy go ahead.
		        			for (int i = 0; i <mydecks.size(); i++) {
		        				if(mydecks.get(i).getDeck_title().trim().equals(title.getText().toString().trim())){
		        					Toast.makeText(MakeDeck.this, "You already have a deck with this title "+title.getText().toString(), Toast.LENGTH_SHORT).show();
		        					// Returns before any dialog is shown, so nothing needs to be
		        					// dismissed.
		        					return;
		        				}
		        				
							}
		        		}
	        			
					} catch (Exception e) {
						e.printStackTrace();
					}
	        		
		        	pd = ProgressDialog.show(MakeDeck.this,null , "Please Wait...", true);
					pd.show();
					handle = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							pd.dismiss();
						}
					};
					new Thread(){
						public void run() {
							try{
								// The session key is read from the "loginSSKey" preferences and is
								// "" when none is stored.
								SharedPreferences sh = getSharedPreferences("loginSSKey", MODE_PRIVATE);
									String sessionKey =sh.getString("skey", "");
								// Sends the trimmed new title, the tags as typed and the source
								// deck id. The call blocks this worker thread until it returns.
								String response = new CopyDeck().copyDeck(title.getText().toString().trim(),tag.getText().toString(),sourceDeck.get(0),sessionKey,MakeDeck.this);
								if(response !=null && !response.equals("")){
									// Success is judged by all three words appearing anywhere in
									// the response text, without parsing it.
									if(response.contains("deck_id") && response.contains("success") && response.contains("destination")){
									
										runOnUiThread(new Runnable() {
										public void run() {
											try {
												HashMap<String, String> param = new HashMap<String, String>();
												// The label is the third entry of the source deck
												// list with every space removed, for example
												// "Spanish Verbs" becomes "SpanishVerbs".
												param.put("CopyComplete", sourceDeck.get(2).replaceAll(" ", ""));
												
			        							synchronized (Utility.class) {
													Utility.getTracker().trackEvent("DeckManage", // Category
				        			                "CopyComplete", // Action
				        			                sourceDeck.get(2).replaceAll(" ", ""), // Label
				        			                77);
			                                  				Utility.getTracker().dispatch();
			                                  				FlurryAgent.onEvent("DeckManage", param);
		                                  				
			        							}
	        							} catch (Exception e1) {
	        								e1.printStackTrace();
	        							}
											
											Toast.makeText(MakeDeck.this, "You have copied this deck.", Toast.LENGTH_SHORT).show();
											handle.sendEmptyMessage(0);
											 Intent tabhostIntent = new Intent(MakeDeck.this,Tabhost.class);
											 tabhostIntent.putExtra("selected_data", "created");
											 tabhostIntent.putExtra("selectTab","myDeckTab");
											ApplicationData globalData = (ApplicationData)getApplication();
											 // Marks the cached deck list as stale so the list is
											 // fetched again and the copy can appear on the
											 // my-deck tab.
											 globalData.setMydeck_fetched(false);
											 startActivity(tabhostIntent);
											 finish();
										}
									});
									}else{
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(MakeDeck.this, getString(R.string.CopyError), Toast.LENGTH_SHORT).show();
												handle.sendEmptyMessage(0);
											}
										});
									}
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(MakeDeck.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
											handle.sendEmptyMessage(0);
										}
									});
								}
							}catch (Exception e) {
								handle.sendEmptyMessage(0);
							}
							
						}
					}.start();
		        }else{
		        	try {
		        		// Missing extras leave edit at its previous value. Any value other than 1
		        		// falls through to the create flow.
		        		edit = getIntent().getExtras().getInt("edit");
		        	} catch (Exception e) {
		        	}
		        	if(edit == 1){
		        		try {
							HashMap<String, String>param = new HashMap<String, String>();
							param.put("EditName", "EditName");
							
		        			synchronized (Utility.class) {
	        					Utility.getTracker().trackEvent("DeckManage",
	        			                "EditName",
	        			                "EditName", 
	        			                77);
	                 Utility.getTracker().dispatch();
	                   FlurryAgent.onEvent("DeckManage", param);
	              }
	        					
						} catch (Exception e) {
							e.printStackTrace();
						}
		        		pd = ProgressDialog.show(MakeDeck.this,null , "Please Wait...", true);
		        		pd.show();
		        		handle = new Handler() {
		        			
							@Override
		        			
		        			public void handleMessage(Message msg) {
		        				
		        				pd.dismiss();
		        			
		        			}
		        		};
		        		new Thread(){
		        			
		        			public void run() {
		        				try{
		        					String responseText = "";
		        					
		        					Vector<CardInformation> vecCardsData = new Vector<CardInformation>();
		        					ApplicationData appData = (ApplicationData) getApplication();
		        					HttpResponse response = null;
		        					HttpClient client = Utility.setConnectionTimeOut(10000);
						        	// Same base URL as the tag fetch with "/1" appended. The
						        	// response is parsed as the deck's card list.
						        	URI uri = new URI(getString(R.string.findcardsmydeckid_url)+getIntent().getExtras().getString("deck_id")+"/1");
		        					HttpGet request = new HttpGet(uri);
		        					response = client.execute(request);
		        	
		        					responseText = EntityUtils.toString(response.getEntity());
		        				
		        				
		        					if (responseText != null && !responseText.equals("")) {
		        						// parse the my deck cards data
		        						
		        						vecCardsData = new GetCardsByDeckIdParser().getCardInfoParser(responseText);
		        						
		        						ArrayList<String> content = new ArrayList<String>(vecCardsData.size());
		        						// Starts from the application's existing word map when
		        						// there is one, so the fetched cards are merged into it
		        						// rather than replacing it.
		        						LinkedHashMap<String, DefinitionInfo> data = new LinkedHashMap<String, DefinitionInfo>();
		        		
		        						try {
		        							if (appData.getWordInformation() != null) {
		        								data = appData.getWordInformation();
		        							}
		        						} catch (Exception e) {
		        							// A failure reading the shared map dismisses the
		        							// dialog. The loop still runs on the empty map created
		        							// above.
		        							handle.sendEmptyMessage(0);
		        						}
		        						
		        						// Copies each card into a DefinitionInfo and collects the
		        						// raw words in content.
		        						for (int i = 0; i < vecCardsData.size(); i++) {
		        							DefinitionInfo def = new DefinitionInfo();
		        							content.add(vecCardsData.get(i).getWord());
		        							def.setWord(vecCardsData.get(i).getWord());
		        							
		        							def.setPos(vecCardsData.get(i).getPos());
		        							def.setAudio(vecCardsData.get(i).getAudio());
		        							def.setCid(vecCardsData.get(i).getId());
		        							def.setDefinition(vecCardsData.get(i).getDefinition());
		        							// The key has "%20" turned back into spaces, while the
		        							// stored word and the content list keep the raw form.
		        							data.put(vecCardsData.get(i).getWord().replaceAll("%20"," "), def);
		        						}
		        						// Stores the merged map on the application object before
		        						// AddWords is started.
		        						appData.setWordInformation(data);
		        		
		        						handle.sendEmptyMessage(0);
		        						appData.setMydeck_fetched(false);
		        						// Passes the deck_id field read in onCreate, together with
		        						// the edit flag and the current tags text.
		        						startActivity(new Intent(MakeDeck.this,AddWords.class)
		        						.putExtra("title", title.getText().toString())
		        						.putExtra("deck_id", deck_id)
		        						.putExtra("edit", edit)
		        						.putExtra("tags", tag.getText().toString()));
		        						finish();
		        					} else {
		        						
		        						runOnUiThread(new Runnable() {
		        							
		        							public void run() {
		        								Toast.makeText(MakeDeck.this,getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
		        								handle.sendEmptyMessage(0);
		        								
		        							}
		        						});
		        					}
		        				} catch (Exception e) {
		        					handle.sendEmptyMessage(0);
		        				}
		        				
		        			}
		        			
		        		}.start();
		        	
		        	}else{
		        		
		        		try {
				        		
				        			HashMap<String, String> param = new HashMap<String, String>();
				        			param.put("CreateName", "CreateName");
				        			
				        			synchronized (Utility.class) {
    									Utility.getTracker().trackEvent("DeckManage", // Category
	 			                "CreateName", // Action
	 			                "CreateName", // Label
	 			                77);
   				                 Utility.getTracker().dispatch();
   				              FlurryAgent.onEvent("DeckManage", param);
		              }
				        			
						} catch (Exception e) {
							e.printStackTrace();
						}
		        		// Create mode starts AddWords with an empty word map and marks the cached
		        		// deck list as stale.
		        		ApplicationData app = (ApplicationData)getApplication();
		        		app.setMydeck_fetched(false);
		        		app.setWordInformation(new LinkedHashMap<String, DefinitionInfo>());
		
		        		 startActivity(new Intent(MakeDeck.this,AddWords.class)
		        		 .putExtra("title", title.getText().toString())
		        		 .putExtra("tags", tag.getText().toString())
		        		 .putExtra("deck_id", deck_id)
		        		 .putExtra("edit", edit));
		        		 finish();
		        	}
		        }
	        }else{
	        	Toast.makeText(MakeDeck.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
	        }
       
		}
	}

    /**
     * Handles both confirmation dialogs. Yes logs a cancel event chosen by mode and finishes. No
     * does nothing more, since AlertDialog buttons dismiss the dialog by themselves.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	    	if(addWordsBT.getText().equals("Copy")){
	    		try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("CancelCopy", "DeckName");
					
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("DeckManage", // Category
			                "CancelCopy", // Action
			                "DeckName", // Label
			                77);
		                 Utility.getTracker().dispatch();
		                 FlurryAgent.onEvent("DeckManage", param);
		             }
						
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}else if(edit == 1){
    			try {
    				HashMap<String, String> param = new HashMap<String, String>();
    				param.put("EditCancel", "DeckName");
    				
    				synchronized (Utility.class) {
    					Utility.getTracker().trackEvent("DeckManage", // Category
    		                "EditCancel", // Action
    		                "DeckName", // Label
    		                77);
		                 Utility.getTracker().dispatch();
		                 FlurryAgent.onEvent("DeckManage", param);
		             }
						
					} catch (Exception e) {
						e.printStackTrace();
					}
    		
    		}else{
    			try {
    				HashMap<String, String> param = new HashMap<String, String>();
    				param.put("CreateCancel", "DeckName");
    				
    				synchronized (Utility.class) {
    					Utility.getTracker().trackEvent("DeckManage", // Category
    		                "CreateCancel", // Action
    		                "DeckName", // Label
    		                77);
		                 Utility.getTracker().dispatch();
		                 FlurryAgent.onEvent("DeckManage", param);
		             }
						
					} catch (Exception e) {
						e.printStackTrace();
					}
    		}
	   		finish();
	        break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        break;
	        }
	    }
	};
	
	/**
	 * Ties the Flurry session to the time the screen is visible, using the key stored in
	 * resources. Errors are printed and otherwise ignored.
	 */
	protected void onStart()
	{
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends the Flurry session started in onStart.
	 */
	protected void onStop()
	{
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records a page view each time the screen returns to the foreground. Any exception is
	 * swallowed without output.
	 */
	protected void onResume() {
		super.onResume();
		try {
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("CreateDeckTitleView");
	                Utility.getTracker().dispatch();
					FlurryAgent.onPageView();
					FlurryAgent.onEvent("CreateDeckTitleView");
			}
		} catch (Exception e) {
		}
	}
}
