package com.jaldarix.ImageLoader;

import java.util.TreeMap;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.Standrized_Grade_Data;

/** Rows of grade levels or standardized tests: title and image. */
public class LazyAdapterForGrades extends ImageRowAdapter {
	private TreeMap<Integer, Standrized_Grade_Data> data;

	public LazyAdapterForGrades(Activity activity, String[] imageUrls, TreeMap<Integer, Standrized_Grade_Data> data) {
		super(activity, imageUrls, R.layout.custom_subjectlist, R.id.bmpSubject);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	void bind(View row, int position) {
		bindTitle(row, data.get(position).getTitle());
	}
}
