/*
 * Backs a list of ingredient rows for one recipe, each showing a display string with a tick or add
 * icon according to whether the shopping-list table already holds that recipe id and ingredient.
 * Tapping the text or the icon toggles the entry: it deletes or inserts through DatabaseHandler,
 * flips the icon and shows a snackbar, and the added case offers an action that opens
 * ShoppinglistFragment. data supplies the row text and ccdata the stored ingredient key, both
 * indexed by the same position.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

public class CustomIngAdapter extends BaseAdapter implements View.OnClickListener {

	private FragmentActivity activity;
	/**
	 * Shared by every instance and loaded once; a failed load leaves it null, so the next
	 * constructor retries.
	 */
	private static Typeface typeFace = null;
	private String[]         data;
	private String           id;
	private String           name;
	private String[]         ccdata;
	DatabaseHandler          db;
	
	/**
	 * Static, so each new adapter replaces the inflater of any earlier one.
	 */
	private static LayoutInflater inflater=null;

	public CustomIngAdapter(FragmentActivity act, String[] items, String recipeId, String recipeName, String[] ingredients) {
		activity = act;
		data     = items;
		id       = recipeId;
		name     = recipeName;
		ccdata   = ingredients;
		
		initTypeFace(activity);

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Create table if not present
		db = new DatabaseHandler(activity);
	}

	/**
	 * Row count follows data, so ccdata must be at least as long for the position lookups below.
	 */
	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView text1;
		public ImageView image1;
		public LinearLayout lin1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// Inflate and cache child views only for a fresh row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			vi             = inflater.inflate(R.layout.ingrediant_list, null);
			holder         = new ViewHolder();
			holder.lin1    = (LinearLayout) vi.findViewById(R.id.inglin);
			holder.text1   = (TextView) vi.findViewById(R.id.textView2);
			holder.image1  = (ImageView) vi.findViewById(R.id.imageViewlist1);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		TextView text1 	 =  holder.text1;
		ImageView image1 =  holder.image1;
		LinearLayout lin1 =  holder.lin1;
		text1.setText(data[position]); 
		text1.setTypeface(typeFace);
		text1.setTextColor(Color.parseColor("#000000"));
		
		// Queried on every bind, so the icon reflects the table even after a toggle made through a
		// recycled view.
		int ing_count = db.getIngCount(id, ccdata[position]);
		if (ing_count > 0) {
            image1.setImageResource(R.drawable.tick);
        } else {
            image1.setImageResource(R.drawable.add);
        }
		
		// New listeners on each bind because a recycled view now stands for a different position.
		text1.setOnClickListener(new OnItemClickListener(position,image1));  
		image1.setOnClickListener(new OnItemClickListener(position,image1));  
		
		return vi;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private class OnItemClickListener implements View.OnClickListener {  
		private int mPosition;
		private ImageView imgp;

		OnItemClickListener(int position, ImageView img) {
		    mPosition = position;
		    imgp = img;
		}

		@Override
		public void onClick(View arg0) { 
			// Rechecks the table at click time rather than trusting the icon, so repeated taps
			// alternate between delete and insert.
			int ing_count = db.getIngCount(id, ccdata[mPosition]);

			if (ing_count > 0) {
	            imgp.setImageResource(R.drawable.add);
				db.deleteIng(id, ccdata[mPosition]);
				
				SnackBar snackbar = new SnackBar(activity,activity.getString(R.string.itemremoved));
				snackbar.show();				
	        } else {
	            imgp.setImageResource(R.drawable.tick);
				// Three Strings select the shopping-list constructor of Contact.
				db.addIng(new Contact(id, name, ccdata[mPosition]));
				
				SnackBar snackbar = new SnackBar(activity,ccdata[mPosition]+activity.getString(R.string.itemadded),activity.getString(R.string.itemview),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Fragment fragment = new ShoppinglistFragment();
						FragmentManager fragmentManager = activity.getSupportFragmentManager();            
						// Adds the fragment over frame_container and records the transaction on
						// the back stack, so Back removes it again.
						fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
					}
				});
				snackbar.show();
	        }
			
	    } 
	}

	public static void initTypeFace(Context context) {
	    if (typeFace == null) {
	        try {
	            typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
}
