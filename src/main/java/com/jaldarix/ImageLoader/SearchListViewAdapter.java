/*
 * Shows SearchEntity entries, keyed by position, in custom_popularlist rows with title, HTML owner
 * and image. ListViewAdapter and MydeckListViewAdapter only extend it and reuse this binding.
 */
package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.SearchEntity;

/** Rows of search results: title, owner and the deck image. */
public class SearchListViewAdapter extends ImageRowAdapter<SearchEntity> {
	public SearchListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, SearchEntity> data) {
		super(activity, imageUrls, data, R.layout.custom_popularlist, R.id.bmpUsedImage);
	}

	void bind(View row, int position) {
		SearchEntity deck = data.get(position);
		bindDeck(row, deck.getTitle(), deck.getOwner_name());
	}
}
