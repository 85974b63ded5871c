/*
 * Lists the cards of the last quiz with a right-or-wrong icon, under two tabs: missed words only,
 * or every card. The cards come from the vector held by ApplicationData, and the index lists in
 * the intent are positions in that vector. onCreate picks out the missed cards, then wires the tab
 * buttons to swap the adapter and click listener on one ListView. The missed tab opens first when
 * anything was missed. Tapping a row opens Definition with that card's word, definition, audio and
 * part of speech, with change set to false.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Vector;

public class Result_Review extends Activity {
	
	ListView lvResult_Review;
	ArrayList<Integer> missedAL;
	ArrayList<Integer> correctAL;
	ArrayList<Integer> incorrectAL;
	ArrayList<Integer> totalAL;
	Button resultreview_missed;
	Button resultreview_all;
	/**
	 * Replaced in onCreate by the vector ApplicationData returns; the empty vector is only a
	 * starting default.
	 */
	Vector<CardInformation>  cardInfo=new Vector<CardInformation>();
	/**
	 * Built in onCreate in the order of missedAL; the missed adapter and its click listener index
	 * into it by row position.
	 */
	Vector<CardInformation> cardMissedInfo=new Vector<CardInformation>();
	ProgressDialog pd;
	Handler handle;
	ApplicationData globalData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_review);

		
		missedAL = getIntent().getIntegerArrayListExtra("MissedWord");
		correctAL = getIntent().getIntegerArrayListExtra("CorrectWord");
		incorrectAL = getIntent().getIntegerArrayListExtra("InCorrectWord");
		totalAL = getIntent().getIntegerArrayListExtra("AnswerList");
		globalData=(ApplicationData)getApplication();
		cardInfo=globalData.getCardInfo();
		
		if(!missedAL.isEmpty())
		{
			for(int i=0;i<missedAL.size();i++)
			{
				// Each missed index must be a valid position in cardInfo; missedAL [2, 5] yields
				// cardInfo entries 2 and 5 in that order, so row 0 of the missed tab shows card 2.
				cardMissedInfo.add(cardInfo.get(missedAL.get(i)));
			}
		}
		
		resultreview_missed=(Button)findViewById(R.id.resultreview_missed);
		resultreview_all=(Button)findViewById(R.id.resultreview_all);
		// The starting text colors match the missed tab being selected, the same state the missed
		// button sets.
		resultreview_missed.setTextColor(Color.WHITE);
		resultreview_all.setTextColor(Color.BLACK);
		
		resultreview_missed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				resultreview_missed.setBackgroundResource(R.drawable.tabrecentviewed);
				resultreview_all.setBackgroundResource(R.drawable.tabcreatedselected);
				resultreview_missed.setTextColor(Color.WHITE);
				resultreview_all.setTextColor(Color.BLACK);
				lvResult_Review = (ListView) findViewById(R.id.result_reviewlist);
				lvResult_Review.setBackgroundColor(Color.TRANSPARENT);
				lvResult_Review.setCacheColorHint(Color.TRANSPARENT);
				// Row positions here index cardMissedInfo, not cardInfo, so this listener is set
				// again each time the missed adapter is installed.
				lvResult_Review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent def=new Intent(Result_Review.this,Definition.class);
						def.putExtra("word", cardMissedInfo.get(position).getWord());
						def.putExtra("def",  cardMissedInfo.get(position).getDefinition());
						def.putExtra("audio", cardMissedInfo.get(position).getAudio());
						def.putExtra("pos", cardMissedInfo.get(position).getPos());
						def.putExtra("change", false);
						startActivity(def);
					}
				});
				lvResult_Review.setAdapter(new CustomAdapterMissed(Result_Review.this));
			}
		});
		
		
		resultreview_all.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				resultreview_missed.setBackgroundResource(R.drawable.tabrecentviewedselected);
				resultreview_all.setBackgroundResource(R.drawable.tabcreated);
				resultreview_all.setTextColor(Color.WHITE);
				resultreview_missed.setTextColor(Color.BLACK);
				lvResult_Review = (ListView) findViewById(R.id.result_reviewlist);
				// In the all tab a row position is the card's index in cardInfo itself.
				lvResult_Review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent def=new Intent(Result_Review.this,Definition.class);
						def.putExtra("word", cardInfo.get(position).getWord());
						def.putExtra("def",  cardInfo.get(position).getDefinition());
						def.putExtra("audio", cardInfo.get(position).getAudio());
						def.putExtra("pos", cardInfo.get(position).getPos());
						def.putExtra("change", false);
						startActivity(def);
					}
				});
				lvResult_Review.setBackgroundColor(Color.TRANSPARENT);
				lvResult_Review.setCacheColorHint(Color.TRANSPARENT);
				lvResult_Review.setAdapter(new CustomAdapterAll(Result_Review.this));
			}
		});
		
		
		// With nothing missed, the list gets no adapter and stays empty until a tab button is
		// pressed.
		if(!missedAL.isEmpty())
		{	
			lvResult_Review = (ListView) findViewById(R.id.result_reviewlist);
			lvResult_Review.setBackgroundColor(Color.TRANSPARENT);
			lvResult_Review.setCacheColorHint(Color.TRANSPARENT);
			lvResult_Review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent def=new Intent(Result_Review.this,Definition.class);
					def.putExtra("word", cardMissedInfo.get(position).getWord());
					def.putExtra("def",  cardMissedInfo.get(position).getDefinition());
					def.putExtra("audio", cardMissedInfo.get(position).getAudio());
					def.putExtra("pos", cardMissedInfo.get(position).getPos());
					def.putExtra("change", false);
					startActivity(def);
				}
			});
			lvResult_Review.setAdapter(new CustomAdapterMissed(this));
			
			
		}
	}
	/**
	 * Adapter for the missed tab: one row per card in cardMissedInfo, each showing the wrong icon
	 * and the word rendered from HTML.
	 */
	private class CustomAdapterMissed extends BaseAdapter {

		private LayoutInflater mInflater;

		public CustomAdapterMissed(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cardMissedInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a card; getItemId does the same.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and the
			// ViewHolder kept in the tag saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_review_list,null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.tv_wordname);
				holder.imgView = (ImageView) convertView.findViewById(R.id.bmpReview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			missedAL.indexOf(new Integer(position));
			incorrectAL.indexOf(new Integer(position)); 
			// every entry in this list is a missed word
			holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
			
			holder.text.setText(Html.fromHtml(cardMissedInfo.get(position).getWord()));
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView imgView;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		try{
			// Paired with onEndSession in onStop, giving one analytics session per visible period.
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
			// Locks Utility.class as Result does, so tracker calls from the two screens do not
			// interleave; any failure is ignored and the ad request still runs.
			synchronized (Utility.class) {	
				Utility.getTracker().trackPageView("ReviewResultsView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("ReviewResultsView");
			}
		} catch (Exception e) {}
		
		Utility.callAdMarvel(this, getString(R.string.adMarvelStudyQuiz_siteId), "ReviewResult", true);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key sends the user to the browse tab of Tabhost and closes this screen; the
		// key event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(Result_Review.this, Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
 	}
	/**
	 * Adapter for the all tab, one row per card in cardInfo, with the same row recycling as the
	 * missed adapter.
	 */
	private class CustomAdapterAll extends BaseAdapter {
		 
		private LayoutInflater mInflater;

		public CustomAdapterAll(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cardInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_review_list,null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.tv_wordname);
				holder.imgView = (ImageView) convertView.findViewById(R.id.bmpReview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			
			
			// indexOf compares Integer values, so a row is marked wrong when its position is in
			// either the missed or the incorrect list: with missed [2] and incorrect [4], rows 2
			// and 4 get the wrong icon and row 0 the correct one.
			int missedposition = missedAL.indexOf(new Integer(position));
			int incorrectposition = incorrectAL.indexOf(new Integer(position)); 
			if(missedposition==-1 && incorrectposition==-1){
				holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.correct));
			}else{
				holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
			}
			
			
			holder.text.setText(Html.fromHtml(cardInfo.get(position).getWord()));
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView imgView;
		}
	}
}
