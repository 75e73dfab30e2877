package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The recommended searches under an ingredient; a tap searches for the ingredient with that tag.
 */
public class ImageSearchListAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private String[] data;
	private String ingname;
	private LayoutInflater inflater;

	public ImageSearchListAdapter(FragmentActivity act, String[] items, String ingredient) {
		activity = act;
		data = items;
		ingname = ingredient;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			text = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		text.setText(data[position]);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new SearchResults();
				Bundle bundle = new Bundle();
				bundle.putString("searchquery", ingname + " " + data[position]);
				fragment.setArguments(bundle);
				activity.getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_container, fragment)
						.addToBackStack(null)
						.commit();
			}
		});
		return text;
	}
}
