/*
 * Looks up definitions for one word from the server on a background thread, lists them, and stores
 * the tapped one in the application-wide word map before closing. onCreate reads the word and deck
 * extras, then shows a progress dialog that the handler dismisses when a path of the fetch sends
 * it a message. It then starts the request. The row click writes into ApplicationData and calls
 * finish, and onPause, seeing the activity finish, reopens AddWords with the deck extras it was
 * given.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.DefinitionInfo;
import com.jaldarix.parsers.DefinitionParser;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Add_Definition extends Activity {
	/**
	 * Parsed definitions; the list row position is used directly as the map key, both in the
	 * adapter and in the click handler.
	 */
	TreeMap<Integer, DefinitionInfo> definitions;
	/**
	 * title, tags and deck_id are only passed on to AddWords in onPause; word is rewritten in
	 * place by the fetch thread.
	 */
	String word, tags, title, deck_id;
	int edit;
	Handler handle;
	ProgressDialog pd;
	ApplicationData globalData;

	public Add_Definition() {
		definitions = new TreeMap<Integer, DefinitionInfo>();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_defination);
		word = this.getIntent().getExtras().getString("word");
		tags = this.getIntent().getExtras().getString("tags");
		title = this.getIntent().getExtras().getString("title");
		deck_id = this.getIntent().getExtras().getString("deck_id");
		edit = this.getIntent().getExtras().getInt("edit");
		globalData = (ApplicationData) this.getApplication();
		TextView tv = (TextView) findViewById(R.id.add_def_tv_wordname);
		tv.setText(word.trim());

		pd = ProgressDialog.show(this, null, "Please Wait...", true);
		pd.show();
		// Created on the UI thread, so handleMessage runs there; any message dismisses the dialog,
		// whichever path sent it.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = Utility
							.setConnectionTimeOut(10000);
					// Spaces become %20 only when the first space sits past index 0, e.g. "ice
					// cream" becomes "ice%20cream"; because the field itself changes, the click
					// handler turns %20 back into spaces.
					if (word.indexOf(" ") > 0)
						word = word.replaceAll(" ", "%20");

					URI uri = new URI(getString(R.string.GetCardDefination)
							+ word.trim());
					HttpGet httpGet = new HttpGet(uri);
					HttpResponse res = httpClient.execute(httpGet);
					String response = EntityUtils.toString(res
							.getEntity());

					if (response != null
							&& !response.equals("")) {
						// The marker text means no definitions; the error view is shown only if it
						// is still hidden, and the return below skips the list setup, leaving the
						// list with no adapter or click listener.
						if (response.indexOf("No results.") != -1) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (findViewById(R.id.def_error)
											.getVisibility() == View.GONE) {
										findViewById(R.id.def_error)
												.setVisibility(View.VISIBLE);
										((TextView) findViewById(R.id.def_error))
												.setText("No result found");
									}
								}
							});
							handle.sendEmptyMessage(0);
							// Nothing to list, so the list is left unset
							return;
						} else {
							// Replaces the empty map made in the constructor with the parsed
							// definitions.
							definitions = new DefinitionParser()
									.getDefinitionInfoParser(response);
							handle.sendEmptyMessage(0);
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Add_Definition.this,
										getString(R.string.ServerError),
										Toast.LENGTH_SHORT).show();
								handle.sendEmptyMessage(0);
							}
						});
					}

				} catch (ClientProtocolException e) {
					handle.sendEmptyMessage(0);
				} catch (ParseException e) {
					handle.sendEmptyMessage(0);
				} catch (URISyntaxException e) {
					handle.sendEmptyMessage(0);
				} catch (IOException e) {
					// A network failure shows a toast, unlike the other exceptions above, and the
					// dialog is dismissed on the UI thread after it.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Add_Definition.this,
									getString(R.string.NoInternet),
									Toast.LENGTH_SHORT).show();
							handle.sendEmptyMessage(0);
						}
					});
				}

				// Runs after every path except the no-results return; the adapter is set only when
				// definitions were found, but the click listener is attached either way.
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView) findViewById(R.id.AllDefinition_list);
						list.setBackgroundColor(Color.TRANSPARENT);
						list.setCacheColorHint(Color.TRANSPARENT);
						if (definitions.size() > 0)
							list.setAdapter(new CustomAdapter(
									Add_Definition.this));
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									// Reuses the shared map when one exists, so earlier picks are
									// kept; picking a word again replaces its definition while
									// LinkedHashMap keeps the word's first position.
									LinkedHashMap<String, DefinitionInfo> words = new LinkedHashMap<String, DefinitionInfo>();
									if (globalData.getWordInformation() != null)
										words = globalData
												.getWordInformation();
									words.put(word.replaceAll("%20", " ")
											.trim(),
											definitions.get(position));
									globalData.setWordInformation(words);
								} catch (Exception e) {

								}
								// Runs even when storing failed, since any exception above is
								// swallowed.
								Add_Definition.this.finish();
							}

						});
					}
				});

			}
		}.start();

	}

	/**
	 * Starts AddWords with the deck extras when this activity pauses to finish, after a
	 * definition is picked or the Back key is pressed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing())
		startActivity(new Intent(this, AddWords.class)
				.putExtra("title", title).putExtra("tags", tags)
				.putExtra("deck_id", deck_id).putExtra("edit", edit));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Track the page view
		try {
			// Tracking calls are serialized on the Utility class lock, and any failure is ignored
			// so it cannot stop the screen resuming.
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("SelectDefinitionView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("SelectDefinitionView");
			}
		} catch (Exception e) {
		}
	}

	// Flurry session
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Paired with onEndSession in onStop.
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
	 * Backs the list with the definitions map, rendering each definition's HTML as styled text.
	 */
	private class CustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of definitions.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return definitions.size();
		}

		/**
		 * Returns the position itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the position as the id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so only the text is rebound and the
			// layout is inflated once per visible row.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_definitionlist,
						null);
				// Creates a ViewHolder and stores a reference to the text
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.txtDefinition);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			holder.text
					.setText(Html.fromHtml(definitions.get(position)
							.getDefinition()));

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

}
