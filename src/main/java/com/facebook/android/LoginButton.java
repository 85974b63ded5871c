/*
 * An image button that signs a user in through the Facebook SDK and then into the app's own
 * server. A click either logs out a valid session or opens authorization. On success, the Graph
 * "me" request fills a FacebookUserInformation, which FBLogin sends to the server. A "userExists"
 * reply opens a password dialog and resends; a reply carrying "sskey" has its keys saved to the
 * "loginSSKey" preferences, and showActivity opens the screen named by select. init must run
 * before any click, because the listeners read mActivity, mFb and mHandler, and the progress
 * dialog pd is shared by the request thread and the UI callbacks.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.eltefen.flashcards.Deck_Study_OR_Test;
import com.eltefen.flashcards.MakeDeck;
import com.eltefen.flashcards.R;
import com.eltefen.flashcards.Tabhost;
import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.FacebookUserInformation;
import com.jaldarix.network.FBLogin;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginButton extends ImageButton {

	private Activity mActivity;
	private String[] mPermissions;
	/**
	 * Created with the button, so the one instance is registered in init for both auth and logout
	 * events.
	 */
	private SessionListener mSessionListener = new SessionListener();
	private Facebook mFb;
	/**
	 * Created in init, so logout results are posted back to the thread that called init.
	 */
	private Handler mHandler;
   /**
    * Shown when authorization completes and meant to be dismissed by whichever outcome ends the
    * login chain, including showActivity.
    */
   ProgressDialog pd;
   private FacebookUserInformation fbInfo;
   private Dialog dialog;
   Handler handle;
   /**
    * Picks the screen showActivity opens; the empty default falls through to the popular deck tab.
    */
   String select  = "";

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	  /**
	   * Records a login analytics event, stores select, requests the email, birthday and about-me
	   * permissions, and clears the application's my-deck-fetched flag. Analytics failures are
	   * caught and printed, so they never stop the button from being set up.
	   */
	  public void init(String select,final Activity activity, Facebook fb) {
		  try{
		  HashMap<String, String> param = new HashMap<String, String>();
			param.put("FacebookLogin", "FacebookLogin");
			// The tracker and Flurry calls run under the Utility class lock, so concurrent callers
			// do not interleave.
			synchronized (Utility.class) {
				Utility.getTracker().trackEvent("Login", "FacebookLogin", "FacebookLogin",77);
				Utility.getTracker().dispatch();
				FlurryAgent.onEvent("Login", param);
			}
		  }
		  catch(Exception e){e.printStackTrace(); }
			this.select = select;
	    init(activity, fb,
	        new String[] { "email", "user_birthday", "user_about_me"});
	    ApplicationData globalData = (ApplicationData) activity.getApplication();
	    globalData.setMydeck_fetched(false);
	  }
  
	/**
	 * Keeps the activity, session object and permissions the listeners use, sets the transparent
	 * login image, and hooks session events and clicks.
	 */
	public void init(final Activity activity, Facebook fb, String[] permissions) {
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();
		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
		setImageResource(R.drawable.facebookloginbutton);
		
		drawableStateChanged();
		
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		setOnClickListener(new ButtonOnClickListener());
	}
	
	private final class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// When offline, the click only shows a toast and neither logs in nor out.
			if(!Utility.isOnline(mActivity)){
				Toast.makeText(mActivity, mActivity.getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
			}
			else{
				if(mFb.isSessionValid()) {
					// Listeners hear that logout began before the asynchronous request is sent.
					SessionEvents.onLogoutBegin();
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
					asyncRunner.logout(getContext(), new LogoutRequestListener());
				} else {
					mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
				}
			}
		}
	}

	/**
	 * All three failure callbacks report through SessionEvents.onLoginError; a cancel uses a fixed
	 * message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener{
		@Override
		public void onComplete(Bundle values) {
			// This progress dialog stays up through the "me" request and the server login, and is
			// only closed by the result handlers.
			pd = ProgressDialog.show(mActivity,null, "Please Wait...", true);
			 pd.show();
			SessionEvents.onLoginSuccess();
			 AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
		     
			// The reply reaches SampleRequestListener.onComplete off the UI thread, which is why
			// that method routes its UI work through runOnUiThread.
			asyncRunner.request("me", new SampleRequestListener());
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
		
		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
		
		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
	
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
	
	/**
	 * On auth success the session is saved with SessionStore; on logout finish it is cleared. Both
	 * cases set the same image.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
			
		@Override
		public void onAuthSucceed() {
			setImageResource(R.drawable.facebookloginbutton);
			SessionStore.save(mFb, getContext());
		}

		@Override
		public void onAuthFail(String error) {
		}
		
		@Override
		public void onLogoutBegin() {
		}
		
		@Override
		public void onLogoutFinish() {
			SessionStore.clear(getContext());
			setImageResource(R.drawable.facebookloginbutton);
		}

	}
	
	class SampleRequestListener extends BaseRequestListener
	   {
		public void onComplete(final String response, final Object state)
	       {
	           JSONObject json;
	           try 
	           {
	              
	               json = Util.parseJson(response);
	                fbInfo = new FacebookUserInformation();
	               // The token is read back from the "facebook-session" preferences rather than
	               // from mFb; it is null if nothing was saved there.
	               SharedPreferences savedSession = mActivity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	               fbInfo.setFacebook_auth_token(savedSession.getString("access_token", null));
	           // Each profile field is copied only when the JSON has it, so missing fields keep
	           // FacebookUserInformation's defaults; "bio" is stored as the occupation.
	           if (json.has("id"))
		   	    {
		   	    	
		   	    	fbInfo.setFacebook_uid(json.getString("id"));
	           }
		   	    if (json.has("email"))
		   	    {
		   	    	fbInfo.setEmail(json.getString("email"));
		   	    }
		   	    if (json.has("first_name"))
		   	    {
		   	    	fbInfo.setFirst_name(json.getString("first_name"));
		   	    }
		   	     if (json.has("last_name"))
		   	     {
		   	    	fbInfo.setLast_name(json.getString("last_name"));
		   	     }
		   	     if (json.has("gender"))
		   	    {
		   	    	fbInfo.setGender(json.getString("gender"));
		   	    }
		   	     if (json.has("bio"))
		   	    {
		   	    	fbInfo.setOccupation(json.getString("bio"));
		   	    }
		   	     if (json.has("birthday")){
		   	    	 fbInfo.setBirthday(json.getString("birthday"));
		   	     }
	           // The first server attempt always sends an empty password; only the popup path
	           // fills one in.
	           fbInfo.setPassword("");
	          // A blocking server call made on this background thread; its reply string res picks
	          // the UI branch below.
	          String res = new FBLogin().fbLogin(fbInfo,mActivity);
	           mActivity.runOnUiThread(new Runnable() {
	        	   public void run(){
	        	   // "userExists" means the server wants the app password, so a dialog collects it
	        	   // while pd stays showing underneath.
	        	   if(res.contains("userExists")){
	           		// Display popup here
	        		   dialog =  new Dialog(mActivity);
	                   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                   dialog.setContentView(R.layout.dictionarypassworddialog);
	                   dialog.show();
	                   
	                Toast.makeText(mActivity, mActivity.getString(R.string.FB_userExists), Toast.LENGTH_LONG).show();
	                 Button submit=(Button)dialog.findViewById(R.id.dictionarypassworddialog_SubmitButton);
                   Button cancel=(Button)dialog.findViewById(R.id.dictionarypassworddialogCloseButton);  
                    final EditText password=(EditText)dialog.findViewById(R.id.dictionarypassworddialog_ETsearch);
                    submit.setOnClickListener(new OnClickListener(){
                   public void onClick(View v)
                       {
                    	 // The typed password goes into the same fbInfo, and the login is repeated
                    	 // on a new thread because this click runs on the UI thread.
                    	 fbInfo.setPassword(password.getText().toString());
                    	new Thread() {
                    	public void run() {
                    	final String response = new FBLogin().fbLogin(fbInfo,mActivity);
                    	mActivity.runOnUiThread(new Runnable() {
                    	public void run() {
                    	// A null reply, or one with neither "wrongPassword" nor "sskey", changes
                    	// nothing, so both dialogs stay open.
                    	if(response != null){
                    		if(response.contains("wrongPassword")){
                    			
                    			 Toast.makeText(mActivity, mActivity.getString(R.string.FB_wrongPassword), Toast.LENGTH_LONG).show();
                    			// A wrong password closes both the popup and pd, and the user has
                    			// to start again from the button.
                    			dialog.cancel();
                    			pd.cancel();
                			}
                    		
                    		else if(response.contains("sskey")){
                    			try{
								// Only "skey" and "sskey" are copied, and "error" and other keys
								// are skipped; for example, {"skey":"a","sskey":"b","error":""}
								// stores two entries.
								JSONObject jsonObj = new JSONObject(response);
								Iterator<?> keys = jsonObj.keys();
								SharedPreferences loginSSKey = mActivity.getSharedPreferences("loginSSKey", android.content.Context.MODE_PRIVATE);
								Editor loginSSKeyEditor = loginSSKey.edit();
								while(keys.hasNext() ) {
									String key = (String)keys.next();
									if (!key.equals("error")) {
										if (key.equals("skey")) {
											
											loginSSKeyEditor.putString("skey", jsonObj.get(key).toString());
										} else if (key.equals("sskey")) {
											loginSSKeyEditor.putString("sskey", jsonObj.get(key).toString());
										}
									}	    							
								}
								// commit writes synchronously, so the keys are stored before
								// showActivity finishes this activity.
								loginSSKeyEditor.commit();
                    			 Toast.makeText(mActivity, "Login Successful.", Toast.LENGTH_LONG).show();
                    			 pd.dismiss();
         		        	      showActivity();
                    		
                    		} catch (JSONException e) {
					pd.dismiss();
								Toast.makeText(mActivity,  mActivity.getString(R.string.ServerError), Toast.LENGTH_LONG).show();
							}
                }

                    	}
                    	}
                    	});
                    	}
                    	}.start();
                    }
                    });
                    // Cancel closes both the progress dialog and the popup and tells the user the
                    // popup was closed.
                    cancel.setOnClickListener(new OnClickListener(){
                    	public void onClick(View v){
                    		mActivity.runOnUiThread(new Runnable() {
        	            		 public void run() {
        	            			 pd.dismiss();
        	                 		dialog.cancel();
        	                 		 Toast.makeText(mActivity, mActivity.getString(R.string.FB_PopupClose), Toast.LENGTH_LONG).show();
        		           		}});
                    		
                    		
                    		
                    		
                    	}
                    });
                    
	           	}
	              
	              // Reached for the password-less first attempt. Like the popup path it closes
	              // the progress dialog, as it does for any reply that neither asks for the password
	              // nor logs in.
	              if(res.contains("wrongPassword")){
	      			
	                Toast.makeText(mActivity, mActivity.getString(R.string.FB_wrongPassword), Toast.LENGTH_LONG).show();
			}
	              if(!res.contains("userExists") && !res.contains("sskey")){
	            	  pd.dismiss();
	              }
	        	   
	              // A reply that logs in without a password stores its keys the same way as the
	              // popup path does.
	              if(res.contains("sskey")){
          			try {
		   				JSONObject jsonObj = new JSONObject(res);
		   				Iterator<?> keys = jsonObj.keys();
		   				SharedPreferences loginSSKey = mActivity.getSharedPreferences("loginSSKey", android.content.Context.MODE_PRIVATE);
		   				Editor loginSSKeyEditor = loginSSKey.edit();
		   				while(keys.hasNext() ) {
		   					String key = (String)keys.next();
		   					if (!key.equals("error")) {
		   						if (key.equals("skey")) {
		   							
		   							loginSSKeyEditor.putString("skey", jsonObj.get(key).toString());
		   						} else if (key.equals("sskey")) {
		   							loginSSKeyEditor.putString("sskey", jsonObj.get(key).toString());
		   						}
		   					}	    							
		   				}
		   				loginSSKeyEditor.commit();
                    			
		   			Toast.makeText(mActivity, "Login Successful.", Toast.LENGTH_LONG).show();
		   			pd.dismiss();
			        	      showActivity();
					} catch (JSONException e) {
						Toast.makeText(mActivity, mActivity.getString(R.string.ServerError), Toast.LENGTH_LONG).show();
		   				pd.dismiss();
					}
	              }
	              
	              

	        	       }
	      
	              
	           });
	           } catch (JSONException e) {
	              // A "me" response that is not valid JSON ends the login: the progress dialog
	              // closes, the message is toasted on the UI thread, and the activity finishes.
	              pd.dismiss();
	              mActivity.runOnUiThread(new Runnable() {
	              	public void run() {
	              		Toast.makeText(mActivity, e.getMessage(),  Toast.LENGTH_LONG).show();
	              	}
	              });
	              mActivity.finish();
	           } catch (FacebookError e) {
	        	   // Errors reported by the SDK as FacebookError end the login the same way, but
	        	   // close the activity before the progress dialog.
	        	   mActivity.runOnUiThread(new Runnable() {
	        	   	public void run() {
	        	   		Toast.makeText(mActivity, e.getMessage(),  Toast.LENGTH_LONG).show();
	        	   	}
	        	   });
	        	   mActivity.finish();
	        	   pd.dismiss();
	           } catch (Exception e){
	        	   // Any other failure, including one thrown by FBLogin, also toasts its message
	        	   // and closes the activity.
	        	   mActivity.runOnUiThread(new Runnable() {
	        	   	public void run() {
	        	   		Toast.makeText(mActivity, e.getMessage(),  Toast.LENGTH_LONG).show();
	        	   	}
	        	   });
	        	   mActivity.finish();
	        	   pd.dismiss();
	           }
	          
	       }
		/**
		 * Each branch dismisses pd, finishes the current activity and starts the screen chosen by
		 * select. For example, "Mydeckcopy" opens Tabhost on "myDeckTab" without selected_data. An
		 * unknown or empty select opens the popular deck tab, the same as "Home". A failure while
		 * starting still closes pd and the activity.
		 */
		public void showActivity() {
			try{
			 if(select.equals("Mydeckdel")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "myDeckTab").putExtra("selected_data","created"));
	        		return;				
	        	}
	        	
	        	else if(select.equals("MyDeck")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "myDeckTab").putExtra("selected_data","created"));
	        		
	        	}
	        	else if(select.equals("Mydeckcopy")){		        		
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "myDeckTab"));
	        	}
	        	else if(select.equals("Mydeckedit")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "myDeckTab").putExtra("selected_data","created"));
	        	}
	        	else if(select.equals("HomeAdd")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity,MakeDeck.class));
	        	}
	        	else if(select.equals("more")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "moreTab"));
	        	}
	        	else if(select.equals("Home")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "popularDeckTab"));
	        	}
	        	else if(select.equals("Deck_Study_OR_Test")){
	        		pd.dismiss();
	        		mActivity.finish();
	        		// The study-or-test screen receives the current activity's intent extras.
	        		mActivity.startActivity(new Intent(mActivity, Deck_Study_OR_Test.class).putExtras(mActivity.getIntent().getExtras()));
	        	}
	        	else{
	        		pd.dismiss();
	        		mActivity.finish();
	        		mActivity.startActivity(new Intent(mActivity, Tabhost.class).putExtra("selectTab", "popularDeckTab"));
	        	}
			}catch(Exception e){pd.dismiss(); mActivity.finish();}
		}
	   }

}
