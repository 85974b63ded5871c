package com.jaldarix.ImageLoader;

import java.util.Vector;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.Subjects_Category;

/** Rows of a subject's categories; each entry is a Vector whose [0] is the Subjects_Category. */
@SuppressWarnings("rawtypes")
public class LazyAdapter extends ImageRowAdapter {
	private Vector data;

	public LazyAdapter(Activity activity, String[] imageUrls, Vector data) {
		super(activity, imageUrls, R.layout.custom_categorylist, R.id.bmpCategory);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	void bind(View row, int position) {
		bindTitle(row, ((Subjects_Category) ((Vector) data.get(position)).get(0)).getCategory_title());
	}
}
