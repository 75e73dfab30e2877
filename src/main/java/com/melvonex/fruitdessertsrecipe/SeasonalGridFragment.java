/*
 * Shows a grid of recipe images for one category, loaded page by page as JSON from a web endpoint.
 * GetData fetches the first page, flattens each item's source, qsource and id into three strings
 * joined by the "xstream" marker, caches the raw body offline under its request URL, then splits
 * the strings into arrays for the adapter. If the request fails, the cached body for the same URL
 * is parsed instead, or a connection dialog is shown when none is stored. Once more than five
 * items show, the scroll listener starts GetData2 for each later page, whose items are appended to
 * the shared strings and pushed to the adapter. The tasks write the shared strings from a
 * background thread and read them back in onPostExecute, so a page must finish before its results
 * are used.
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

public class SeasonalGridFragment extends Fragment {

	View rootView;
	GridViewWithHeaderAndFooter list;
	LazyImageLoadAdapter adapter;

	String category;
	/**
	 * Parallel arrays split from photos, qphotos and pid; index i in each belongs to the same
	 * recipe.
	 */
	String[] mStrings;
	String[] mqphotos, mpid;
	ProgressBarCircularIndeterminate loadprogress, loadprogress1;
	private DBHelper mydb;
	/**
	 * The page to ask for next. It starts at 1 for the first request, which sends no page
	 * parameter, so the first scroll load asks for page 2.
	 */
	int pageno = 1;
	/**
	 * Marker-joined item lists: the unprefixed trio holds everything shown so far, and the
	 * t-prefixed trio holds only the page GetData2 has just fetched.
	 */
	String photos, qphotos, pid, tphotos, tqphotos, tpid;
	LinearLayout progressbacklin;
	Button btnLoadMore;
	DatabaseHandler db;
	/**
	 * Both task fields are kept so that onDestroy can cancel whichever request is still running.
	 */
	GetData dataTask = null;
	GetData2 moreDataTask = null;
	/**
	 * Set inside loadMore so that GetData2 can clear its isLoading flag after a failed page.
	 */
	InfiniteScrollListener scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment needs a "category" argument; without one, this line and the equals checks
		// below fail.
		category = getArguments().getString("category");
		db = new DatabaseHandler(getActivity());
		progressbacklin = (LinearLayout) rootView
				.findViewById(R.id.progressbacklin);
		loadprogress = (ProgressBarCircularIndeterminate) rootView
				.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1 = (ProgressBarCircularIndeterminate) rootView
				.findViewById(R.id.progressBarCircularIndetermininatesearch);
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);
		// The codes "fd" and "md" get fixed titles. Any other category is shown with its first
		// letter in upper case, for example "cakes" becomes "Cakes".
		if (category.equals("fd")) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(
					"Friendship day recipes");
		} else if (category.equals("md")) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(
					"Summer Specials");
		} else {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(
					category.substring(0, 1).toUpperCase()
							+ category.substring(1));
		}
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).result.setSelectionByIdentifier(1, false);
		// The category is escaped here, after the title is set, because from this point it is used
		// only inside request URLs and their cache keys.
		category = category.replace(" ", "%20");
		category = category.replace("-", "%27");
		mydb = new DBHelper(getActivity());
		initTypeFace(getActivity());
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		// The ad stays hidden until onAdLoaded fires, so a failed ad load takes up no space.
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
	 * Reads the language from column 1 of the first DBHelper row and builds the first-page URL.
	 * onPostExecute builds this same string again as the offline cache key, so the two must stay
	 * identical.
	 */
	private void loadingPopup() {
		dataTask = new GetData();
		Cursor rs2 = mydb.getData(1);
		rs2.moveToFirst();
		String lang = rs2.getString(1);
		rs2.close();
		final String hbroot = getActivity().getString(R.string.hbrecipes);
		String urls = "http://recipes.example/" + hbroot
				+ "/commoncodes/seasonalgrid.php?category=" + category
				+ "&lang=" + lang + "&appname="
				+ getActivity().getString(R.string.appname);
		dataTask.execute(urls);
	}

	public class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL uri = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) uri
						.openConnection();
				InputStream stream = new BufferedInputStream(
						urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(stream));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				String data = buffer.toString(); // Json Format
				JSONObject fulldata = new JSONObject(data);

				JSONArray albumdata = (JSONArray) fulldata.get("data");
				photos = "";
				qphotos = "";
				pid = "";

				for (int j = 0; j < albumdata.length() - 1; j++) {
					JSONObject sobj = albumdata.getJSONObject(j);
					// Each value is followed by the marker, so the strings end with a trailing
					// "xstream" that onPostExecute trims off.
					photos = photos + (String) sobj.get("source") + "xstream";
					qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
					pid = pid + (String) sobj.get("id") + "xstream";
				}
				// Only the full-size image URLs are rewritten to 400 by 300. The qsource strings
				// keep their original size.
				photos = photos.replaceAll("width=266", "width=400");
				photos = photos.replaceAll("height=182", "height=300");
				photos = photos.replaceAll("w_266", "w_400");
				photos = photos.replaceAll("h_182", "h_300");
				return data;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2) {
					}
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			loadprogress1.setVisibility(View.INVISIBLE);
			/**************** Checking for result **************/
			if (result != null) {
				/******************** Success ********************/
				Cursor rs2 = mydb.getData(1);
				rs2.moveToFirst();
				String lang = rs2.getString(1);
				rs2.close();

				// Any older copy for this URL is deleted before the new one is added, so each
				// request URL has at most one stored response.
				int count = db.getResponseCount(
						"http://recipes.example/"
								+ getActivity().getString(R.string.hbrecipes)
								+ "/commoncodes/seasonalgrid.php?category="
								+ category + "&lang=" + lang + "&appname="
								+ getActivity().getString(R.string.appname));
				if (count > 0) {
					db.deleteResponse("http://recipes.example/"
							+ getActivity().getString(R.string.hbrecipes)
							+ "/commoncodes/seasonalgrid.php?category="
							+ category + "&lang=" + lang + "&appname="
							+ getActivity().getString(R.string.appname));
				}
				db.addoffline(new Contact(
						"http://recipes.example/"
								+ getActivity().getString(R.string.hbrecipes)
								+ "/commoncodes/seasonalgrid.php?category="
								+ category + "&lang=" + lang + "&appname="
								+ getActivity().getString(R.string.appname),
						result));

				// The marker is 7 characters long, so a length over 7 means at least one item was
				// added. For example, "a.jpgxstreamb.jpgxstream" trims to "a.jpgxstreamb.jpg" and
				// splits into ["a.jpg", "b.jpg"].
				if (photos.length() > 7) {
					photos = photos.substring(0, photos.length() - 7);
					qphotos = qphotos.substring(0, qphotos.length() - 7);
					pid = pid.substring(0, pid.length() - 7);

					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");

					list = (GridViewWithHeaderAndFooter) rootView
							.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings,
							mqphotos, mpid);
					list.setAdapter(adapter);
					// Paging is set up only when the first page has more than five items. Its
					// threshold is five items left below the visible ones.
					if (mStrings.length > 5) {
						list.setOnScrollListener(new InfiniteScrollListener(5) {
							@Override
							public void loadMore(int page, int totalItemsCount) {
								// Every load-more request asks for the next page number. pageno is
								// never reset in this class; only a failed page steps it back.
								scrollListener = this;
								pageno = pageno + 1;
								progressbacklin.setVisibility(View.VISIBLE);
								loadprogress.setVisibility(View.VISIBLE);
								moreDataTask = new GetData2();
								Cursor rs2 = mydb.getData(1);
								rs2.moveToFirst();
								String lang = rs2.getString(1);
								rs2.close();
								String urls = "http://recipes.example/"
										+ getActivity()
												.getString(R.string.hbrecipes)
										+ "/commoncodes/seasonalgrid.php?category="
										+ category
										+ "&lang="
										+ lang
										+ "&appname="
										+ getActivity().getString(
												R.string.appname)
										+ "&page=" + String.valueOf(pageno);
								moreDataTask.execute(urls);

							}
						});
					}
				} else {
					SnackBar snackbar = new SnackBar(
							getActivity(),
							"Sorry, No matching recipes found! We will add more recipes soon!");
					snackbar.show();
				}

			} else {
				/********************* Error section *************/
				Cursor rs2 = mydb.getData(1);
				rs2.moveToFirst();
				String lang = rs2.getString(1);
				rs2.close();

				int count = db.getResponseCount("http://recipes.example/"
						+ getActivity().getString(R.string.hbrecipes)
						+ "/commoncodes/seasonalgrid.php?category=" + category
						+ "&lang=" + lang + "&appname="
						+ getActivity().getString(R.string.appname));
				if (count > 0) {
					String data = db.getResponse("http://recipes.example/"
							+ getActivity().getString(R.string.hbrecipes)
							+ "/commoncodes/seasonalgrid.php?category="
							+ category + "&lang=" + lang + "&appname="
							+ getActivity().getString(R.string.appname));
					JSONObject fulldata;
					// The cached body is flattened the same way as in doInBackground. The trailing
					// marker is not trimmed here because String.split drops trailing empty
					// strings.
					try {
						fulldata = new JSONObject(data);
						JSONArray albumdata = (JSONArray) fulldata.get("data");
						photos = "";
						qphotos = "";
						pid = "";

						for (int j = 0; j < albumdata.length() - 1; j++) {
							JSONObject sobj = albumdata.getJSONObject(j);
							photos = photos + (String) sobj.get("source")
									+ "xstream";
							qphotos = qphotos + (String) sobj.get("qsource")
									+ "xstream";
							pid = pid + (String) sobj.get("id") + "xstream";
						}
						photos = photos.replaceAll("width=266", "width=400");
						photos = photos.replaceAll("height=182", "height=300");
						photos = photos.replaceAll("w_266", "w_400");
						photos = photos.replaceAll("h_182", "h_300");
					} catch (Exception e) {
					}

					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");

					list = (GridViewWithHeaderAndFooter) rootView
							.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings,
							mqphotos, mpid);
					list.setAdapter(adapter);

				} else {
					// With no network and no cached copy, a dialog that cannot be dismissed offers
					// Retry, Exit, Cancel and two shortcut links.
					LayoutInflater factory = LayoutInflater
							.from(getActivity());
					final View textEntryView = factory.inflate(
							R.layout.custom_offline_alertbox, null);
					TextView tfavorites = (TextView) textEntryView
							.findViewById(R.id.item9);
					TextView tshoppinglist = (TextView) textEntryView
							.findViewById(R.id.item10);

					final AlertDialog conDialog = new AlertDialog.Builder(
							getActivity())
							.setTitle("Connection error !")
							.setCancelable(false)
							.setView(textEntryView)
							.setPositiveButton(
									"Retry",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface d,
												int which) {
											// A new GetData is created because an AsyncTask
											// instance can be executed only once.
											dataTask = new GetData();
											Cursor rs = mydb.getData(1);
											rs.moveToFirst();
											String lng = rs.getString(1);
											rs.close();
											String urls = "http://recipes.example/"
													+ getActivity()
															.getString(
																	R.string.hbrecipes)
													+ "/commoncodes/seasonalgrid.php?category="
													+ category
													+ "&lang="
													+ lng
													+ "&appname="
													+ getActivity().getString(
															R.string.appname);
											loadprogress1
													.setVisibility(View.VISIBLE);
											dataTask.execute(urls);
										}
									})
							.setNegativeButton("Exit",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getActivity().finish();
										}
									})
							.setNeutralButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getActivity().onBackPressed();
										}
									}).create();
					conDialog.show();
					tfavorites.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View arg0) {

							// Each shortcut pops the current back-stack entry, then adds its own
							// fragment with a new back-stack entry, and closes the dialog.
							getActivity().getSupportFragmentManager()
									.popBackStack();
							final Fragment f4 = new FindPeopleFragment();
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.frame_container, f4)
									.addToBackStack(null).commit();
							try {
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});

					tshoppinglist.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View arg0) {
							getActivity().getSupportFragmentManager()
									.popBackStack();
							Fragment f4 = new ShoppinglistFragment();
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.frame_container, f4)
									.addToBackStack(null).commit();
							try {
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});
				}

			}
		}
	}

	public class GetData2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL uri = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) uri
						.openConnection();
				InputStream stream = new BufferedInputStream(
						urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(stream));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				String data = buffer.toString(); // Json Format
				JSONObject fulldata = new JSONObject(data);

				JSONArray albumdata = (JSONArray) fulldata.get("data");
				tphotos = "";
				tqphotos = "";
				tpid = "";

				for (int j = 0; j < albumdata.length() - 1; j++) {
					JSONObject sobj = albumdata.getJSONObject(j);
					tphotos = tphotos + (String) sobj.get("source") + "xstream";
					tqphotos = tqphotos + (String) sobj.get("qsource") + "xstream";
					tpid = tpid + (String) sobj.get("id") + "xstream";
				}
				tphotos = tphotos.replaceAll("width=266", "width=400");
				tphotos = tphotos.replaceAll("height=182", "height=300");
				tphotos = tphotos.replaceAll("w_266", "w_400");
				tphotos = tphotos.replaceAll("h_182", "h_300");
				return data;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On failure no error is shown.
			loadprogress1.setVisibility(View.INVISIBLE);
			progressbacklin.setVisibility(View.INVISIBLE);
			loadprogress.setVisibility(View.INVISIBLE);
			/**************** Checking for result **************/
			if (result != null) {
				/******************** Success ********************/
				// A later page is merged only when it added at least one item. Its trailing marker
				// is removed, then it is joined to the existing strings with a single marker, and
				// the adapter is refreshed with the full lists.
				if (tphotos.length() != 0) {
					// Drops the 7-character trailing marker. For example, "c.jpgxstream" becomes
					// "c.jpg", and it is then appended to "a.jpgxstreamb.jpg" to give
					// "a.jpgxstreamb.jpgxstreamc.jpg".
					tphotos = tphotos.substring(0, tphotos.length() - 7);
					tqphotos = tqphotos.substring(0, tqphotos.length() - 7);
					tpid = tpid.substring(0, tpid.length() - 7);

					photos = photos + "xstream" + tphotos;
					qphotos = qphotos + "xstream" + tqphotos;
					pid = pid + "xstream" + tpid;

					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					// The adapter receives the full merged arrays, not only the new page.
					adapter.updateList(mStrings, mqphotos, mpid);
				}
			} else {
				// A failed page is asked for again at the next scroll.
				pageno = pageno - 1;
				// Clearing the flag lets the listener's next onScroll call trigger loadMore again
				// with the same page number.
				scrollListener.isLoading = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (dataTask != null) {
				dataTask.cancel(true);
			}
			if (moreDataTask != null) {
				moreDataTask.cancel(true);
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

	/**
	 * Decides when to request more items by tracking the item count between scroll callbacks. A
	 * growth in totalItemCount while loading counts as a finished page. A drop in count resets the
	 * tracking, and an empty list marks it as loading again.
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
		public void onScroll(final AbsListView view,
				final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			// A smaller count means the data was replaced, so the stored count follows it down.
			if (totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.isLoading = true;
				}
			}
			// New items arrived after a request, so loading is over and the new total becomes the
			// baseline.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}
			// Fires when the unseen items below the view are no more than the buffer. For example,
			// with 20 items, 6 visible and the first visible at 9, 20 - 6 = 14 and 9 + 5 = 14, so
			// loadMore runs. isLoading then blocks repeat calls until the count grows.
			if (!isLoading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
				// The page number passed here is ignored by this fragment's loadMore, which counts
				// pages in pageno.
				loadMore(currentPage + 1, totalItemCount);
				isLoading = true;
			}
		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int scrollState) {
			// Don't need to implement
		}

		// Defines the process for actually loading more data based on page
		public abstract void loadMore(int page, int totalItemsCount);
	}

	/**
	 * Static, so it is shared by every instance. Each initTypeFace call replaces it, and if
	 * loading fails it keeps its earlier value.
	 */
	private static Typeface typeFace = null;

	public static void initTypeFace(Context context) {
		try {
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"Nexa_Light.otf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
