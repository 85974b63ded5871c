/*
 * Shows a deck of flashcards one card per page in a ViewFlipper. The cards are loaded on a
 * background thread from one of two local SQLite tables or from the server, chosen by the status
 * extra, and getData(0) reads the local deck when the server path fails. Once vecCardsData is
 * filled, code posted to the UI thread calls setData to build the pages, then wires a seek bar and
 * a touch listener; the seek bar's progress is kept at the displayed page index plus one.
 * Horizontal swipes move between cards, a short tap flips the card with a 3D rotation, and swiping
 * past the last card opens Study_Summary. The shared counters addcounter and cardswap drive the
 * periodic ad call and the analytics events sent when the screen is left.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.parsers.GetCardsByDeckIdParser;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Flashcards_Configuration_Thread;
import com.jaldarix.utility.Rotate3dAnimation;
import com.jaldarix.utility.StudyAnimation;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Study extends Activity {
	/**
	 * Loop index used by setData while it builds pages; because it is a field, it holds the card
	 * count once setData returns.
	 */
	int cardIndex;
	ApplicationData globalData; // Application object for sharing data between activities
	ImageView audio; // Handle for audio image

	/**
	 * The Handler is created on the UI thread in onCreate, so any load path can send message 0
	 * from any thread and pd is dismissed on the UI thread.
	 */
	Handler handle; // Handler to dismiss the ProgressBar once Study Cards displayed
	SeekBar mSeekBar; // Seek Bar
	String deck_no;
	Cursor cursor; // object of cursor is used for navigating in SQLite database
	Vector notedCards = new Vector();
	/**
	 * Filled by one of the load paths and then shared with other screens through
	 * globalData.setCardInfo; page i of the flipper shows element i.
	 */
	Vector<CardInformation> vecCardsData = new Vector<CardInformation>(); // vector to store the cards Information
	Vector<String> vecAudio = new Vector<String>();
	TextView study_deckTitleTV; // Deck title
	int pinDataSize;
	TextView tvCardNo; // Card number view
	/**
	 * Set by the Listen click in setData and read later by the playback runnables to restore that
	 * page's icons.
	 */
	View view = null; // currently displayed card while its audio is played
	/**
	 * X coordinate of the last ACTION_DOWN on the flipper; ACTION_UP compares against it to tell a
	 * swipe from a tap.
	 */
	float oldX;

	/**
	 * The same value is forwarded unchanged to Study_Summary and TestQuestion.
	 */
	int status; // status=0: local deck, status=2: local card table, status=1: cards from the server
	DBHelper dbhelper; // Database object
	private SharedPreferences oneSidedSP; // SharedPrefences to maintain the Study option values
	ProgressDialog pd; // ProgressDialog that gets dismissed once the cards are retreived
	ProgressDialog pdOptions;
	ImageButton study_imgPin; // pin button
	ImageView imgPin; // pin image
	/**
	 * These ids are matched by the cases in onOptionsItemSelected.
	 */
	final int QUIZ = 1, CLOSE = 2, LISTEN = 3, STUDY_OPTIONS = 4; // Menu options values
	TextView txtTitle; // Card title
	TextView txtcardDef; // Card definition
	TextView TVTap; // Tap Card to see definition
	String title = "";
	LinearLayout addWords_LL_header;
	/**
	 * Static, so the count carries over between Study instances until an exit path reports it and
	 * resets it to 1; it starts at 1, not 0.
	 */
	static int cardswap = 1; // Counter to count the shifting of card for flurry
									// Analytics

	int addcounter = 1; // Counter for ads
	/**
	 * Overwritten in onCreate from configuration. The swipe handlers request an ad when addcounter
	 * reaches this value and then restart addcounter at 1, so with 5 an ad comes on every fifth
	 * swipe: swipes one to four raise the counter to 5, and the fifth swipe triggers the ad.
	 */
	int addRepetatime = 5; // times after you wish to add ads
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study);
		//Number of swipes between ads, taken from the configuration
		if (Flashcards_Configuration_Thread.configuration != null) {
			// A missing key makes get return null and toString throw, and a non-numeric value
			// makes parseInt throw; both are swallowed, which leaves the initial value 5.
			try {
				String eventTimer = Flashcards_Configuration_Thread.configuration.get("StudyEventTimer").toString();
				if (eventTimer != null && !eventTimer.equals("")){
					addRepetatime = Integer.parseInt(eventTimer);
				}
				else
					addRepetatime = 5;
			} catch (Exception e) {
			}
		}
		else
			addRepetatime = 5;
		// setData reads and writes the cardDisplay key in this same file.
		oneSidedSP = getSharedPreferences("studyoptions_CB_onesided", MODE_PRIVATE);
		study_imgPin = (ImageButton) findViewById(R.id.study_imgPin);
		TVTap = (TextView) findViewById(R.id.TVTap);
		notedCards = new Vector();
		addWords_LL_header = (LinearLayout) findViewById(R.id.addWords_LL_header);
		status = getIntent().getExtras().getInt("status");
		globalData = (ApplicationData) getApplication();

		study_deckTitleTV = (TextView) findViewById(R.id.study_deckTitleTV);
		title = getIntent().getExtras().getString("title");
		// The title extra is parsed as HTML, so markup in deck titles is rendered.
		study_deckTitleTV.setText((Html.fromHtml(title)));

		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.study_flipData);

		// ProgressDialog : displayed till all the card info is retrieved
		pd = ProgressDialog.show(Study.this, null, "Please Wait...", true);
		// ProgressDialog.show already displays the dialog; it stays up until handle receives a
		// message.
		pd.show();

		// Handler to dismiss the ProgressDialog once the data is retrieved
		handle = new Handler() {
			public void handleMessage(Message msg) {

				pd.dismiss();
			}
		};
		// Created on the UI thread but used by the loader thread; both the loader and getData
		// close it when they finish.
		dbhelper=new DBHelper(Study.this);
		// Thread to load the cards and display them in the ViewFlipper
		Thread loader = new Thread() {
			// All loading runs off the UI thread; every view change is posted back with
			// runOnUiThread.
			public void run() {
				try {
					HttpClient httpClient = Utility.setConnectionTimeOut(10000);
					
					try {
						globalData = (ApplicationData) getApplication();

						deck_no = getIntent().getExtras().getString("deck_no");
						CardInformation cardInfo;
						// status 0 reads the cards linked to the deck through mydeck_mycard;
						// distinct(card_id) keeps a card that is linked twice from showing up
						// twice.
						if (status == 0) // Selected deck to study : Open the SQLite database and save the card Information in Vector
						{
							cursor=dbhelper.openDataBase().rawQuery("select distinct(card_id),word,definition,position,audio from mycards where card_id in (select mycard_id from mydeck_mycard where mydeck_id=?)",new String[] { String.valueOf(deck_no) });
							if(cursor!=null){
								while(cursor.moveToNext())
								{
									cardInfo =new CardInformation();
									cardInfo.setId(cursor.getString(0));
									cardInfo.setWord(cursor.getString(1));
									cardInfo.setDefinition(cursor.getString(2));
									cardInfo.setPos(cursor.getString(3));
									cardInfo.setAudio(cursor.getString(4));
									vecCardsData.add(cardInfo);
								}

								if(cursor!=null)
									cursor.close();
								if(dbhelper!=null)
									dbhelper.close();
							}
						}
						
						else if (status == 2) // Cards of the deck from the local card table
						{
							try{
							// select * depends on the column order of card, read below as 0 id, 3
							// word, 4 position, 5 audio and 6 definition.
							cursor=dbhelper.openDataBase().rawQuery("select * from card where id in (select card_id from deck_card where deck_id=?)",new String[] { String.valueOf(deck_no) });
							if(cursor!=null){
								while(cursor.moveToNext())
								{
									cardInfo =new CardInformation();
									cardInfo.setId(cursor.getString(0));
									cardInfo.setWord(cursor.getString(3));
									cardInfo.setDefinition(cursor.getString(6));
									cardInfo.setPos(cursor.getString(4));
									cardInfo.setAudio(cursor.getString(5));
									vecCardsData.add(cardInfo);
								}

								if(cursor!=null)
									cursor.close();
								if(dbhelper!=null)
									dbhelper.close();
							}
							}catch (Exception e) {
								// A query failure dismisses the dialog and carries on with
								// whatever rows were read, possibly none.
								handle.sendEmptyMessage(0);
								
							}

						}
						else if (status == 1) // Open the Server Connection and save the card Information in Vector
						{
							// Without a connection the server request is skipped, and getData(0)
							// reads the same deck number from the local mycards tables instead.
							if(!Utility.isOnline(Study.this)){
								Toast.makeText(Study.this, getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
								getData(0);
								return;
							}
							try {
								// The request path is the configured URL followed by the deck
								// number and a fixed /1 segment.
								URI cards_uri = new URI(getString(R.string.findcardsmydeckid_url) + deck_no+ "/1");
								HttpGet request = new HttpGet(cards_uri);
								HttpResponse cards_response = httpClient.execute(request);
								String cardsJson = EntityUtils.toString(cards_response.getEntity());
								// An empty body counts as a server error and falls back to the
								// local deck; a non-empty one is parsed and replaces vecCardsData
								// entirely.
								if ((cardsJson == null)|| (cardsJson.equals(""))) 
								{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(Study.this,
													getString(R.string.ServerError),
													Toast.LENGTH_SHORT).show();
											getData(0);
										}
									});
								} else 
								{
									vecCardsData = new GetCardsByDeckIdParser().getCardInfoParser(cardsJson);
								}
							}catch (Exception ex) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Study.this,
												getString(R.string.NoInternet),
												Toast.LENGTH_SHORT).show();
										getData(0);
									}
								});
								return;
							}
						}
						// With no cards nothing is built and the flipper stays empty; the dialog
						// is still dismissed further down.
						if (!vecCardsData.isEmpty()) 
						{
							globalData.setCardInfo(vecCardsData);
							runOnUiThread(new Runnable() {
								public void run() {
									imgPin = (ImageView) findViewById(R.id.study_imgPin);
									final ViewFlipper viewFlip = (ViewFlipper)findViewById(R.id.study_flipData);
									mSeekBar = (SeekBar) (findViewById(R.id.study_seek));
									// Max equals the card count and progress is 1-based, so
									// progress n means card n is shown at flipper index n-1.
									mSeekBar.setMax(vecCardsData.size());
									mSeekBar.incrementProgressBy(1);
									TVTap.setVisibility(View.VISIBLE);

									// Builds one page per card; the blank page added next goes
									// after the last card.
									setData(0);

									// Creates an extra blank Layout for swapping
									View studyflippercontainerLast = View.inflate(Study.this,R.layout.studyflippercontainer, null);
									// Swiping never reaches this trailing page, because a
									// right-to-left swipe at index size-1 leaves the screen
									// instead of calling showNext.
									viewFlip.addView(studyflippercontainerLast);
									mSeekBar.setVisibility(View.VISIBLE);
									mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
										public void onStopTrackingTouch(SeekBar seekBar) {
											// A drag that ends while the first page is shown is
											// not handled further.
											if(viewFlip.getDisplayedChild()!=0){
												cardswap++;
												//------- code to track analytics screen FlurryAgent.
												try{
													HashMap <String,String>param = new HashMap();
													param.put("ScrollbarJump",String.valueOf(vecCardsData.size()));
													synchronized(Utility.class){
														Utility.getTracker().trackEvent("DeckStudy", "ScrollbarJump", String.valueOf(vecCardsData.size()), 77);
														Utility.getTracker().dispatch();
														FlurryAgent.onEvent("DeckStudy", param);
													}
												}catch(Exception e){
													e.printStackTrace();
												}
												try {
													View studyflippercontainer = View.inflate(Study.this,R.layout.studyflippercontainer, null);
													TextView tvCardNo = (TextView) studyflippercontainer.findViewById(R.id.studyflippercontainertvCardNo);
													// Progress n shows index n-1, the page numbered n.
													viewFlip.setDisplayedChild(seekBar.getProgress() - 1);
													tvCardNo.setText(mSeekBar.getProgress() + " of "+ vecCardsData.size());
													tvCardNo.setPadding(Study.this.getWindowManager().getDefaultDisplay().getWidth()* 2 / 100,Study.this.getWindowManager().getDefaultDisplay().getWidth()* 2 / 100, 0, 0);
													View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
													TextView txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
													TextView tvcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);
													TVTap.setVisibility(View.VISIBLE);
													// The hint names the hidden side: a hidden term asks
													// for the term, a hidden definition asks for the
													// definition, and it is cleared when both sides
													// show.
													if (txtTitle.getVisibility() == View.GONE) {
														TVTap.setText("Tap card to see term");
													} else if (tvcardDef.getVisibility() == View.GONE) {
														TVTap.setText("Tap card to see definition");
													} else {
														TVTap.setText("");
													}
												} catch (Exception e) {
												}
											}
										}
										public void onStartTrackingTouch(SeekBar seekBar) {

										}
										public void onProgressChanged(
												SeekBar seekBar, int progress,
												boolean fromUser) {
											try {
												// Progress 0 is not allowed: it is pushed back to 1,
												// which calls this listener again with fromUser
												// false. Only user drags move the flipper, so the
												// swipe code can set progress without the flipper
												// moving twice.
												if (progress != 0) {
													if (fromUser) {
														viewFlip.setDisplayedChild(seekBar.getProgress()-1);
													}
												} else {
													seekBar.setProgress(1);
												}
											} catch (Exception e) {
											}
										}
									});
									
									// Aligns the bar with the first page, which gives progress 1.
									mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
									// Fades apply only until the first swipe replaces them with
									// directional slide animations.
									viewFlip.setInAnimation(AnimationUtils.loadAnimation(Study.this,android.R.anim.fade_in));
									viewFlip.setOutAnimation(AnimationUtils.loadAnimation(Study.this, android.R.anim.fade_out));
									//Gesture code for right and left swipe
									viewFlip.setOnTouchListener(new View.OnTouchListener() {
										public boolean onTouch(View v, MotionEvent me) {
											switch (me.getAction()) {
											case MotionEvent.ACTION_DOWN: 
												{
													oldX = me.getX();	
													break;
												}
											case MotionEvent.ACTION_UP:
												{
													float currentX = me.getX();									      
													// A move of more than 10 pixels to the right is a
													// swipe back. For example, down at x=100 and up at
													// x=150 goes back one card, while up at x=105 is
													// treated as a tap and flips the card.
													if ((oldX < currentX) && (Math.abs(oldX - currentX) > 10)) //swipe from left to right
													{
														viewFlip.setInAnimation(StudyAnimation.inFromLeftAnimation());
														viewFlip.setOutAnimation(StudyAnimation.outToRightAnimation());

														// On the first page a backward swipe only changes
														// the animations.
														if (viewFlip.getDisplayedChild() != 0) {
															// Show an ad every addRepetatime swipes
															if(addcounter>=addRepetatime)
															{
																// The counter has reached the limit, so it restarts
																// at 1 and an ad is requested; otherwise the swipe
																// is counted.
																addcounter=1;
																Utility.callAdMarvel(Study.this,getString(R.string.adMarvelStudyQuiz_siteId), "Study", true);
															}
															else
																addcounter++;
															cardswap++;
															viewFlip.showPrevious();
															View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
															txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
															txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);
															TVTap.setVisibility(View.VISIBLE);
															// If the arriving page has both sides hidden, its
															// title is shown so that the card is not blank.
															if (txtTitle.getVisibility() == View.GONE && txtcardDef.getVisibility() == View.GONE) {
																txtTitle.setVisibility(View.VISIBLE);

															}
															if (txtTitle.getVisibility() == View.GONE) {
																TVTap.setText("Tap card to see term");
															} else if (txtcardDef.getVisibility() == View.GONE) {
																TVTap.setText("Tap card to see definition");
															} else {
																TVTap.setText("");
															}
															// Keeps progress equal to the displayed index plus
															// 1.
															mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
															
														}
														
													}else //right to left
														if ((oldX > currentX) && (Math.abs(oldX - currentX) > 10)) 
														{
														viewFlip.setInAnimation(StudyAnimation.inFromRightAnimation());
														viewFlip.setOutAnimation(StudyAnimation.outToLeftAnimation());
														
														// A forward swipe on the last card (index size-1)
														// ends the session: the swap count is reported and
														// Study_Summary opens with the same deck, status and
														// title.
														if (viewFlip.getDisplayedChild() == vecCardsData.size()-1) 
														{
															
															//------- code to track analytics screen FlurryAgent.
															try {
																HashMap <String,String> param = new HashMap();
																param.put("CardStudy", String.valueOf(cardswap));
																synchronized(Utility.class){
																	Utility.getTracker().trackEvent("DeckStudy", "CardStudy", String.valueOf(cardswap), 77);
																	Utility.getTracker().dispatch();
																	FlurryAgent.onEvent("DeckStudy", param);

																}	
															} catch (Exception e) {
																e.printStackTrace();
															}finally{
																//Go to the study summary screen of the deck
																startActivity(new Intent(Study.this, Study_Summary.class).putExtra("deck_no", deck_no).putExtra("status", status).putExtra("title", study_deckTitleTV.getText().toString()));
																finish();
																cardswap=1;
															}
														}

														// The displayed index did not change above, so this
														// branch is skipped once the summary has been
														// started.
														if (viewFlip.getDisplayedChild() != vecCardsData.size()-1) {

															// Show an ad every addRepetatime swipes
															if(addcounter>=addRepetatime)
															{
																addcounter=1;
																Utility.callAdMarvel(Study.this,getString(R.string.adMarvelStudyQuiz_siteId), "Study", true);
															}
															else
																addcounter++;

															cardswap++;

															viewFlip.showNext();
															View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
															txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
															txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);
															TVTap.setVisibility(View.VISIBLE);
															if (txtTitle.getVisibility() == View.GONE && txtcardDef.getVisibility() == View.GONE) {
																txtTitle.setVisibility(View.VISIBLE);

															}
															if (txtTitle.getVisibility() == View.GONE) {
																TVTap.setText("Tap card to see term");
															} else if (txtcardDef.getVisibility() == View.GONE) {
																TVTap.setText("Tap card to see definition");
															} else {
																TVTap.setText("");
															}
															mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
											
														}
													}else{
														//This makes a 3d rotation for the Card
														Rotate3dAnimation anim = new Rotate3dAnimation(0.0f,180.0f,v.getWidth()/2,v.getHeight()/2,0.0f,false);
		
														// A move of 10 pixels or less is a tap; the rotation
														// built above plays once for 300 milliseconds.
														anim.setRepeatCount(0);
														anim.setDuration(300);
														
													    	View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
															txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
															txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);
															// In one-sided mode both sides are visible and a tap
															// changes nothing; otherwise the page rotates and
															// the listener below swaps its sides.
															if(txtTitle.getVisibility()==View.VISIBLE && txtcardDef.getVisibility()==View.VISIBLE)
															{
																
															}
															else
															{
																view.setAnimation(anim);
																view.startAnimation(anim);
															}

																// This listener hides the shown side when the animation starts and shows the other one when it ends
															anim.setAnimationListener(new  Animation.AnimationListener() {
																	
																	// Records which side onAnimationStart hid: 1 for the
																	// title, 2 for the definition, 0 if neither was
																	// visible.
																	int hiddenSide=0;
																	public void onAnimationStart(Animation a) {
																		if(txtTitle.getVisibility()==View.VISIBLE){
																			hiddenSide=1;
																			txtTitle.setVisibility(View.GONE);
																		}
																		else if(txtcardDef.getVisibility()==View.VISIBLE){
																			hiddenSide=2;
																			txtcardDef.setVisibility(View.GONE);}
																		else
																		{
																		}
																	}
		
																	public void onAnimationRepeat(Animation a) {}
																		
																	// Shows the side opposite the one hidden at the
																	// start. With the term on the front, the start hides
																	// the title (hiddenSide=1), and the end reveals the
																	// definition and sets the hint to ask for the term.
																	// The last branch covers hiddenSide=0 by showing the title.
																	public void onAnimationEnd(Animation a) 
																	 {
																		TVTap.setVisibility(View.VISIBLE);
																		if ((txtTitle.getVisibility() == View.GONE)  && (hiddenSide==1)) {
																			TVTap.setText("Tap card to see term");
		
																			txtcardDef.setVisibility(View.VISIBLE);
																		} 
																		else if ((txtcardDef.getVisibility() == View.GONE) &&(hiddenSide==2))
																		{
																			TVTap.setText("Tap card to see definition");
																			txtTitle.setVisibility(View.VISIBLE);
																		} 
																		else 
																		{
																			txtTitle.setVisibility(View.VISIBLE);
																			TVTap.setText("Tap card to see definition");
																		}
																	}	
															});
													}
													break;
													
												}
											}
											// Returning true consumes ACTION_DOWN, which is what
											// lets the listener receive the matching ACTION_UP.
											return true;
										}
									});
								}
							});

						}

						// Reached on every path that gets here, including the case where no cards
						// were loaded.
						handle.sendEmptyMessage(0); // Dismiss the Progress Dialog
					} catch (Exception e) {
						// Any other failure in loading or setup falls back to the local deck
						// through getData(0) on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Study.this,
										getString(R.string.NoInternet),
										Toast.LENGTH_SHORT).show();
								getData(0);
							}
						});
						
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Study.this,
									getString(R.string.NoInternet),
									Toast.LENGTH_SHORT).show();
							getData(0);
						}
					});
					

				}finally{
					// Closes whatever the status 0 or 2 query left open; dbhelper may already have
					// been closed above.
					if (cursor != null) {
						cursor.close();
					}
					
					if(dbhelper!=null){
						dbhelper.close();
					}
				}
			}
		};
		loader.start();
	}
	
	/**
	 * Local fallback loader. It reads cards only for status 0 (the mydeck tables) and adds them to
	 * vecCardsData, then repeats the page, seek bar and touch setup that onCreate performs. Most
	 * failure paths call it through runOnUiThread, while the offline check calls it directly from
	 * the loader thread. Its touch listener keeps the swipe and flip behaviour but does not update
	 * the TVTap hint.
	 */
	public void getData(int status) {
		try {
			Utility.setConnectionTimeOut(10000);
			
			try {
				globalData = (ApplicationData) getApplication();

				deck_no = getIntent().getExtras().getString("deck_no");

				CardInformation cardInfo;
				// Any other status adds no cards, so everything below is skipped unless
				// vecCardsData already holds cards.
				if (status == 0) {
					dbhelper=new DBHelper(Study.this);
					 cursor=dbhelper.openDataBase().rawQuery("select distinct(card_id),word,definition,position,audio from mycards where card_id in (select mycard_id from mydeck_mycard where mydeck_id=?)",new String[] { String.valueOf(deck_no) });
							if (cursor != null) {
								// Rows are added to vecCardsData rather than replacing its
								// contents.
								while (cursor.moveToNext()) {
									cardInfo = new CardInformation();
									cardInfo.setId(cursor.getString(0));
									cardInfo.setWord(cursor.getString(1));
									cardInfo.setDefinition(cursor.getString(2));
									cardInfo.setPos(cursor.getString(3));
									cardInfo.setAudio(cursor.getString(4));
									vecCardsData.add(cardInfo);
								}
							}
				}
				if (!vecCardsData.isEmpty()) {
					globalData.setCardInfo(vecCardsData);
					runOnUiThread(new Runnable() {
						public void run() {
							imgPin = (ImageView) findViewById(R.id.study_imgPin);
							final ViewFlipper viewFlip = (ViewFlipper)findViewById(R.id.study_flipData);
							mSeekBar = (SeekBar) (findViewById(R.id.study_seek));
							mSeekBar.setMax(vecCardsData.size());
							mSeekBar.incrementProgressBy(1);

							setData(0);
							// The same trailing blank page that onCreate adds after the last card.
							View studyflippercontainerLast = View.inflate(Study.this,R.layout.studyflippercontainer, null);
							viewFlip.addView(studyflippercontainerLast);

							mSeekBar.setVisibility(View.VISIBLE);
							mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								public void onStopTrackingTouch(SeekBar seekBar) {
									// Handled only when the flipper is not on the first page, as
									// in onCreate.
									if(viewFlip.getDisplayedChild()!=0){
										cardswap++;
										try {
											HashMap<String, String> param = new HashMap<String, String>();
											param.put("Scrollbar Jump",String.valueOf(vecCardsData.size()));
											synchronized(Utility.class){
												Utility.getTracker().trackEvent("DeckStudy", "ScrollbarJump",String.valueOf(vecCardsData.size()), 77); 
												Utility.getTracker().dispatch();
												FlurryAgent.onEvent("DeckStudy", param);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Any exception in this block is ignored, which leaves the
										// flipper where onProgressChanged placed it.
										try {

											View studyflippercontainer = View.inflate(Study.this,R.layout.studyflippercontainer, null);
											TextView tvCardTitle = (TextView) studyflippercontainer.findViewById(R.id.studyflippercontainertvCardTitle);
											TextView tvCardDef = (TextView) studyflippercontainer.findViewById(R.id.studyflippercontainertvCardDef);
											tvCardTitle.setText(Html.fromHtml("<b>"+ vecCardsData.get(seekBar.getProgress() - 1).getWord() + "</b>"));
											TextView tvCardNo = (TextView) studyflippercontainer.findViewById(R.id.studyflippercontainertvCardNo);
											tvCardNo.setPadding(Study.this.getWindowManager().getDefaultDisplay().getWidth()* 2 / 100,
													Study.this.getWindowManager().getDefaultDisplay().getWidth()* 2 / 100, 0, 0);
											viewFlip.setDisplayedChild(seekBar.getProgress() - 1);
											tvCardNo.setText(mSeekBar.getProgress()+ " of "+ vecCardsData.size());
											// The hint follows the page now shown.
											tvCardTitle = (TextView) viewFlip.getCurrentView().findViewById(R.id.studyflippercontainertvCardTitle);
											tvCardDef = (TextView) viewFlip.getCurrentView().findViewById(R.id.studyflippercontainertvCardDef);

											TVTap.setVisibility(View.VISIBLE);
											if ((tvCardTitle.getVisibility() == View.VISIBLE)&& (tvCardDef.getVisibility() == View.GONE)) {
												TVTap.setText("Tap card to see definition");
											} else if ((tvCardTitle.getVisibility() == View.GONE)&& (tvCardDef.getVisibility() == View.VISIBLE)) {
												TVTap.setText("Tap card to see term");
											} else {
												TVTap.setText("");
											}

										} catch (Exception e) {
										}
									}
								}

								public void onStartTrackingTouch(SeekBar seekBar) {

								}

								// Same rule as the listener in onCreate: progress 0 is reset to 1,
								// and only user drags move the flipper to progress-1.
								public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
									try {
										if (progress != 0) 
										{
											if (fromUser) 
											{
												viewFlip.setDisplayedChild(seekBar.getProgress() - 1);
											}
										} else {
											seekBar.setProgress(1);
										}
									} catch (Exception e) {
									}
								}
							});
							mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
							viewFlip.setInAnimation(AnimationUtils.loadAnimation(Study.this,android.R.anim.fade_in));
							viewFlip.setOutAnimation(AnimationUtils.loadAnimation(Study.this, android.R.anim.fade_out));

							viewFlip.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent me) {
									switch (me.getAction()) {
									case MotionEvent.ACTION_DOWN: {
										oldX = me.getX();			
										break;
									}
									case MotionEvent.ACTION_UP: {
									      
										float currentX = me.getX();

										// The same 10-pixel threshold separates swipes from taps.
										if ((oldX < currentX)&& (Math.abs(oldX - currentX) > 10)) {
											viewFlip.setInAnimation(StudyAnimation.inFromLeftAnimation());
											viewFlip.setOutAnimation(StudyAnimation.outToRightAnimation());

											if (viewFlip.getDisplayedChild() != 0) {
												// The same ad rule as in onCreate: an ad on every
												// addRepetatime-th swipe.
												if(addcounter>=addRepetatime)
												{
													addcounter=1;
													Utility.callAdMarvel(Study.this,getString(R.string.adMarvelStudyQuiz_siteId), "Study", true);
												}
												else
													addcounter++;

												cardswap++;

												viewFlip.showPrevious();
												View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
												txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
												txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);

												if (txtTitle.getVisibility() == View.GONE
														&& txtcardDef.getVisibility() == View.GONE) {
													txtTitle.setVisibility(View.VISIBLE);
												}

												mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
											}

										} else 
										if ((oldX > currentX)&& (Math.abs(oldX - currentX) > 10)) 
										{
											viewFlip.setInAnimation(StudyAnimation.inFromRightAnimation());
											viewFlip.setOutAnimation(StudyAnimation.outToLeftAnimation());

											// A forward swipe on the last card reports cardswap
											// and opens Study_Summary; finally makes the summary
											// open even if analytics fails.
											if (viewFlip.getDisplayedChild() == vecCardsData.size()-1) {
												try {
													HashMap<String, String> param = new HashMap<String, String>();
													param.put("CardStudy",String.valueOf(cardswap));
													synchronized(Utility.class){
														Utility.getTracker().trackEvent("DeckStudy", "CardStudy",String.valueOf(cardswap), 77); 
														Utility.getTracker().dispatch();
														FlurryAgent.onEvent("DeckStudy", param);

													}	
												} catch (Exception e) {
													e.printStackTrace();
												}finally{
													startActivity(new Intent(Study.this, Study_Summary.class).putExtra("deck_no", deck_no).putExtra("status", status).putExtra("title", study_deckTitleTV.getText().toString()));
													finish();
													cardswap=1;
												}
											}

											if (viewFlip.getDisplayedChild() != vecCardsData.size()-1) {

												if(addcounter>=addRepetatime)
												{
													addcounter=1;
													Utility.callAdMarvel(Study.this,getString(R.string.adMarvelStudyQuiz_siteId), "Study", true);
												}
												else
													addcounter++;

												cardswap++;

												viewFlip.showNext();
												View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
												txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
												txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);

												if (txtTitle.getVisibility() == View.GONE && txtcardDef.getVisibility() == View.GONE) {
													txtTitle.setVisibility(View.VISIBLE);
												}
												mSeekBar.setProgress(viewFlip.getDisplayedChild() + 1);
												
											}
										}else
										{
										
											Rotate3dAnimation anim = new Rotate3dAnimation(0.0f,180.0f,v.getWidth()/2,v.getHeight()/2,0.0f,false);

											anim.setRepeatCount(0);
											anim.setDuration(300);
											View view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
											txtTitle = (TextView) view.findViewById(R.id.studyflippercontainertvCardTitle);
											txtcardDef = (TextView) view.findViewById(R.id.studyflippercontainertvCardDef);
											// Taps on a one-sided card, where both sides are
											// visible, do not rotate it.
											if(txtTitle.getVisibility()==View.VISIBLE && txtcardDef.getVisibility()==View.VISIBLE)
											{
									
											}
											else
											{
												view.setAnimation(anim);
												view.startAnimation(anim);
											}

											anim.setAnimationListener(new  Animation.AnimationListener() {
												
												// 1 means onAnimationStart hid the title and 2 means
												// it hid the definition; the end callback reveals
												// the other side.
												int hiddenSide=0;
												public void onAnimationStart(Animation a) {
													if(txtTitle.getVisibility()==View.VISIBLE){
														hiddenSide=1;
														txtTitle.setVisibility(View.GONE);
													}
													else if(txtcardDef.getVisibility()==View.VISIBLE){
														hiddenSide=2;
														txtcardDef.setVisibility(View.GONE);}
													else
													{
													}
												}

												public void onAnimationRepeat(Animation a) {}
													
												public void onAnimationEnd(Animation a) 
												 {
													if ((txtTitle.getVisibility() == View.GONE)  && (hiddenSide==1)) 
													{
														txtcardDef.setVisibility(View.VISIBLE);
													} 
													else if ((txtcardDef.getVisibility() == View.GONE) && (hiddenSide==2))
													{
														txtTitle.setVisibility(View.VISIBLE);
													} 
													else 
													{
														txtTitle.setVisibility(View.VISIBLE);
													}
												}	
											});
										}
										break;
										
									}
									}
									return true;
								}
							});
						}
					});

				}
				// Dismisses the dialog whether or not any cards were found.
				handle.sendEmptyMessage(0);

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Study.this,
								getString(R.string.NoInternet),
								Toast.LENGTH_SHORT).show();
					}
				});
				handle.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			// When the outer block fails, only the dialog is dismissed and no message is shown.
			handle.sendEmptyMessage(0);
			
		}finally{
			// Closes the cursor and database opened for the status 0 query.
			if (cursor != null) {
				cursor.close();
			}
			
			if(dbhelper!=null){
				dbhelper.close();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		
		// Only delegates to the superclass, so a configuration change delivered here rebuilds no
		// pages.
		super.onConfigurationChanged(newConfig);
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item ids are the QUIZ, CLOSE, LISTEN and STUDY_OPTIONS values added in
		// onCreateOptionsMenu.
		switch (item.getItemId()) {
		// Quiz reports the swap count, opens TestQuestion for the same deck and closes this
		// screen; finally keeps that navigation even when analytics throws.
		case QUIZ:

			//------- code to track analytics screen FlurryAgent.
			try{
				HashMap <String,String>param = new HashMap();
				param.put("CardStudy", String.valueOf(cardswap));
				synchronized(Utility.class){
					Utility.getTracker().trackEvent("DeckStudy", "CardStudy", String.valueOf(cardswap), 77);
					Utility.getTracker().dispatch();
					FlurryAgent.onEvent("DeckStudy", param);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				startActivity(new Intent(Study.this, TestQuestion.class)
				.putExtra("deck_no", deck_no).putExtra("status", status)
				.putExtra("deck_title", title));
				cardswap=1;
				finish();
			}
			break;
		case CLOSE:

			// Quit only asks for confirmation; dialogClickListener performs the exit.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you would like to quit this deck?")
					.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No",dialogClickListener)
					.show();
			break;
		case LISTEN:
			// Listen plays the audio of the card shown, found at index progress-1 in vecCardsData;
			// with no cards loaded there is no seek bar and nothing to play.
			if (!Utility.isOnline(Study.this)) {
				Toast.makeText(Study.this,
						getString(R.string.NoInternet),
						Toast.LENGTH_SHORT).show();
			} else if (mSeekBar != null) {

				// MediaPlayer.prepare blocks until the source is ready, so playback is set up on a
				// separate thread.
				new Thread(new Runnable() {
					public void run() {
						try 
						{
							runOnUiThread(new Runnable() {
								public void run() {

									// A card without audio gets a toast; any failure in the
									// playback steps below is ignored by the empty catch.
									if ((vecCardsData.get(mSeekBar.getProgress()-1).getAudio() == null) || (vecCardsData.get(mSeekBar.getProgress()-1).getAudio().equals(""))) 
									{
										Toast.makeText(Study.this, "Audio is not available for this word", Toast.LENGTH_SHORT).show();
									}									
								}
							});
							MediaPlayer mediaPlyer = new MediaPlayer();
							mediaPlyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
							{
								public void onCompletion(MediaPlayer mp) 
								{
							        // Each request creates its own player, which is released once
							        // playback completes.
							        mp.release();
								}
							});
							mediaPlyer.setDataSource(vecCardsData.get(mSeekBar.getProgress()-1).getAudio());
							mediaPlyer.prepare();
							mediaPlyer.start();
							runOnUiThread(new Runnable() 
							{
								public void run()
								{
									boolean spinnerHadFocus = false;
									if(findViewById(R.id.sound_spinner).hasFocus())
										spinnerHadFocus=true;
								}
							});
						}catch(Exception e)
						{}
					}
				}).start();

				//------- code to track analytics screen FlurryAgent.
				try{
					// The event is logged when playback is requested, whether or not the audio
					// then plays.
					HashMap <String,String>param = new HashMap();
					param.put("AudioStudy", "AudioStudy");
					synchronized(Utility.class){
						Utility.getTracker().trackEvent("DeckStudy", "AudioStudy", "AudioStudy", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case STUDY_OPTIONS:

			// Opens Study_Options and sets the flag that makes onResume rebuild the pages in the
			// chosen display mode.
			Intent studyOptionsIntent = new Intent(this, Study_Options.class);
			studyOptionsIntent.putExtra("deck_no", deck_no);
			startActivity(studyOptionsIntent);
			globalData.setStudyComingFromOptions(true);

			break;

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, QUIZ, 0, "Quiz").setIcon(R.drawable.quiz);
		menu.add(0, CLOSE, 0, "Quit").setIcon(R.drawable.closeicon);
		menu.add(0, LISTEN, 0, "Listen").setIcon(R.drawable.lestenicon2);
		menu.add(0, STUDY_OPTIONS, 0, "Study Options").setIcon(R.drawable.studyoptionicon);

		return true;

	}

	/**
	 * Also runs right after onCreate, so the first showing takes the ad and page-view branch.
	 * After returning from Study_Options, the pages are rebuilt with setData(1) instead, which
	 * depends on mSeekBar having been set by the loader.
	 */
	protected void onResume() {
		super.onResume();
		if (globalData.isStudyComingFromOptions()) {
			// The thread only posts the rebuild back to the UI thread, where setData has to run
			// because it changes views.
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							setData(1);
						}
					});
				}
			}.start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					
					Utility.callAdMarvel(Study.this,getString(R.string.adMarvelStudyQuiz_siteId), "Study", true);

				}
			});

			try {
				synchronized(Utility.class){
					Utility.getTracker().trackPageView("CardStudyView");
					Utility.getTracker().dispatch();
					FlurryAgent.onPageView();
					FlurryAgent.onEvent("CardStudyView");
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Rebuilds every flipper page from vecCardsData and the cardDisplay preference. With
	 * checkFromOptions 1, the flipper is set to mSeekBar's progress minus 1 after each page is
	 * added, so the final call, made with all pages present, returns to the card shown before.
	 * With 0 the flipper stays on its first page.
	 */
	public void setData(int checkFromOptions) {
		final ViewFlipper viewFlip = (ViewFlipper)findViewById(R.id.study_flipData);
		// Clearing the flipper first keeps repeated calls from duplicating pages.
		viewFlip.removeAllViews();
		for (cardIndex = 0; cardIndex < vecCardsData.size(); cardIndex++) 
		{
			View studyflippercontainer = View.inflate(this,	R.layout.studyflippercontainer, null);
			tvCardNo = (TextView) studyflippercontainer
					.findViewById(R.id.studyflippercontainertvCardNo);

			// Left and top padding are 2% of the screen width in pixels, using integer division: a
			// 480-pixel-wide display gives 480*2/100 = 9.
			tvCardNo.setPadding(getWindowManager().getDefaultDisplay()
					.getWidth() * 2 / 100, getWindowManager()
					.getDefaultDisplay().getWidth() * 2 / 100, 0, 0);

			tvCardNo.setText((cardIndex + 1) + " of "

			+ vecCardsData.size());

			final TextView tvCardTitle = (TextView) studyflippercontainer
					.findViewById(R.id.studyflippercontainertvCardTitle);
			final TextView tvCardDef = (TextView) studyflippercontainer
					.findViewById(R.id.studyflippercontainertvCardDef);

			// Text is wrapped in bold tags and parsed as HTML, so markup inside card text is
			// rendered too; the definition is prefixed with the part of speech and a space.
			tvCardTitle.setText(Html.fromHtml("<b>"
					+ vecCardsData.get(cardIndex).getWord() + "</b>"));
			tvCardDef.setText(Html
					.fromHtml("<b>" + vecCardsData.get(cardIndex).getPos() + " "
							+ vecCardsData.get(cardIndex).getDefinition()
							+ "</b>"));

			// INVISIBLE hides the Listen icon but keeps its space, so pages with and without audio
			// have the same layout.
			if ((vecCardsData.get(cardIndex).getAudio() == null)
					|| (vecCardsData.get(cardIndex).getAudio().equals(""))) 
			{
				ImageView tvListen = (ImageView) studyflippercontainer
						.findViewById(R.id.Listen);
				tvListen.setVisibility(View.INVISIBLE);
			}

			audio = (ImageView) studyflippercontainer
					.findViewById(R.id.Listen);
			// The click plays the card the seek bar points at (progress-1), not necessarily the
			// page whose icon was built in this pass; the two match while progress tracks the
			// flipper.
			audio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!Utility.isOnline(Study.this)) {
						Toast.makeText(Study.this,
								getString(R.string.NoInternet),
								Toast.LENGTH_SHORT).show();
					} else {
						
						// The displayed page swaps its Listen icon for the spinner until the
						// background thread reports back.
						view = viewFlip.getChildAt(viewFlip.getDisplayedChild());
						view.findViewById(R.id.Listen).setVisibility(View.GONE);
						view.findViewById(R.id.sound_spinner).setVisibility(View.VISIBLE);
						view.findViewById(R.id.sound_spinner).requestFocus();

						new Thread(new Runnable() {
							public void run() {
								try 
								{
									runOnUiThread(new Runnable() 
									{
										public void run() 
										 {
											if ((vecCardsData.get(mSeekBar.getProgress()-1).getAudio() == null) || (vecCardsData.get(mSeekBar.getProgress()-1).getAudio().equals(""))) 
											{
												Toast.makeText(Study.this, "Audio is not available for this word", Toast.LENGTH_SHORT).show();
											}									
										 }
									});
									MediaPlayer mediaPlyer = new MediaPlayer();
									mediaPlyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
									{
										public void onCompletion(MediaPlayer mp) 
										{
									        mp.release();
										}
									});
									mediaPlyer.setDataSource(vecCardsData.get(mSeekBar.getProgress()-1).getAudio());
									mediaPlyer.prepare();
									mediaPlyer.start();
									// prepare has already finished at this point, so the spinner
									// is swapped back as soon as playback starts rather than when
									// it ends. Focus moves to the Listen icon only if the spinner
									// had it.
									runOnUiThread(new Runnable() 
									{
										public void run() 
										{
											boolean spinnerHadFocus = false;
											if(findViewById(R.id.sound_spinner).hasFocus())
												spinnerHadFocus=true;
											view.findViewById(R.id.sound_spinner).setVisibility(View.GONE);
											view.findViewById(R.id.Listen).setVisibility(View.VISIBLE);
											if(spinnerHadFocus)
												view.findViewById(R.id.Listen).requestFocus();
										}
									});
								}catch(Exception e)
								{
									// On any failure the Listen icon is restored, so the page is
									// not left showing the spinner.
									runOnUiThread(new Runnable() 
									{
										public void run()  
										{
											view.findViewById(R.id.sound_spinner).setVisibility(View.GONE);
											view.findViewById(R.id.Listen).setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}).start();

						//------- code to track analytics screen FlurryAgent.
						try{
							HashMap <String,String>param = new HashMap();
							param.put("AudioStudy", "AudioStudy");
							synchronized(Utility.class){
								Utility.getTracker().trackEvent("DeckStudy", "AudioStudy", "AudioStudy", 77);
								Utility.getTracker().dispatch();
								FlurryAgent.onEvent("DeckStudy", param);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

			});

			TVTap.setVisibility(View.VISIBLE);

			// When nothing has been chosen yet, termonfront is stored, so the checks below find a
			// known mode.
			if (oneSidedSP.getString("cardDisplay", "").equalsIgnoreCase("")) {
				oneSidedSP = getSharedPreferences("studyoptions_CB_onesided", MODE_PRIVATE);
				SharedPreferences.Editor editor = oneSidedSP.edit();

				editor.putString("cardDisplay", "termonfront");
				editor.commit();
			}

			// onesided shows both sides with up to 4 definition lines and no hint; the two-sided
			// modes hide one side, allow 7 lines and set the matching tap hint.
			if (oneSidedSP.getString("cardDisplay", "").equalsIgnoreCase(
					"onesided")) {
				tvCardDef.setVisibility(View.VISIBLE);
				tvCardTitle.setVisibility(View.VISIBLE);
				tvCardDef.setMaxLines(4);
				TVTap.setText("");
			} else if (oneSidedSP.getString("cardDisplay", "")
					.equalsIgnoreCase("termonfront")) {
				tvCardDef.setVisibility(View.GONE);
				tvCardTitle.setVisibility(View.VISIBLE);
				tvCardDef.setMaxLines(7);
				TVTap.setText("Tap card to see definition");
			} else if (oneSidedSP.getString("cardDisplay", "")
					.equalsIgnoreCase("defonfront")) {
				tvCardTitle.setVisibility(View.GONE);
				tvCardDef.setVisibility(View.VISIBLE);
				tvCardDef.setMaxLines(7);
				TVTap.setText("Tap card to see term");
			}
			viewFlip.addView(studyflippercontainer);
			
			
			// Position is restored only when rebuilding after Study_Options.
			if (checkFromOptions == 1) {
				viewFlip.setDisplayedChild(mSeekBar.getProgress() - 1);
			}
		}
	}

	
	/**
	 * Search goes to the browse tab and closes this screen; Back opens the same quit confirmation
	 * used by the menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
			Intent tabhostIntent = new Intent(this,Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you would like to quit this deck?")
					.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No",dialogClickListener)
					.show();
		}

		// Returns false for every key, including the two handled above, so none of them is marked
		// as consumed.
		return false;

	}

	/**
	 * Yes reports cardswap, resets it to 1 and finishes this screen, and finally keeps the exit
	 * when analytics throws. No takes no further action and the dialog closes.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				//------- code to track analytics screen FlurryAgent.
				try{
					HashMap <String,String>param = new HashMap();
					param.put("CardStudy", String.valueOf(cardswap));
					synchronized(Utility.class){
						Utility.getTracker().trackEvent("DeckStudy", "CardStudy", String.valueOf(cardswap), 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					cardswap=1;
					finish();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Each visible period of the screen is one analytics session, opened here and closed
			// in onStop.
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
}
