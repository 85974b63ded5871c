/*
 * Shows PopularDeck entries, keyed by position, in custom_popularlist rows: the deck title, the
 * owner rendered as HTML after "Owner: ", and imageUrls[position] in bmpUsedImage.
 */
package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.PopularDeck;

/** Rows of popular decks: title, owner and the deck image. */
public class RecentListViewAdapter extends ImageRowAdapter<PopularDeck> {
	public RecentListViewAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, PopularDeck> data) {
		super(activity, imageUrls, data, R.layout.custom_popularlist, R.id.bmpUsedImage);
	}

	void bind(View row, int position) {
		PopularDeck deck = data.get(position);
		bindDeck(row, deck.getDeck_title(), deck.getOwner_name());
	}
}
