/*
 * Lists Standrized_Grade_Data entries in custom_subjectlist rows, showing each title and loading
 * imageUrls[position] into bmpSubject.
 */
package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.Standrized_Grade_Data;

/** Rows of grade levels or standardized tests: title and image. */
public class LazyAdapterForGrades extends ImageRowAdapter<Standrized_Grade_Data> {
	public LazyAdapterForGrades(Activity activity, String[] imageUrls, TreeMap<Integer, Standrized_Grade_Data> data) {
		super(activity, imageUrls, data, R.layout.custom_subjectlist, R.id.bmpSubject);
	}

	/**
	 * Keys must run 0..n-1, because getCount is the map size and position is looked up as a key.
	 */
	void bind(View row, int position) {
		bindTitle(row, data.get(position).getTitle());
	}
}
