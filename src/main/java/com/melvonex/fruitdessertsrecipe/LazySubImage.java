/*
 * Fills recycled list_row views from three parallel arrays (image URLs, categories and headings),
 * showing each picture through ImageLoaderCrop and each heading decoded and uppercased as plain
 * text. A tap on a row's image hides MainActivity's search view, may show an interstitial ad, and
 * then adds a SeasonalGridFragment for that row's category to frame_container. The ad is limited
 * by the minute of the hour saved under "advar" in the "pref" preferences. The inflater and
 * typeface are static, so all instances share them.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class LazySubImage extends BaseAdapter implements OnClickListener {

	private FragmentActivity activity;
	/**
	 * Accessed with the same row index; only data sets the row count, so the other two need at
	 * least that many entries.
	 */
	private String[] data, datacat, dataheading;
	private static LayoutInflater inflater = null;

	/**
	 * Shared by all instances and filled on the first successful initTypeFace call.
	 */
	private static Typeface typeFace = null;
	public ImageLoaderCrop imageLoader;
	InterstitialAd mInterstitialAd;

	public LazySubImage(FragmentActivity a, String[] d, String[] dcat, String[] dheading) {
		activity = a;
		data = d;
		datacat = dcat;
		dataheading = dheading;
		initTypeFace(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoaderCrop(activity.getApplicationContext());

		mInterstitialAd = new InterstitialAd(activity);
		// Set the ad unit ID for the interstitial ad
		mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));
		// Set the AdListener for the interstitial ad
		mInterstitialAd.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				requestNewInterstitial(); // Load the next interstitial.
			}
		});
		// Requests the first ad up front; the onAdClosed listener requests each later one, so one
		// ad is usually loading or ready.
		requestNewInterstitial();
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
		// New rows are inflated only without a recycled view; the tagged ViewHolder keeps the
		// child views for reuse.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.text1 = (TextView) vi.findViewById(R.id.textview1);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		ImageView image = holder.image;
		TextView text1 = holder.text1;
		imageLoader.DisplayImage(data[position], image, activity);
		// Replacements are stored back into the array the caller passed in, so they run only once
		// per heading in effect; &#174; becomes a space.
		dataheading[position] = dataheading[position].replaceAll("&#34;","\"");
		dataheading[position] = dataheading[position].replaceAll("&#39;","'");
		dataheading[position] = dataheading[position].replaceAll("&#174;"," ");
		text1.setText(dataheading[position].toUpperCase());
		text1.setTypeface(typeFace);
		text1.setTextColor(Color.parseColor("#FFFFFF"));
		// Rebinding replaces the listener, so a reused view opens its current position, not the
		// one it was first inflated for.
		image.setOnClickListener(new OnItemClickListener(position));
		return vi;
	}

	@Override
	public void onClick(View arg0) {
	}

	private class OnItemClickListener  implements OnClickListener {           
		private int mPosition;

		OnItemClickListener(int position){
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {

			MainActivity.search.setVisibility(View.GONE);
			SharedPreferences advar1= activity.getSharedPreferences("pref",
					Context.MODE_PRIVATE);
			String advar=advar1.getString("advar", "");
			Integer adveriable = Integer.parseInt(advar);
			if(adveriable!=-1){ //no ad is shown while the stored value is -1

				Calendar now = Calendar.getInstance();
				int minute2 = now.get(Calendar.MINUTE);
				// Minute 59 stored and minute 0 now gives 59, so the ad shows; stored 30 and now
				// 31 gives 1, so it does not.
				if(Math.abs(adveriable- minute2)>1){
					if (mInterstitialAd.isLoaded()) {
						SharedPreferences advar2=activity.getSharedPreferences("pref",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor adveditor = advar2.edit();
						// Saving the current minute at show time starts a new wait; nothing is
						// saved when no ad is loaded.
						adveditor.putString("advar", Integer.toString(minute2));
						adveditor.commit();
						mInterstitialAd.show();
					}
				}
			}



			SeasonalGridFragment second = new SeasonalGridFragment();
			Bundle args = new Bundle();
			args.putString("category", datacat[mPosition]);
			second.setArguments(args);
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			// The new fragment is added over the current one and put on the back stack, so Back
			// returns to this list.
			fragmentManager.beginTransaction()
			.add(R.id.frame_container, second).addToBackStack(null).commit();
		}
	}

	public static class ViewHolder {
		public TextView text1;
		public ImageView image;
	}

	public static void initTypeFace(Context ctx) {
		// A failed font load leaves typeFace null, so a later call retries.
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(
						ctx.getAssets(), "Roboto-Medium.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
}
