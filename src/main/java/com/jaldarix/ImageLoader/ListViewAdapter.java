package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;

import com.jaldarix.entities.SearchEntity;

/** Rows of a topic's decks, shown like the search results. */
public class ListViewAdapter extends SearchListViewAdapter {

	public ListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, SearchEntity> data) {
		super(activity, imageUrls, data);
	}
}
