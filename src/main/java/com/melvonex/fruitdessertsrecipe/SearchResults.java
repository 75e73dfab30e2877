/*
 * Searches recipes for the query in the fragment arguments and shows matching photos in a grid
 * that loads more pages on scroll. GetData fetches the first page in the background and joins each
 * result's source, qsource and id into three "xstream"-separated strings. On the UI thread it
 * caches the raw JSON by request URL, splits the strings into parallel arrays and builds the
 * adapter; on failure it uses the cached copy or shows a connection-error dialog. A scroll
 * listener is attached only after a successful first page of more than two results; it starts
 * GetData2, which appends each new page to the same shared strings.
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

/**
 * The nested task and listener classes read and write this fragment's fields directly, so those
 * fields are state shared between background and UI work.
 */
public class SearchResults extends Fragment {
 
	 /**
	  * The inflated layout is kept in rootView because onActivityCreated, both tasks and onDestroy
	  * look up views through it, and the framework calls this method before onActivityCreated.
	  */
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_search, container, false);
         return rootView;
     }
 
  GridViewWithHeaderAndFooter list;
  /**
   * These are parallel arrays split from photos, qphotos and pid; index i of each describes the
   * same result, and all three are handed to the adapter together.
   */
  String[] mStrings;
  String[] mqphotos;
  String[] mpid;
  GetData obj;
  GetData2 obj2;
  InfiniteScrollListener scrollListener;
  LazyImageLoadAdapter adapter;
  String searchquery;
  /**
   * This counter is raised before each GetData2 request, so the first scroll-triggered request
   * asks for pageno=2, and it is lowered again when that request fails.
   */
  int pageno=1;
  ProgressBarCircularIndeterminate loadprogress,loadprogress1;
  LinearLayout progressbacklin;
  /**
   * These hold results accumulated across pages as values joined by the seven-character separator
   * "xstream"; GetData resets them and GetData2 appends to them.
   */
  String pid;
  String photos;
  String qphotos;
  /**
   * These are per-page buffers that GetData2 fills in the background and merges into photos,
   * qphotos and pid on the UI thread.
   */
  String tphotos;
  String tpid;
  String tqphotos;
  DatabaseHandler db;
  View rootView;
 
     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         db=new DatabaseHandler(getActivity());
         Bundle bundle = this.getArguments();
         // This requires arguments with a "searchquery" string; the title shows it before the
         // slash removal and encoding below.
         searchquery = bundle.getString("searchquery");
         ((MainActivity)getActivity()).getSupportActionBar().setTitle(searchquery);
         ((MainActivity)getActivity()).search.setVisibility(View.GONE);
         // Slashes are stripped and the query is URL-encoded, so "apple/pie tart" becomes
         // "applepie+tart"; if encoding throws, the unencoded text is kept. The result is part of
         // every request URL and of the database cache key.
         searchquery=searchquery.replaceAll("/", "");
		 try {
			searchquery = URLEncoder.encode(searchquery, "utf-8");
		} catch (Exception e1) {}

         final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		 // The ad stays hidden until the listener reports it loaded, so a failed ad load leaves no
		 // empty space.
		 adView.setVisibility(View.GONE);
		 AdRequest adRequest = new AdRequest.Builder()
		 .build();
		 adView.loadAd(adRequest);
		 adView.setAdListener(new AdListener() {
		     @Override
		     public void onAdLoaded() {
		        adView.setVisibility(View.VISIBLE);
		     }
		 });  
    	 
  	     progressbacklin=(LinearLayout) rootView.findViewById(R.id.progressbacklin);
  	     loadprogress=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
  	     loadprogress1=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
 		 // The bottom paging spinner starts hidden, while loadprogress1, the first-load spinner,
 		 // keeps its layout state until GetData finishes.
 		 progressbacklin.setVisibility(View.INVISIBLE);
 		 loadprogress.setVisibility(View.INVISIBLE);
 	     
 	    loadingPopup();
 	     
         
     }
  
    /**
     * The URL is built here without a pageno parameter, and GetData rebuilds the same string as
     * its database cache key, so the two must stay identical.
     */
    private void loadingPopup()
    {
      obj = new GetData(); 
      String urls="http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery;
      obj.execute(urls);
    }
  
    
    /**
     * loadMore is called when the user scrolls within bufferItemCount items of the end, and
     * further calls are blocked until the item count grows. For example, with a buffer of 2, 20
     * items, 6 visible and the first visible at 12, the test 20 - 6 <= 12 + 2 fires loadMore.
     */
    public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

        private int bufferItemCount = 2;
        private int currentPage =0;
        private int itemCount = 0;
        /**
         * Starting at true means the first onScroll with a non-zero total only records that count
         * and sets currentPage to 1, instead of loading at once.
         */
        private boolean isLoading = true;

        public InfiniteScrollListener(int bufferItemCount) {
            this.bufferItemCount = bufferItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        public abstract void loadMore(int page, int totalItemCount);

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Reset itemCount b/c of new items to show now if total items is less than last total
            if (totalItemCount < itemCount) {
                this.itemCount = totalItemCount;
                // An emptied list must grow again before it can trigger a load.
                if (totalItemCount == 0) { this.isLoading = true; }
            }

            // *isLoading* represents if we are currently waiting for server response or not
            // If there are more total items now than there were before then a batch of items was loaded
            // Set isLoading to false, so we are able to load more, and increment the current page count
            if (isLoading && (totalItemCount > itemCount)) {
                isLoading = false;
                itemCount = totalItemCount;
                currentPage++;
            }

            // Load more if no page load is in progress currently and we have reached the visible trigger point
            // Check if there is a preset buffer so we can reach the trigger point earlier or later as desired
            if (!isLoading &&  (totalItemCount-visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
                loadMore(currentPage + 1, totalItemCount);
                isLoading = true; // Set loading to true again to ensure no more loads called until this is reset
            }
        }
    }
 
 /**
  * This task fetches one later page; doInBackground writes only the t-prefixed buffers, and
  * onPostExecute merges them into the shared strings on the UI thread.
  */
 public class GetData2 extends AsyncTask<String, Void, String> {

	    @Override
	    protected String doInBackground(String... params) {

	        URL url = null;
	        BufferedReader reader = null;
	        try {
	            // The whole response is read into one string with line breaks dropped, then parsed
	            // as an object whose "data" array holds objects with string fields source, qsource
	            // and id. A missing field or a non-string value throws into the silent catch and
	            // returns null, just like a network failure.
	            url = new URL(params[0]);
	            HttpURLConnection urlConnection = (HttpURLConnection) url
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
	            String dat = buffer.toString();
	            	JSONObject resobj=new JSONObject(dat);
	            	JSONArray albumdata = (JSONArray) resobj.get("data");
    		 		
    		 		// The buffers are reset for each request so a page never carries entries from
    		 		// an earlier one.
    		 		tphotos="";
    		 		tpid="";
    		 		tqphotos="";
	            	for (int j = 0; j < (albumdata.length()-1); j++) 
		         	{
		         		JSONObject sobj=(JSONObject)albumdata.get(j);
		         		tphotos=tphotos+(String)sobj.get("source")+"xstream";
		         		tqphotos=tqphotos+(String)sobj.get("qsource")+"xstream";
		         		tpid=tpid+(String)sobj.get("id")+"xstream";
		         	}
	            	
		         	// Only the source URLs have their size markers rewritten from 266 by 182 to
		         	// 400 by 300; qsource URLs are kept as received.
		         	tphotos=tphotos.replaceAll("width=266", "width=400");
        			tphotos=tphotos.replaceAll("height=182", "height=300");
        			tphotos=tphotos.replaceAll("w_266", "w_400");
        			tphotos=tphotos.replaceAll("h_182", "h_300");
        			
	            // The raw JSON serves only as a success flag here, because the parsed values are
	            // already in the buffers.
	            return dat;
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	        }
	         finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (Exception e) {
	                }
	            }
	        }
	        // null tells onPostExecute that the page failed, whatever the cause.
	        return null;
	    }

		 
		
	    @Override
	    protected void onPostExecute(String page)
	    {
	 		    super.onPostExecute(page);
	 			// All spinners are hidden first so they clear on both success and failure.
	 			loadprogress1.setVisibility(View.INVISIBLE);
	 			progressbacklin.setVisibility(View.INVISIBLE);
	 			loadprogress.setVisibility(View.INVISIBLE);
	 		    if(page!=null)
	 		    {
	 		    	 // An empty page leaves the adapter untouched. Otherwise the trailing
	 		    	 // "xstream" (7 characters) is cut before joining, so "c.jpgxstream" becomes
	 		    	 // "c.jpg", and photos "a.jpgxstreamb.jpg" grows to
	 		    	 // "a.jpgxstreamb.jpgxstreamc.jpg", which splits into three entries.
	 		    	 if(tphotos.length()!=0)
			    		 {
			    		 tphotos=tphotos.substring(0,tphotos.length() - 7);
			    		 tqphotos=tqphotos.substring(0,tqphotos.length() - 7);
			    		 tpid=tpid.substring(0,tpid.length() - 7);
			    		 photos=photos+"xstream"+tphotos;
			    		 qphotos=qphotos+"xstream"+tqphotos;
			    		 pid=pid+"xstream"+tpid;
			    		 mStrings=photos.split("xstream");
			     		 mqphotos=qphotos.split("xstream");
			     		 mpid=pid.split("xstream");
			             adapter.updateList(mStrings, mqphotos, mpid);
			    		 }
	 		    	 
	 		    }
	 		    else
	 		    {
	 		    	 // A failed page is asked for again at the next scroll.
	 		    	 pageno=pageno-1;
	 		    	 // This flag is private, but it is reachable because both classes are nested
	 		    	 // in this fragment. scrollListener is set in loadMore before any GetData2 is
	 		    	 // created, so it is non-null here.
	 		    	 scrollListener.isLoading=false;
	 		    }
	    }

		

		
	}
 
 
 /**
  * This task fetches the first page, stores it for offline use and builds the grid, or falls back
  * to the stored copy.
  */
 public class GetData extends AsyncTask<String, Void, String> {

		    @Override
		    protected String doInBackground(String... params) {

		        URL url = null;
		        BufferedReader reader = null;
		        try {
		            url = new URL(params[0]);
		            HttpURLConnection urlConnection = (HttpURLConnection) url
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
		            String dat = buffer.toString();
		            JSONObject resobj=new JSONObject(dat);
		            JSONArray albumdata = (JSONArray) resobj.get("data");
		            // These strings are reset here on the background thread, and GetData2 only
		            // ever appends to what this task leaves.
		            photos="";
		            qphotos="";
		            pid="";
		         	for (int j = 0; j < (albumdata.length()-1); j++) 
		         	{
		         		JSONObject sobj=(JSONObject)albumdata.get(j);
		         		photos=photos+(String)sobj.get("source")+"xstream";
		         		qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
		         		pid=pid+(String)sobj.get("id")+"xstream";
		         	}
		         	
		         	photos=photos.replaceAll("width=266", "width=400");
        			photos=photos.replaceAll("height=182", "height=300");
        			photos=photos.replaceAll("w_266", "w_400");
        			photos=photos.replaceAll("h_182", "h_300");
        			
		            return dat;
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (Exception e){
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
		    protected void onPostExecute(String page)
		    {
		 		    super.onPostExecute(page);
		 		    loadprogress1.setVisibility(View.INVISIBLE); 		   
		 		    if(page==null)
		 		    {
		 		    	// On failure the cache is looked up with the same URL string used for the
		 		    	// request and for storing successful responses.
		 		    	int count=db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
		 		    	
		 		    	if(count>0)
		 		    	{
		 		    		String data=db.getResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
		 		    		 
		 		    		 try{
		 		    		 JSONObject resobj=new JSONObject(data);
		 		    		 JSONArray albumdata = (JSONArray) resobj.get("data");
		 		    		 photos="";
		 		    		 qphotos="";
		 		    		 pid="";
		 		         	// This loop covers the whole cached array and leaves the trailing
		 		         	// separator in place; String.split drops trailing empty strings, so
		 		         	// each array below still holds one entry per result.
		 		         	for (int j = 0; j < (albumdata.length()); j++) 
		 		         	{
		 		         		JSONObject sobj=(JSONObject)albumdata.get(j);
		 		         		photos=photos+(String)sobj.get("source")+"xstream";
		 		         		qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
		 		         		pid=pid+(String)sobj.get("id")+"xstream";
		 		         	}
		 		         	photos=photos.replaceAll("width=266", "width=400");
			        		photos=photos.replaceAll("height=182", "height=300");
			        		photos=photos.replaceAll("w_266", "w_400");
			        		photos=photos.replaceAll("h_182", "h_300");
		 		         	}catch(Exception ee){}
		 		         	
		 		         	mStrings=photos.split("xstream");
		 		     		 mqphotos=qphotos.split("xstream");
		 		     		 mpid=pid.split("xstream");
		 		     		 
		 		     		 if(mStrings.length==0)
		 		     	      {
		 		     	    	  new SnackBar(getActivity(),"Sorry no results found!").show();
		 		     	      }
		 		    		 
				    		 // The cached result is shown without a scroll listener, so no further
				    		 // pages are requested from it.
				    		 list=(GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
				    		 adapter=new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
				    		 list.setAdapter(adapter);
		 		    		
		 		    	}
		 		    	else
		 		    	{
		 		    		// With no network and no cached copy, a non-cancelable dialog forces a
		 		    		// choice. Retry starts a fresh GetData with the first-load spinner
		 		    		// shown, Exit finishes the activity, and Cancel acts as a back press.
		 		    		View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);

		 			    	  TextView tfavorites=(TextView)textEntryView.findViewById(R.id.item9);
					      	  TextView tshoppinglist=(TextView)textEntryView.findViewById(R.id.item10);
		 		    		
		 		    		 final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
		 		             .setTitle("Connection error !")
		 		             .setCancelable(false)
		 		             .setView(textEntryView)
		 		             .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		 		            	   @Override
		 		            	   public void onClick(DialogInterface ddialog, int which) {

		 		            			     obj = new GetData(); 
		 		            			     String urls="http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery;
		 		            			     loadprogress1.setVisibility(View.VISIBLE);
		 		            			     obj.execute(urls);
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
		 		 		            	
		 		 		            	getActivity().onBackPressed();
		 		 		            }
		 		 		         })
		 		 		         .create();
		 		 			
		 		 		    conDialog.show();
		 		 		
		 		            // Each of the two text items in the dialog's view pops this search off
		 		            // the back stack, adds another fragment into frame_container, then
		 		            // dismisses the dialog; dismissal errors are only logged.
		 		            tfavorites.setOnClickListener(new View.OnClickListener() {
		 						@Override
		 						public void onClick(View arg0) {
		 							getActivity().getSupportFragmentManager().popBackStack();
		 							Fragment fragment = new FindPeopleFragment();
		 				 			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
		 							try{
		 								conDialog.dismiss();
		 							}catch(Exception ee){
		 		 		            
		 		 		            Log.e(ee.getClass().getName(), ee.getMessage(), ee);}
		 						}
		 					});
		 		       
		 	      		  tshoppinglist.setOnClickListener(new View.OnClickListener() {
		 						@Override
		 						public void onClick(View arg0) {
		 							getActivity().getSupportFragmentManager().popBackStack();
		 							Fragment fragment = new ShoppinglistFragment();
		 				 			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
		 							try{
		 								conDialog.dismiss();
		 							}catch(Exception ee){
		 		 		            
		 		 		            Log.e(ee.getClass().getName(), ee.getMessage(), ee);}
		 						}
		 					});
		 		    	}
		 		    }
		 		    else
		 		    {
		 		    	 
		 		    	 loadprogress1.setVisibility(View.INVISIBLE); 
		 		    	 // Any stored response for this URL is deleted before the fresh JSON is
		 		    	 // added, so the stored copy is replaced.
		 		    	 int count=db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
		 			    	
		 			    	if(count>0)
		 			    		db.deleteResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery);
		 			    	
		 			    	db.addoffline(new Contact("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery,page));
		 			     
		 		    	// photos is empty when the loop added nothing. Otherwise the trailing
		 		    	// "xstream" is cut, so "a.jpgxstreamb.jpgxstream" becomes
		 		    	// "a.jpgxstreamb.jpg" and splits into two entries.
		 		    	if(photos.length()==0)
		 		    	{
		 		    		new SnackBar(getActivity(),"Sorry no results found!").show();
		 		    	}
		 		    	else
		 		    	{
		 		    		photos=photos.substring(0,photos.length() - 7);
			 		    	qphotos=qphotos.substring(0,qphotos.length() - 7);
			 		    	pid=pid.substring(0,pid.length() - 7);
			    		 	mStrings=photos.split("xstream");
			    		 	mqphotos=qphotos.split("xstream");
			    		 	mpid=pid.split("xstream");
					    	list=(GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
					    	adapter=new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
					    	list.setAdapter(adapter);
					    	// Paging is attached only when the first page gave more than two
					    	// results. loadMore records itself in scrollListener so GetData2 can
					    	// reopen loading after a failure, then shows the bottom spinner and
					    	// requests the next pageno.
					    	if(mStrings.length>2)
					    	{
					    	list.setOnScrollListener(new InfiniteScrollListener(2){
					            @Override
					            public void loadMore(int page, int totalItemsCount) {
					            	
					            	scrollListener=this;
					            	pageno=pageno+1;
					            	progressbacklin.setVisibility(View.VISIBLE);
					            	loadprogress.setVisibility(View.VISIBLE);
					            	  obj2 = new GetData2(); 
					        	      String urls="http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/foodsearch2.php?q="+searchquery+"&pageno="+Integer.toString(pageno);
					        	      obj2.execute(urls);
					            
					            }
					    	});
					    	}
		 		    	}
		 		    }
		    }
	}
 
	
	 

    /**
     * cancel(true) also interrupts a running request, and a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so a task still running here does not reach its view updates.
     */
    @Override
    public void onDestroy() {
    	  
  		try{
  	        if(obj!=null)
  	        obj.cancel(true);
  	        if(obj2!=null)
    	        obj2.cancel(true);
  		}catch(Exception e){
            		
          Log.e(e.getClass().getName(), e.getMessage(), e);}
  		  
		   
		  // adapter is set only after a fresh or cached result, at the same point list is
		  // assigned, so list is set whenever adapter is.
		  loadprogress1.setVisibility(View.INVISIBLE); 
		  if(adapter!=null)
		   list.setAdapter(null);
          super.onDestroy();
      }
    
	
	 	    
   
}
