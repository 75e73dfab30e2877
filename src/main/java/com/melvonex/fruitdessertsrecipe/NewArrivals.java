/*
 * Shows a grid of recipe images for one category. It fetches a JSON list from a server URL built
 * from a stored language code and a category tag. The background task GetData reads the response
 * and builds three strings from each item's source, qsource and id, writing them into fields that
 * onPostExecute later reads on the UI thread. On success the raw response is cached under its
 * request URL; on failure the cached copy is parsed instead, and if there is none an offline
 * dialog offers retry, exit, cancel or two other screens. onCreateView must run before
 * onActivityCreated, which sets tag and mydb before it starts the first request.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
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

public class NewArrivals extends Fragment {


			/**
			 * Assigned only in onPostExecute, so it stays null until a response or a cached copy
			 * has been shown.
			 */
			GridViewWithHeaderAndFooter list;
			LazyImageLoadAdapter adapter;

			/**
			 * Each item's value is followed by the "xstream" separator, so two sources "a" and "b"
			 * give "axstreambxstream".
			 */
			String photos,qphotos,pid;
			/**
			 * Index-aligned results of splitting the three strings: entry i of each array
			 * describes the same item.
			 */
			String[] mStrings,mqphotos,mpid;
			/**
			 * Category value for the query string; with no arguments it is the default category
			 * resource, and spaces are encoded as %20.
			 */
			String tag = "";

			/**
			 * Offline cache of raw responses, looked up, deleted and added by the exact request
			 * URL string.
			 */
			DatabaseHandler db;
			
			ProgressBarCircularIndeterminate loadprogress;
	 	    View rootView;
			
	 	   /**
	 	    * The request in flight; replaced on retry and cancelled in onDestroy.
	 	    */
	 	   GetData obj;
			
		    /**
		     * Settings store; column index 1 of row 1 supplies the lang query value.
		     */
		    private DBHelper mydb;
			
			@Override
		    public View onCreateView(
		            LayoutInflater inflater,
		            ViewGroup container,
		            Bundle savedInstanceState) {
				
				
			    // Kept in a field so onActivityCreated and the task's callbacks can find child
			    // views later.
			    rootView = inflater.inflate(
			        R.layout.fragment_grid, container, false);
			    
			    return rootView;
				
				

		    }
			
			public void onActivityCreated(Bundle savedInstanceState)
			{
				super.onActivityCreated(savedInstanceState);
				((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
				MainActivity.result.setSelectionByIdentifier(5, false);
				
				db = new DatabaseHandler(getActivity());
				loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininategrid);
				
				final AdView adView = (AdView) rootView.findViewById(R.id.adViewgrid);
				// The ad stays hidden until one has loaded, so a failed load leaves no empty
				// space.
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
				
				 // With arguments, "fruit salad" gives the title "#fruit salad" and the tag
				 // "fruit%20salad"; only spaces are encoded.
				 Bundle args = getArguments();
				    if (args == null)
				    {
				            tag = getActivity().getString(R.string.catname);
				            ((MainActivity)getActivity()).getSupportActionBar().setTitle("New arrivals");
				    }
				    else
				    {
				    	
				            tag = args.getString("tag");
				            ((MainActivity)getActivity()).getSupportActionBar().setTitle("#"+tag);
				            tag = tag.replace(" ", "%20");
				    
				    }

				// Must exist before loadingPopup reads the language from it.
				mydb = new DBHelper(getActivity());
				loadingPopup();

			}
			
			/**
			 * Every request and cache lookup rebuilds the same URL, so the string must be built
			 * identically everywhere for cached entries to be found.
			 */
			private void loadingPopup()
			{
				obj = new GetData();
				Cursor rs = mydb.getData(1);
				// Requires that row 1 exists; on an empty cursor moveToFirst returns false and
				// getString fails.
				rs.moveToFirst();
				String lang = rs.getString(1);
				rs.close();
				String urls = "http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag;
				// An AsyncTask can execute only once, which is why a new GetData is created for
				// each request.
				obj.execute(urls);
			}
			
			@Override 
			public void onDestroy()
			{    				
				// After cancel, AsyncTask does not call onPostExecute, so no views are touched
				// once the fragment is gone.
				obj.cancel(true);
				loadprogress.setVisibility(View.INVISIBLE);
				// list is assigned together with adapter, so a non-null adapter means list is set.
				if (this.adapter != null) {
					list.setAdapter(null);
		        }
				// The default category restores the app's toolbar name; any other tag sets the
				// title "Trending".
				if (tag.equals(getActivity().getString(R.string.catname)))
				{
			       ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
	            }
	            else
	            {
			       ((MainActivity)getActivity()).getSupportActionBar().setTitle( "Trending");	            
	            }
			       super.onDestroy();
			}
			public class  GetData extends AsyncTask<String, Void,String >

			{
				/**
				 * Returns the raw body on success and null on any failure, and as a side effect
				 * fills photos, qphotos and pid on the background thread.
				 */
				protected String doInBackground(String... params) {
					
				    BufferedReader reader = null;

				    try {
				    	
				    	
				    	//get album information
				        URL url = new URL(params[0]);
				        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		    	        
				          // Read the stream
				         
				            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				          
			                // Lines are joined without newlines, which does not affect JSON
			                // parsing.
			                StringBuffer sb = new StringBuffer("");
			                String line = "";
			                while ((line = reader.readLine()) != null) 
			                {
			                	sb.append(line);
			                }
			                reader.close();

			                String data = sb.toString();
			                JSONObject fulldata = new JSONObject(data);
			                // Expects a top-level object with a "data" array whose items hold
			                // string fields source, qsource and id; a missing field or wrong type
			                // throws and leads to null.
			                JSONArray albumdata = (JSONArray) fulldata.get("data");
			               
			                photos="";
			                qphotos="";
			                pid="";
			                for (int j = 0; j < albumdata.length(); j++){
				            	  
				            	  
				                JSONObject sobj = (JSONObject) albumdata.get(j);
				                photos = photos + (String) sobj.get("source") + "xstream";
				                qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
				                pid = pid + (String) sobj.get("id") + "xstream";
				            	  
				              }

			                // Enlarges the size markers in the full image URLs only, for example
			                // "w_266" becomes "w_400"; qphotos keeps its sizes.
			                photos = photos.replaceAll("width=266", "width=400");
			            	photos = photos.replaceAll("height=182", "height=300");
				            
			            	photos = photos.replaceAll("w_266", "w_400");
			            	photos = photos.replaceAll("h_182", "h_300");

			                // The raw text is returned so onPostExecute can store it in the
			                // offline cache.
			                return data;
				            
				        
				        
				        
				        

				        } catch (IOException e) {
				            // Network errors are printed; other exceptions fall through to return
				            // null without output.
				            e.printStackTrace();
				        }
				    	  catch (Exception e) {

 
				        }
				        finally {
				            // Closes the reader when an exception skipped the earlier close.
				            if (reader != null) {
				                try {
					                reader.close();
					            } catch (Exception e) {
					            }
				            }
				        }
				        // null is the failure signal that makes onPostExecute try the cache.
				        return null;
				}
				
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);
					// Runs on the UI thread; the spinner is hidden before either branch.
					loadprogress.setVisibility(View.INVISIBLE);
					
					if(result == null)
					{
						Cursor rs = mydb.getData(1);
						rs.moveToFirst();
						String lang = rs.getString(1);
						rs.close();
						
						int count = db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
						// A positive count means a response for this exact URL was cached earlier.
						if(count >0)
						{
							String data = db.getResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
							
							try
				    	    {
				    	      JSONObject fulldata = new JSONObject(data);
				    	      JSONArray albumdata = (JSONArray) fulldata.get("data");
				    	 
				    	      	  // Reset before parsing so the cached items are not appended to
				    	      	  // earlier values.
				    	      	  photos = "";
				    	      	  qphotos = "";
				    	      	  pid = "";

				    	      	  for (int j = 0; j < albumdata.length(); j++)
										      	  {
										      		  JSONObject sobj = (JSONObject) albumdata.get(j);
										                photos = photos + (String) sobj.get("source") + "xstream";
										                qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
										                pid = pid + (String) sobj.get("id") + "xstream";
										               
										            	  
										              }

						                
						                
				    	      	photos = photos.replaceAll("width=266", "width=400");
				            	photos = photos.replaceAll("height=182", "height=300");
					            
				            	photos = photos.replaceAll("w_266", "w_400");
				            	photos = photos.replaceAll("h_182", "h_300");

				    	      } 
				    	  catch (Exception e) {

			 
			  				}
				    	  
							// An empty photos string splits into one empty entry, so the grid then
							// gets a single blank item.
							mStrings = photos.split("xstream");
							mqphotos = qphotos.split("xstream");
							mpid = pid.split("xstream");
					    	  
							
							//Create and Connect  GridView to LazyAdapter
					        
					        list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
								      
								         
							// The adapter receives the three aligned arrays.
							adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
							list.setAdapter(adapter);
					    	  
						}
						else
						{
							// No cached copy: a custom view with two clickable text items goes
							// into the dialog.
							LayoutInflater factory = LayoutInflater.from(getActivity());
				            final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
				            
				            TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9) ;
				            TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10) ;
				            
				            
						// Not cancelable, so the dialog closes only through a button or one of the
						// text items.
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
														.setTitle("Connection error !")
														.setCancelable(false)
														.setView(textEntryView)
														.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
														      public void onClick(DialogInterface dialog, int whichButton) {
														      
														    	  // A fresh task because the finished one cannot run
														    	  // again; the URL uses the current language setting.
														    	  obj = new GetData();
														    	 
														    	  Cursor rs = mydb.getData(1);
														    		rs.moveToFirst();
														    		String lang = rs.getString(1);
														    		rs.close();
																	String urls = "http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag;
														    				
														    	  // The spinner shows again for the retried request.
														    	  loadprogress.setVisibility(View.VISIBLE);

														    	  obj.execute(urls);
														    	  
														      }
														    })
														    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
														      public void onClick(DialogInterface dialog, int whichButton) {
														    	  	// Exit finishes the host activity, while Cancel acts
														    	  	// like the back button.
														    	  	getActivity().finish();
														      }
														    })
														    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
														      public void onClick(DialogInterface dialog, int whichButton) {
														    	   getActivity().onBackPressed();
														      }
														    });
						
					    
					    final AlertDialog conDialog = alert.create();
					    
					    conDialog.show();
					    
					    
					    // The first item pops the back stack, adds FindPeopleFragment to
					    // frame_container with its own back stack entry, then dismisses the dialog
					    // and logs any error from dismiss.
					    tfavorites.setOnClickListener
						(
								new View.OnClickListener() 
								{

								@Override
								public void onClick(View arg0) 
								{
									// Create new fragment and transaction
									
									getActivity().getSupportFragmentManager().popBackStack();
									
							           Fragment fragment = new FindPeopleFragment();
							           getActivity().getSupportFragmentManager()
							                       .beginTransaction()
							                       .add(R.id.frame_container, fragment)
							                       .addToBackStack(null)
							                       .commit();
							           
							           try {
											conDialog.dismiss();
										} catch (Exception e) {
											Log.e(e.getClass().getName(),e.getMessage(), e);
										} 

								}


						    });
					    
					    // Same steps as the first item, but opens ShoppinglistFragment.
					    tshoppinglist.setOnClickListener(
								new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Create new fragment and transaction

									getActivity().getSupportFragmentManager().popBackStack();

							           Fragment fragment = new ShoppinglistFragment();
							           getActivity().getSupportFragmentManager()
							                       .beginTransaction()
							                       .add(R.id.frame_container, fragment)
							                       .addToBackStack(null)
							                       .commit();
							           
							           try {
											conDialog.dismiss();
										} catch (Exception e) {
											Log.e(e.getClass().getName(),e.getMessage(), e);
										} 

								}

						
						    });
					    
						}
						
					}
					else
					{
						//Add overall response to the database
						
						Cursor rs = mydb.getData(1);
						rs.moveToFirst();
						String lang = rs.getString(1);
						rs.close();
						
						// Any older entry for this URL is deleted first, so the next lookup
						// returns the fresh response.
						int count = db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
						if(count >0)
						{
							db.deleteResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
						}
						// Stores the request URL together with the raw body as one cache entry.
						db.addoffline(new Contact("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag,result));
						
						// These fields were filled by doInBackground before it returned the
						// result.
						mStrings = photos.split("xstream");
						   mqphotos = qphotos.split("xstream");
						   mpid = pid.split("xstream");
				    	  
						
						//Create and Connect  GridView to LazyAdapter
						
				    	
				        list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
							      
							         
						adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
						list.setAdapter(adapter);
					}	

				}
			}
	 
}
