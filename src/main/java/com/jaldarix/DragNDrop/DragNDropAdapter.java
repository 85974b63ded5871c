package com.jaldarix.DragNDrop;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** List of words that can be reordered and removed; each row shows one String of content. */
public class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {
	private int[] mIds;
	private int[] mLayouts;
	private LayoutInflater mInflater;
	private ArrayList<String> mContent;

	/** itemLayouts[0] is the row layout, itemIDs[0] the TextView in it that shows the item. */
	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<String> content) {
		mInflater = LayoutInflater.from(context);
		mIds = itemIDs;
		mLayouts = itemLayouts;
		mContent = content;
	}

	public int getCount() {
		return mContent.size();
	}

	/** The String shown at position. */
	public Object getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(mLayouts[0], parent, false);
		((TextView) convertView.findViewById(mIds[0])).setText(mContent.get(position));
		return convertView;
	}

	public void onRemove(int which) {
		mContent.remove(which);
		notifyDataSetChanged();
	}

	/** Moves the item at from to position to, shifting the ones between. */
	public void onDrop(int from, int to) {
		mContent.add(to, mContent.remove(from));
		notifyDataSetChanged();
	}
}
