/*
 * Shows the score of a finished quiz and offers two ways on: retaking the quiz or reviewing each
 * answer. The index lists from the intent are kept as fields so the review button can pass them
 * unchanged to Result_Review, while the retake button forwards the deck number, status and title
 * to TestQuestion. Analytics sessions open in onStart and close in onStop, and onResume logs the
 * page view and requests an ad.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Result extends Activity {

	ArrayList<Integer> missedAL;
	ArrayList<Integer> correctAL;
	ArrayList<Integer> incorrectAL;
	ArrayList<Integer> totalAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		
		Button btnquizAgain = (Button) findViewById(R.id.result_quizAgain);
		Button btnResults = (Button) findViewById(R.id.result_results);
		TextView msg = (TextView) findViewById(R.id.result_TV);
				
		// The missed, correct and incorrect extras must be present, because their sizes are read
		// below without a null check.
		missedAL = getIntent().getIntegerArrayListExtra("MissedWord");
		correctAL = getIntent().getIntegerArrayListExtra("CorrectWord");
		incorrectAL = getIntent().getIntegerArrayListExtra("InCorrectWord");
		totalAL = getIntent().getIntegerArrayListExtra("AnswerList");
		
		int totalMissed = missedAL.size();
		int totalCorrect = correctAL.size();
		int totalIncorrect = incorrectAL.size();
		
		
		try{	
			// The total counts correct plus missed answers only, leaving incorrect ones out: 7
			// correct and 3 missed reads "7 out of 10". If rendering the title as HTML throws, the
			// fallback shows the raw title string.
			msg.setText("You Answered "+ totalCorrect + " out of " +(totalCorrect+totalMissed)+ " correctly for "+ Html.fromHtml(getIntent().getExtras().getString("deck_title")));
		}catch (Exception e) {
			msg.setText("You Answered "+ totalCorrect + " out of " +(totalCorrect+totalMissed)+ " correctly for "+ getIntent().getExtras().getString("deck_title"));
		}
		
		btnquizAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("QuizStart", "QuizAgain");
					// Tracking holds the Utility.class lock, the same one onResume uses; any
					// exception is printed and the quiz still restarts.
					synchronized (Utility.class) {	
						Utility.getTracker().trackEvent("Quiz", "QuizStart", "QuizAgain", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Quiz", param);
					}
				} catch (Exception e) {e.printStackTrace();}
				
				// finish() follows, so this summary is not kept on the back stack behind the new
				// quiz.
				startActivity(new Intent(Result.this, TestQuestion.class)
				.putExtra("deck_no",getIntent().getExtras().getString("deck_no"))
				.putExtra("status",getIntent().getExtras().getInt("status"))
				.putExtra("deck_title",getIntent().getExtras().getString("deck_title")));
				Result.this.finish();
			}
		});
		
		
		btnResults.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent result = new Intent(Result.this, Result_Review.class);
				result.putExtra("MissedWord", missedAL);
				result.putExtra("AnswerList", totalAL);
				result.putExtra("CorrectWord", correctAL);
				result.putExtra("InCorrectWord", incorrectAL);
				startActivity(result);
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		try{
			// Paired with onEndSession in onStop, so each visible period of this screen is one
			// analytics session.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try{
			FlurryAgent.onEndSession(this);
		}catch (Exception e) {e.printStackTrace();}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		try {
			synchronized (Utility.class) {	
				Utility.getTracker().trackPageView("QuizSummaryView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("QuizSummaryView");
			}
		} catch (Exception e) {}
		
		// Called outside the try block, so any exception it throws is not caught here.
		Utility.callAdMarvel(this, getString(R.string.adMarvelStudyQuiz_siteId), "QuizSummary", true);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key jumps to the browse tab of Tabhost and closes this screen; the key is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(Result.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
 	}

}
