package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.SearchEntity;

/** Rows of search results: title, owner and the deck image. */
public class SearchListViewAdapter extends ImageRowAdapter {
	private TreeMap<Integer, SearchEntity> data;

	public SearchListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, SearchEntity> data) {
		super(activity, imageUrls, R.layout.custom_popularlist, R.id.bmpUsedImage);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	void bind(View row, int position) {
		SearchEntity deck = data.get(position);
		bindDeck(row, deck.getTitle(), deck.getOwner_name());
	}
}
