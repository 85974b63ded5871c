/*
 * Shows the splash layout while it starts the analytics tracker, counts launches toward a rating
 * prompt, and clears the global my-deck-fetched flag. It then hands the network work to a
 * background thread. That thread starts the popular-deck fetch, and when online it also starts the
 * configuration thread and a session-key refresh that uses the stored `sskey`. It waits only for
 * the popular-deck thread, then opens `Tabhost` on the popular-deck tab.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.network.NewSession;
import com.jaldarix.utility.DBHelper;
import com.jaldarix.utility.Flashcards_Configuration_Thread;
import com.jaldarix.utility.Utility;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Splash  extends Activity{
	DBHelper dbHelper ; 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(getResources().getString(R.string.GAKey),10, this); 
	
		/* Rate us request counter */
		int rateCounterInt;
		// The counter is stored as a string, and a missing value counts as 0. Trace: stored "4"
		// becomes "5"; on the next launch 5 is not below 5, so "-1" is written; from then on -1
		// skips all updates.
		SharedPreferences ratingCounter = getSharedPreferences("RatingCounter", MODE_PRIVATE);
		String rateCounter = ratingCounter.getString("rateCounter", "");
		if(!rateCounter.equals(""))
			rateCounterInt = Integer.parseInt(rateCounter);
		else
			rateCounterInt = 0;
		if(rateCounterInt!=-1)
		{
			if(rateCounterInt<5)
			{
				SharedPreferences.Editor rateEditor = ratingCounter.edit(); 
			      rateCounterInt++;
			      rateEditor.putString("rateCounter", String.valueOf(rateCounterInt));
				 rateEditor.commit();
			}
			else
			{
				SharedPreferences.Editor rateEditor = ratingCounter.edit(); 
			      rateCounterInt=-1;
			      rateEditor.putString("rateCounter", String.valueOf(rateCounterInt));
				 rateEditor.commit();
			}
		}
		synchronized(Utility.class)
		{
			// Installs the tracker under the same lock that other screens take before using it.
			Utility.setTracker(tracker);
		}
		
		ApplicationData globalData = (ApplicationData) getApplication();
		globalData.setMydeck_fetched(false);
	
		/* Call to the web services to:
		 * 		fetch popular decks
		 * 		fetch the configuration and a new session key
		 */
		 new Thread()
      	 {
      	 public void run()
      	 {
      		// Moved off the main thread because `fetchPopularDeckFromWeb` blocks in `join` while
      		// the network calls run.
      		fetchPopularDeckFromWeb();	
      	 }
      	}.start();
	}


	private void fetchPopularDeckFromWeb() {
		Thread getpopularDecks = new PopularDecks(Splash.this, getString(R.string.populardeck_url));
		final Flashcards_Configuration_Thread configurationCall = new Flashcards_Configuration_Thread(this);
		getpopularDecks.start();
	
		SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
	   final	String superSessionKey =loginSSKey.getString("sskey", "");
	
		// The popular-deck thread is always started. The configuration thread and the session
		// refresh run only when online.
		if(Utility.isOnline(this))
		{
			Thread getsessionKey = new Thread()
			{
				@Override
			public void run()
			{
				configurationCall.start();
				 String response =NewSession.newSessionRequest(superSessionKey, Splash.this);
				 try{
				 if(response!=null  && response.equals("")==false)
					{
				    	// Any error value other than "1" counts as success. Only `skey` is
				    	// replaced, and `sskey` is kept. Exceptions from missing tags are
				    	// swallowed, leaving the stored keys unchanged.
				    	String err_val = (response.substring(response.indexOf("<error>"), response.indexOf("</error>"))).substring(7);
				    	if(err_val.equals("1") == false)
				    	{
				    		String sKey = (response.substring(response.indexOf("<skey>"), response.indexOf("</skey>"))).substring(6);
				    		SharedPreferences loginSSKey = getSharedPreferences("loginSSKey", MODE_PRIVATE);
			        	      SharedPreferences.Editor loginSSKeyEditor = loginSSKey.edit();
			        	      loginSSKeyEditor.putString("skey", sKey);
			        	      loginSSKeyEditor.commit();
				    	}
					}
				 }
				 catch(Exception e){}
				
			}
		};
		getsessionKey.start();
		}
			
			try {
				// Only the popular-deck thread is awaited. The session and configuration threads
				// may still be running when `Tabhost` opens.
				getpopularDecks.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Intent tabhostIntent = new Intent(this, Tabhost.class);
			tabhostIntent.putExtra("selectTab","popularDeckTab");
			startActivity(tabhostIntent);
			finish();
	}
}
