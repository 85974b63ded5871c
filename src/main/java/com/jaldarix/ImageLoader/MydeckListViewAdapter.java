package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;

import com.jaldarix.entities.SearchEntity;

/** Rows of an owner's decks, shown like the search results. */
public class MydeckListViewAdapter extends SearchListViewAdapter {

	public MydeckListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, SearchEntity> data) {
		super(activity, imageUrls, data);
	}
}
