package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The shopping list: a header row for each recipe ("name" + "xstream" + id) followed by its
 * ingredients. Tapping an ingredient removes it, tapping a header removes the recipe's whole list.
 */
public class CustomAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private FragmentActivity activity;
	private ArrayList<String> mData = new ArrayList<String>();
	/**
	 * The recipe id of each row, taken from the header above it.
	 */
	private ArrayList<String> mIds = new ArrayList<String>();
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private LayoutInflater inflater;
	DatabaseHandler db;

	public CustomAdapter(FragmentActivity act) {
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new DatabaseHandler(activity);
	}

	public void addItem(final String item) {
		mData.add(item);
		mIds.add(mIds.isEmpty() ? "" : mIds.get(mIds.size() - 1));
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		String[] header = item.split("xstream");
		mData.add(header[0]);
		mIds.add(header.length > 1 ? header[1] : "");
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			text = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		text.setText(mData.get(position));
		if (getItemViewType(position) == TYPE_SEPARATOR) {
			text.setTypeface(null, Typeface.BOLD);
			text.setTextColor(Color.parseColor("#FFFFFF"));
			text.setBackgroundColor(Color.parseColor("#E65100"));
		} else {
			text.setTypeface(null, Typeface.NORMAL);
			text.setTextColor(Color.parseColor("#000000"));
			text.setBackgroundColor(Color.TRANSPARENT);
		}
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(position);
				new SnackBar(activity, activity.getString(R.string.itemremoved)).show();
			}
		});
		return text;
	}

	/**
	 * Removes an ingredient row, or a header with the rows under it, from the list and the table.
	 */
	private void remove(int position) {
		String id = mIds.get(position);
		int end = position + 1;
		if (sectionHeader.contains(position)) {
			db.deleteIngs(id);
			while (end < mData.size() && !sectionHeader.contains(end)) {
				end++;
			}
		} else {
			db.deleteIng(id, mData.get(position));
		}
		int removed = end - position;
		mData.subList(position, end).clear();
		mIds.subList(position, end).clear();
		TreeSet<Integer> headers = new TreeSet<Integer>();
		for (int header : sectionHeader) {
			if (header < position) {
				headers.add(header);
			} else if (header >= end) {
				headers.add(header - removed);
			}
		}
		sectionHeader = headers;
		notifyDataSetChanged();
	}
}
