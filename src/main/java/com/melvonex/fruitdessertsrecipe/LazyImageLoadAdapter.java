package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid adapter for recipe tiles; each tile shows the recipe's photo and title, and a tap opens
 * the recipe. The three arrays are parallel.
 */
public class LazyImageLoadAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private String[] data, datatitle, dataid;
	private static LayoutInflater inflater = null;

	private static Typeface typeFace = null;
	public ImageLoaderCrop imageLoader;

	public LazyImageLoadAdapter(FragmentActivity a, String[] d, String[] dtitle, String[] did) {
		activity = a;
		data = d;
		datatitle = dtitle;
		dataid = did;
		initTypeFace(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoaderCrop(activity.getApplicationContext());
	}

	/**
	 * Replaces the lists, as when a further page has been appended, and redraws the grid.
	 */
	public void updateList(String[] d, String[] dtitle, String[] did) {
		data = d;
		datatitle = dtitle;
		dataid = did;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.text1 = (TextView) vi.findViewById(R.id.textview1);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		imageLoader.DisplayImage(data[position], holder.image, activity);
		holder.text1.setText(datatitle[position]);
		holder.text1.setTypeface(typeFace);
		holder.text1.setTextColor(Color.parseColor("#FFFFFF"));
		holder.image.setOnClickListener(new OnItemClickListener(position));
		return vi;
	}

	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			MainActivity.search.setVisibility(View.GONE);
			RecipeDetailFragment second = new RecipeDetailFragment();
			Bundle args = new Bundle();
			args.putString("id", dataid[mPosition]);
			second.setArguments(args);
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.add(R.id.frame_container, second).addToBackStack(null).commit();
		}
	}

	public static class ViewHolder {
		public TextView text1;
		public ImageView image;
	}

	public static void initTypeFace(Context ctx) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(
						ctx.getAssets(), "Roboto-Medium.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
