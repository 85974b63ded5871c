package com.jaldarix.ImageLoader;

import java.util.TreeMap;
import java.util.Vector;

import android.app.Activity;
import android.view.View;

import com.eltefen.flashcards.R;
import com.jaldarix.entities.Subjects_info;

/** Rows of all subjects; each value is a Vector whose [0] is the Subjects_info. */
public class AllSubject_LazyAdapter extends ImageRowAdapter<Object> {
	public AllSubject_LazyAdapter(Activity activity, String[] imageUrls, TreeMap<Integer, Object> data) {
		super(activity, imageUrls, data, R.layout.custom_subjectlist, R.id.bmpSubject);
	}

	void bind(View row, int position) {
		bindTitle(row, ((Subjects_info) ((Vector<?>) data.get(position)).get(0)).getSubject_title());
	}
}
