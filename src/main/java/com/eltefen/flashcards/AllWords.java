/*
 * Lists the words of one deck and opens a definition screen when a word is tapped. onCreate reads
 * a status and a deck number from the launching intent, shows a progress dialog and starts a
 * background thread. That thread fills the shared static vector from one of two local SQLite
 * queries or from a JSON reply over HTTP. Each path posts an empty message to the handler, which
 * dismisses the dialog on the main thread. When the vector holds cards, they are stored on the
 * application object and a list adapter reading the same static vector is installed on the UI
 * thread.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.parsers.GetCardsByDeckIdParser;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AllWords extends Activity {
	int SHARE = 1, LIKE = 2, VIEWWORDS = 3, EDIT = 4;
	ApplicationData globalData;
	/**
	 * Static so the static CustomAdapter and the click listener can read it. Each load assigns a
	 * new vector rather than clearing the old one, so readers see whichever vector was assigned
	 * last.
	 */
	public static Vector<CardInformation> vecCardsData = new Vector<CardInformation>();
	int status;
	String deck_no;
	Cursor cursor = null;
	DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allwordlist);
		// status picks the data source: 0 reads the mycards tables, 1 asks the server and 2 reads
		// the card tables; any other value matches no case, so no query runs.
		status = getIntent().getExtras().getInt("status");
		deck_no = getIntent().getExtras().getString("deck_no");
		globalData = (ApplicationData) getApplication();
		pd = ProgressDialog.show(AllWords.this, null, "Please Wait...", true);
		pd.show();

		// Created on the main thread, so dispatchMessage runs there; overriding dispatchMessage
		// makes every message, whatever its what value, dismiss the dialog.
		handle = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				pd.dismiss();

			}
		};
		new Thread() {
			@Override
			public void run() {

				try {
					switch (status) {

					case 0:

						dbHelper = new DBHelper(AllWords.this);
						// The subquery keeps only cards linked to this deck through mydeck_mycard.
						// Columns are read by position 0 to 4 as id, word, definition, part of
						// speech and audio, so this relies on the column order of mycards.
						cursor = dbHelper
								.openDataBase()
								.rawQuery(
										"select * from mycards where card_id in (select mycard_id from mydeck_mycard where mydeck_id=?)",
										new String[] { String.valueOf(deck_no) });
						vecCardsData = new Vector<CardInformation>();
						if (cursor != null) {
							while (cursor.moveToNext()) {
								CardInformation cardInfo = new CardInformation();
								cardInfo.setId(cursor.getString(0));
								cardInfo.setWord(cursor.getString(1));
								cardInfo.setDefinition(cursor.getString(2));
								cardInfo.setPos(cursor.getString(3));
								cardInfo.setAudio(cursor.getString(4));
								vecCardsData.add(cardInfo);
							}
						}

						if (cursor != null)
							cursor.close();

						if (dbHelper != null)
							dbHelper.close();
						handle.sendEmptyMessage(0);
						break;

					case 1:
						vecCardsData = new Vector<CardInformation>();
						// The deck number and "/1" are appended to the URL string resource, so
						// deck 42 ends the path with "42/1".
						URI uri = new URI(getString(R.string.findcardsmydeckid_url)
								+ deck_no + "/" + "1");
						HttpGet request = new HttpGet(uri);
						HttpClient client = Utility.setConnectionTimeOut(10000);

						HttpResponse res = client.execute(request);
						String cardsJson = EntityUtils.toString(res
								.getEntity());
						// An empty body leaves the list empty after the error toast.
						if(cardsJson!=null && !cardsJson.equals(""))
							vecCardsData = new GetCardsByDeckIdParser().getCardInfoParser(cardsJson);
						else
						{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(AllWords.this, AllWords.this.getString(R.string.ServerError),
											Toast.LENGTH_SHORT).show();
									handle.sendEmptyMessage(0);

								}
							});

						}
						// Sent whether or not the body was empty.
						handle.sendEmptyMessage(0);
						
						break;

					case 2:
						dbHelper = new DBHelper(AllWords.this);
						cursor = dbHelper
								.openDataBase()
								.rawQuery(
										"select * from card where id in (select card_id from deck_card where deck_id=?)",
										new String[] { String.valueOf(deck_no) });
						vecCardsData = new Vector<CardInformation>();

						if (cursor != null) {
							while (cursor.moveToNext()) {
								CardInformation cardInfo = new CardInformation();
								cardInfo.setId(cursor.getString(0));
								// The card table orders its columns differently: word at 3, part
								// of speech at 4, audio at 5 and definition at 6.
								cardInfo.setWord(cursor.getString(3));
								cardInfo.setDefinition(cursor.getString(6));
								cardInfo.setPos(cursor.getString(4));
								cardInfo.setAudio(cursor.getString(5));
								vecCardsData.add(cardInfo);
							}
						}

						if (cursor != null)
							cursor.close();

						if (dbHelper != null)
							dbHelper.close();
						handle.sendEmptyMessage(0);
						break;
					}
					// An empty vector skips building the list, so the user only sees the dialog
					// close.
					try {
						if(!vecCardsData.isEmpty())
						{	
							globalData.setCardInfo(vecCardsData);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ListView list = (ListView) findViewById(R.id.allwordlistview);
									list.setCacheColorHint(Color.TRANSPARENT);
									list.setBackgroundColor(Color.TRANSPARENT);
									// The adapter reads the static vector directly rather than a
									// copy, so a later reassignment of vecCardsData changes what
									// getCount and getView return.
									list.setAdapter(new CustomAdapter(AllWords.this));
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											
											// Passes the tapped card's fields, looked up by list
											// position in the same vector the adapter shows, with
											// change set to false.
											Intent def = new Intent(AllWords.this,
													Definition.class);
											def.putExtra("word", vecCardsData
													.get(position).getWord());
											def.putExtra("def", vecCardsData
													.get(position).getDefinition());
											def.putExtra("audio", vecCardsData
													.get(position).getAudio());
											def.putExtra("pos", vecCardsData
													.get(position).getPos());
											def.putExtra("change", false);
											startActivity(def);
									
										}

									});

								}
							});
						}
					}
					catch(Exception e)
					{
						handle.sendEmptyMessage(0);
					}

					
				}

				catch (Exception exception) {
					
					handle.sendEmptyMessage(0);

				}
				finally
				{

					// The finally block runs on every exit, including an exception thrown partway
					// through a query, so the dialog is dismissed and the helper and cursor are
					// closed.
					handle.sendEmptyMessage(0);
					if (dbHelper != null)
						dbHelper.close();
					if (cursor != null)
						cursor.close();
				}
				

			}
		}.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		try{
			FlurryAgent.onStartSession(this,getString(R.string.FlurryKey));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		try{
			FlurryAgent.onEndSession(this);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	ProgressDialog pd;
	Handler handle;

	@Override
	protected void onResume() {

		super.onResume();
		try{
			// Locking Utility.class serializes these tracker calls with any other code holding the
			// same monitor; exceptions are swallowed so an analytics failure cannot stop onResume.
			synchronized(Utility.class){	
				Utility.getTracker().trackPageView("AllWordsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("AllWordsView");
			}

		}
		catch(Exception e){

		}

		// Runs outside the try, after the analytics calls.
		Utility.callAdMarvel(AllWords.this, getString(R.string.adMarvelDeckDetail_siteId), "AllWords", false);
	}

	private static class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vecCardsData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the card, so callers must index vecCardsData to get
			// the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder; // to reference the child views for later actions

			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag, which avoids calling findViewById for every row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.customallwordlist, null);

				// cache view fields into the holder
				holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(R.id.tv_allword);
				// associate the holder with the view for later lookup
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The word is wrapped in bold tags and parsed by Html.fromHtml, so any markup inside
			// the word is interpreted as well.
			holder.text.setText(Html.fromHtml("<b>"
					+ vecCardsData.get(position).getWord() + "</b>"));

			return convertView;
		}

		static class ViewHolder {
			TextView text;

		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens Tabhost on the browse tab with exit set to "1" and finishes this
		// screen; the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			Intent tabhostIntent = new Intent(AllWords.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	} 
}
