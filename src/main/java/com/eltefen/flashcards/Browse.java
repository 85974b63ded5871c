/*
 * Shows a list of four fixed deck categories and a search box, and turns that list into deck
 * search results once a search succeeds. Tapping a category opens its browsing screen, and three
 * of the four check first that the device is online. A search runs its HTTP request on a worker
 * thread behind a progress dialog. Parsing and view updates are then posted to the UI thread, and
 * a handler closes the dialog. After results load, the list gets a new adapter and click listener
 * that open the study screen for the tapped deck. Lifecycle methods open and close analytics
 * sessions, log page views and clear the image cache.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.ImageLoader.SearchListViewAdapter;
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
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Browse extends Activity {

	private ListView listDeck;
	/**
	 * Keyed by list position. It starts empty and is replaced by the parser's map on each search
	 * that returns a body, so code reads the field anew each time instead of keeping an earlier
	 * map.
	 */
	private TreeMap<Integer, SearchEntity> searchResults;
	Handler handle;
	ProgressDialog pd;
	/**
	 * Image URLs parallel to searchResults: index i holds entry i's URL with its spaces encoded.
	 */
	String[] imgUrl;
	TextView errorTV;
	/**
	 * Raw body of the last search response, written by the worker thread and read by the parsing
	 * runnable it posts to the UI thread.
	 */
	String searchResponse;
	private EditText searchBox;
	private Button searchButton;
	Vector<String> categoryLabels=new Vector<String>();
	
	/**
	 * Switches both local adapters from category labels to deck titles, and is set true only after
	 * a search returns at least one deck.
	 */
	private boolean isDataFetchedFromServer = false;
	
	/**
	 * A value of 1 means the back key also stops the page tracker.
	 */
	int exit = 1;
       
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse);
        try
        {
        	// The extra arrives as a string. A missing bundle, a missing key or text such as "abc"
        	// throws and falls back to 1, while "0" keeps the tracker running when back is
        	// pressed.
        	exit = Integer.parseInt(getIntent().getExtras().getString("exit"));
        }
        catch (Exception e) 
        {
			exit = 1;
		}
        
        isDataFetchedFromServer = false;
        searchResults = new TreeMap<Integer, SearchEntity>();
        // The order of these labels must match the position cases in the item click listener and
        // the icon switch in CategoryAdapter; reordering one without the others opens the wrong
        // screen or shows the wrong icon.
        categoryLabels.add("Popular");
    	categoryLabels.add("Subjects");
    	categoryLabels.add("Grade Levels");
    	categoryLabels.add("Standardized Tests");
        
        errorTV = (TextView) findViewById(R.id.browse_error);
        searchBox = (EditText) findViewById(R.id.browse_ETsearch);
        searchButton = (Button) findViewById(R.id.browse_header_search_button);
        
    	
    	listDeck = (ListView) findViewById(R.id.browse_List);
    	listDeck.setBackgroundColor(Color.TRANSPARENT);
		listDeck.setCacheColorHint(Color.TRANSPARENT);
		// The category adapter stays in place until a search result replaces it, either with the
		// results adapter or with no adapter at all.
		listDeck.setAdapter(new CategoryAdapter(Browse.this));
    	
    	listDeck.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
        		Intent categoryIntent;
        		// Position 0 starts without an online check; the other three show the no-internet
        		// toast instead of starting when offline.
        		switch (position) {
				case 0:// Popular Category
					categoryIntent = new Intent(
							Browse.this,
							PopularDeckBrowse.class);
					startActivity(categoryIntent);
					break;
				case 1: // Subjects category
						categoryIntent = new Intent(
								Browse.this,
								AllSubjectDecks.class);
						if(Utility.isOnline(Browse.this))
							startActivity(categoryIntent);
						else
							Toast.makeText(Browse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
					break;
				case 2: // Grade category
						categoryIntent = new Intent(
								Browse.this,
								Show_GradeData.class);
						// The two extras pass a request name and a selector number, 2 here for
						// grade levels and 3 below for standardized tests.
						categoryIntent.putExtra("GetTopic", "getgradelevels");
						categoryIntent.putExtra("GetSelectTopic",2);
						if(Utility.isOnline(Browse.this))
							startActivity(categoryIntent);
						else
							Toast.makeText(Browse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
					break;
				case 3: // Standardized Test
					categoryIntent = new Intent(
							Browse.this,
							Show_Grade_Standradized_Data.class);
					categoryIntent.putExtra("GetTopic", "gettests");
					categoryIntent.putExtra("GetSelectTopic",3);
					if(Utility.isOnline(Browse.this))
						startActivity(categoryIntent);
					else
						Toast.makeText(Browse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
			break;
				}
        	}
		});
    	
    	searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Soft-keyboard actions may arrive with a null event; those are ignored, so only
				// an Enter key event starts a search. Returning false lets default handling
				// continue.
				if(event!=null)
				{
					if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						onSearchClick();
					}
				}
				return false;
			}
		});
    	
    	searchBox.setOnKeyListener(new View.OnKeyListener() {
    	    
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handles the hardware search key on its key-down, so one press runs one search.
				// Returning false leaves the event for other handlers too.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {		    			 		    			
			          onSearchClick();
			    }
			    return false;
			}
		});
    	
    	searchButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});
    }
        
    
    /**
     * Shared entry for the search button, the Enter key and the search key. A blank or
     * whitespace-only query only hides the error label. Otherwise the keyboard is closed and, when
     * online, one request is started on a new thread.
     */
    public void onSearchClick() {
    	errorTV.setVisibility(View.GONE);
    	if(!searchBox.getText().toString().trim().equals(""))
    	{   		 		      		      	
          	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
          	imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        	  
          	if(!Utility.isOnline(Browse.this))
			{
				Toast.makeText(Browse.this, getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The dialog is shown here on the UI thread and dismissed through the handler below,
				// so every exit path of the worker thread must post to it, or in onDestroy.
				pd = ProgressDialog.show(Browse.this, null,"Please Wait...", true);
	            pd.show();
	               
	            // Created on the UI thread, so handleMessage runs there. Each search replaces it,
	            // and the worker and the runnables reach it through the field.
	            handle = new Handler()
	            {
	                public void handleMessage(Message msg)
	                {
	                	pd.dismiss();
	                }
	            };
	            
	            // The network call runs off the UI thread. The finally block posts to the handler
	            // on every path, so the dialog closes even after a branch that already posted a
	            // dismiss.
	            new Thread()
	            {
	            	public void run()
	            	{
	            		try
	            		{
	            			HttpClient client=Utility.setConnectionTimeOut(10000);
		        			String query=searchBox.getText().toString().trim();	            		
	            			// The query is already trimmed; it is percent-encoded as UTF-8, each
	            			// space as %20, before it is appended to the URL. For example "world
	            			// war" is sent as "world%20war".
	            			query=URLEncoder.encode(query, "UTF-8").replace("+", "%20");
		        			// The encoded query is appended directly to the base URL resource, so
		        			// that resource must end where the query text begins.
		        			URI uri= new URI(getString(R.string.browse_url)+query);
		        			HttpGet request=new HttpGet(uri);		        			
		        			HttpResponse res= client.execute(request);		        			
		        			// The body is read before the status is checked. A non-200 status and
		        			// an empty body both lead to the server-error toast.
		        			searchResponse= EntityUtils.toString(res.getEntity());
	            		if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK && searchResponse!=null && !searchResponse.equals(""))
	            		{
							// Parsing and all view and map updates run on the UI thread, because
							// the list adapter reads searchResults while drawing.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									HashMap<String,String> param;
									// Clearing the old map before swapping in the parser's new one
									// also empties it for any adapter that still holds the old
									// map.
									searchResults.clear();
									searchResults = new GetSearchDecks().getSearchDeckParser(searchResponse);
			        				if(searchResults.isEmpty()){  
			        					try
			        					{
			    		        			param = new HashMap<String, String>();
			    		        			param.put("SearchDeckComplete", "SearchNoResultFound");
			    		        		    // Tracker and FlurryAgent calls are grouped under the
			    		        		    // Utility class lock, the same lock used by the result
			    		        		    // click listener and onResume. Any failure here only
			    		        		    // posts a dismiss and prints the trace, and the
			    		        		    // no-results message is still shown.
			    		        		    synchronized (Utility.class) {
												Utility.getTracker().trackEvent("Browse", "SearchDeckComplete", "SearchNoResultFound", 77);
												Utility.getTracker().dispatch();
			    		        		    	FlurryAgent.onEvent("Browse", param);
			    		        		    }
		    		        		}
		    		        		catch (Exception e) {
										handle.sendEmptyMessage(0);
										e.printStackTrace();
									}
			        					errorTV.setVisibility(View.VISIBLE);
			        					// Uses the untrimmed box text, so a query typed as "  cats
			        					// " is shown with its spaces.
			        					errorTV.setText("No results found for " + searchBox.getText().toString());
			        					// A null adapter empties the list. The category rows are
			        					// only set in onCreate, so they do not return on this
			        					// screen instance.
			        					listDeck.setAdapter(null);
			        				}else {		        					
			        					// From here on the adapters render titles from
			        					// searchResults instead of the fixed category labels.
			        					isDataFetchedFromServer = true;
			        					
			        					if(searchResults.size()>0){
										{
											try{
												param = new HashMap<String, String>();
												param.put("SearchDeckComplete", "SearchSuccessful");
												synchronized (Utility.class) {
													Utility.getTracker().trackEvent("Browse", "SearchDeckComplete", "SearchSuccessful", 77);
													Utility.getTracker().dispatch();
			    		        		    		FlurryAgent.onEvent("Browse", param);
												}
											}catch (Exception e) {
												handle.sendEmptyMessage(0);
												e.printStackTrace();
											}
			    		        		}
			        					imgUrl = new String[searchResults.size()];
			        					
			        					// Entries are fetched by index, so this needs the map's
			        					// keys to run from 0 to size-1; with three results it
			        					// reads keys 0, 1 and 2.
			        					for(int i=0;i<searchResults.size();++i)
			        					{
			        						imgUrl[i]=searchResults.get(i).getImage_url();
			        						// The rewrite runs only when the first space is past
			        						// index 0; for example "my deck.png" becomes
			        						// "my%20deck.png".
			        						if(imgUrl[i].indexOf(" ")>0)
			        							imgUrl[i]=imgUrl[i].replaceAll(" ", "%20");
			        					}
				  
				      					listDeck.setAdapter(new SearchListViewAdapter(Browse.this, imgUrl, searchResults));
				      					// Replaces the category click listener, so from now on a
				      					// tap opens the study screen for a deck rather than a
				      					// category.
				      					listDeck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				      						@Override
						       				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						       					try{
						       					HashMap<String, String> param = new HashMap<String, String>();
						       					param.put("DeckDetailOther", "DeckDetailOther");
						       					synchronized (Utility.class) {
													Utility.getTracker().trackEvent("Browse", "DeckDetailOther", "DeckDetailOther", 77);
													Utility.getTracker().dispatch();
						       					FlurryAgent.onEvent("Browse", param);
						       					}
						       				}
						       				catch (Exception e) {
												handle.sendEmptyMessage(0);
												e.printStackTrace();
											}
			  
				      							// The position is used directly as the map key, the
				      							// same index rule the image loop relies on.
				      							SearchEntity deck = searchResults.get(position); 
				      							Intent study = new Intent(Browse.this,Deck_Study_OR_Test.class); 
				      							study.putExtra("action", 1); 
				      							study.putExtra("status", 1);
				      							// The deck and owner ids and the view count are sent
				      							// as strings, while card_count keeps the getter's
				      							// own type.
				      							study.putExtra("deck_id",String.valueOf(deck.getId()));
				      							study.putExtra("title",deck.getTitle());
				      							study.putExtra("card_count",deck.getCard_count());
				      							study.putExtra("owner",deck.getOwner_name());
				      							study.putExtra("ownerid",String.valueOf(deck.getOwner_id()));
				      							study.putExtra("views", String.valueOf(deck.getViews()));
				      							study.putExtra("image_url", deck.getImage_url());
				      							startActivity(study);
				      						}
										});
			        					}
			        				}
								}
							});
	            			
	            		}else{
	            			
	            			// Both the toast and the dismiss are posted to the UI thread, and
	            			// finally posts another dismiss afterwards.
	            			runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(Browse.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									handle.sendEmptyMessage(0);
								}
							});
	            			
	            		}
		        	}
		        	catch (ClientProtocolException e) {
		        		// Protocol, parse and URI errors only close the dialog; of the caught
		        		// exceptions, only an IOException also shows the no-internet toast.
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
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Browse.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
							}
						});
					}
		        	finally
		        	{
		        		handle.sendEmptyMessage(0);
		        	}			
	            }	            		
	            }.start();
    		}
    	}
    }

	
	/**
	 * Handles any menu item the same way, as the menu holds only New Deck. Offline shows a toast.
	 * A stored session key read back as the empty default sends the user to login, tagged with
	 * this screen's name; otherwise the deck editor opens. Always returns true.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(!Utility.isOnline(Browse.this))
		{
			Toast.makeText(Browse.this, getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferences sharedpreferences = getSharedPreferences("loginSSKey", Context.MODE_PRIVATE);
			String  sskey= sharedpreferences.getString("sskey", "");
			if(sskey.equals(""))
			{
				Toast.makeText(Browse.this, getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(Browse.this, Login.class).putExtra("class", "Browse")); 
			}
			else
			{
		        Intent makeDeckIntent = new Intent (Browse.this, MakeDeck.class); 		
				startActivity(makeDeckIntent);
			}
		}
        return true;
    }	
	
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Item id 0 is never checked, because onOptionsItemSelected acts on whatever item is
		 // chosen.
		 menu.add(Menu.NONE, 0, Menu.NONE, "New Deck").setIcon(R.drawable.addicon);
		 return true;
		 
	 }	  
	 
	  /**
	   * Closes the keyboard and drops cached images each time the screen leaves the foreground.
	   */
	  protected void onPause() {
		  super.onPause();            
		  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
     	  imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		  ImageLoader.clearCache();
	 }
	 
	 public void onLowMemory() {
		 super.onLowMemory();
		 // Same cache drop as onPause, run when the system reports low memory.
		 ImageLoader.clearCache();
	 }
	 
	 // Adapter over the search results map; not attached to any list
	 private class CustomAdapter extends BaseAdapter {
		 private LayoutInflater mInflater;
		    public CustomAdapter(Context context) {
		    	mInflater = LayoutInflater.from(context);
		    }
		    @Override
	        public int getCount() {
		    	// The row count comes from the results map rather than the category labels.
		    	return searchResults.size();
	        }
		    @Override
	        public Object getItem(int position) {
		    	return position;
	        }
		    @Override
	        public long getItemId(int position) {
		    	return position;
	        }
		    @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            
	            // Row views are inflated once and reused through the holder stored in the tag, so
	            // findViewById runs only for new rows.
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.custom_more_list, null);
	            	
	                holder = new ViewHolder();
	                holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
	                holder.image = (ImageView)convertView.findViewById(R.id.More_images);
	                
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            if(isDataFetchedFromServer)
	            {
	            	holder.text.setText(searchResults.get(position).getTitle());
		            holder.image.setImageDrawable(getResources().getDrawable(R.drawable.frame));
	            }
	            else
	            {
	            	// Before a search succeeds, rows show each map entry's toString, with icons
	            	// chosen by position.
	            	holder.text.setText(searchResults.get(position).toString());
		            
	            	switch (position) {
					case 0:
						holder.image.setImageDrawable(getResources().getDrawable(R.drawable.popular));
						break;
					case 1:
						holder.image.setImageDrawable(getResources().getDrawable(R.drawable.subjects));
						break;
					case 2:
						holder.image.setImageDrawable(getResources().getDrawable(R.drawable.gradelevels));
						break;
					case 3:
			            holder.image.setImageDrawable(getResources().getDrawable(R.drawable.standardized));
						break;
					}
	            }
	            
	            return convertView;
	        }
	    
		    class ViewHolder {
	    		TextView text;
	    		ImageView image;
	    	}
	 }
	 
	 /**
	  * Backs the initial category list: row count and labels come from categoryLabels, and each of
	  * the four positions gets its own icon.
	  */
	 private class CategoryAdapter extends BaseAdapter {
			 private LayoutInflater mInflater;
			    public CategoryAdapter(Context context) {
			    	mInflater = LayoutInflater.from(context);
			    }
			    @Override
		        public int getCount() {
			    	return categoryLabels.size();
		        }
			    @Override
		        public Object getItem(int position) {
			    	return position;
		        }
			    @Override
		        public long getItemId(int position) {
			    	return position;
		        }
			    @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            ViewHolder holder;
		            
		            if (convertView == null) {
		                convertView = mInflater.inflate(R.layout.custom_more_list, null);
		            	
		                holder = new ViewHolder();
		                holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
		                holder.image = (ImageView)convertView.findViewById(R.id.More_images);
		                
		                convertView.setTag(holder);
		            } else {
		                holder = (ViewHolder) convertView.getTag();
		            }
		            // After a successful search the same rows would show deck titles from
		            // searchResults with a generic frame icon.
		            if(isDataFetchedFromServer)
		            {
		            	holder.text.setText(searchResults.get(position).getTitle());
			            holder.image.setImageDrawable(getResources().getDrawable(R.drawable.frame));
		            }
		            else
		            {
		            	holder.text.setText(categoryLabels.get(position));
		            	// A reused row at a position past 3 keeps whatever icon it last displayed,
		            	// since no case sets one.
		            	switch (position) {
						case 0:
							holder.image.setImageDrawable(getResources().getDrawable(R.drawable.popular));
							break;
						case 1:
							holder.image.setImageDrawable(getResources().getDrawable(R.drawable.subjects));
							break;
						case 2:
							holder.image.setImageDrawable(getResources().getDrawable(R.drawable.gradelevels));
							break;
						case 3:
				            holder.image.setImageDrawable(getResources().getDrawable(R.drawable.standardized));
							break;
						}
		            }
		            
		            return convertView;
		        }
		    
			    class ViewHolder {
		    		TextView text;
		    		ImageView image;
		    	}
	 }
	 
	 /**
	  * The back key stops the page tracker only when exit is 1, and errors from that call are
	  * ignored. The key is then passed on, so normal back handling still runs.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(exit == 1)
			{
				try 
				{
					Utility.getTracker().stop();
				} 
				catch (Exception e) 
				{
					
				}	
			}	
		}	 
		 return super.onKeyDown(keyCode, event);
	 }
	 	

	 @Override
	 protected void onStart() 
	 {
	 	super.onStart();
	 	
		try 
		{
			// Starts an analytics session each time the screen becomes visible, paired with the
			// end call in onStop; failures are printed and ignored.
			FlurryAgent.onStartSession(this, this.getString(R.string.FlurryKey));
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	 }

	 @Override
	 protected void onStop() 
	 {
		super.onStop();
		
		try 
		{
			// Ends the session opened in onStart.
			FlurryAgent.onEndSession(this);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	 }

	 @Override
	 protected void onDestroy() 
	 {
		// A search still running must not dismiss the dialog after its window is gone.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	 }

	// google analytical tracking and page view 
	 @Override
	 protected void onResume() 
	 {
		super.onResume();
		
		try 
		{
			// Logs the page view and dispatches it under the shared Utility lock, and any failure
			// is ignored.
			synchronized (Utility.class) 
			{
				Utility.getTracker().trackPageView("BrowseView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("BrowseView");
			}
		} catch (Exception e) 
		{
			
		}
		
		// The ad request sits outside the try block, so its exceptions are not caught here.
		Utility.callAdMarvel(this, this.getString(R.string.adMarvelTab_siteId), "Browse", false);
	 }
	
}
