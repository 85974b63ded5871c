/*
 * Shows one word and its part of speech plus definition, all read from the launching intent's
 * extras and rendered as HTML. It can stream the word's audio from a URL. When the "change" extra
 * is true it also offers edit and delete, and back-key handling, which reopen Add_Definition or
 * AddWords with the deck context held in title, tags, edit and deck_id. Lifecycle callbacks
 * bracket an analytics session and log a page view on every resume.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.DefinitionInfo;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Definition extends Activity {
	/**
	 * Audio URL from the "audio" extra; it is read again on the playback thread when the icon is
	 * tapped.
	 */
	String audioListen = null;
	ImageView audio;
String isEditableDef=null;
	/**
	 * When true, the edit and delete buttons are shown and the back key reopens AddWords instead
	 * of simply closing.
	 */
	boolean change;
	Button changeDef, deleteButton;
	/**
	 * Filled only in change mode; otherwise these stay null and are passed on as null.
	 */
	String title, tags, deck_id;
	int edit;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.definition);
		changeDef = (Button) findViewById(R.id.definition_changeDefinition);
		deleteButton = (Button) findViewById(R.id.definition_Delete);
		final String word = getIntent().getExtras().getString("word");
		String def = getIntent().getExtras().getString("def");
		String pos = getIntent().getExtras().getString("pos");

		// Blank out a missing or literal "null" part of speech so the definition line does not
		// start with "null".
		if(pos==null || pos.equals("null"))
			pos="";
		audioListen = getIntent().getExtras().getString("audio");

		change = getIntent().getExtras().getBoolean("change");
		audio = (ImageView) findViewById(R.id.imgListen);

		// The listen icon stays visible only for a non-empty value starting with "http"; for
		// example "file:/a.mp3" hides it.
		if (audioListen == null || audioListen.equals("") || !audioListen.startsWith("http"))
			audio.setVisibility(View.GONE);
		if (change) {
			changeDef.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			title = getIntent().getExtras().getString("title");
			edit = getIntent().getExtras().getInt("edit");
			tags = getIntent().getExtras().getString("tags");
			deck_id = getIntent().getExtras().getString("deck_id");
		}

		changeDef.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Definition.this, Add_Definition.class).putExtra("word", word)
						.putExtra("title", title).putExtra("tags", tags).putExtra("edit", edit)
						.putExtra("deck_id", deck_id));
				// Finishing removes this screen, so going back from the editor does not return
				// here.
				finish();

			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationData globalData = (ApplicationData) getApplication();
				// Delete does nothing, and the screen stays open, when no shared word map exists;
				// removing a word not in the map leaves it unchanged but still navigates.
				if (globalData.getWordInformation() != null) {
					LinkedHashMap<String, DefinitionInfo> words = globalData.getWordInformation();

					words.remove(word);
					globalData.setWordInformation(words);

					startActivity(new Intent(Definition.this, AddWords.class).putExtra("title", title)
							.putExtra("tags", tags).putExtra("edit", edit).putExtra("deck_id", deck_id));
					finish();
				}

			}
		});
		((TextView) findViewById(R.id.definitionRL_TV)).setText(Html.fromHtml(word));
		((TextView) findViewById(R.id.definition_definition)).setText(Html.fromHtml(pos + " " + def));
		audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utility.isOnline(Definition.this)) {
					Toast.makeText(Definition.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();

				} else {

					// Playback runs on a worker thread because prepare() blocks while the stream
					// is fetched.
					new Thread(new Runnable() {
						public void run() {
							try {
								MediaPlayer mp = new MediaPlayer();
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								mp.setDataSource(audioListen);
								mp.prepare();
								mp.start();

								// Back on the UI thread, the spinner is swapped for the icon, and
								// focus moves to the icon if the spinner had it, so keyboard focus
								// is not lost.
								runOnUiThread(new Runnable() {
									public void run() {

										boolean hasFocus = false;
										if (findViewById(R.id.sound_spinner).hasFocus())
											hasFocus = true;
										findViewById(R.id.sound_spinner).setVisibility(View.GONE);
										findViewById(R.id.imgListen).setVisibility(View.VISIBLE);
										if (hasFocus)
											findViewById(R.id.imgListen).requestFocus();
									}
								});
							} catch (final Exception e1) {

								// Any exception from setDataSource, prepare or start is reported
								// with the same no-internet toast.
								runOnUiThread(new Runnable() {
									public void run() {

										Toast.makeText(Definition.this, getString(R.string.NoInternet),
												Toast.LENGTH_SHORT).show();
									};
								});
							}
						};
					}).start();
					// Tracking runs as soon as the thread starts, whatever the playback outcome;
					// failures are only printed.
					try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("AudioDefinition", "DefinitionDetail");

						// Locking on Utility.class stops tracker calls here from interleaving with
						// the block in onResume.
						synchronized (Utility.class) {
							Utility.getTracker().trackEvent("DeckStudy", "AudioDefinition", "DefinitionDetail", 77);
							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckStudy", param);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the browse tab of Tabhost and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(Definition.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In change mode, back rebuilds AddWords with the same deck context; super.onKeyDown
			// still runs afterwards.
			if (change) {
				startActivity(new Intent(this, AddWords.class).putExtra("title", title).putExtra("tags", tags)
						.putExtra("edit", edit).putExtra("deck_id", deck_id));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// This session is ended by onEndSession in onStop.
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
			// Tracking failures here are swallowed silently, so the ad call below still runs.
			synchronized (Utility.class) {
				Utility.getTracker().trackPageView("DefinitionDetailView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("DefinitionDetailView");
			}
		} catch (Exception e) {
		}

		Utility.callAdMarvel(this, getString(R.string.adMarvelDeckDetail_siteId), "DefinitionDetail", true);
	}
}
