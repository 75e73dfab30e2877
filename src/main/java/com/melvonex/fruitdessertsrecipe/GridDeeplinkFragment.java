/*
 * Shows a grid of recipe search results for a query passed in the fragment arguments, fetched as
 * JSON from a remote search endpoint and cached in a local database. onActivityCreated prepares
 * the query, the banner ad and the spinners, then loadingPopup starts GetData for page one.
 * GetData's onPostExecute either caches the fresh response or falls back to the cache or an
 * offline dialog. When the first page holds more than two cells, an InfiniteScrollListener starts
 * GetData2 for further pages, which are appended to the same "xstream"-joined strings before the
 * adapter is refreshed. The photos, qphotos and pid strings are written by background work and
 * read on the UI thread by both tasks.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridDeeplinkFragment extends Fragment {
	/**
	 * Parallel arrays of source URLs, qsource values and ids, where index i in each describes the
	 * same grid cell; rebuilt by splitting the joined strings.
	 */
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;
	String searchquery;
	/**
	 * All loaded entries joined with "xstream"; filled by GetData in the background and extended
	 * by GetData2.onPostExecute.
	 */
	String photos;
	String qphotos;
	String pid;
	/**
	 * Per-page strings filled by GetData2 in the background before they are merged into photos,
	 * qphotos and pid.
	 */
	String tphotos;
	String tqphotos;
	String tpid;
	View rootView;
	DatabaseHandler db;
	GetData2 obj2;
	/**
	 * Captured inside loadMore so a failed page load can clear the listener's isLoading flag.
	 */
	InfiniteScrollListener scrollListener;
	LazyImageLoadAdapter adapter;
	GridViewWithHeaderAndFooter list;
	/**
	 * Last page requested; page one is the initial GetData request, which has no pageno parameter.
	 */
	int pageno = 1;
	LinearLayout progressbacklin;
	ProgressBarCircularIndeterminate loadprogress;
	ProgressBarCircularIndeterminate loadprogress1;


	public GridDeeplinkFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_search, container, false);

		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getActivity());
		Bundle b = this.getArguments();
		// Requires a "searchquery" argument; a missing Bundle or key makes the following lines
		// throw.
		searchquery = b.getString("searchquery");
		((MainActivity)getActivity()).getSupportActionBar().setTitle(searchquery);
		searchquery = searchquery.replaceAll("/","");
		// If encoding throws, the exception is swallowed and the slash-free query is used
		// unencoded.
		try{searchquery=URLEncoder.encode(searchquery, "utf-8");}catch(Exception e1){}

		final AdView adView = (AdView)rootView.findViewById(R.id.adViewsearch) ;
		adView.setVisibility(View.GONE);

		// The banner stays hidden until an ad has actually loaded
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		progressbacklin = (LinearLayout)rootView.findViewById(R.id.progressbacklin);


		loadprogress = (ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1 = (ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		// The paging overlay and its spinner start hidden; loadprogress1 is the spinner hidden
		// when the first request completes.
		progressbacklin.setVisibility(View.INVISIBLE);

		loadprogress.setVisibility(View.INVISIBLE);


		// Must run after searchquery is encoded, because the request URL is built from it.
		loadingPopup();

	}

	/**
	 * Loads the first page: downloads the body, fills photos, qphotos and pid in the background,
	 * and returns the raw text so onPostExecute can cache it; null stands for any network or parse
	 * failure.
	 */
	public class GetData extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {

			BufferedReader bufferedReader = null;
			try{
				URL url = new URL(params[0]);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuffer stringBuffer = new StringBuffer("");

				String line ="";

				// Lines are concatenated without separators, which still leaves valid JSON because
				// line breaks are only whitespace there.
				while((line = bufferedReader.readLine()) != null){
					stringBuffer.append(line);              
				}
				bufferedReader.close();


				String datareturn = stringBuffer.toString();
				JSONObject jsonObject = new JSONObject(datareturn);

				// Each element must carry string fields source, qsource and id; a missing field or
				// non-string value throws and the whole page becomes a null result.
				JSONArray albumdata = (JSONArray) jsonObject.get("data");

				photos = "";
				qphotos = "";
				pid = "";

				// Entries are joined with "xstream" as separator
				for(int j=0; j<(albumdata.length()-1); j++){

					JSONObject sobj = (JSONObject) albumdata.get(j);

					photos = photos + (String)sobj.get("source")+"xstream";
					qphotos = qphotos + (String)sobj.get("qsource")+"xstream";
					pid = pid + (String)sobj.get("id")+"xstream";
				}

				// Rewrites the 266x182 size parameters in the source URLs to 400x300; the qsource
				// values keep their original sizes.
				photos = photos.replaceAll("width=266","width=400");
				photos = photos.replaceAll("height=182","height=300");
				photos = photos.replaceAll("w_266","w_400");
				photos = photos.replaceAll("h_182","h_300");



				// Returns the unparsed body so the caller can store it as the offline copy.
				return (datareturn);
			}catch(IOException e){
				e.printStackTrace();
				return null;
			}catch(Exception exe){
				return null;
			}finally{
				try{
					bufferedReader.close();
				}catch(Exception e){

				}
			}


		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			loadprogress1.setVisibility(View.INVISIBLE);

			// A null result means the request or its parsing failed.
			if(result==null){

				// Offline: fall back to the cached response if there is one
				int count = db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
				if(count > 0){
					// The cache key is the full request URL with the encoded query, the same
					// string used when fresh responses are stored.
					String jsonstring = db.getResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
					try{
						JSONObject jsonObject = new JSONObject(jsonstring);

						JSONArray albumdata = (JSONArray) jsonObject.get("data");

						photos = "";
						qphotos = "";
						pid = "";
						for(int j=0; j<(albumdata.length()); j++){

							JSONObject sobj = (JSONObject) albumdata.get(j);

							photos = photos + (String)sobj.get("source")+"xstream";
							qphotos = qphotos + (String)sobj.get("qsource")+"xstream";
							pid = pid + (String)sobj.get("id")+"xstream";
						}

						photos = photos.replaceAll("width=266","width=400");
						photos = photos.replaceAll("height=182","height=300");
						photos = photos.replaceAll("w_266","w_400");
						photos = photos.replaceAll("h_182","h_300");

					}catch(Exception e){}

					// split drops trailing empty strings, so the separator after the last entry
					// adds no empty cell.
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");

					if(mStrings.length == 0){	
						SnackBar snackbar = new SnackBar(getActivity(), "Sorry no results found!");
						snackbar.show();
					}	

					list = (GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
					list.setAdapter(adapter);
				}else{
				
				// No cached copy: a non-cancelable dialog offers retry, exit or going back, plus
				// two text items in the custom view that open FindPeopleFragment or
				// ShoppinglistFragment.
				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);

				TextView tfavorites = (TextView)textEntryView.findViewById(R.id.item9);
				TextView tshoppinglist = (TextView)textEntryView.findViewById(R.id.item10);
				

				final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
				.setTitle("Connection error !")
				.setCancelable(false)
				.setView(textEntryView)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface ddialog, int which) {
						// Retry needs a new task because an AsyncTask can execute only once;
						// storing it in obj lets onDestroy cancel the latest one.
						obj = new GetData();
						String url = "http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php"+"?q="+searchquery;
						loadprogress1.setVisibility(View.VISIBLE);
						obj.execute(url);

					}
				})
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {  

						getActivity().finish();
					}
				})
				.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {  

						getActivity(). onBackPressed();
					}
				})
				.create();
				conDialog.show();
				tfavorites.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Pops the top back-stack entry, then adds the target screen over
						// frame_container with its own back-stack entry.
						getActivity().getSupportFragmentManager().popBackStack();	
						Fragment fragment = new FindPeopleFragment();
						getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_container, fragment).addToBackStack(null).commit();

						try{conDialog.dismiss();}catch(Exception e){
							 Log.e(e.getClass().getName(), e.getMessage(), e);
							}
					}
				});
				tshoppinglist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getActivity().getSupportFragmentManager().popBackStack();	
						Fragment fragment = new ShoppinglistFragment();
						getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_container, fragment).addToBackStack(null).commit();

						try{conDialog.dismiss();}catch(Exception e){
							 Log.e(e.getClass().getName(), e.getMessage(), e);
							}

					}
				});
			
				}
				
			}else{
				loadprogress1.setVisibility(View.INVISIBLE);
				
				// Replace the cached response with the fresh one
				int count = db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
				if(count > 0){db.deleteResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);}
				
				
				// Stored as a Contact record pairing the request URL with the raw JSON text.
				db.addoffline(new Contact("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery, result));
				// photos is empty when no entries were joined.
				if(photos.length() == 0){	
					SnackBar snackbar = new SnackBar(getActivity(), "Sorry no results found!");
					snackbar.show();
				}else{	

					// Drop the trailing "xstream" separator
					photos = photos.substring(0, photos.length() - 7);
					qphotos = qphotos.substring(0, qphotos.length() - 7);
					pid = pid.substring(0, pid.length() - 7);


					// Example: "axstreambxstream" minus its last 7 characters, the length of
					// "xstream", is "axstreamb", which splits into {"a","b"}.
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					list = (GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
					adapter = new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos,mpid);
					list.setAdapter(adapter);

					// With a buffer of 2, loadMore fires once the scroll comes within two cells of
					// the end of the grid.
					if(mStrings.length > 2){
					list.setOnScrollListener(new InfiniteScrollListener(2) {

						@Override
						public void loadMore(int page, int totalItemsCount) {
							scrollListener = this;
							// pageno is advanced before the request; GetData2 rolls it back on
							// failure. The page argument from the listener is not used.
							pageno = pageno+1;
							progressbacklin.setVisibility(View.VISIBLE);
							loadprogress.setVisibility(View.VISIBLE);
							obj2 = new GetData2();
							String url = "http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php"+"?q="+searchquery+"&pageno="+Integer.toString(pageno);
							obj2.execute(url);




						} });}

				}
			}

		}
	}	

	/**
	 * Fetches one further page into tphotos, tqphotos and tpid in the background; onPostExecute
	 * merges them into the shared strings.
	 */
	public class GetData2 extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {

			BufferedReader bufferedReader = null;
			try{
				URL url = new URL(params[0]);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuffer stringBuffer = new StringBuffer("");

				String line ="";

				while((line = bufferedReader.readLine()) != null){
					stringBuffer.append(line);              
				}
				bufferedReader.close();


				String datareturn = stringBuffer.toString();


				JSONObject jsonObject = new JSONObject(datareturn);
				JSONArray albumdata = (JSONArray) jsonObject.get("data");

				tphotos = "";
				tqphotos = "";
				tpid = "";

				for(int j=0; j<(albumdata.length()-1); j++){
					JSONObject sobj = (JSONObject) albumdata.get(j);
					tphotos = tphotos + (String)sobj.get("source")+"xstream";
					tqphotos = tqphotos + (String)sobj.get("qsource")+"xstream";
					tpid = tpid + (String)sobj.get("id")+"xstream";
				}

				tphotos = tphotos.replaceAll("width=266","width=400");
				tphotos = tphotos.replaceAll("height=182","height=300");
				tphotos = tphotos.replaceAll("w_266","w_400");
				tphotos = tphotos.replaceAll("h_182","h_300");


				// Unlike in GetData, this body is not cached, so only page one has an offline
				// copy.
				return (datareturn);
			}catch(IOException e){
				e.printStackTrace();
				return null;
			}catch(Exception exe){
				return null;
			}finally{

				try{
					bufferedReader.close();     
				}catch(Exception e){
				}
			}
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Both the first-load and paging spinners are hidden whatever the outcome.
			loadprogress1.setVisibility(View.INVISIBLE);
			progressbacklin.setVisibility(View.INVISIBLE);
			loadprogress.setVisibility(View.INVISIBLE);
			if(result!=null){

				// An empty page leaves the grid untouched and isLoading stays set, so no further
				// page is requested.
				if(tphotos.length() != 0){
					tphotos = tphotos.substring(0, tphotos.length() - 7);
					tqphotos = tqphotos.substring(0, tqphotos.length() - 7);
					tpid = tpid.substring(0, tpid.length() - 7);

					// Append the next page to the already loaded items
					photos = photos+"xstream"+tphotos;
					qphotos = qphotos+"xstream"+tqphotos;
					pid = pid+"xstream"+tpid;

					// Example: photos "axstreamb" plus tphotos "c" gives "axstreambxstreamc",
					// which splits into three cells.
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");

					// The adapter gets the rebuilt arrays covering all pages, not only the new
					// one.
					adapter.updateList(mStrings, mqphotos,mpid);
				}
			}else{
				// A failed page is asked for again at the next scroll.
				pageno = pageno-1;
				// Clearing the listener's flag lets the next onScroll near the end call loadMore
				// again.
				scrollListener.isLoading = false;
			}

		}}

	private void loadingPopup() {

		// Kept in obj so onDestroy can cancel it.
		obj = new GetData();
		String url = "http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php"+"?q="+searchquery;
		obj.execute(url);

	}
	GetData obj;
	@Override
	public void onDestroy() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is applied
		// to a destroyed view.
		try {
			if (obj != null) {
				obj.cancel(true);                
			}
			if (obj2 != null) {
				obj2.cancel(true);                
			}
		}catch (Exception e) {
			 Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		loadprogress1.setVisibility(View.INVISIBLE);	
		// list is assigned in the same places as adapter, so it is set whenever adapter is.
		if(adapter != null) {
			list.setAdapter(null);
		}
		super.onDestroy();
	}



	/**
	 * Tracks list growth to decide when to ask for the next page; isLoading blocks repeated
	 * requests until the item count rises.
	 */
	public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

		/**
		 * How close to the end, in cells, a scroll must come before loadMore is called.
		 */
		private int bufferItemCount = 2;
		private int currentPage = 0;
		private int itemCount = 0;
		/**
		 * Starts true so the first onScroll with items records the initial count instead of
		 * loading.
		 */
		private boolean isLoading = true;

		public InfiniteScrollListener(int bufferItemCount) {
			this.bufferItemCount = bufferItemCount;
		}

		public abstract void loadMore(int page, int totalItemsCount);

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// A shrinking count means the list was reset; a count of zero restores the
			// initial-load state.
			if(totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				if(totalItemCount == 0) { this.isLoading = true; }
			}

			// The count grew, so the previous load finished: record the new size and advance the
			// page.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}

			// Example: 20 items, 6 visible, first visible 12, buffer 2: 20-6=14 and 12+2=14, so
			// 14<=14 calls loadMore(currentPage+1, 20).
			if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
				loadMore(currentPage + 1, totalItemCount);
				isLoading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
	}

}
