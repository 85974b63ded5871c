/*
 * Shows the top-level subject list for browsing decks, with header buttons for search, creating a
 * deck and returning to the popular decks tab. The subject data is fetched from the server on a
 * background thread until ApplicationData marks it fetched; after that its cached copy is used.
 * Each entry is a Vector holding a Subjects_info at index 0 and its categories at index 1. The
 * adapter, the image URLs and the click listener all look entries up by row position. Tapping a
 * subject opens its categories or, when it has none, its decks.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldarix.ImageLoader.AllSubject_LazyAdapter;
import com.jaldarix.ImageLoader.ImageLoader;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.Subjects_info;
import com.jaldarix.parsers.AllSubjectsParser;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AllSubjectDecks extends Activity {
	/**
	 * Keyed by row position; each value is a Vector with the Subjects_info at index 0 and a Vector
	 * of categories at index 1.
	 */
	TreeMap<Integer, Object> vecSubjectData;
	/**
	 * Subject image URLs in row order, built on the UI thread once the data is ready.
	 */
	String[] imgUrl;
	Handler handle;
	ProgressDialog pd;
	ApplicationData globalData;

	public AllSubjectDecks() {
		vecSubjectData = new TreeMap<Integer, Object>();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allsubjectdeck);

		// Search Button
		ImageView AllSubjectDecks_IV_search = (ImageView) findViewById(R.id.AllSubjectDecks_IV_search);
		// Search opens the browse tab with exit "0" and closes this screen; the search hard key
		// does the same with exit "1".
		AllSubjectDecks_IV_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "Browse");
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse", "SearchDeck", "Browse", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent tabhostIntent = new Intent(AllSubjectDecks.this, Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "0");
				AllSubjectDecks.this.startActivity(tabhostIntent);
				AllSubjectDecks.this.finish();
			}
		});

		// ADD Button
		ImageView popularList_IV_add = (ImageView) findViewById(R.id.popularList_IV_add);
		popularList_IV_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Creating a deck needs a connection and a stored login session key; an empty key
				// sends the user to Login marked as coming from "HomeAdd".
				if (Utility.isOnline(AllSubjectDecks.this) == false) {
					Toast.makeText(AllSubjectDecks.this,
							getString(R.string.NoInternet), Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CreateDeck", "Browse");
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckManage",
									"CreateDeck", "Browse", 77);
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage",param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Login session key
					SharedPreferences prefs = getSharedPreferences("loginSSKey",
							Context.MODE_PRIVATE);
					String ssKey = prefs.getString("sskey", "");

					if (ssKey.equals("")) {
						Toast.makeText(AllSubjectDecks.this,
								getString(R.string.LoginFirst),
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(AllSubjectDecks.this,
								Login.class).putExtra("class", "HomeAdd"));
					} else {
						// MakeDeck opens only when saveDraft reports true.
						if (new Utility().saveDraft(AllSubjectDecks.this)) {
							Intent makeDeckIntent = new Intent(AllSubjectDecks.this,
									MakeDeck.class);
							AllSubjectDecks.this.startActivity(makeDeckIntent);
						}
					}
				}
			}
		});

		ImageView headerlogo = (ImageView) findViewById(R.id.headerlogo);
		// The logo returns to the popular decks tab and closes this screen.
		headerlogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent tabhostIntent = new Intent(AllSubjectDecks.this, Tabhost.class);
				tabhostIntent.putExtra("selectTab", "popularDeckTab");
				AllSubjectDecks.this.startActivity(tabhostIntent);
				AllSubjectDecks.this.finish();
			}
		});

		// Built on the UI thread before the fetch starts, so any message dismisses the dialog
		// there.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
			}
		};
		pd = ProgressDialog.show(this, null, "Please Wait...", true);
		pd.show();

		new Thread() {
			@Override
			public void run() {
				// Only an unfetched state triggers the request; otherwise the subjects stored in
				// ApplicationData are reused.
				globalData = (ApplicationData) getApplication();

				if (globalData.isAllSubjectDataFetched() == false) {
					try {
						HttpClient httpClient = Utility
								.setConnectionTimeOut(10000);
						try {
							URI uri = new URI(
									getString(R.string.all_subjects_url));
							HttpGet httpGet = new HttpGet(uri);
							HttpResponse res = httpClient.execute(httpGet);
							String subjectsResponse = EntityUtils
									.toString(res.getEntity());
							if (subjectsResponse != null
									&& !subjectsResponse.equals("")) {
								// Parse the subjects
								vecSubjectData = new AllSubjectsParser()
										.getAllSubjectsParser(subjectsResponse);

								// Data is cached and marked fetched only when parsing produced
								// entries, so an empty result is requested again the next time the
								// screen opens.
								if (!vecSubjectData.isEmpty()
										&& vecSubjectData.size() > 0) {
									globalData.setAllSubjectData(vecSubjectData);
									globalData.setAllSubjectDataFetched(true);
								}
								handle.sendEmptyMessage(0);

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AllSubjectDecks.this,
												getString(R.string.ServerError),
												Toast.LENGTH_SHORT).show();
										handle.sendEmptyMessage(0);
									}
								});
							}

						} catch (Exception e) {
							// Any failure in the request or parsing lands here and shows the
							// no-connection toast.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AllSubjectDecks.this,
											getString(R.string.NoInternet),
											Toast.LENGTH_SHORT).show();
									handle.sendEmptyMessage(0);
								}
							});
						}

					} catch (Exception e) {
						// Covers failures outside the inner try, such as building the client; only
						// the dialog is closed.
						handle.sendEmptyMessage(0);
					}
				} else {
					vecSubjectData = globalData.getAllSubjectData();
					handle.sendEmptyMessage(0);
				}

				// Runs after both the fetch and the cache paths; with no entries the list gets no
				// adapter or listener.
				runOnUiThread(new Runnable() {
					public void run() {
						if (!vecSubjectData.isEmpty()
								&& vecSubjectData.size() > 0) {
							imgUrl = new String[vecSubjectData.size()];
							// Entries are read with get(i) for i from 0 to size-1, so the keys are
							// taken to be row indices; spaces in each URL are encoded when the
							// first one is past index 0, e.g. "a b.png" becomes "a%20b.png".
							for (int i = 0; i < vecSubjectData.size(); i++) {
								imgUrl[i] = ((Subjects_info) ((Vector<?>) vecSubjectData
										.get(i)).get(0)).getBmpSubjectImage();
								if (imgUrl[i].indexOf(" ") > 0)
									imgUrl[i] = imgUrl[i].replaceAll(" ", "%20");
							}

							ListView list = (ListView) findViewById(R.id.AllSubjectDecks_list);
							list.setBackgroundColor(Color.TRANSPARENT);
							list.setCacheColorHint(Color.TRANSPARENT);
							list.setAdapter(new AllSubject_LazyAdapter(
									AllSubjectDecks.this, imgUrl, vecSubjectData));
							list.setOnItemClickListener(subjectListListener);
						}

					}
				});

			}
		}.start();

	}

	// Flurry session
	@Override
	protected void onStart() {
		super.onStart();
		try {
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
		// Track the page view
		try {
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("SubjectsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("SubjectsView");
			}
		} catch (Exception e) {
		}
		Utility.callAdMarvel(AllSubjectDecks.this, 
				getString(R.string.adMarvelBrowseSubCategory_siteId), "Subjects", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image cache is emptied whenever the screen leaves the foreground and on low memory,
		// so images are reloaded later.
		ImageLoader.clearCache();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.clearCache();
	}

	private AdapterView.OnItemClickListener subjectListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Categories come from the ApplicationData copy and the subject title from this
			// activity's map; both are indexed by the row position.
			Vector<?> veccategoryData = (Vector<?>) ((Vector<?>) globalData
					.getAllSubjectData().get(position)).get(1);

			if (veccategoryData != null && veccategoryData.size() > 0) {
				Intent subject_category = new Intent(AllSubjectDecks.this,
						Subject_Category.class);

				String subjectname = ((Subjects_info) ((Vector<?>) vecSubjectData
						.get(position)).get(0)).getSubject_title();

				subject_category.putExtra("slected_subject_name", subjectname);
				subject_category.putExtra("slected_subject", position);

				startActivity(subject_category);
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					// Spaces are removed from the subject name for tracking, e.g. "Social Studies"
					// becomes "SocialStudies".
					param.put("Subject", subjectname.replaceAll(" ", ""));
					synchronized (Utility.class) {
						Utility.getTracker().trackEvent("Browse",
								"Subject", subjectname.replaceAll(" ", ""),
								77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",param);
					}
				} catch (Exception e) {
				}

			} else { // No categories for this subject

				// A subject with no categories opens its decks directly, passing the title as both
				// the topic and the data extra.
				Intent subject_deck = new Intent(AllSubjectDecks.this,
						Subject_Category_Topics_Deck.class);

				subject_deck
						.putExtra(
								"slected_topic",
								((Subjects_info) ((Vector<?>) vecSubjectData
										.get(position)).get(0)).getSubject_title());
				subject_deck
						.putExtra(
								"data",
								((Subjects_info) ((Vector<?>) vecSubjectData
										.get(position)).get(0)).getSubject_title());

				startActivity(subject_deck);
			}

		}
	};

	/** Handles the search hard key. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and the search key after it is handled here, still go on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent(AllSubjectDecks.this, Tabhost.class);
			intent.putExtra("selectTab", "browseTab");
			intent.putExtra("exit", "1");
			AllSubjectDecks.this.startActivity(intent);
			AllSubjectDecks.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
