/*
 * Lets the user pick one of three card display modes: one-sided, term on front, or definition on
 * front. The choice is stored as "cardDisplay" in the preferences file "studyoptions_CB_onesided",
 * with the value "onesided", "termonfront" or "defonfront". On open, the stored value checks the
 * matching box; a missing or unknown value falls back to term on front and is saved. The three
 * boxes act as one exclusive choice. Each click checks its own box, unchecks the others, saves the
 * value, logs an analytics event and closes the screen.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Study_Options activity: Used for choosing how cards are displayed while studying
 * 
 */
public class Study_Options extends Activity
{
	private CheckBox studyoptions_CB_onesided, studyoptions_CB_TermonFront,
			studyoptions_CB_DefonFront;
	/**
	 * One editor is created in `onCreate` and reused by the default branch and all three click
	 * listeners.
	 */
	private SharedPreferences.Editor cardDisplay;
	private SharedPreferences oneSidedSP;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studyoptions);
		
		studyoptions_CB_onesided = (CheckBox) findViewById(R.id.studyoptions_CB_onesided);
		studyoptions_CB_TermonFront = (CheckBox) findViewById(R.id.studyoptions_CB_TermonFront);
		studyoptions_CB_DefonFront = (CheckBox) findViewById(R.id.studyoptions_CB_DefonFront);


		oneSidedSP = getSharedPreferences("studyoptions_CB_onesided", MODE_PRIVATE);
		cardDisplay = oneSidedSP.edit();

		// Values are compared case-insensitively, so "OneSided" also selects the one-sided box.
		if (oneSidedSP.getString("cardDisplay", "").equalsIgnoreCase("onesided"))
		{
			studyoptions_CB_onesided.setChecked(true);
		}
		else if (oneSidedSP.getString("cardDisplay", "")
				.equalsIgnoreCase("termonfront"))
		{
			studyoptions_CB_TermonFront.setChecked(true);
		}
		else if (oneSidedSP.getString("cardDisplay", "").equalsIgnoreCase(
				"defonfront"))
		{
			studyoptions_CB_DefonFront.setChecked(true);
		}
		else
		{// default
			// Covers both a first run and an unrecognised stored value. Writing it back means
			// later reads find "termonfront".
			studyoptions_CB_TermonFront.setChecked(true);
			cardDisplay.putString("cardDisplay", "termonfront");
			cardDisplay.commit();
		}
		studyoptions_CB_onesided.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checkboxes are not grouped, so the other two must be unchecked by hand to keep a
				// single selection.
				studyoptions_CB_onesided.setChecked(true);
				studyoptions_CB_TermonFront.setChecked(false);
				studyoptions_CB_DefonFront.setChecked(false);

				cardDisplay.putString("cardDisplay", "onesided");
				cardDisplay.commit();
				// Analytics failures are caught and printed, so the choice is still saved and the
				// screen still closes.
				try {
					HashMap<String, String> param = new HashMap<String, String> ();
					param.put("Study", "onesided");
					synchronized (Utility.class) {

						Utility.getTracker().trackEvent("DeckStudy", "Study", "onesided", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The choice is already committed, so the calling screen can read it once this one
				// closes.
				finish();
			}
		});
		studyoptions_CB_TermonFront.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				studyoptions_CB_TermonFront.setChecked(true);
				// Unchecking only the boxes that are checked gives the same end state as the
				// one-sided listener.
				if (studyoptions_CB_onesided.isChecked())
					studyoptions_CB_onesided.setChecked(false);
				if(studyoptions_CB_DefonFront.isChecked())
					studyoptions_CB_DefonFront.setChecked(false);

				cardDisplay.putString("cardDisplay", "termonfront");
				cardDisplay.commit();
				try {
					HashMap<String, String> param = new HashMap<String, String> ();
					param.put("Study", "termonfront");
					synchronized (Utility.class) {

						Utility.getTracker().trackEvent("DeckStudy", "Study", "termonfront", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				finish();
			}
		});
		studyoptions_CB_DefonFront.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				studyoptions_CB_DefonFront.setChecked(true);
				// Same exclusive-selection step as above, with definition on front as the kept
				// box.
				if (studyoptions_CB_onesided.isChecked())
					studyoptions_CB_onesided.setChecked(false);
				if(studyoptions_CB_TermonFront.isChecked())
					studyoptions_CB_TermonFront.setChecked(false);

				cardDisplay.putString("cardDisplay", "defonfront");
				cardDisplay.commit();
				try {
					HashMap<String, String> param = new HashMap<String, String> ();
					param.put("Study", "defonfront");
					synchronized (Utility.class) {

						Utility.getTracker().trackEvent("DeckStudy", "Study", "defonfront", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try
		{
			// Paired with `onEndSession` in `onStop`.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			FlurryAgent.onEndSession(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
