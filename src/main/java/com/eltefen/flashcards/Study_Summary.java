/*
 * Shows the end-of-study screen with three choices: take a quiz, study the deck again, or study
 * only the noted cards. The quiz and study-again buttons pass on the incoming "deck_no", "status"
 * and "title" extras, and each logs an analytics event. The noted-cards path sends only "deck_no"
 * and a "noted" flag, and its button is hidden when the application holds no noted cards. Resuming
 * logs a page view and requests an ad.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Study_Summary extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.study_summary);

		final Button quizYourself = (Button) findViewById(R.id.result_quiz);
		Button result_studywithnote = (Button) findViewById(R.id.result_studywithnote);
		final Button result_studyAgain = (Button) findViewById(R.id.result_studyAgain);
		
		ApplicationData appData = (ApplicationData)getApplication();		
	      // `getNotedCards()` is shared application state. When it is empty there is nothing to
	      // restudy, so the button is removed from the layout.
	      if(appData.getNotedCards().isEmpty())      
	          result_studywithnote.setVisibility(View.GONE);
	  

		quizYourself.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					HashMap<String, String> param = new HashMap<String, String> ();
					param.put("QuizStart", "DeckStudy");
					synchronized (Utility.class) {

						Utility.getTracker().trackEvent("DeckStudy", "QuizStart", "DeckStudy", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Clearing the listener before launching stops a second tap from starting the quiz
				// twice.
				quizYourself.setOnClickListener(null);
				// `TestQuestion` receives the incoming "title" under the key "deck_title", while
				// `Study` receives it as "title".
				startActivity(new Intent(Study_Summary.this, TestQuestion.class).putExtra("deck_no",
									getIntent().getExtras().getString("deck_no")).putExtra(
									"status", getIntent().getExtras().getInt("status")).putExtra(
											"deck_title", getIntent().getExtras().getString("title")));
					finish();
			}
		});
		result_studyAgain.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				try {
					HashMap<String, String> param = new HashMap<String, String> ();
					param.put("StudyStart", "StudyReview");
					synchronized (Utility.class) {

						Utility.getTracker().trackEvent("DeckStudy", "StudyStart", "StudyReview", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("DeckStudy", param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Same single-launch guard as the quiz button.
				result_studyAgain.setOnClickListener(null);
				startActivity(new Intent(Study_Summary.this, Study.class).putExtra(
						"deck_no", getIntent().getExtras().getString("deck_no")).putExtra(
						"status", getIntent().getExtras().getInt("status")).putExtra(
								"title", getIntent().getExtras().getString("title")));
				finish();
			}
		});
		result_studywithnote.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the deck number and the "noted" flag are sent; "status" and "title" are not
				// passed on.
				startActivity(new Intent(Study_Summary.this, Study.class).putExtra(
									"deck_no", getIntent().getExtras().getString("deck_no")).putExtra(
											"noted","noted"));
				finish();
			}
		});

	}
	@Override
	protected void onResume() {

		super.onResume();
		
		try {
				synchronized (Utility.class) {

					Utility.getTracker().trackPageView("StudySummaryView");
					Utility.getTracker().dispatch();
					FlurryAgent.onPageView();
					FlurryAgent.onEvent("StudySummaryView");
				}
			} catch (Exception e) {

			}
		// Called outside the try block after tracking, so it runs even when the tracker throws.
		Utility.callAdMarvel(this, getString(R.string.adMarvelStudyQuiz_siteId), "StudySummary",true);
	
		
}	
	@Override
	protected void onStart() {
		super.onStart();
		try
		{
			// Paired with `onEndSession` in `onStop`. A failure is only printed.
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
