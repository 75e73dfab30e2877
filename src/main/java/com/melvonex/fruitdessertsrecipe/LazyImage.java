/*
 * Binds three parallel arrays (image URLs, categories and headings) to recycled list_row views,
 * loading each picture through ImageLoaderCrop and showing the decoded, uppercased heading with
 * the app name below it in small type. Tapping a row's image hides MainActivity's search view and
 * may show an interstitial ad. It then pushes a GridFragment for that row's category onto
 * frame_container. Ads are throttled by a minute-of-hour value stored under "advar" in the "pref"
 * preferences. Each adapter keeps one interstitial loading ahead of the next tap, while the
 * inflater and typeface are static and shared by all instances.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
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

public class LazyImage extends BaseAdapter implements OnClickListener {

	private FragmentActivity activity;
	/**
	 * Indexed together by row position; getCount reads only data's length, so datacat and
	 * dataheading must be at least as long.
	 */
	private String[] data, datacat, dataheading;
	private static LayoutInflater inflater = null;

	/**
	 * Set once by initTypeFace and then reused by every instance.
	 */
	private static Typeface typeFace = null;
	public ImageLoaderCrop imageLoader;
	InterstitialAd mInterstitialAd;

	public LazyImage(FragmentActivity a, String[] d, String[] dcat, String[] dheading) {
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
		// Loading starts here so an ad may be ready by the first tap; after each close the
		// listener loads the next one.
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
		// Inflates a row only when no recycled view is given; the ViewHolder kept as its tag
		// spares findViewById calls on reuse.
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
		// The decoded text is written back into the shared array, so the caller's array changes
		// too, and a later bind of the same row finds nothing left to replace.
		dataheading[position] = dataheading[position].replaceAll("&#34;","\"");
		dataheading[position] = dataheading[position].replaceAll("&#39;","'");
		dataheading[position] = dataheading[position].replaceAll("&#174;"," ");
		text1.setText(Html.fromHtml (dataheading[position].toUpperCase()+"<br><small>"+activity.getString(R.string.toolbarname)+"<small>"));
		text1.setTypeface(typeFace);
		text1.setTextColor(Color.parseColor("#FFFFFF"));
		// A new listener is set on every bind so a recycled view opens the position it now shows.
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

				// Only the minute of the hour is compared: stored 10 and now 12 gives 2 and shows
				// the ad, stored 11 and now 12 gives 1 and skips it.
				Calendar now = Calendar.getInstance();
				int minute2 = now.get(Calendar.MINUTE);
				if(Math.abs(adveriable- minute2)>1){
					if (mInterstitialAd.isLoaded()) {
						SharedPreferences advar2=activity.getSharedPreferences("pref",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor adveditor = advar2.edit();
						// The minute is saved only when an ad is actually shown, so a tap while no
						// ad is loaded does not restart the wait.
						adveditor.putString("advar", Integer.toString(minute2));
						adveditor.commit();
						mInterstitialAd.show();
					}
				}
			}

			GridFragment second = new GridFragment();
			Bundle args = new Bundle();
			args.putString("category", datacat[mPosition]); //passing catgeory to GridFragment
			second.setArguments(args);
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			// add leaves the current fragment in place underneath, and the back-stack entry lets
			// Back remove the new one.
			fragmentManager.beginTransaction()
			.add(R.id.frame_container, second).addToBackStack(null).commit();


		}
	}

	public static class ViewHolder {
		public TextView text1;
		public ImageView image;
	}

	public static void initTypeFace(Context ctx) {
		// If the font fails to load, typeFace stays null and the next call tries again.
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
