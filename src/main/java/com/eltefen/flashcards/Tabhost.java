/*
 * Builds a full-screen host with four tabs, each showing an icon indicator and hosting its own
 * activity through an intent. The tab that opens first is chosen by the "selectTab" extra, which
 * other screens set to one of the tab tags, else the browse tab.
 */
package com.eltefen.flashcards;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class Tabhost extends TabActivity {


	TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, as Android requires, or it throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		View popularview = createTabView(tabHost.getContext(), R.drawable.hometab);
		View mydeckview = createTabView(tabHost.getContext(), R.drawable.decktab);
		View browseview = createTabView(tabHost.getContext(), R.drawable.browsetab);
		View moreview = createTabView(tabHost.getContext(), R.drawable.moretab);
		
		// Tab for popular decks
		TabSpec popularDeckTab = tabHost.newTabSpec("popularDeckTab");
		// setting the indicator view for the Tab
		popularDeckTab.setIndicator(popularview);
		Intent homeIntent = new Intent(this, Home.class);
		// CLEAR_TOP makes the launch reuse an existing Home activity in the tab's stack rather
		// than stacking a new copy.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.putExtra("comingfrom", "Tabhost");
		
		popularDeckTab.setContent(homeIntent);

		// Tab for the user's decks
		TabSpec myDeckTab = tabHost.newTabSpec("myDeckTab");
		myDeckTab.setIndicator(mydeckview);
		Intent myDeckIntent = new Intent(this, MyDeck.class);
		myDeckIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myDeckTab.setContent(myDeckIntent);

		// Tab for browsing
		TabSpec browseTab = tabHost.newTabSpec("browseTab");
		browseTab.setIndicator(browseview);
		Intent browseIntent = new Intent(this, Browse.class).putExtra("exit",
				"1");
		browseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		browseTab.setContent(browseIntent);

		TabSpec moreTab = tabHost.newTabSpec("moreTab");
		moreTab.setIndicator(moreview);
		Intent moreIntent = new Intent(this, More.class);
		moreTab.setContent(moreIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(popularDeckTab);
		tabHost.addTab(myDeckTab);
		tabHost.addTab(browseTab);
		tabHost.addTab(moreTab);

		String selectTab = "browseTab";
		try {
			// With no extras getExtras returns null, the NullPointerException is caught, and
			// selectTab stays "browseTab".
			selectTab = getIntent().getExtras().getString("selectTab");
		} catch (Exception e) {

		}
		tabHost.setCurrentTabByTag(selectTab);
	}
	
	
    /**
     * Builds the indicator view for one tab; iconId is a drawable shown in the tab image.
     */
    private static View createTabView(final Context context, final int iconId) {
		// Inflated with no parent, so the view has no layout parameters until the tab widget adds
		// it.
		final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		ImageView tabImage = (ImageView) view.findViewById(R.id.tabsText2);
		tabImage.setImageResource(iconId);
		return view;
	}
}
