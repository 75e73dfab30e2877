/*
 * Loads a grid of subcategory images for the category passed in the fragment arguments.
 * loadingPopup reads the language from DBHelper, builds the request URL from it and the category,
 * and starts GetData. The download runs in the background, and the JSON items' source, qsource and
 * lang values are joined into three separator-delimited strings stored in shared fields. On
 * success, onPostExecute replaces the cached copy of the response, keyed by the URL, and splits
 * the strings into parallel arrays for LazySubImage. On failure it parses the cached copy instead,
 * or shows an offline dialog when none exists. A floating menu offers voice search, which opens
 * SearchResults, and image search.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoriesFragment extends Fragment {
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	protected static final int RESULT_SPEECH = 100;
	GridView list;
	View rootView;
	LazySubImage adapter;
	String category;
	GetData obj;
	ProgressBarCircularIndeterminate loadprogress;
	private DBHelper mydb ;
	/**
	 * Each string holds one JSON field from all items, joined with "xstream"; the arrays below are
	 * their split forms, kept parallel by index.
	 */
	String photos,headings,qphotos;
	String[] mStrings,mheadings,mqphotos;
	DatabaseHandler db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	rootView = inflater.inflate(R.layout.fragment_home, container, false);
               
	return rootView;
       
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The caller must supply this argument; it becomes the appname value in the request URL.
		category = getArguments().getString("category");
		
		db = new DatabaseHandler(getActivity());
		
		loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);
		
    	//Banner Ad
        
        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
    	adView.setVisibility(View.GONE);
    	AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
		
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.search.setVisibility(View.GONE);
		
		((MainActivity)getActivity()).getSupportActionBar().setTitle("Recipes");
		MainActivity.result.setSelectionByIdentifier(1, false);
		
		mydb = new DBHelper(getActivity());
		// The dimmer is visible only while the floating menu is expanded, and tapping it collapses
		// the menu.
		final View bckgroundDimmer = rootView.findViewById(R.id.background_dimmer); 
		final FloatingActionsMenu actionmenu = (FloatingActionsMenu)rootView.findViewById(R.id.multiple_actions);
		
		actionmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
		    @Override
		    public void onMenuExpanded() {
		    	bckgroundDimmer.setVisibility(View.VISIBLE);
		    }

		    @Override
		    public void onMenuCollapsed() {
		    	bckgroundDimmer.setVisibility(View.GONE);
		    }
		});
		
		bckgroundDimmer.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
			
			 // Check if the menu is expanded, then collapse it
			
			    if (actionmenu.isExpanded()) {
					actionmenu.collapse();
				}
			}
			});
		
		final FloatingActionButton actionone = (FloatingActionButton)rootView.findViewById(R.id.action_one); 
		
		actionone.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				
				// Turns the default locale into a hyphenated tag, e.g. en_US becomes en-US.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString().replace('_', '-'));
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something");

				// If no activity can handle speech recognition, the exception is ignored and only
				// the menu collapses.
				try {
			
					startActivityForResult(intent, RESULT_SPEECH);
				
				} catch (ActivityNotFoundException a) {
			
				}
				actionmenu.collapse();
			}
		});
		
		
		final FloatingActionButton actiontwo = (FloatingActionButton)rootView.findViewById(R.id.action_two); 
		
		actiontwo.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
				Fragment fragment = new ImageSearchFragment();
		    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    	// Uses add rather than replace and goes on the back stack, so pressing back
		    	// returns to this grid.
		    	fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
		    	actionmenu.collapse();
			}
		});
		loadingPopup();
	}
	
	private void loadingPopup(){
		obj = new GetData();
		// The language is read from column index 1 of the first row returned by getData(1).
		Cursor rs = mydb.getData(1);
		rs.moveToFirst();
		String lang = rs.getString(1);
		rs.close();
		
		// onPostExecute rebuilds this exact string as the cache key, so any change here must be
		// made in every copy.
		String urls =  "http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category;
		// Kept in obj so onDestroy can cancel the download.
		obj.execute(urls);
	}
	
	@Override
	public void onDestroy(){
		
		// Relies on loadingPopup having run in onActivityCreated; cancel(true) also interrupts the
		// worker thread if it is still running.
		obj.cancel(true);
		loadprogress.setVisibility(View.INVISIBLE);
		
		if (adapter != null) {
    		list.setAdapter(null);
        }
		
		super.onDestroy();
	}
	
	//Voice search result: the top match opens SearchResults, as on the home screen
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the speech request is handled, and only with an OK result and non-null data.
		if (requestCode == RESULT_SPEECH && resultCode == getActivity().RESULT_OK && null != data) {
			ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Fragment fragment = new SearchResults();
			Bundle bundle = new Bundle();
			bundle.putString("searchquery", text.get(0));
			fragment.setArguments(bundle);
			// commitAllowingStateLoss lets the transaction go through even if the activity state
			// was already saved when the result arrives.
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Besides returning the raw response, it writes photos, qphotos and headings, which
	 * onPostExecute reads afterwards on the main thread.
	 */
	public class GetData extends AsyncTask<String, Void, String> {
		   
		  @Override
		  protected String doInBackground(String... params) {
		   
			  URL link = null;
		      BufferedReader bin = null;
		     
		      try{    
		         	link = new URL(params[0]);
		         	HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
			           InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			           //creates a bufferreader object for the connection individual line data
			           bin = new BufferedReader(new InputStreamReader(in,"UTF-8")); 
			           //will hold each line of data
			           String inputLine = "";
			           //reading all lines of the result and appending it together to result
			           StringBuffer result = new StringBuffer("");
			           // readLine drops line breaks, so the lines are joined with nothing between
			           // them before JSON parsing.
			           while ((inputLine = bin.readLine()) != null) {
			               result.append(inputLine);
			           }
			           //closes the connection
			           bin.close();
			           String data = result.toString();
			           // A parse error or missing field reaches the generic catch and returns
			           // null, the same as a network failure, so onPostExecute falls back to the
			           // cache.
			           JSONObject fulldata = new JSONObject(data);
			           // data
			           JSONArray albumdata = (JSONArray) fulldata.get("data");
			           photos = "";
			           qphotos = "";
			           headings = "";
			           // Each item appends its value plus "xstream": two items give
			           // "a.jpgxstreamb.jpgxstream", which split turns into two elements because
			           // trailing empty strings are dropped. An empty array leaves "", which
			           // splits into one empty element.
			           for(int j = 0; j < albumdata.length(); j++){
			            JSONObject sobj = (JSONObject) albumdata.get(j);
			            photos = photos + (String)sobj.get("source")+"xstream";
			            qphotos = qphotos + (String)sobj.get("qsource")+"xstream";
			            headings = headings + (String)sobj.get("lang") +"xstream";
			           }
		        
		            // Returns the unparsed text so it can be cached as is.
		            return data;
		        
		      } catch (IOException e) {
			   e.printStackTrace();
			   return null;
		      } catch (Exception e) {
			   
			   try {
		        
			    if (bin != null)
			     bin.close();
			   } catch (Exception ee) {}
		     
		      return null;
		     }

		  finally{
		   
		   // Runs after either path; closing a reader that is already closed has no effect.
		   try {
		    
		    if (bin != null)
		     bin.close();
		   } catch (Exception ee) {
		    
		   }
		     
		     }
		  }
		       
		  @Override
		  protected void onPostExecute(String result) {
		   
		   super.onPostExecute(result);
		   
		   // A null result means the download or parse failed, so the cached response is used if
		   // one exists, and otherwise the offline dialog appears.
		   if (result == null) {
			   loadprogress.setVisibility(View.INVISIBLE);
			   Cursor rs = mydb.getData(1);
			   rs.moveToFirst();
			   
			   String lang = rs.getString(1);
			   rs.close();
			   
			   int rescount = db.getResponseCount("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category);
			   if (rescount > 0) {
				   // The cached copy is parsed exactly like a live response.
				   String data = db.getResponse("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category);
				   try {
						JSONObject fulldata = new JSONObject(data);
		                JSONArray albumdata = (JSONArray) fulldata.get("data");
		                
			            photos = "";
			            qphotos = "";
			            headings = "";
		                for(int j = 0; j < albumdata.length(); j++){
		                    JSONObject sobj = (JSONObject) albumdata.get(j);
		                    photos = photos + (String)sobj.get("source")+"xstream";
		                    qphotos = qphotos +(String)sobj.get("qsource")+"xstream";
		                    headings = headings + (String)sobj.get("lang")+ "xstream";
		                    
		                }
				    
				    } catch (Exception e) {
				    	
				    }
					
					// If the cached JSON fails to parse, the three strings keep whatever they held
					// before.
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mheadings = headings.split("xstream");
					
					list = (GridView)rootView.findViewById(R.id.list);

					adapter = new LazySubImage(getActivity(), mStrings,mqphotos,mheadings); 
					
					list.setAdapter(adapter);
				    
			   }
			   else{
			   
			   // No cached copy exists, so the user is offered retry, exit, cancel or the two
			   // offline screens.
			   LayoutInflater factory = LayoutInflater.from(getActivity());
			   final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox,null);
				
			   TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
			   TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
				   
			   // setCancelable(false) means it closes only through its buttons or the two links.
			   final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
		       .setTitle("Connection error !").setCancelable(false)
		       .setView(textEntryView)
		       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		        
		        public void onClick(DialogInterface ddialog, int which) {
		   
		           // A new GetData is needed because an AsyncTask instance can run only once;
		           // reassigning obj lets onDestroy cancel the new one.
		           obj = new GetData();
		           
		           Cursor rs = mydb.getData(1);
				   rs.moveToFirst();
		   
				   String lang = rs.getString(1);
				   rs.close();
				   
		           String urls =  "http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category;
		           // Shows the spinner again, since onPostExecute hid it before the dialog opened.
		           loadprogress.setVisibility(View.VISIBLE);
		           obj.execute(urls);
		          }
		           }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		             
		                getActivity().finish();
		                      
		               }
		           }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		                // Cancel behaves like pressing back.
		                getActivity().onBackPressed();
		               }
		           }).create();
				   conDialog.show();
			
				   tfavorites.setOnClickListener(new View.OnClickListener() {
					   
						 @Override
						 public void onClick(View arg0) {
							 // Pops the top back stack entry before adding the new screen; a
							 // failed dismiss is logged, not thrown.
							 getActivity().getSupportFragmentManager().popBackStack();
							 Fragment fragment = new FindPeopleFragment();
							 getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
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
							 // Same sequence as the favorites link, opening the shopping list
							 // instead.
							 getActivity().getSupportFragmentManager().popBackStack();
							 Fragment fragment = new ShoppinglistFragment();
						     getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
							 try {
								 conDialog.dismiss(); 
							  } catch (Exception e) {
							   Log.e(e.getClass().getName(), e.getMessage(), e);
							  }
						 }
					   });
				   
			   }
			}
		     else
		     {
		    	 // Success path: the download and parse worked, and the fields already hold the
		    	 // joined strings.
		    	 loadprogress.setVisibility(View.INVISIBLE);
		    	 
		    	 Cursor rs = mydb.getData(1);
				 rs.moveToFirst();
				 
				 String lang = rs.getString(1);
				 rs.close();
				 
				 int rescount = db.getResponseCount("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category);
				 // Removes any earlier cached response for this URL before the fresh one is
				 // stored.
				 if (rescount > 0) {
					 db.deleteResponse("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category);
				 }
				 
				 db.addoffline(new Contact("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?" + "lang="+lang +"&appname=" + category,result));
				
				// photos, qphotos and headings were filled by doInBackground before this callback
				// ran.
				mStrings = photos.split("xstream");
				mqphotos = qphotos.split("xstream");
				mheadings = headings.split("xstream");
				
				list = (GridView)rootView.findViewById(R.id.list);

				adapter = new LazySubImage(getActivity(), mStrings,mqphotos,mheadings); 
				
				list.setAdapter(adapter);
					
		     }
		 }

		
		} }
