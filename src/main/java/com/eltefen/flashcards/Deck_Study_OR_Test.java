/*
 * Shows one flashcard deck's details and the actions the user can take on it: study, quiz, copy or
 * edit, delete, share on Facebook, like, and list all words. onCreate reads the deck fields from
 * the launching intent's extras into instance fields, and every listener and menu handler later
 * reads those fields. Most actions first check connectivity and the saved session key, then log
 * analytics and start another activity. Deleting runs the network call on a worker thread and
 * returns to the UI thread through runOnUiThread and the handleDelete Handler. The action extra
 * decides which controls appear: 1 offers Add, while any other value offers Edit and Delete.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.FacebookSDK.AsyncFacebookRunner;
import com.jaldarix.FacebookSDK.BaseDialogListener;
import com.jaldarix.FacebookSDK.BaseRequestListener;
import com.jaldarix.FacebookSDK.DialogError;
import com.jaldarix.FacebookSDK.Facebook;
import com.jaldarix.FacebookSDK.FacebookError;
import com.jaldarix.FacebookSDK.SessionEvents;
import com.jaldarix.FacebookSDK.Util;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.network.DeleteDeck;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Deck_Study_OR_Test extends Activity {
	/**
	 * Only imageUrl gets an initial value here; the other strings stay null until onCreate copies
	 * them from the extras, and any extra that is missing stays null.
	 */
	String ownerid,deck_id,title,ownerName,card_count,views,likes,shared,added,imageUrl = "";;
	/**
	 * Only status starts at 1, but onCreate overwrites both fields with getInt, which yields 0
	 * when the key is absent.
	 */
	int action,status = 1;
	Button btnStudy,btnTest;
	ApplicationData globalData;
	Bundle bundle;
	/**
	 * Menu.FIRST is 1, so these ids are 1 to 5, and onOptionsItemSelected switches on these
	 * names.
	 */
	final int SHARE = Menu.FIRST;
	final int ADD = Menu.FIRST + 1;
	final int LIKE = Menu.FIRST + 2;
	final int ALLWORDS = Menu.FIRST + 3;
	final int DELETE = Menu.FIRST + 4;
	ProgressDialog pdDelete;
	Handler handleDelete;
	JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.study_or_test);
		TextView tv_deckTitile=(TextView) findViewById(R.id.tv_deckTitile);
		TextView tv_noOfViews=(TextView) findViewById(R.id.tv_noOfViews);
		TextView tv_Ownername=(TextView) findViewById(R.id.tv_Ownername);
		TextView tv_noOfWords=(TextView) findViewById(R.id.tv_noOfWords);	

		// getExtras returns null when the intent carries no extras, so this screen must always be
		// started with a bundle.
		bundle=getIntent().getExtras();
		status = bundle.getInt("status");
		deck_id=bundle.getString("deck_id");
		imageUrl = bundle.getString("image_url");
		title=bundle.getString("title");
		card_count=bundle.getString("card_count");
		ownerName=bundle.getString("owner");
		ownerid=bundle.getString("ownerid");
		views=bundle.getString("views");
		likes=bundle.getString("like");
		shared=bundle.getString("share");
		added=bundle.getString("added");
		action=bundle.getInt("action");
		// The owner click listener calls ownerName.equals, so a null value is turned into an empty
		// string here to keep that call from throwing.
		if(ownerName==null)
			ownerName="";

		// The title and owner name are inserted into HTML unescaped, so any markup they contain is
		// rendered as markup.
		tv_deckTitile.setText(Html.fromHtml("<b>"+title+"</b>"));
		tv_Ownername.setText(Html.fromHtml("Owner: <b><u>  "+ownerName+"</u></b>"));
		if(views!=null){
			tv_noOfViews.setText(views+" "+"Views");
		}else{
			tv_noOfViews.setText("Views");
		}

		if(card_count!=null){
			tv_noOfWords.setText(card_count+ " " +"Words");
		}else{
			tv_noOfWords.setText(" Words");
		}


		btnStudy = (Button) findViewById(R.id.btnStudy);
		ImageView imgAdd = (ImageView)findViewById(R.id.imgDeckAdd);

		// In landscape only the add message is hidden; the add image itself stays visible unless
		// action is not 1.
		if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE)
		{
			TextView tvAddMsg = (TextView)findViewById(R.id.tvAddMsg);
			tvAddMsg.setVisibility(View.GONE);
		}
		// An action other than 1 means the deck cannot be added, so the add image and its message
		// are removed; onCreateOptionsMenu makes the same check to offer Edit and Delete instead.
		if(action!=1)
		{
			imgAdd.setVisibility(View.GONE);
			TextView tvAddMsg = (TextView)findViewById(R.id.tvAddMsg);
			tvAddMsg.setVisibility(View.GONE);
		}
		// The top and right padding are each 3% of the display width, using integer division; a
		// 480 pixel wide screen gives 1440/100 = 14 pixels.
		imgAdd.setPadding(0, (getWindowManager().getDefaultDisplay().getWidth()*3)/100, 
				(getWindowManager().getDefaultDisplay().getWidth()*3)/100, 0);
		imgAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!Utility.isOnline(Deck_Study_OR_Test.this))
					Toast.makeText(Deck_Study_OR_Test.this,getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
				else
				{
					// An empty stored session key means nobody is logged in; the user is sent to
					// Login with a class marker and this screen's original extras forwarded.
					SharedPreferences loginSSKey = getSharedPreferences("loginSSKey",MODE_PRIVATE); 
					String sessionKey=loginSSKey.getString("skey","");
					if(sessionKey.equals(""))
					{
						Toast.makeText(Deck_Study_OR_Test.this, "Login first to add new deck.", Toast.LENGTH_SHORT).show(); 
						startActivity(new Intent(Deck_Study_OR_Test.this,Login.class).putExtra("class", "Deck_Study_OR_Test").putExtras(bundle));
					}
					else
					{
						if(action==1)
						{
							if(!Utility.isOnline(Deck_Study_OR_Test.this))
								Toast.makeText(Deck_Study_OR_Test.this,getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
							else
								copy();
						}

					}
				}
			}
		});
		tv_Ownername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the owner does nothing when no owner name was supplied; otherwise it
				// opens that owner's decks and finishes this screen.
				if(!ownerName.equals(""))
				{
					if(!Utility.isOnline(Deck_Study_OR_Test.this))
						Toast.makeText(Deck_Study_OR_Test.this,getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
					else
					{
						Intent owener_deck=new Intent(Deck_Study_OR_Test.this,Owener_Deck.class);
						owener_deck.putExtra("owener_id", ownerid);
						owener_deck.putExtra("deck_id", deck_id);
						owener_deck.putExtra("owener_name", ownerName);
						owener_deck.putExtra("action", action);
						startActivity(owener_deck);
						finish();
					}
				}
			}
		});
		btnStudy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A deck needs at least five cards to be studied: a card_count of "4" shows the
				// toast, while "5" starts Study. A null count also shows the toast.
				if(card_count!=null && Integer.parseInt(card_count)> 4){
					try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("StudyStart", "DeckDetail");
						// Tracking calls are grouped under a lock on the Utility class, and any
						// failure is caught, so analytics errors never stop the study screen from
						// opening.
						synchronized(Utility.class) {	
							Utility.getTracker().trackEvent("DeckStudy","StudyStart", "DeckDetail",77);
							Utility.getTracker().dispatch();	
							FlurryAgent.onEvent("DeckStudy", param);
						}
					} 
					catch (Exception e) {	
						e.printStackTrace();
					}

					Intent study = new Intent(Deck_Study_OR_Test.this,Study.class);
					study.putExtra("deck_no", deck_id);
					study.putExtra("status", status);
					study.putExtra("title", title);
					
					globalData =(ApplicationData)(Deck_Study_OR_Test.this).getApplication();
					
					// The shared application object is told that Study is being entered from this
					// screen and not from options, before the activity starts.
					globalData.setStudyComingFromOptions(false);
					
					startActivity(study);
				}else{
					Toast.makeText(Deck_Study_OR_Test.this, getString(R.string.MSG_5_cards_view), Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnTest= (Button)findViewById(R.id.btnTest);
		btnTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The quiz uses the same five card minimum as the study button and passes the deck
				// id, status and title to TestQuestion.
				if(card_count!=null && Integer.parseInt(card_count)> 4){
					try {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("QuizStart", "DeckDetail");
							synchronized(Utility.class) {	
								Utility.getTracker().trackEvent("DeckQuiz","QuizStart", "DeckDetail",77);
								Utility.getTracker().dispatch();	
								FlurryAgent.onEvent("DeckQuiz", param);
							}
					} 
					catch (Exception e) {	
						e.printStackTrace();
					}
					startActivity(new Intent(Deck_Study_OR_Test.this, TestQuestion.class).putExtra("deck_no", deck_id).putExtra("status", status).putExtra("deck_title", title));	
				}else{
					Toast.makeText(Deck_Study_OR_Test.this, getString(R.string.MSG_5_cards_view), Toast.LENGTH_SHORT).show(); 
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The analytics session opened here is closed in onStop, so each visible period of the
			// activity is tracked as one session.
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
	 * Handles the delete confirmation built under menu id 5; only the Yes button does any work,
	 * and No just closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				//Yes button clicked
				pdDelete=ProgressDialog.show(Deck_Study_OR_Test.this, null,
						"Deleting Deck...", true);
				pdDelete.show();
				// The Handler is created here on the UI thread, before the worker starts, because
				// every path of the worker uses it to dismiss the progress dialog.
				handleDelete=new Handler(){
					public void handleMessage (Message msg){
						pdDelete.dismiss();
					}
				};
				// The delete request runs off the main thread; results reach the UI through
				// runOnUiThread, because toasts and activity starts must run on the UI thread.
				Thread threadForDeleteDeck=new Thread(){
					public void run()
					{
						if(Utility.isOnline(Deck_Study_OR_Test.this))
						{
							try
							{
								SharedPreferences loginSSKey = getSharedPreferences("loginSSKey",MODE_PRIVATE); 
								String sessionKey=loginSSKey.getString("skey","");
								
								DeleteDeck deleteDeck = new DeleteDeck();
								// The same stored session key is sent with the deck id; this path
								// is reached only after case DELETE has confirmed that the key is not
								// empty.
								String response = deleteDeck.deleteDeck(deck_id,sessionKey,Deck_Study_OR_Test.this);
								
								if(response !=null && !response.equals(""))
								{
									
									try
									{
										// The parsed reply is stored in the json field, so the UI
										// runnable posted next reads whatever object this worker
										// assigned.
										json=Util.parseJson(response);
										runOnUiThread(new Runnable() {
											public void run() {
												// A reply with a success key logs the delete event,
												// shows the server message and returns to the user's
												// created decks. A reply with a status key takes the
												// same route without the analytics, and a reply
												// holding both keys runs both blocks.
												if(json.has("success"))
												{
													try
													{
														try {															
															HashMap<String, String> param = new HashMap<String, String>();
															param.put("DeleteDeck", "DeleteDeck");
															synchronized(Utility.class) {	
																Utility.getTracker().trackEvent("DeckManage","DeleteDeck", "DeleteDeck",77);
																Utility.getTracker().dispatch();	
																FlurryAgent.onEvent("DeckManage", param);
															}
														} 
														catch (Exception e) {	
															e.printStackTrace();
														}
														Toast.makeText(Deck_Study_OR_Test.this, json.getString("message"), Toast.LENGTH_SHORT).show();
														handleDelete.sendEmptyMessage(0);
														
														Intent tabhostIntent=new Intent(Deck_Study_OR_Test.this, Tabhost.class);
														tabhostIntent.putExtra("selected_data", "created");
														tabhostIntent.putExtra("selectTab", "myDeckTab");
														((ApplicationData)getApplication()).setMydeck_fetched(false);
														startActivity(tabhostIntent);
														finish();
														
														
													}
													catch(JSONException e)
													{
														handleDelete.sendEmptyMessage(0);
													}
												}
												if(json.has("status"))
												{
													try
													{
														Toast.makeText(Deck_Study_OR_Test.this, json.getString("message"), Toast.LENGTH_SHORT).show();
														handleDelete.sendEmptyMessage(0);
														
														Intent tabhostIntent=new Intent(Deck_Study_OR_Test.this, Tabhost.class);
														tabhostIntent.putExtra("selected_data", "created");
														tabhostIntent.putExtra("selectTab", "myDeckTab");
														((ApplicationData)getApplication()).setMydeck_fetched(false);
														startActivity(tabhostIntent);
														finish();
														
														
													}
													catch(JSONException e)
													{
														handleDelete.sendEmptyMessage(0);
													}
												}
											}
										});
										// The progress dialog is dismissed as soon as the reply
										// parses, without waiting for the posted runnable to run.
										handleDelete.sendEmptyMessage(0);
									}
									catch(JSONException e)
									{
										handleDelete.sendEmptyMessage(0);
									} 
									catch (FacebookError e) {
										handleDelete.sendEmptyMessage(0);
									}
								}
								else
								{
									// A null or empty reply is reported as a server error, while
									// an exception from the request is reported as no internet.
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(Deck_Study_OR_Test.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
											handleDelete.sendEmptyMessage(0);
										}
									});
								}
							}
							catch(Exception e)
							{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Deck_Study_OR_Test.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
										handleDelete.sendEmptyMessage(0);
									}
								});
							}
						}
						else
						{
							runOnUiThread(new Runnable() {
								public void run() {
									handleDelete.sendEmptyMessage(0);
									Toast.makeText(Deck_Study_OR_Test.this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				};

				threadForDeleteDeck.start();
				break;	
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SHARE: if(!Utility.isOnline(this))
		{
			Toast.makeText(this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Screen rotation stays locked while the Facebook login and post dialogs are open;
			// each completion, error or cancel callback below unlocks it.
			Utility.LockScreenRotation(this);
			final String PERMISSIONS[] = new String[] {"publish_stream", "read_stream",
				"offline_access" };
			final Facebook mFacebook = new Facebook();
			final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			
			class LoginDialogListener implements Facebook.DialogListener {
				public void onComplete(Bundle values) {		
					SessionEvents.onLoginSuccess();
					Bundle params = new Bundle();
					// The attachment is a JSON string built by concatenating the deck title, deck
					// id and image url, then URL-encoded as a single parameter.
					params.putString("attachment", URLEncoder.encode("{\"name\":\""+title+" Flashcards | Dictionary.com\",\"href\":\"http://flashcards.eltefen.com/deckprofile/view/"+deck_id+"\",\"caption\":\"flashcards.dictionary.com\",\"description\":\""+title+" Free flashcards to speed your learning. Start Learning!\",\"media\":[{\"type\":\"image\",\"src\":\""+imageUrl+"\",\"href\":\"http://flashcards.eltefen.com/deckprofile/view/"+deck_id+"\"}],\"properties\":{\" \":{\"text\":\" \",\"href\":\"http://www.unknown.com\"}}}"));
					
					mFacebook.dialog(Deck_Study_OR_Test.this, "stream.publish", params,
							new BaseDialogListener() {					
						public void onComplete(final Bundle values) {				
							// A post id is present only when the user actually published; the post
							// is then fetched, and its callback logs the share and shows the
							// confirmation.
							final String postId = values.getString("post_id");					
							if (postId != null) {						
								mAsyncRunner.request(postId, new BaseRequestListener(){								
									public void onComplete(final String response) {									
										runOnUiThread(new Runnable(){										
											public void run(){
												
												try {											
													HashMap<String, String> param = new HashMap<String, String>();
													param.put("ShareADeck", "ShareADeck");
													synchronized(Utility.class) {	
														Utility.getTracker().trackEvent("DeckStudy","ShareADeck", "ShareADeck",77);
														Utility.getTracker().dispatch();	
														FlurryAgent.onEvent("DeckStudy", param);
													}
												} catch (Exception e) {		
													e.printStackTrace();
												}
												
												Toast t = Toast.makeText(Deck_Study_OR_Test.this, "Your message has been posted.", Toast.LENGTH_LONG);											
												// The confirmation toast is placed at the top
												// center, 20 pixels down, and rotation is unlocked
												// once it appears.
												t.setGravity(Gravity.TOP | Gravity.CENTER, 0, 20);
												t.show();		
												Utility.UnlockScreenRotation(Deck_Study_OR_Test.this);
											}
										});
									}
								});
							}
						}
					});
				}
				public void onFacebookError(FacebookError error) {
					SessionEvents.onLoginError(error.getMessage());
					Utility.UnlockScreenRotation(Deck_Study_OR_Test.this);
				}
				public void onError(DialogError error) {
					SessionEvents.onLoginError(error.getMessage());
					Utility.UnlockScreenRotation(Deck_Study_OR_Test.this);
				}
				public void onCancel() {
					SessionEvents.onLoginError("Action Canceled");
					Utility.UnlockScreenRotation(Deck_Study_OR_Test.this);
				}
			}
			// authorize starts the login flow; the listener's onComplete runs only after a
			// successful login and then opens the stream publish dialog.
			mFacebook.authorize(this, getString(R.string.FB_App_ID), PERMISSIONS, new LoginDialogListener());}
		break;
		// Menu id 2 is Add when action is 1, which copies the deck into MakeDeck. For any other
		// action it is Edit, which opens MakeDeck with edit set to 1 and finishes this screen.
		case ADD: 
			if(!Utility.isOnline(this))
				Toast.makeText(this, getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
			else
			{
				SharedPreferences loginSSKey = getSharedPreferences("loginSSKey",MODE_PRIVATE); 
				String sessionKey=loginSSKey.getString("skey","");
				if(sessionKey.equals(""))
				{
					Toast.makeText(this, "Login first to add new deck.", Toast.LENGTH_SHORT).show(); 
					startActivity(new Intent(Deck_Study_OR_Test.this,Login.class).putExtra("class", "Deck_Study_OR_Test").putExtras(bundle));
				}
				else
				{
					if(action==1)
					{
						if(!Utility.isOnline(this))
							Toast.makeText(this,getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
						else
							copy();

					}
					else
					{
						Intent intent = new Intent(this,MakeDeck.class);
						intent.putExtra("title", title);
						intent.putExtra("deck_id", deck_id);
						intent.putExtra("edit", 1);
						startActivity(intent);
						finish();
					}
				}
			}
			break;
		case LIKE: 
			try {					
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("LikeADeck", "LikeADeck");
				synchronized(Utility.class) {	
					Utility.getTracker().trackEvent("DeckStudy","LikeADeck", "LikeADeck",77);
					Utility.getTracker().dispatch();	
					FlurryAgent.onEvent("DeckStudy", param);
				}
			} catch (Exception e) {		
				e.printStackTrace();
			}
			// Like has no login or connectivity check; it just opens the deck's like page in the
			// browser through an ACTION_VIEW intent.
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.facebook.com/plugins/like.php?href=http://flashcards.eltefen.com/deckprofile/view/"+deck_id+"/"))); 
			break;
		case ALLWORDS:
			if(!Utility.isOnline(this))
				Toast.makeText(this,getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
			else
			{
				Intent allWordsIntent = new Intent(Deck_Study_OR_Test.this,AllWords.class);
				allWordsIntent.putExtra("deck_no", deck_id);
				allWordsIntent.putExtra("status", status);
				startActivity(allWordsIntent);
			}
			break;
		case DELETE:
			ApplicationData globalData;
			globalData =	(ApplicationData) this.getApplication();
			// The fetched flag is cleared before the login check, so the deck list reloads later
			// even if the user never confirms the delete.
			globalData.setMydeck_fetched(false);
			
			SharedPreferences loginSSKey = getSharedPreferences("loginSSKey",MODE_PRIVATE); 
			String sessionKey=loginSSKey.getString("skey","");
			if(sessionKey.equals(""))
			{

				Toast.makeText(this,getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
				// Unlike the Add path, this login redirect passes only the class marker and none
				// of this deck's extras.
				startActivity(new Intent(Deck_Study_OR_Test.this,Login.class).putExtra("class", "Mydeckdel"));
			}
			else
			{
				if(!Utility.isOnline(this))
					Toast.makeText(this,getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Deck_Study_OR_Test.this);
					builder.setMessage("Are you sure you would like to delete this deck?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
				}
			}
			break;
		}
		return true;
	}
	/**
	 * Copy logs analytics, then hands the deck to MakeDeck as a list of ten strings and closes
	 * this screen. The receiver reads the list by position, so the order of the adds must not
	 * change.
	 */
	public void copy() {
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("CopyDeck", "CopyDeck");
			synchronized(Utility.class) {	
				Utility.getTracker().trackEvent("DeckManage","CopyDeck", "CopyDeck",77);
				Utility.getTracker().dispatch();	
				FlurryAgent.onEvent("DeckManage", param);
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
		Intent intent = new Intent(this,MakeDeck.class);
		ArrayList<String> data = new ArrayList<String>();
		data.add(deck_id);
		data.add(title);
		// Fields that were absent from the extras are added as null entries, so every list still
		// has exactly ten positions.
		data.add(card_count);
		data.add(views);
		data.add(shared);
		data.add(likes);
		data.add(ownerid);
		data.add(ownerName);
		data.add(added);
		// Status is stored as text, for example 1 becomes "1", because the list carries only
		// strings.
		data.add(status+"");
		intent.putStringArrayListExtra("deck", data);
		startActivity(intent);
		finish();
	}

	/**
	 * The menu is built from action: 1 shows Share, Add, Like and All Words, while any other value
	 * shows Share, Edit, Delete, Like and All Words. Each item keeps the id that
	 * onOptionsItemSelected expects.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, SHARE, 0, "Share").setIcon(R.drawable.shareicon);
		if(action==1)
		{
			menu.add(0, ADD, 0, "Add").setIcon(R.drawable.addicon);
		}
		else
		{
			menu.add(0, ADD, 0, "Edit").setIcon(R.drawable.editicon);
			menu.add(0, DELETE, 0, "Delete").setIcon(R.drawable.deleteicon);
		}
		menu.add(0, LIKE, 0, "Like").setIcon(R.drawable.likeicon);
		menu.add(0, ALLWORDS, 0, "All Words").setIcon(R.drawable.allwords);

		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page view tracking errors are silently ignored, while the ad call below stays outside
		// the try and runs on every resume.
		try{
		synchronized(Utility.class) {
			Utility.getTracker().trackPageView("DeckDetailView");
			Utility.getTracker().dispatch();
			FlurryAgent.onPageView();
			FlurryAgent.onEvent("DeckDetailView");
		}
		}catch(Exception e){ }
		Utility.callAdMarvel(Deck_Study_OR_Test.this,getString(R.string.adMarvelDeckDetail_siteId), "DeckDetail", true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key sends the user to the browse tab with exit set to "1" and finishes this
		// screen. The key event is still passed on to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent=new Intent(this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
