/*
 * Adapts a Vector of category entries to list rows. The base class inflates custom_categorylist
 * and loads each image. This class supplies the count, item and title from its own Vector instead
 * of the base's map.
 */
package com.jaldarix.ImageLoader;

import java.util.Vector;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.Subjects_Category;

/** Rows of a subject's categories; each entry is a Vector whose [0] is the Subjects_Category. */
@SuppressWarnings("rawtypes")
public class LazyAdapter extends ImageRowAdapter<Object> {
	private Vector categories;

	public LazyAdapter(Activity activity, String[] imageUrls, Vector data) {
		// The base's map is null here, so getCount and getItem below must stay overridden to read
		// categories.
		super(activity, imageUrls, null, R.layout.custom_categorylist, R.id.bmpCategory);
		this.categories = data;
	}

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	void bind(View row, int position) {
		bindTitle(row, ((Subjects_Category) ((Vector) categories.get(position)).get(0)).getCategory_title());
	}
}
