package com.jaldarix.ImageLoader;

import java.util.Map;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltefen.flashcards.R;

/**
 * Shared part of the list adapters: inflates the row layout, lets the subclass bind its texts and
 * hands imageUrls[position] (parallel to the data, keys 0..n-1) to the ImageLoader.
 */
abstract class ImageRowAdapter<T> extends BaseAdapter {
	protected Map<Integer, T> data;
	private LayoutInflater inflater;
	private String[] imageUrls;
	private int layout, imageId;

	ImageRowAdapter(Activity activity, String[] imageUrls, Map<Integer, T> data, int layout, int imageId) {
		this.data = data;
		this.inflater = LayoutInflater.from(activity);
		this.imageUrls = imageUrls;
		this.layout = layout;
		this.imageId = imageId;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		bind(convertView, position);
		ImageLoader.displayImage(imageUrls[position], convertView.findViewById(imageId));
		return convertView;
	}

	/** Sets the row's texts for the entry at position. */
	abstract void bind(View row, int position);

	/** Deck rows: title in TextView01, "Owner: " and the HTML owner name in TextView02. */
	static void bindDeck(View row, String title, String owner) {
		((TextView) row.findViewById(R.id.TextView01)).setText(title);
		((TextView) row.findViewById(R.id.TextView02)).setText("Owner: " + Html.fromHtml(owner));
	}

	/** Category, subject and grade rows: the title in TextView01. */
	static void bindTitle(View row, String title) {
		((TextView) row.findViewById(R.id.TextView01)).setText(title);
	}
}
