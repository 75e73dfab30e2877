/*
 * Shows recipe search results for a category string in a grid and pages in more results as the
 * user scrolls. onActivityCreated reads the category and calls loadingPopup, which starts GetData.
 * GetData parses each entry into three fields that are joined with "xstream": image sources,
 * qsource values and ids. On success its onPostExecute caches the raw response under the request
 * URL, splits the fields into parallel arrays for the adapter and installs a scroll listener. That
 * listener runs GetData2, which fills the t-prefixed fields and appends them to the same joined
 * strings. When a fetch fails, a cached response for the same URL is shown instead, and with no
 * cached response a retry dialog appears.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.SnackBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridFridgeFragment extends Fragment {
	View rootView;
	LazyImageLoadAdapter adapter;
	DatabaseHandler db;
	String category;
	Button btnLoadMore;
	/**
	 * Starts at 1 because the first request carries no page parameter, so the first loadMore asks
	 * for page=2.
	 */
	int pageno = 1;

	ProgressBarCircularIndeterminate loadprogress1;

	private DBHelper mydb;
	/**
	 * Joined results of every page loaded so far; written on the background thread in
	 * doInBackground and read later on the UI thread.
	 */
	String photos;
	String qphotos;
	String pid;
	/**
	 * Hold only the page GetData2 fetched last, so a failed page leaves the accumulated photos,
	 * qphotos and pid untouched.
	 */
	String tphotos;
	String tqphotos;
	String tpid;
	/**
	 * Static, so every instance shares it; stays null if the font asset cannot be loaded.
	 */
	private static Typeface typeFace = null;

	LinearLayout progressbacklin;
	ProgressBarCircularIndeterminate loadprogress;
	/**
	 * Parallel arrays: index i of each describes the same grid item.
	 */
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;

	GridViewWithHeaderAndFooter list;
	/**
	 * Kept in fields so onDestroy can cancel whichever request is still running.
	 */
	GetData obj = null;
	GetData2 obj2 = null;
	/**
	 * Assigned only inside loadMore, so it is null until the first extra page has been requested.
	 */
	InfiniteScrollListener scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments bundle holding "category"; without one
		// the next line throws.
		Bundle bundle = this.getArguments();
		category = bundle.getString("category");
		db = new DatabaseHandler(getActivity());

		progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
		loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1 = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		// The paging spinner stays hidden until loadMore shows it.
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);

		((MainActivity) getActivity()).getSupportActionBar().setTitle("Kitchen store");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.result.setSelectionByIdentifier(1, false);

		// The encoded category is also part of the cache key, so every URL built later uses this
		// same string; "apple banana" becomes "apple%20banana".
		category = category.replace(" ", "%20");
		category = category.replace("-", "%27");
		mydb = new DBHelper(getActivity());
		initTypeFace(getActivity());

		// Kept GONE until onAdLoaded, so no empty ad area is shown if the ad never loads.
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		loadingPopup();
	}

	/**
	 * Builds the first-page URL, with no page parameter, from the category and a language value,
	 * then starts GetData.
	 */
	private void loadingPopup() {

		obj = new GetData();
		// The language is column 1 of the first row of this cursor and is sent as the lang
		// parameter.
		Cursor rs = mydb.getData(1);
		rs.moveToFirst();
		String lang = rs.getString(1);
		rs.close();
		String urls = "http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang;

		obj.execute(urls);
	}

	@Override
	public void onDestroy() {

		// cancel(true) makes AsyncTask skip onPostExecute, so a late response cannot touch this
		// fragment's views after destruction.
		try {
			if (obj != null) {
				obj.cancel(true);
			}
			if (obj2 != null) {
				obj2.cancel(true);
			}
		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}

		loadprogress.setVisibility(View.INVISIBLE);
		if (adapter != null) {
			list.setAdapter(null);
		}
		super.onDestroy();
	}

	public static void initTypeFace(Context context) {

		try {
			typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the first page and parses it into photos, qphotos and pid before onPostExecute runs.
	 */
	public class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... uri) {
			BufferedReader reader = null;

			StringBuffer response = null;
			try {
				URL url = new URL(uri[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				InputStream is = new BufferedInputStream(con.getInputStream());
				reader = new BufferedReader(new InputStreamReader(is));
				response = new StringBuffer("");
				String line;
				// The body is joined without its line breaks, which keeps JSON intact.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				reader.close();
				String res = response.toString();

				// Expects an object whose "data" array holds entries with string fields source,
				// qsource and id; a missing key or non-string value throws, which is caught below
				// and turned into a null result.
				JSONObject fulldata = new JSONObject(res);
				JSONArray albumdata = (JSONArray) fulldata.get("data");

				// Results are joined into "xstream"-separated strings
				photos = "";
				qphotos = "";
				pid = "";
				for (int j = 0; j < albumdata.length() - 1; j++) {
					JSONObject obj = (JSONObject) albumdata.get(j);
					photos = photos + (String) obj.get("source") + "xstream";
					qphotos = qphotos + (String) obj.get("qsource") + "xstream";
					pid = pid + (String) obj.get("id") + "xstream";
				}
				// Rewrites size parameters in the image URLs to request larger images, such as
				// "width=266" to "width=400"; these patterns have no regex metacharacters, so
				// replaceAll acts as a plain replace.
				photos = photos.replaceAll("width=266", "width=400");
				photos = photos.replaceAll("height=182", "height=300");
				photos = photos.replaceAll("w_266", "w_400");
				photos = photos.replaceAll("h_182", "h_300");
				// The raw body is returned so onPostExecute can cache it; the parsed values are
				// already in the fields.
				return res;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			// Null is the failure signal that sends onPostExecute to the cache.
			return null;
		}

		@Override
		protected void onPostExecute(String res1) {
			super.onPostExecute(res1);
			loadprogress1.setVisibility(View.INVISIBLE);

			// On failure, look for a response cached under the exact same URL string, including
			// category and lang.
			if (res1 == null) {
				Cursor rs = mydb.getData(1);
				rs.moveToFirst();
				String lang = rs.getString(1);
				rs.close();
				int rescount = db.getResponseCount("http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang);
				if (rescount > 0) {
					String res = db.getResponse("http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang);
					JSONObject fulldata;
					try {
						fulldata = new JSONObject(res);
						JSONArray albumdata = (JSONArray) fulldata.get("data");

						photos = "";
						qphotos = "";
						pid = "";
						for (int j = 0; j < albumdata.length() - 1; j++) {
							JSONObject obj = (JSONObject) albumdata.get(j);
							photos = photos + (String) obj.get("source") + "xstream";
							qphotos = qphotos + (String) obj.get("qsource") + "xstream";
							pid = pid + (String) obj.get("id") + "xstream";
						}
						photos = photos.replaceAll("width=266", "width=400");
						photos = photos.replaceAll("height=182", "height=300");
						photos = photos.replaceAll("w_266", "w_400");
						photos = photos.replaceAll("h_182", "h_300");
					} catch (Exception e) {
					}

					// The trailing separator is left in here; split drops trailing empty strings,
					// so "axstreambxstream" still gives {"a","b"}.
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
					list.setAdapter(adapter);
				} else {

					// With no cached copy, a non-cancelable dialog offers Retry, Exit, Cancel and
					// two links to other screens.
					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
					final TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
					final TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

					AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity()).setTitle("Connection error !").setCancelable(false).setView(textEntryView).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// A new GetData is needed because an AsyncTask runs only once;
							// reassigning obj lets onDestroy cancel the retry.
							obj = new GetData();
							Cursor rs = mydb.getData(1);
							rs.moveToFirst();
							String lang = rs.getString(1);
							rs.close();
							String urls = "http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang;
							loadprogress1.setVisibility(View.VISIBLE);
							obj.execute(urls);
						}
					}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().finish();
						}
					}).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().onBackPressed();
						}
					});

					final AlertDialog conDialog = builder1.create();

					conDialog.show();

					tfavorites.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Pops the current entry, then adds the new fragment with its own
							// back-stack entry before dismissing the dialog.
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment newFragment = new FindPeopleFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, newFragment).addToBackStack(null).commit();
							try {
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});

					tshoppinglist.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment newFragment = new ShoppinglistFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, newFragment).addToBackStack(null).commit();
							try {
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});

				}
			} else {
				// An empty photos string means no entries were joined; nothing is cached and the
				// grid stays empty.
				if (photos.equals("")) {
					SnackBar snackBar = new SnackBar(getActivity(), "Sorry no matching recipes found! Try removing some ingredients.");
					snackBar.show();
				} else {
					Cursor rs = mydb.getData(1);
					rs.moveToFirst();
					String lang = rs.getString(1);
					rs.close();
					// Removes any earlier copy first, so the cache keeps just the latest response
					// for this URL.
					int rescountdata = db.getResponseCount("http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang);
					if (rescountdata > 0) {
						db.deleteResponse("http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang);
					}
					db.addoffline(new Contact("http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang, res1));

					// Drop the trailing "xstream" separator
					photos = photos.substring(0, photos.length() - 7);
					// 7 is the length of "xstream"; each string ends with one separator per entry,
					// so this trim needs a non-empty string, which the check above ensures.
					qphotos = qphotos.substring(0, qphotos.length() - 7);
					pid = pid.substring(0, pid.length() - 7);
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
					list.setAdapter(adapter);

					// Paging is only set up when the first page has more than 5 items; otherwise
					// no further pages are requested.
					if (mStrings.length > 5) {
            list.setOnScrollListener(new InfiniteScrollListener(5) {
              @Override
              public void loadMore(int page, int totalItemsCount) {
                // Stored so GetData2 can re-arm this listener after a failed page.
                scrollListener = this;
                // The fragment counts pages with pageno and ignores the page argument; the first
                // call requests page=2.
                pageno = pageno + 1;
                progressbacklin.setVisibility(View.VISIBLE);
                loadprogress.setVisibility(View.VISIBLE);
                obj2 = new GetData2();
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                String urls = "http://recipes.example/api/fridgeprocess.php?obj=" + category + "&lang=" + lang + "&page=" +String.valueOf(pageno);

                obj2.execute(urls);
              }
            });

					}

				}

			}
		}

	}

	/**
	 * Calls loadMore when the user scrolls within bufferItemCount items of the end, then waits
	 * until the list grows before it can fire again.
	 */
	public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
		// The minimum number of items to have below your current scroll
		// position
		// before loading more.
		private int bufferItemCount = 5;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the dataset after the last load
		private int itemCount = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean isLoading = true;

		public InfiniteScrollListener(int bufferItemCount) {
			this.bufferItemCount = bufferItemCount;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// If the total item count dropped below itemCount, assume
			// the list is invalidated and should be reset back to initial state
			if (totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				// An emptied list goes back to waiting, so the next non-empty count is treated as
				// a finished load.
				if (totalItemCount == 0) {
					this.isLoading = true;
				}
			}
			// If it's still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the
			// current page
			// number and total item count.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}

			// If it isn't currently loading, we check to see if we have
			// breached
			// the bufferItemCount and need to reload more data.
			// If we do need to reload some more data, we execute loadMore to
			// fetch the data.
			if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
				loadMore(currentPage + 1, totalItemCount);
				// Set after loadMore so no second request starts until totalItemCount grows or
				// GetData2 clears it.
				isLoading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Defines the process for actually loading more data based on page
		public abstract void loadMore(int page, int totalItemsCount);

	}

	/**
	 * Fetches one extra page into the t-prefixed fields; its onPostExecute appends it to the
	 * joined strings and updates the existing adapter.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			BufferedReader reader = null;

			StringBuffer response = null;
			try {
				URL url = new URL(uri[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				InputStream is = new BufferedInputStream(con.getInputStream());
				reader = new BufferedReader(new InputStreamReader(is));
				response = new StringBuffer("");
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				reader.close();
				String res = response.toString();

				JSONObject fulldata = new JSONObject(res);
				JSONArray albumdata = (JSONArray) fulldata.get("data");

				tphotos = "";
				tqphotos = "";
				tpid = "";
				// Same parsing as GetData, but into tphotos, tqphotos and tpid.
				for (int j = 0; j < albumdata.length() - 1; j++) {
					JSONObject obj = (JSONObject) albumdata.get(j);
					tphotos = tphotos + (String) obj.get("source") + "xstream";
					tqphotos = tqphotos + (String) obj.get("qsource") + "xstream";
					tpid = tpid + (String) obj.get("id") + "xstream";
				}
				tphotos = tphotos.replaceAll("width=266", "width=400");
				tphotos = tphotos.replaceAll("height=182", "height=300");
				tphotos = tphotos.replaceAll("w_266", "w_400");
				tphotos = tphotos.replaceAll("h_182", "h_300");
				return res;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res1) {
			super.onPostExecute(res1);
			// All spinners are hidden whatever the result, including the paging spinner shown by
			// loadMore.
			loadprogress1.setVisibility(View.INVISIBLE);
			progressbacklin.setVisibility(View.INVISIBLE);
			loadprogress.setVisibility(View.INVISIBLE);

			if (res1 != null) {

				// An empty page adds no items, so the list does not grow and the listener keeps
				// isLoading set and asks for nothing more.
				if (tphotos.length() == 0) {
				} else {
					tphotos = tphotos.substring(0, tphotos.length() - 7);
					tqphotos = tqphotos.substring(0, tqphotos.length() - 7);
					tpid = tpid.substring(0, tpid.length() - 7);
					// photos had its trailing separator trimmed, so one is added back between
					// pages: "axstreamb" + "xstream" + "c" splits into a, b, c.
					photos = photos + "xstream" + tphotos;
					qphotos = qphotos + "xstream" + tqphotos;
					pid = pid + "xstream" + tpid;
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					adapter.updateList(mStrings, mqphotos, mpid);
				}
			} else {
				// A failed page is asked for again at the next scroll.
				pageno = pageno - 1;
				// Clearing isLoading lets the next onScroll call loadMore, which raises pageno
				// back to the page that failed.
				scrollListener.isLoading = false;
			}
		}
	}
}
