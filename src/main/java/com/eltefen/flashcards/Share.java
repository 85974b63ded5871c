/*
 * Offers four ways to share the app, Facebook, Twitter, email and SMS, as a list built from two
 * parallel vectors. The click switch maps each row position to a flow. Facebook authorizes, opens
 * a publish dialog, then fetches the new post by id before tracking the share and showing a toast.
 * Twitter starts an OAuth flow whose callback arrives through onNewIntent; there the verifier is
 * exchanged for an access token on a background thread and PostTask sends the status. The Facebook
 * caption, Twitter status and SMS body each use a configured value when one is present and
 * non-empty, and otherwise fall back to a string resource. Analytics calls are made while holding
 * the Utility.class lock.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.FacebookSDK.AsyncFacebookRunner;
import com.jaldarix.FacebookSDK.BaseDialogListener;
import com.jaldarix.FacebookSDK.BaseRequestListener;
import com.jaldarix.FacebookSDK.DialogError;
import com.jaldarix.FacebookSDK.Facebook;
import com.jaldarix.FacebookSDK.Facebook.DialogListener;
import com.jaldarix.FacebookSDK.FacebookError;
import com.jaldarix.FacebookSDK.SessionEvents;
import com.jaldarix.utility.Flashcards_Configuration_Thread;
import com.jaldarix.utility.TwitterOAuth;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends Activity 
{
	/**
	 * Set only when the Twitter row is clicked. onNewIntent and PostTask both read it, and
	 * callbacks that arrive while it is null are ignored.
	 */
	TwitterOAuth objTwitter;
	/**
	 * Index i in itemName and itemImage describes row i. The click switch also relies on this
	 * order: 0 is Facebook, 1 Twitter, 2 Email and 3 SMS.
	 */
	Vector<String> itemName = new Vector<String>();
	Vector<Integer> itemImage = new Vector<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sharethisapp);
		
		// Add order fixes the row positions that the switch in onItemClick expects. Reordering
		// these entries means reordering the switch cases and itemImage too.
		itemName.add("Facebook");
        itemName.add("Twitter");
        itemName.add("Email");
        itemName.add("SMS");
        
        itemImage.add(R.drawable.facebook);
        itemImage.add(R.drawable.twitter);
        itemImage.add(R.drawable.email);
        itemImage.add(R.drawable.sms);
	
        ListView listMore = (ListView) findViewById(R.id.sharethisapplistview);
        listMore.setBackgroundColor(Color.TRANSPARENT);
        listMore.setCacheColorHint(Color.TRANSPARENT);
        listMore.setAdapter(new CustomAdapter(this));
	    listMore.setOnItemClickListener
	    (
			new OnItemClickListener() 
			{

	            @Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					switch (position) 
					{
						case 0://Facebook
						{
							if(Utility.isOnline(Share.this))
							{
								// Rotation is locked before the dialogs start and released in the
								// completion and error callbacks below.
								Utility.LockScreenRotation(Share.this);

								String[] PERMISSIONS = new String[] 
								{
										"publish_stream", "read_stream", "offline_access"
								};
								Facebook mFacebook = new Facebook();
								// Declared final so the nested dialog listener can issue the post
								// lookup with the same Facebook object that was authorized.
								final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
								
								mFacebook.authorize(Share.this,Share.this.getString(R.string.FB_App_ID),PERMISSIONS,new DialogListener()
								{
			  	                  @Override
								public void onComplete(Bundle values) 
								{
			  	                     SessionEvents.onLoginSuccess();
			  	                     Bundle params = new Bundle();
			  	                     
			  	                     String caption;
			  	                     
			  	                     // The caption comes from the configured "facebook" value only
			  	                     // when the map exists and that value is non-null and
			  	                     // non-empty. For example, a map holding "facebook" set to ""
			  	                     // falls back to the resource text. The picture URL is the
			  	                     // same in every branch.
			  	                     if(Flashcards_Configuration_Thread.configuration != null)
			  	                     {
			  	                    	caption = Flashcards_Configuration_Thread.configuration.get("facebook");
			  	                    	if(caption != null && !caption.equals(""))
			  	                    	{
			  	                    		params.putString("caption",caption);
			  	                    		params.putString("picture", "http://cdn.appmaker.example/mobile/config/fbshareappicon.png");
			  	                    	}
			  	                    	else
			  	                    	{
			  	                    		params.putString("caption",Share.this.getString(R.string.Facebook_Post_Content));
			  	                    		params.putString("picture", "http://cdn.appmaker.example/mobile/config/fbshareappicon.png");
			  	                    	}
			  	                    }
			  	                    else
			  	                   {
		  	                    		params.putString("caption",Share.this.getString(R.string.Facebook_Post_Content));
		  	                    		params.putString("picture", "http://cdn.appmaker.example/mobile/config/fbshareappicon.png");
			  	                   }
			  	                     
			  	                     mFacebook.dialog(Share.this, "stream.publish" , params, new BaseDialogListener() 
									        {
			  	                   		public void onComplete(Bundle values) 
			  	               				{
			  	                   			
				  	               				// The dialog reports the new post's id; the lookup
				  	               				// below only needs its arrival, and the response
				  	               				// text is not parsed.
				  	               				final String postId = values.getString("post_id");
				  	               				// A null post_id means the dialog closed without a
				  	               				// post, so nothing is tracked and no toast is shown;
				  	               				// the rotation is unlocked all the same.
				  	               				if (postId != null) 
				  	               				{
				  	               					mAsyncRunner.request(postId, new BaseRequestListener() 
								  	               		{
								  	               			public void onComplete(final String response) 
								  	               			{
								  	               				// The tracking, the toast and the rotation unlock
								  	               				// are posted to the UI thread because the request
								  	               				// listener is not guaranteed to run there.
								  	               				Share.this.runOnUiThread(new Runnable() 
								  	               																	 		{
																										public void run() 
																										{
																											try
																											{
																												final HashMap<String, String> param = new HashMap<String, String>();
																												param.put("ShareApp", "Facebook");
																												
																												synchronized (Utility.class)
																												{
																													Utility.getTracker().trackEvent("More", "ShareApp", "Facebook", 77);
																													Utility.getTracker().dispatch();
																													FlurryAgent.onEvent("More", param);
																												}
																											}
																											catch(Exception e)
																											{
																												e.printStackTrace();
																											}
																											Toast t = Toast.makeText(Share.this, "Your message has been posted.", Toast.LENGTH_LONG);
																											t.setGravity(Gravity.TOP|Gravity.CENTER, 0, 20);
																											t.show();
																											Utility.UnlockScreenRotation(Share.this);
																										}
								  	               																	 		});
								  	               			}
								  	               		});
				  	               				}
				  	               				else
				  	               				{
				  	               					Utility.UnlockScreenRotation(Share.this);
				  	               				}
			  	                   		}
									});
								}
			  	                  @Override
								public void onFacebookError(FacebookError error){
								// Login failures, errors and cancels all report to SessionEvents
								// and release the rotation lock taken before authorize.
								SessionEvents.onLoginError(error.getMessage());
								Utility.UnlockScreenRotation(Share.this);
								}
			  	                  @Override
								public void onError(DialogError error) {
								SessionEvents.onLoginError(error.getMessage());
								Utility.UnlockScreenRotation(Share.this);
								}
								
			  	                  @Override
								public void onCancel() {
								SessionEvents.onLoginError("Action Canceled");
								Utility.UnlockScreenRotation(Share.this);
								}
								});
							}
							else
							{
								Toast.makeText(Share.this , Share.this.getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
							}
			  	                   break;
						}
						case 1://Twitter
			  	                   if(Utility.isOnline(Share.this))
								   {
									   try
									   {
										   objTwitter = new TwitterOAuth();
				   			    		   objTwitter.callerActivity = Share.this;
				   			    		   objTwitter.consumerKey = Share.this.getString(R.string.TWITTER_CONSUMERKEY);
				   			    		   objTwitter.consumerSecret = Share.this.getString(R.string.TWITTER_CONSUMERSECRET);
				   			    		   // onNewIntent accepts only intents whose data URI
				   			    		   // starts with this value, so this string and that
				   			    		   // prefix check must stay in step.
				   			    		   objTwitter.CALLBACKURL = "fcscheme://fchost" ;
				   			    		   objTwitter.doOAuth();

									   }
									   catch(Exception e)
									   {
										   // Any exception while setting up or starting OAuth is
										   // shown in an alert instead of leaving the Twitter flow
										   // half started.
										   Utility.alertbox("Error..",e.toString(),Share.this);
									   }
								   }
								   else
								   {
									   Toast.makeText(Share.this, Share.this.getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
								   }
								   break;
						// Email tracks the share first and then hands off to Utility.sendMail; a
						// tracking failure is only logged and does not stop the mail.
						case 2://Email
							try
							{
								HashMap<String, String> param = new HashMap<String, String>();
								param.put("ShareApp", "Email");
								
								synchronized (Utility.class)
								{
									Utility.getTracker().trackEvent("More", "ShareApp", "Email", 77);
									Utility.getTracker().dispatch();
									FlurryAgent.onEvent("More", param);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
							
							Utility.sendMail(false, "", getString(R.string.EmailSubject), getString(R.string.EmailBody), Share.this);
							break;
						case 3://SMS
							try
							{
								HashMap<String, String> param = new HashMap<String, String>();
								param.put("ShareApp", "SMS");
								
								synchronized (Utility.class)
								{
									Utility.getTracker().trackEvent("More", "ShareApp", "SMS", 77);
									Utility.getTracker().dispatch();
									FlurryAgent.onEvent("More", param);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
														
							// An ACTION_VIEW intent with the MMS/SMS directory type opens the
							// messaging app with sms_body prefilled.
							Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
						
							// Uses the same fallback rule as the Facebook caption, keyed on "sms".
							if(Flashcards_Configuration_Thread.configuration != null)
							{
								String smsBody = Flashcards_Configuration_Thread.configuration.get("sms");
								if(smsBody != null && !smsBody.equals(""))
								{
									smsIntent
									.putExtra("sms_body", smsBody);
								}
								else
								{
									smsIntent
									.putExtra("sms_body", Share.this.getString(R.string.SMS));
								}
							}
							else
							{
								smsIntent
								.putExtra("sms_body", Share.this.getString(R.string.SMS));
							}
							
							smsIntent.setType("vnd.android-dir/mms-sms");
							startActivity(smsIntent);
							break;
						default:
							break;
					}
				}
			}
	    );
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// The OAuth callback re-enters this existing activity here, so the Twitter state saved in
		// objTwitter is still available.
		super.onNewIntent(intent);

		    /* Gets the data. */
		    Uri uri = intent.getData();

		    /* Checks whether this callback is indeed expected. */
		    if (uri != null && objTwitter != null && uri.toString().startsWith(objTwitter.CALLBACKURL))
		    {
		      /*
		       * The oauth_verifier (the key to get the access tokens) is attached to
		       * the URI.
		       */
		      final String verifier = uri.getQueryParameter("oauth_verifier");
		      // The token exchange runs off the UI thread, which then starts the post. If any step
		      // of the exchange throws, nothing is posted and the error toast is shown.
		      new Thread()
		      {
		      // Retrieving the access token makes a network call, so it runs on this thread
		      // instead of the UI thread.
		      public void run()
		      {
		      try 
		      {
		    	  /* Gets the token. */
		    	  objTwitter.httpOauthprovider.retrieveAccessToken(objTwitter.httpOauthConsumer, verifier);
		    	  // The branches below reduce to this: use the configured "twitter" value when it
		    	  // is non-empty, otherwise keep this resource text.
		    	  String postString = getString(R.string.TWITTER_POST_CONTENT); 
		    	  if(Flashcards_Configuration_Thread.configuration != null)
		    	  {
		    		  String configuredStatus = Flashcards_Configuration_Thread.configuration.get("twitter");

		    		  if(configuredStatus != null && !configuredStatus.equals(""))
		    		  {
		    			  postString = configuredStatus;
		    		  }
		    		  else
		    		  {
		    			  postString = getString(R.string.TWITTER_POST_CONTENT);  
		    		  } 
		    	  }
		    	  else
		    	  {
		    		  postString = getString(R.string.TWITTER_POST_CONTENT);
		    	  }
		    	  // A final copy is needed because the Runnable below captures it.
		    	  final String status = postString;
		    	  runOnUiThread(new Runnable()
		    	  {
		    	  public void run()
		    	  {
		    	  // PostTask is started from the UI thread, where AsyncTask expects execute to be
		    	  // called.
		    	  new PostTask().execute(new String[] 
		    	  {
		    			  status
		    	  });
		    	  }
		    	  });
			  }
		      catch (Exception e)
		      {
		    	  runOnUiThread(new Runnable()
		    	  {
		    	  public void run()
		    	  {
		    	  Toast.makeText(Share.this, "There was an error posting to Twitter. Please try again after some time.", Toast.LENGTH_LONG).show();
		    	  }
		    	  });
		      }
		      }
		      }.start();
		    }
	}
	
	 /**
	  * Builds request parameters with Expect: 100-continue turned off, so the POST body goes out
	  * with the headers instead of waiting for an interim reply. The method returns null only if
	  * building the parameters throws.
	  */
	 public HttpParams getHttpParams()
	 {
	       HttpParams params = null;

	       try
	       {
	    	   
		          params = new BasicHttpParams();
		          HttpProtocolParams.setUseExpectContinue(params, false);
		    }
	       catch(Exception e)
	       {
	            e.printStackTrace();
	       }
	      
	       return params;
	 }

	/**
	 * Posts one status to Twitter while a progress dialog is shown. doInBackground returns the
	 * parsed JSON reply, or null after any of the exceptions it catches, and onPostExecute treats
	 * null as failure.
	 */
	private class PostTask extends AsyncTask<String, Void, JSONObject> 
	{
	 
	 /*
	  * A ProgressDialog object to show the user that the action is in progress.
	  */
	 ProgressDialog postDialog;
	 
	 @Override
	 protected void onPreExecute() 
	 {
	  // The dialog is indeterminate and cannot be cancelled, so it stays up until onPostExecute
	  // dismisses it.
	  postDialog = ProgressDialog.show(Share.this, "Sending",
	    "Posting Message.", true, false);
	 }
	 
	 @Override
	 protected JSONObject doInBackground(String... params) 
	 {
	  JSONObject jso = null;
	 
	  try 
	  {
	    HttpPost post = new HttpPost(getString(R.string.TWITTER_JSONURL));
	    List<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
	    // params[0] is the status text chosen in onNewIntent, sent form-encoded as UTF-8.
	    out.add(new BasicNameValuePair("status", params[0]));
	    post.setEntity(new UrlEncodedFormEntity(out, "UTF-8"));
	    post.setParams(getHttpParams());
	 
	    /*
	     * Signs (adds authorization header) the Post object according
	     * to the configured Consumer.
	     */
	    objTwitter.httpOauthConsumer.sign(post);
	    // BasicResponseHandler throws for an HTTP status of 300 or above. That exception is a
	    // ClientProtocolException, so a rejected post leaves jso null.
	    String response = objTwitter.mClient.execute(post, new BasicResponseHandler());
	    // A body that is not a JSON object throws JSONException, which also leaves jso null.
	    jso = new JSONObject(response);
	  } 
	  catch (UnsupportedEncodingException e) 
	  {
	    e.printStackTrace();
	  } 
	  catch (OAuthMessageSignerException e)
	  {
	    e.printStackTrace();
	  }
	  catch (OAuthExpectationFailedException e) 
	  {
	    e.printStackTrace();
	  }
	  catch (OAuthCommunicationException e) 
	  {
	    e.printStackTrace();
	  }
	  catch (ClientProtocolException e)
	  {
	    e.printStackTrace();
	  }
	  catch (IOException e)
	  {
	    e.printStackTrace();
	  } 
	  catch (JSONException e) 
	  {
	    e.printStackTrace();
	  }
	 
	  return jso;
	 }
	 
	 @Override
	 protected void onPostExecute(JSONObject jso)
	 {
	  // The dialog is dismissed before either outcome is reported, so it never outlives the task.
	  postDialog.dismiss();
	  // Any parseable JSON reply counts as success; its fields are not checked.
	  if (jso != null) 
	  {
		  try
		  {
			  final HashMap<String, String> param = new HashMap<String, String>();
			  param.put("ShareApp", "Twitter");
				
			  synchronized (Utility.class)
			  {
				  Utility.getTracker().trackEvent("More", "ShareApp", "Twitter", 77);
				  Utility.getTracker().dispatch();
				  FlurryAgent.onEvent("More", param);
			  }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  Toast t= Toast.makeText(Share.this,
    	            "Your message has been posted.", Toast.LENGTH_LONG);
    	  t.setGravity(Gravity.TOP|Gravity.CENTER, 0,20);
    	  t.show();
	   }
	   else 
	   {
		   Toast t= Toast.makeText(Share.this,
    	            "There was an error posting to Twitter. Please try again after some time.", Toast.LENGTH_LONG);
    	  t.setGravity(Gravity.TOP|Gravity.CENTER, 0,20);
    	  t.show();
	   }
	 }
	 }
	private class CustomAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		
		public CustomAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() 
		{
			// The row count follows itemName, so itemImage must hold at least as many entries.
			return itemName.size();
		}
		
		public Object getItem(int position) 
		{
			return position;
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.custom_more_list, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.More_TextView01);
				holder.image = (ImageView) convertView.findViewById(R.id.More_images);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Position indexes both vectors; a missing image entry would throw here.
			holder.text.setText(itemName.get(position));
			holder.image.setImageDrawable(getResources().getDrawable(itemImage.get(position).intValue()));
			return convertView;
		}

		class ViewHolder 
		{
			TextView text;
			ImageView image;
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		try
		{
		    // The session opened here is closed in onStop, matching the pair in Settings.
		    FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}
		catch(Exception e)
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
			FlurryAgent.onEndSession(this);
		}
		catch(	Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// This is the same Utility.class lock held by the share-event tracking above, so
			// tracker calls do not overlap.
			synchronized (Utility.class)
			{				
				 Utility.getTracker().trackPageView("ShareThisAppView");
	        	 Utility.getTracker().dispatch();
	        	 FlurryAgent.onPageView();
	        	 
	        	 FlurryAgent.onEvent("ShareThisAppView");
	        }
		}
		catch(Exception e){}		
	}
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	   {
   		  // The search key opens the Tabhost browse tab and finishes this screen, as in Settings;
   		  // other keys get the default handling.
   		  if (keyCode == KeyEvent.KEYCODE_SEARCH) 
   		  {
   			 Intent tabhostIntent = new Intent(this, Tabhost.class); 
   			 tabhostIntent.putExtra("selectTab", "browseTab");
   			 tabhostIntent.putExtra("exit", "1");
   			 startActivity(tabhostIntent);
   			 finish();
   			 return true;
   		  }
   		  return super.onKeyDown(keyCode, event);
	 }
}
