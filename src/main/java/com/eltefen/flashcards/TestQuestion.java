/*
 * Runs a timed multiple-choice quiz over one deck. Each card's word is shown with four
 * definitions, one of them its own, and the player must pick it before a countdown bar empties.
 * Cards are loaded on a background thread from one of two local tables or a web service, chosen by
 * the "status" extra, and the first question is then built on the UI thread. questionNo,
 * correctRandomNo, listItemNames and the timer countDown are shared by onItemClick, goAhead,
 * inCreaseMissedCounter and the pause and quit dialogs, which move to the next card or stop and
 * resume the countdown. Each outcome is recorded in lists that are passed to Result after the last
 * card.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.parsers.GetCardsByDeckIdParser;
import com.jaldarix.utility.CustomDialog;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own listener for option taps and for the pause and cancel buttons; these listeners
 * are detached while an answer is being shown and attached again when the next question starts.
 */
public class TestQuestion extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Slot, 0 to 3, that holds the correct definition among the four options; onItemClick compares
	 * the tapped position with it.
	 */
	int correctRandomNo;
	/**
	 * wrong holds the option text the player tapped and right holds the current card's definition;
	 * both are handed to CustomDialog so the mistake is shown beside the answer.
	 */
	String wrong;
	String right;
	private Handler mHandler;
	Dialog dialog = null;
	ProgressBar pBar;
	/**
	 * The sentinel -10 means the countdown runs its normal full length; any other value is the
	 * number of ticks left in a countdown resumed after a pause, and MyCount.onTick counts it
	 * down.
	 */
	int pauseTimerValue = -10;
	/**
	 * The four option strings the adapter displays, in slot order; rebuilt for every question.
	 */
	Vector listItemNames;
	Timer requestIntervalTimer;
	Button pauseButton, cancelButton;
	MyCount countDown;
	ListView list;
	TextView question, count;
	/**
	 * chkPause records the bar's progress at each resume; status is the card-source code read from
	 * the intent: 0 for the mycards table, 2 for the card table, 1 for the web service.
	 */
	int chkPause = 300, status;
	public static boolean flag = false;
	/**
	 * Cards of the deck in query or parser order; questionNo indexes into it.
	 */
	Vector<CardInformation> vecCardsData = new Vector<CardInformation>();
	/**
	 * Drawable ids of the four option markers, indexed by list position, so there can never be
	 * more than four options.
	 */
	Vector<Integer> listOfImages = new Vector<Integer>();
	Vector randomDefinitions;
	CustomAdapter adap;
	/**
	 * Full length of one question's countdown in milliseconds; at one tick per 50 ms that is about
	 * 320 ticks, which drains the 300-step bar before the timer finishes.
	 */
	int pauseTime = 16000;
	/**
	 * Index of the next card to ask. It is incremented as soon as a card is shown, so the card on
	 * screen is questionNo - 1, and that is the index recorded in the outcome lists.
	 */
	private int questionNo = 0;
	/**
	 * Card indices that were missed (timeouts, and wrong answers unless already present), answered
	 * correctly, and answered wrongly.
	 */
	ArrayList<Integer> MissedWord = new ArrayList<Integer>(), CorrectWord = new ArrayList<Integer>(), InCorrectWord = new ArrayList<Integer>();
	/**
	 * One outcome code per question in the order asked: 0 timeout, 1 correct, 2 wrong.
	 */
	ArrayList<Integer> Answerlist = new ArrayList<Integer>();
	DBHelper dbhelper;
	Cursor cursor;
	ApplicationData globalData;
	String deckId;
	ProgressDialog pd;
	/**
	 * Dismisses the loading dialog; any message sent to it does so, whatever its what value.
	 */
	Handler handle;

	/**
	 * Builds the countdown bar and option markers, shows a loading dialog and starts the
	 * card-loading thread; that thread shows the first question through runOnUiThread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testquestion);
	
		pBar = (ProgressBar) findViewById(R.id.pBar);
		// 300 progress steps; MyCount removes one step per tick, so the bar reaches zero after 300
		// ticks.
		pBar.setMax(300);
		pBar.setProgress(300);
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
				new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		pgDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
		// Clips the white rounded shape from the left, so the filled part shrinks as progress
		// drops.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		pBar.setProgressDrawable(progress);
		pBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg));

		// Fresh outcome lists for this quiz run; they are later sent to Result as intent extras.
		Answerlist = new ArrayList<Integer>();
		MissedWord =new ArrayList<Integer>();
		CorrectWord =  new ArrayList<Integer>();
		InCorrectWord =  new ArrayList<Integer>();

		count = (TextView) findViewById(R.id.testQuestion_TV_counter);

		question = (TextView) findViewById(R.id.testQuestion_TV_question);

		pauseButton = (Button) findViewById(R.id.testQuestion_Pause);
		cancelButton = (Button) findViewById(R.id.testQuestion_cancel);

		listOfImages.add(R.drawable.counta);
		listOfImages.add(R.drawable.countb);
		listOfImages.add(R.drawable.countc);
		listOfImages.add(R.drawable.countd);

		dbhelper = new DBHelper(TestQuestion.this);

		questionNo = 0;

		// The deck id is bound as the only parameter of the SQL queries and is appended to the
		// web-service path.
		deckId = getIntent().getExtras().getString("deck_no");
		// Locking rotation keeps the activity from being recreated mid-quiz, which would restart
		// loading and the timer.
		Utility.LockScreenRotation(TestQuestion.this);
		pd = ProgressDialog.show(this, null, "Please Wait...", true);
		pd.show();
		// Loading runs off the UI thread; every view change below is posted through runOnUiThread.
		Thread loader = new Thread() {
			public void run() {
				
					try {
						HttpClient client = Utility.setConnectionTimeOut(10000);
						try {
						status = getIntent().getExtras().getInt("status");
						
						// Status 0 reads the mycards table through the mydeck_mycard link table;
						// distinct drops repeated rows when a card is linked more than once.
						if (status == 0) {
							cursor = dbhelper.openDataBase().rawQuery(
									"select distinct(card_id),word,definition,position,audio from mycards where card_id in "
											+ "(select mycard_id from mydeck_mycard where mydeck_id=?)",
									new String[] { deckId });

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
								if (cursor != null) {
									cursor.close();

								}
								if (dbhelper != null) {
									dbhelper.close();
								}
							}

						}

						else if (status == 2) {
							// Status 2 reads whole rows of card, so columns are taken by position:
							// 0 id, 3 word, 6 definition, 4 position, 5 audio.
							cursor = dbhelper.openDataBase().rawQuery(
									"select * from card where id in "
											+ "(select card_id from deck_card where deck_id=?)",
									new String[] { deckId });
							if (cursor != null) {
								while (cursor.moveToNext()) {
									CardInformation cardInfo = new CardInformation();
									cardInfo.setId(cursor.getString(0));
									cardInfo.setWord(cursor.getString(3));
									cardInfo.setDefinition(cursor.getString(6));
									cardInfo.setPos(cursor.getString(4));
									cardInfo.setAudio(cursor.getString(5));
									
									vecCardsData.add(cardInfo);

								}
								if (cursor != null) {
									cursor.close();

								}
								if (dbhelper != null) {
									dbhelper.close();
								}
							}
						}
						else if (status == 1) {
							// When offline, the UI thread shows a notice and falls back once to
							// setData(0), which loads this deck id from the mycards table.
							if(!Utility.isOnline(TestQuestion.this)) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(TestQuestion.this,
											getString(R.string.NoInternet),
											Toast.LENGTH_SHORT).show();

									handle.sendEmptyMessage(0);
									setData(0);
								}
							});
							return; }
							
							try {
								
								// Create a URI for the deck's cards
								URI uri = new URI(getString(R.string.findcardsmydeckid_url) +deckId+"/1");
								// Create a get request
								HttpGet request = new HttpGet(uri);
								// Execute the get request
								HttpResponse res = client.execute(request);
								String cardsJson = EntityUtils.toString(res
										.getEntity());
								// An empty body is treated as a server error and falls back to the
								// mycards load.
								if(cardsJson == null || cardsJson.equals(""))
								{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(TestQuestion.this,
													getString(R.string.ServerError),
													Toast.LENGTH_SHORT).show();
											setData(0);
											}
									});
								}
								else
								{
									GetCardsByDeckIdParser deckListParser = new GetCardsByDeckIdParser();
									// Replaces the vector instead of appending to it, so the
									// parser's cards become the whole deck.
									vecCardsData = deckListParser.getCardInfoParser(cardsJson);
								}
							
								
								
							} catch (Exception ex) {
								
								// A failed request only falls back and returns when the device is
								// offline; when online, the exception is swallowed and the code
								// below runs with whatever cards were loaded.
								if(!Utility.isOnline(TestQuestion.this))
							{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(TestQuestion.this,
												getString(R.string.NoInternet),
												Toast.LENGTH_SHORT).show();
										setData(0);
										}
								});
							return;
							}
							
							}
							
						}
						
							
						// Only a non-empty deck gets a first question; otherwise the loading
						// dialog is just dismissed.
						if (!vecCardsData.isEmpty()) {

							// questionNo is still 0 here, so the three distractors exclude the
							// first card's index.
							randomDefinitions = getRandomDef(vecCardsData);

							globalData = (ApplicationData) getApplication();
							globalData.setCardInfo(vecCardsData);
							correctRandomNo = new Random().nextInt(4);
							listItemNames = new Vector();

							// Fills slots 0 to 3: the correct definition goes at correctRandomNo
							// and distractors fill the other slots in order, with j counting only
							// distractors. Example: correctRandomNo 2 gives slots [d0, d1, right,
							// d2].
							for (int i = 0, j = 0; i < 4; i++) {

								if (correctRandomNo == i) {

									right = vecCardsData.get(questionNo).getDefinition();
									listItemNames.add(vecCardsData.get(
											questionNo).getDefinition());

								} else {
									listItemNames
											.add(randomDefinitions
													.get(j));
									j++;
								}
							}

							runOnUiThread(new Runnable() {

								public void run() {

									pBar.setVisibility(View.VISIBLE);
									question.setText(Html.fromHtml(vecCardsData
											.get(questionNo).getWord()));
									// From here on, the card on screen is questionNo - 1.
									questionNo++;
									list = (ListView) findViewById(R.id.testQuestion_List);
									list.setBackgroundColor(Color.TRANSPARENT);
									list.setCacheColorHint(Color.TRANSPARENT);
									list.setSelector(R.drawable.listbg);

									adap = new CustomAdapter(TestQuestion.this);
									list.setAdapter(adap);
									// Starts the 16000 ms countdown ticking every 50 ms; when it
									// finishes, inCreaseMissedCounter runs.
									countDown = new MyCount(pauseTime, 50);
									countDown.start();
									list.setOnItemClickListener(TestQuestion.this);
									cancelButton.setOnClickListener(TestQuestion.this);
									pauseButton.setOnClickListener(TestQuestion.this);
									pauseButton.setVisibility(View.VISIBLE);
									cancelButton.setVisibility(View.VISIBLE);

								}
							});
							handle.sendEmptyMessage(0);

						} else {

							handle.sendEmptyMessage(0);
						}

					} catch (Exception ex) {
						
						// Any unexpected failure while loading shows a short notice and retries
						// from the mycards table via setData(0).
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(TestQuestion.this, "check1",
										Toast.LENGTH_SHORT).show();
								setData(0);
							}
						});
					}

				} catch (Exception ex) {
					
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TestQuestion.this, "check2",
									Toast.LENGTH_SHORT).show();
							setData(0);
						}
					});
				}

				finally

				{
					// Runs on every path, including the early return, and closes whatever cursor
					// and database handle are still open.
					if (cursor != null) {
						cursor.close();

					}
					if (dbhelper != null) {
						dbhelper.close();
					}
				}

			}
		};

		// Created on the UI thread before the loader starts; the loader sends it empty messages to
		// close the loading dialog.
		this.handle = new Handler() {
			public void handleMessage(android.os.Message msg) {
				pd.dismiss();
			};
		};
		loader.start();

	}
	
	/**
	 * Fallback loader run on the UI thread. With stats 0 it appends this deck's rows from the
	 * mycards table to vecCardsData; other values skip the query and use the cards already loaded.
	 * If any cards exist, it builds and shows the next question and starts the countdown the same
	 * way the loader thread does. The loading dialog is dismissed on every path, including
	 * failures.
	 */
	public void setData(int stats)
	{
								
									try {

										if (stats==0) {
																						
											dbhelper = new DBHelper(TestQuestion.this);
														
											cursor = dbhelper.openDataBase()
													.rawQuery(
															"select distinct(card_id),word,definition,position,audio from mycards where card_id in "
																	+ "(select mycard_id from mydeck_mycard where mydeck_id=?)",
															new String[] { deckId });
														
											if(cursor!=null)
											{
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
										}

										globalData = (ApplicationData) getApplication();

										if (!vecCardsData.isEmpty()) {
											globalData.setCardInfo(vecCardsData);
											correctRandomNo = new Random()
													.nextInt(4);
											listItemNames = new Vector();
											// Callers already run on the UI thread, so this
											// runnable executes at once rather than being queued.
											runOnUiThread(new Runnable() {

												public void run() {

													if (vecCardsData.size() > 0
															&& !vecCardsData
																	.isEmpty()) {

														// Distractors are drawn against questionNo, the card
														// about to be shown.
														randomDefinitions = getRandomDef(vecCardsData);
														int j = 0;
														// Same slot fill as the loader: i advances in both
														// branches, j only for distractors.
														for (int i = 0; i < 4;){

															if (correctRandomNo == i) {

																right = vecCardsData
																		.get(
																				questionNo)
																		.getDefinition();
																listItemNames
																		.add(vecCardsData
																				.get(
																						questionNo)
																				.getDefinition());
																i = i + 1;
															} else {
																listItemNames
																		.add(randomDefinitions
																				.get(j));
																j = j + 1;
																i = i + 1;
															}
														}

														pBar
																.setVisibility(View.VISIBLE);
														question
																.setText(Html.fromHtml(vecCardsData
																		.get(
																				questionNo)
																		.getWord()));
														questionNo++;
														list = (ListView) findViewById(R.id.testQuestion_List);
														list
																.setBackgroundColor(Color.TRANSPARENT);
														list
																.setCacheColorHint(Color.TRANSPARENT);
														list
																.setSelector(R.drawable.listbg);
														adap = new CustomAdapter(
																TestQuestion.this);
														list.setAdapter(adap);
														countDown = new MyCount(
																pauseTime, 50);
														countDown.start();
														list
																.setOnItemClickListener(TestQuestion.this);
														cancelButton
																.setOnClickListener(TestQuestion.this);
														pauseButton
																.setOnClickListener(TestQuestion.this);
														pauseButton
																.setVisibility(View.VISIBLE);
														cancelButton
																.setVisibility(View.VISIBLE);
													}

												}
											});
											handle.sendEmptyMessage(0);

										} else {

											
											handle.sendEmptyMessage(0);
										}

									} catch (Exception ex) {
										
										handle.sendEmptyMessage(0);
									}

								

							finally

							{
								// Closes the cursor and database on every path, so cards must be
								// copied out of the cursor before this runs.
								if (cursor != null) {
									cursor.close();

								}
								if (dbhelper != null) {
									dbhelper.close();
								}
							}
					
				
	}

	/**
	 * Called when a countdown finishes with no answer. It logs a timeout event and records the
	 * card on screen (questionNo - 1) as missed with outcome 0. It then either shows the next card
	 * with a fresh countdown or, after the last card, opens Result with the outcome lists and ends
	 * this activity.
	 */
	public void inCreaseMissedCounter() {

		try
		{
			
			HashMap<String, String> myParams = new HashMap<String, String>();
			myParams.put("AnswerTimeout", "AnswerTimeout");
			// Tracker and analytics calls are serialized on the Utility class lock, as in the
			// other event blocks of this activity.
			synchronized (Utility.class) {
			Utility.getTracker().trackEvent("DeckQuiz","AnswerTimeout","AnswerTimeout",77);
			Utility.getTracker().dispatch();
			
			FlurryAgent.onEvent("DeckQuiz",myParams);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();						
		}
		try {
		// Cards remain while questionNo, the next index, is below the deck size. Example: with 5
		// cards and questionNo 5, card 4 just timed out and the quiz ends.
		if (vecCardsData.size() > questionNo) {
			
			MissedWord.add(new Integer(questionNo - 1));
			Answerlist.add(new Integer(0));
			question.setText(Html.fromHtml(vecCardsData.get(questionNo)
					.getWord()));
			listItemNames.clear();

			int j = 0;
			randomDefinitions = getRandomDef(vecCardsData);
			correctRandomNo = new Random().nextInt(4);
			for (int i = 0; i < 4; i++) {
				if (correctRandomNo == i) {
					right = vecCardsData.get(questionNo).getDefinition();
					listItemNames.add(vecCardsData.get(questionNo)
							.getDefinition());
				} else {
					listItemNames.add(randomDefinitions.get(j));
					j++;
				}
			}
			questionNo++;
			pBar.setMax(300);
			pBar.setProgress(300);
			countDown = new MyCount(pauseTime, 50);
			countDown.start();
			// Setting a new adapter rebinds all four rows to the rebuilt listItemNames.
			list.setAdapter(null);
			list.setAdapter(new CustomAdapter(this));
			return;
		}
		else {
			MissedWord.add(new Integer(questionNo - 1));
			Answerlist.add(new Integer(0));
				Intent res = new Intent(this, Result.class);
				res.putExtra("MissedWord", MissedWord);
				res.putExtra("AnswerList", Answerlist);
				res.putExtra("CorrectWord", CorrectWord);
				res.putExtra("InCorrectWord", InCorrectWord);
				res.putExtra("deck_no", deckId);
				res.putExtra("status", status);
				res.putExtra("deck_title", getIntent().getExtras().getString("deck_title"));
				startActivity(res);

				finish();
				return;
			
		}
		} catch (Exception ex) {
			// on failure, go straight to the results
		}

		// Reached only when the block above throws; the collected results are then shown as they
		// stand.
		Intent res = new Intent(this, Result.class);

		res.putExtra("MissedWord", MissedWord);
		res.putExtra("AnswerList", Answerlist);
		res.putExtra("CorrectWord", CorrectWord);
		res.putExtra("InCorrectWord", InCorrectWord);
		res.putExtra("deck_no", deckId);
		res.putExtra("status", status);
		res.putExtra("deck_title", getIntent().getExtras().getString("deck_title"));
		startActivity(res);

		finish();

	}

	/**
	 * Returns definitions from three distinct random cards other than index questionNo. The
	 * do-while draws again until an index is new and not questionNo, so it can only finish when
	 * the deck holds at least four cards. If anything throws, such as nextInt on an empty deck,
	 * the vector built so far is returned, possibly with fewer than three entries.
	 */
	private Vector getRandomDef(Vector cards) {
		Vector randomDefs = new Vector();
		try {
			Random random = new Random();
			ArrayList<Integer> pickedIndices = new ArrayList<Integer>();
			for (int i = 1; i < 4; i++) {
				int randomNo;

				do {
					randomNo = random.nextInt(cards.size());
				} while (questionNo == randomNo || pickedIndices.contains(randomNo));

				pickedIndices.add(new Integer(randomNo));
				// This is the index added on the previous line, since pickedIndices grows by one entry per
				// pass.
				int index = pickedIndices.get(i - 1).intValue();

				// Distinct cards may still share the same definition text, so the options can read
				// alike.
				randomDefs.add(((CardInformation) cards.get(index))
						.getDefinition());

			}

		} catch (Exception ex) {

		}

		return randomDefs;

	}

	/**
	 * Scores the tapped option against correctRandomNo. Taps and both buttons are detached first,
	 * so only one answer counts per question. The countdown is cancelled, and after a 2000 ms
	 * delay on mHandler the next card is shown, the wrong-answer dialog appears, or Result opens
	 * when this was the last card.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		
		list.setOnItemClickListener(null);
		pauseButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		// questionNo already points past the card on screen, so this is true while further cards
		// remain.
		if (vecCardsData.size() > questionNo) {
			if (position == correctRandomNo) {
				try
				{
					synchronized(Utility.class)
					{
					HashMap<String, String> myParams = new HashMap<String, String>();
					
					
					myParams.put("AnswerMatch", "Correct");
					Utility.getTracker().trackEvent("DeckQuiz","AnswerMatch","Correct",77);
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("DeckQuiz",myParams);
					}
				}
				catch(Exception ex)
				{

					ex.printStackTrace();						
				}
				// Marks the tapped row: list background, plus a check icon in the first child of
				// the row's image container.
				LinearLayout row=(LinearLayout)view.findViewById(R.id.testquestion_LL);		
				
				
				
				row.setBackgroundResource(R.drawable.listbg);
				LinearLayout imageContainer= (LinearLayout)row.findViewById(R.id.testquestion_popularDeckImageContainer);
				ImageView marker = (ImageView) imageContainer.getChildAt(0);			
				marker.setImageResource(R.drawable.correctroundwhite);
			
				CorrectWord.add(new Integer(questionNo - 1));
				Answerlist.add(new Integer(1));
				// The Handler is created on the UI thread, so goAhead runs there two seconds
				// later, after the player has seen the mark.
				mHandler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						if (msg.what == 1) {
							goAhead();
						}
						return false;
					}

				});
				countDown.cancel();
				mHandler.sendEmptyMessageDelayed(1, 2000);
	
			}
		
			else {				
				try
				{
					synchronized(Utility.class)
					{
					HashMap<String, String> myParams = new HashMap<String, String>();
					myParams.put("AnswerMatch", "Incorrect");
					Utility.getTracker().trackEvent("DeckQuiz","AnswerMatch","Incorrect",77);
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("DeckQuiz",myParams);
					}
				}
				catch(Exception ex)
				{

					ex.printStackTrace();						
				}
									LinearLayout row=(LinearLayout)view.findViewById(R.id.testquestion_LL);
				row.setBackgroundColor(Color.RED);
				LinearLayout imageContainer= (LinearLayout)row.findViewById(R.id.testquestion_popularDeckImageContainer);
				ImageView marker = (ImageView) imageContainer.getChildAt(0);				
				marker.setImageResource(R.drawable.cross_round_white);
				

				// The switch has only a default branch, so this block always runs.
				switch (correctRandomNo) {

				default:
					// A card is listed as missed only once, even if it already timed out.
					if (!MissedWord.contains(new Integer(questionNo - 1))) {
						MissedWord.add(new Integer(questionNo - 1));
					}
					InCorrectWord.add(new Integer(questionNo - 1));
					Answerlist.add(new Integer(2));
					wrong = listItemNames.get(position).toString();

					// The dialog shows the tapped text beside the correct definition; its Confirm
					// button moves on to the next card through goAhead.
					final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							TestQuestion.this);

					customBuilder
							.setTitle("Custom title")
							.setMessage("Custom body")
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dismissDialog(1);
										}

									})
							.setPositiveButton("Confirm",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											goAhead();
										}
									});

					// The delayed message shows the dialog built below; dialog here is the field,
					// which is assigned before the 2000 ms delay ends.
					mHandler = new Handler(new Handler.Callback() {

						public boolean handleMessage(Message msg) {
							if (msg.what == 1) {
								dialog.show();
							}
							return false;
						}

					});
					dialog = customBuilder.create(wrong, right);
					countDown.cancel();
					mHandler.sendEmptyMessageDelayed(1, 2000);
					break;
				}
			}
		} else {
			// Last card: no further question exists, so answers lead to Result instead of goAhead.
			if (position == correctRandomNo) {
				try
				{
					synchronized(Utility.class)
					{
					HashMap<String, String> myParams = new HashMap<String, String>();
					myParams.put("AnswerMatch", "Correct");
					Utility.getTracker().trackEvent("DeckQuiz","AnswerMatch","Correct",77);
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("DeckQuiz",myParams);
					}
				}
				catch(Exception ex)
				{

					ex.printStackTrace();						
				}
			
				CorrectWord.add(new Integer(questionNo - 1));
				Answerlist.add(new Integer(1));
				LinearLayout row=(LinearLayout)view.findViewById(R.id.testquestion_LL);
				row.setBackgroundResource(R.drawable.listbg);
				LinearLayout imageContainer= (LinearLayout)row.findViewById(R.id.testquestion_popularDeckImageContainer);
				ImageView marker = (ImageView) imageContainer.getChildAt(0);				
				marker.setImageResource(R.drawable.correctroundwhite);
				// After 2000 ms the outcome lists, deck id, status and title go to Result, and
				// this activity finishes.
				mHandler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						if (msg.what == 1) {

							Intent res = new Intent(TestQuestion.this,
									Result.class);
							res.putExtra("MissedWord", MissedWord);
							res.putExtra("AnswerList", Answerlist);
							res.putExtra("CorrectWord", CorrectWord);
							res.putExtra("InCorrectWord", InCorrectWord);
							res.putExtra("deck_no", deckId);
							res.putExtra("status", status);
							res.putExtra("deck_title", getIntent().getExtras().getString("deck_title"));
							startActivity(res);

							finish();
						}
						return false;
					}

				});
				countDown.cancel();
				mHandler.sendEmptyMessageDelayed(1, 2000);

			} else {			
				try
				{
					synchronized(Utility.class)
					{
					HashMap<String, String> myParams = new HashMap<String, String>();
					myParams.put("AnswerMatch", "Incorrect");
					Utility.getTracker().trackEvent("DeckQuiz","AnswerMatch","Incorrect",77);
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("DeckQuiz",myParams);
					}
				}
				catch(Exception ex)
				{

					ex.printStackTrace();						
				}
				final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						this);

				customBuilder
						.setTitle("Custom title")
						.setMessage("Custom body")
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dismissDialog(1);
									}

								})
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

										Intent res = new Intent(
												TestQuestion.this, Result.class);
										res.putExtra("MissedWord", MissedWord);
										res.putExtra("AnswerList", Answerlist);
										res.putExtra("CorrectWord", CorrectWord);
										res.putExtra("InCorrectWord",
												InCorrectWord);
										res.putExtra("deck_no",
												deckId);
										res.putExtra("status", status);
										res.putExtra("deck_title", getIntent().getExtras().getString("deck_title"));
										startActivity(res);

										finish();
									}
								});
				LinearLayout row=(LinearLayout)view.findViewById(R.id.testquestion_LL);
				row.setBackgroundColor(Color.RED);
				LinearLayout imageContainer= (LinearLayout)row.findViewById(R.id.testquestion_popularDeckImageContainer);
				ImageView marker = (ImageView) imageContainer.getChildAt(0);				
				marker.setImageResource(R.drawable.cross_round_white);
				mHandler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						switch (msg.what) {

						}
						return false;
					}
				});

				wrong = listItemNames.get(position).toString();
				dialog = customBuilder.create(wrong, right);
				countDown.cancel();
				mHandler.sendEmptyMessageDelayed(1, 2000);
				// On the last card the dialog appears at once; its Confirm button opens Result.
				dialog.show();
				if (!MissedWord.contains(new Integer(questionNo - 1))) {
					MissedWord.add(new Integer(questionNo - 1));
				}
				InCorrectWord.add(new Integer(questionNo - 1));
				
				// Outcome 2 marks a wrong answer.
				Answerlist.add(new Integer(2));
			}
		}

	}

	/**
	 * Shows the card at questionNo with four fresh options, restarts a full-length countdown and
	 * attaches again the listeners that onItemClick detached. Any exception is swallowed, which
	 * leaves the screen as it was.
	 */
	private void goAhead() {

		try {
			adap.notifyDataSetChanged();
			question.setText(Html.fromHtml(vecCardsData.get(questionNo)
					.getWord()));
			listItemNames.clear();

			int j = 0;
			randomDefinitions = getRandomDef(vecCardsData);
			correctRandomNo = new Random().nextInt(4);

			for (int i = 0; i < 4; i++) {
				if (correctRandomNo == i) {
					right = vecCardsData.get(questionNo).getDefinition();
					listItemNames.add(vecCardsData.get(questionNo)
							.getDefinition());
				} else {
					listItemNames.add(randomDefinitions.get(j));
					j++;
				}
			}
			list.setAdapter(new CustomAdapter(this));
			// Resets the pause sentinel, so this countdown runs its full 16000 ms.
			pauseTimerValue = -10;
			pBar.setMax(300);
			pBar.setProgress(300);
			countDown = new MyCount(pauseTime, 50);
			countDown.start();
			// Incremented only after the options are built from the old value, so getRandomDef and
			// the slot fill both refer to the new card.
			questionNo++;
			list.setOnItemClickListener(this);
			cancelButton.setOnClickListener(this);
			pauseButton.setOnClickListener(this);

		} catch (Exception ex) {

		}
	}

	/**
	 * Adapter for the four option rows; it reads listItemNames live, so rebuilding that vector and
	 * resetting the adapter changes what is shown.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listItemNames.size();
		}

		public Object getItem(int position) {
			// Items are identified by position alone; onItemClick compares the position with
			// correctRandomNo.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and reused; the ViewHolder kept in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.custom_test_question_list, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.testquestion_TextView01);
				holder.image = (ImageView) convertView
						.findViewById(R.id.testquestion_images);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			holder.text.setText(Html.fromHtml(listItemNames.get(position).toString()));
			// The position also picks the marker image, so it must be below the four entries of
			// listOfImages.
			holder.image
					.setImageDrawable(getResources().getDrawable(listOfImages.get(position).intValue()));
			return convertView;
		}

	}

	class ViewHolder {
		TextView text;
		ImageView image;
	}

	/**
	 * The search key jumps to the browse tab of Tabhost and ends the quiz; the back key stops the
	 * countdown and asks for confirmation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			Intent tabhostIntent = new Intent(TestQuestion.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);

			// countDown is only assigned once the first question is shown, so a failure here is
			// ignored.
			try {
				countDown.cancel();
			} catch (Exception ex) {

			}

			finish();

		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				countDown.cancel();
			} catch (Exception ex) {

			}
			new AlertDialog.Builder(TestQuestion.this)
					.setMessage("Are you sure you would like to quit this deck?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
			
		}

		return false;

	}

	/**
	 * Shared by the back key and the cancel button: Yes logs an exit event and finishes; No
	 * resumes the countdown from where the bar stopped.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
                     try
                     {
                        //Flurry report
						HashMap<String, String> myParams = new HashMap<String, String>();
						
						
						myParams.put("ExitQuiz", "ExitQuiz");
						synchronized(Utility.class)
						{
						Utility.getTracker().trackEvent("Quiz","ExitQuiz","ExitQuiz",77);
						Utility.getTracker().dispatch();
						
						FlurryAgent.onEvent("Quiz",myParams);
						}
                     }
                     catch(Exception ex)
                     {
                         ex.printStackTrace();						
                     }
				finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Resumes from the bar's current progress: pauseTimerValue becomes the ticks left,
				// and the new timer runs progress * 54 ms. Example: progress 120 gives a 6480 ms
				// timer that cancels itself and counts the question as missed after 121 ticks, when
				// pauseTimerValue reaches -1.
				chkPause = pBar.getProgress();
				pauseTimerValue = pBar.getProgress();
				pBar.setProgress(pauseTimerValue);
				countDown = new MyCount(pauseTimerValue * 54, 50);
				countDown.start();
				break;
			}
		}
	};

	/**
	 * Countdown for one question: each tick removes one step from the bar, and onFinish treats the
	 * question as timed out.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {		
			pauseTimerValue = -10;
			inCreaseMissedCounter();
		}

		public void onTick(long millisUntilFinished) {

			// After a resume, pauseTimerValue also counts the remaining ticks; at -1 the sentinel
			// is restored, this timer cancels itself and the question runs out as missed.
			if (pauseTimerValue != -10) {
				pBar.incrementProgressBy(-1);
				pauseTimerValue = pauseTimerValue - 1;
			} else {
				pBar.incrementProgressBy(-1);
			}
			if (pauseTimerValue == -1) {
				pauseTimerValue = -10;
				cancel();
				onFinish();
			}

		}

	}

	/**
	 * Cancel stops the countdown and asks whether to quit; Pause stops it, blocks option taps and
	 * shows a dialog whose only button resumes.
	 */
	public void onClick(View v) {
		if (v == cancelButton) {
			pauseTimerValue = -10;
			countDown.cancel();
			
			new AlertDialog.Builder(TestQuestion.this)
			.setMessage("Are you sure you would like to quit this deck?")
			.setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener)
			.show();
	


		}
		if (v == pauseButton) {
			
			pauseTimerValue = -10;
			countDown.cancel();
			// Option taps stay detached until Resume, so no answer can be given while the timer is
			// stopped.
			list.setOnItemClickListener(null);
			new AlertDialog.Builder(TestQuestion.this)
					.setTitle("Quiz Paused")
					.setPositiveButton("Resume", dialogClickListenerResume)
					.show();

		}

	}

	/**
	 * Resume restarts from the bar's current progress, as the No button of the quit dialog does,
	 * and attaches the option listener again.
	 */
	DialogInterface.OnClickListener dialogClickListenerResume = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				chkPause = pBar.getProgress();
				pauseTimerValue = pBar.getProgress();
				pBar.setProgress(pauseTimerValue);
				countDown = new MyCount(pauseTimerValue * 54, 50);
				countDown.start();
				
				list.setOnItemClickListener(TestQuestion.this);

			}
		}
	};
	/**
	 * The analytics session starts here and ends in onStop; errors are only printed.
	 */
	protected void onStart() {
	    super.onStart();
	  try
	  {
	    FlurryAgent.onStartSession(TestQuestion.this, getString(R.string.FlurryKey));
	  }
	  catch(Exception ex)
	  {
		  ex.printStackTrace();
	  }
	} 
	
	protected void onStop() {
	    super.onStop();
	    try
	    {
	    FlurryAgent.onEndSession(TestQuestion.this);
	    }
		  catch(Exception ex)
		  {
			  ex.printStackTrace();
		  }
	}
	/**
	 * Logs a page view each time the quiz comes to the foreground; failures are ignored.
	 */
	protected void onResume() {
	    super.onResume();
try
{
	    synchronized(Utility.class)
		{
	    Utility.getTracker().trackPageView("QuizDeckView");
	    Utility.getTracker().dispatch();

    	FlurryAgent.onPageView();
 		FlurryAgent.onEvent("QuizDeckView");
		}
}
catch(Exception ex)
{
	
}
	}		
}
