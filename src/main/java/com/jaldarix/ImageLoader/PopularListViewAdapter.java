package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;

import com.jaldarix.entities.PopularDeck;

/** Rows of the user's decks (MyDeck), shown like the popular-deck rows. */
public class PopularListViewAdapter extends RecentListViewAdapter {

	public PopularListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, PopularDeck> data) {
		super(activity, imageUrls, data);
	}
}
