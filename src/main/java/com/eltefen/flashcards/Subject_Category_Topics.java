/*
 * Lists the topics of one category from the cached subject data, using the subject and category
 * indices passed in by the intent. onCreate fills the breadcrumb texts from intent extras,
 * resolves the topic vector through two levels of the cached TreeMap and binds it to the list
 * through the inner CustomAdapter, which shows each topic's title. Tapping a topic opens the deck
 * screen with its title and the breadcrumb text, then logs the choice. Header icons lead to the
 * tab host, login or deck creation, and lifecycle methods open and close analytics sessions and
 * request an ad.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.Subjects_Topics;
import com.jaldarix.utility.Utility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

public class Subject_Category_Topics extends Activity  {

	/**
	 * Static, so one value is shared by every instance of this screen; each onCreate overwrites it
	 * with the category index from its own intent.
	 */
	static int postion_category = -1;
	/**
	 * Read by this screen's CustomAdapter; set on each onCreate, so each instance keeps its own
	 * topics.
	 */
	Vector vecTopicData;
	ApplicationData globalData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_category_topic);

		vecTopicData = new Vector();

		globalData = (ApplicationData) this.getApplication();

		//OPTIONS BAR RELATED INITIALIZATION

		TextView tv_subjectname = (TextView) findViewById(R.id.tv_subjectname);
		// Html.fromHtml renders any markup in the subject name instead of showing it literally.
		tv_subjectname.setText(Html.fromHtml(getIntent().getExtras().getString("slected_subject_name")));

		ImageView view = (ImageView) findViewById(R.id.imgSelect);
		
		getIntent().getExtras().getString("slected_category_url");

		final TextView tv_categoryname = (TextView) findViewById(R.id.tv_categoryname);
		// The category name is wrapped in bold tags before being rendered as HTML.
		tv_categoryname.setText(Html.fromHtml("<b>"+getIntent().getExtras().getString("slected_category_name")+"</b>"));

		final TextView tv_topic = (TextView) findViewById(R.id.tv_topic);
		// Breadcrumb such as " Subjects > Math > Algebra"; its text is later sent to the deck
		// screen as "data".
		tv_topic.setText(" Subjects > " + getIntent().getExtras().getString("slected_subject_name")+" > "+getIntent().getExtras().getString("slected_category_name"));

		int postion_subject = getIntent().getExtras().getInt("slected_subject");
		// getInt yields 0 when slected_category is absent, selecting the first category.
		postion_category = getIntent().getExtras().getInt("slected_category");
		
		ImageView Subject_Category_IV_search = (ImageView) findViewById(R.id.Subject_Category_IV_search);

		Subject_Category_IV_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				try
				{
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("SearchDeck", "Browse");

					synchronized (Utility.class)
					{
						// The search icon logs an event, then opens the browse tab with exit "0"
						// and finishes this screen.
						Utility.getTracker().trackEvent("Browse", "SearchDeck", "Browse", 77);
						Utility.getTracker().dispatch();
						FlurryAgent.onEvent("Browse",param);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}

				Intent tabhostIntent = new Intent(Subject_Category_Topics.this,
						Tabhost.class);
				tabhostIntent.putExtra("selectTab", "browseTab");
				tabhostIntent.putExtra("exit", "0");
				startActivity(tabhostIntent);

				Subject_Category_Topics.this.finish();

			}

		});
		ImageView popularList_IV_add = (ImageView) findViewById(R.id.popularList_IV_add);
		popularList_IV_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When offline only a toast is shown and nothing is logged.
				if (!Utility.isOnline(Subject_Category_Topics.this)) {
					Toast.makeText(Subject_Category_Topics.this,
							getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				} else {
					
					try{
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("CreateDeck", "Browse");

						synchronized (Utility.class)
						{
							Utility.getTracker().trackEvent("DeckManage", "CreateDeck", "Browse", 77); // Event

							Utility.getTracker().dispatch();
							FlurryAgent.onEvent("DeckManage", param);
							
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}

					SharedPreferences loginPreferences = getSharedPreferences(
							"loginSSKey", Activity.MODE_PRIVATE);
					String ssKey = loginPreferences.getString("sskey", "");

					// An empty ssKey, the default when none is stored, sends the user to Login
					// with "class" set to "HomeAdd".
					if (ssKey.equals("")) {
						Toast.makeText(Subject_Category_Topics.this,
								getString(R.string.LoginFirst), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Subject_Category_Topics.this,
								Login.class).putExtra("class", "HomeAdd"));
					} else {
						// When saveDraft returns false no message is shown and no screen opens.
						if (new Utility().saveDraft(Subject_Category_Topics.this)) {

							Intent makeDeckIntent = new Intent(Subject_Category_Topics.this,
									MakeDeck.class);
							startActivity(makeDeckIntent);

						} 
					}

				}

			}
		});

		ImageView headerlogo = (ImageView) findViewById(R.id.headerlogo);
		headerlogo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent tabhostIntent = new Intent(Subject_Category_Topics.this,
						Tabhost.class);
				// The logo opens the popular deck tab and finishes this screen.
				tabhostIntent.putExtra("selectTab", "popularDeckTab");
				startActivity(tabhostIntent);
				finish();

			}
		});



		// Without fetched cache data, vecTopicData stays the empty vector from above, so neither
		// adapter nor click listener is set.
		if (globalData.isAllSubjectDataFetched()) {


			java.util.TreeMap<Integer, Object> vecAllSubjectData = globalData.getAllSubjectData();

			// Element 1 of the subject entry is its category vector; element 1 of the chosen
			// category entry is its topic vector.
			Vector vecCategoryData = (Vector)((Vector) vecAllSubjectData.get(postion_subject)).get(1);

			vecTopicData = (Vector)((Vector) vecCategoryData.get(postion_category)).get(1);
		}


		if (!vecTopicData.isEmpty())
		{
			if (vecTopicData.size() > 0) {


				ListView list = (ListView) findViewById(R.id.Subject_Category_list);
				list.setBackgroundColor(Color.TRANSPARENT);
				list.setCacheColorHint(Color.TRANSPARENT);

				// Built directly on the UI thread, since the topic data is already in memory and
				// the rows load no images.
				list.setAdapter(new CustomAdapter(this));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {


						Intent deck_topic = new Intent(Subject_Category_Topics.this,Subject_Category_Topics_Deck.class);
						// Topic entries are Subjects_Topics objects directly, unlike category
						// entries, which are Vector pairs.
						String topicName=((Subjects_Topics) vecTopicData.get(position)).getTopic_title();
						deck_topic.putExtra("slected_topic", topicName);

						deck_topic.putExtra("data", tv_topic.getText().toString());

						startActivity(deck_topic);
						
						
						
						try
						{
							HashMap<String, String> param = new HashMap<String, String>();
							// Spaces are stripped before logging, so "Cell Biology" is tracked as
							// "CellBiology".
							param.put("Topic", topicName.replaceAll(" ", ""));

							synchronized (Utility.class)
							{
								Utility.getTracker().trackEvent("Browse", "Topic", topicName.replaceAll(" ", ""), 77); // Event

								Utility.getTracker().dispatch();
								FlurryAgent.onEvent("Browse",param);
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				});


			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		try{
			// Opens a Flurry session while the screen is visible; onStop ends it.
			FlurryAgent.onStartSession(this, getString(R.string.FlurryKey));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		try{
		FlurryAgent.onEndSession(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Exceptions are dropped without printing, and the ad call below still runs.
		try {
			synchronized(Utility.class)
			{
				Utility.getTracker().trackPageView("TopicView");
				Utility.getTracker().dispatch();
				FlurryAgent.onPageView();
				FlurryAgent.onEvent("TopicView");
			}
		} catch (Exception e) {
		}

		// Uses the same ad site id as the category screen, labelled "Topic".
		Utility.callAdMarvel(Subject_Category_Topics.this,getString(R.string.adMarvelBrowseSubCategory_siteId),"Topic",false);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key opens the browse tab with exit "1" and finishes; the event is still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent tabhostIntent = new Intent(
					Subject_Category_Topics.this,
					Tabhost.class);
			tabhostIntent.putExtra("selectTab", "browseTab");
			tabhostIntent.putExtra("exit", "1");
			startActivity(tabhostIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over this screen's vecTopicData.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the field live, so the count matches whatever vector onCreate last assigned.
			return vecTopicData.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the topic; the click listener reads vecTopicData
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			/*
			 * convertView is non-null when the ListView recycles a row
			 * layout; in that case only its contents are updated instead of
			 * inflating a new row layout.
			 */

			if (convertView == null) {

				// Inflated with a null parent, so the row's layout parameters come from the
				// ListView rather than the XML root.
				convertView = mInflater.inflate(R.layout.all_categorylist, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);

				convertView.setTag(holder);

			}else{

				holder = (ViewHolder) convertView.getTag();

			}


			// Runs for new and recycled rows alike, so a reused row always shows the title at its
			// current position.
			holder.text.setText(((Subjects_Topics)vecTopicData.get(position)).getTopic_title());


			return convertView;
		}

		/**
		 * Holds the row's TextView so findViewById runs only when a row is first inflated.
		 */
		static class ViewHolder {
			TextView text;

		}
	}
}
