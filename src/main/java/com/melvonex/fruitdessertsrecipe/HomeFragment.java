/*
 * Builds the app's home screen. It loads a category feed over HTTP in a background task, keeps the
 * raw JSON in a local cache keyed by the request URL, and falls back to that cache when the
 * request fails. Parsed entries become parallel string arrays that feed a header (one large image
 * and four buttons) and a lazily loaded image grid. The fragment also wires the host activity's
 * shared search box, a floating action menu for voice and image search, a banner ad and a one-time
 * search showcase. Every request URL is built from the language stored in row 1 of the settings
 * database.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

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

public class HomeFragment  extends Fragment{
	
	/**
	 * Settings database; row 1, column 1 holds the language code that is put into every categories
	 * URL.
	 */
	private DBHelper mydb;

	/**
	 * Joined strings filled by GetData from the "data" array: each entry's value followed by the
	 * "xstream" separator, so the same index in each refers to the same entry.
	 */
	String qphotos;
	String photos;
	String headings;
	LazyImage adapter;
	/**
	 * Offline response cache: rows are keyed by the full request URL and hold the raw JSON text.
	 */
	DatabaseHandler db;
	ProgressBarCircularIndeterminate loadprogress;
	GridViewWithHeaderAndFooter list;
	View rootView ;
	public ImageLoaderCrop imageLoader;


	/**
	 * Split forms of photos, qphotos and headings; index i in all three describes grid item i.
	 */
	String[] mStrings;
	String[] mqphotos;
	String[] mheadings;
	/**
	 * Same joined format built from "topdata": entry 0 feeds the header image and title, and
	 * entries 1 to 4 feed the four header buttons.
	 */
	String tqphotos;
	String tphotos;
	String theadings;
	String[] tmStrings;
	String[] tmqphotos;
	String[] tmheadings;
	/**
	 * Joined "qsource" values for search suggestions; GetData2 writes it and splits it into
	 * searchmqphotos.
	 */
	String searchqphotos;
	String[] searchmqphotos;
	
	/**
	 * An AsyncTask instance can run only once, so each load or retry creates a new task and stores
	 * it here; onDestroy cancels obj.
	 */
	GetData obj;
	GetData2 obj2;
	
	/**
	 * Shared by all instances and loaded at most once by initTypeFace; stays null if the asset
	 * can't be read.
	 */
	private static Typeface typeFace = null;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The font must be loaded before the header title is styled in GetData.onPostExecute.
		initTypeFace(getActivity());
		db =new DatabaseHandler(getActivity());
		loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

		//Ad LoadRequest
	    final AdView adView = (AdView) rootView.findViewById(R.id.adView);
		// The banner stays hidden until the ad listener reports a loaded ad, so no empty ad space
		// is shown if loading fails.
		adView.setVisibility(View.GONE);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    adView.setAdListener((new AdListener() {
	    	public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
	    	}));
        
		
		//Floating Menu
		final View bckgroundDimmer = rootView.findViewById(R.id.background_dimmer);
        // The dimmer view is shown and hidden in step with the menu's expanded state.
        final FloatingActionsMenu actionmenu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);
	
        actionmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){

			@Override
			public void onMenuExpanded() {
				bckgroundDimmer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMenuCollapsed() {
				bckgroundDimmer.setVisibility(View.GONE);
			}
        	
        });
        
        // Tapping the dimmed background behaves like tapping outside the menu and collapses it.
        bckgroundDimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionmenu.isExpanded()) {
                    actionmenu.collapse();
                }
            }
        });
        
        FloatingActionButton actionone = (FloatingActionButton) rootView.findViewById(R.id.action_one);
        actionone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				// The recognizer expects a hyphenated language tag, so a default locale such as
				// en_US is sent as en-US.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString().replace('_', '-'));
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something");

				try {
					// The request code links this call to the matching case in onActivityResult.
					// If no recognizer is installed, nothing happens.
					startActivityForResult(intent, SubCategoriesFragment.RESULT_SPEECH);
				} catch (ActivityNotFoundException a) {
				}
				
				// Collapsing after the launch attempt hides the menu whether or not a recognizer
				// was found.
				actionmenu.collapse();
            }
        });
        
        FloatingActionButton actiontwo = (FloatingActionButton) rootView.findViewById(R.id.action_two);
        actiontwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			Fragment fragment = new ImageSearchFragment();
    			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    			// add, not replace, keeps this fragment and its loaded grid under the new one, so
    			// going back shows it without reloading.
    			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
    		    fragmentTransaction.addToBackStack(null).commit();
    		    
    		    actionmenu.collapse();
            }
        });
		
		
        //Showing searchbar in activity
		((MainActivity) getActivity()).search.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).search.setLogoText("Search for recipes");
		((MainActivity) getActivity()).search.setHint("Search for recipes");
		
		//Seting menuListener for listening on button click in searchbar and making drawer opened
		((MainActivity) getActivity()).search.setMenuListener(new SearchBox.MenuListener(){
			@Override
			public void onMenuClick() {
				// Hamburger has been clicked
				((MainActivity) getActivity()).result.openDrawer();
			}
		});
		
		//Setting drawer First selection
		((MainActivity) getActivity()).result.setSelectionByIdentifier(1, false);
		
		//Adding searchLitener to searchBar
		((MainActivity) getActivity()).search.setSearchListener(new SearchBox.SearchListener() {
			
			@Override
			public void onSearchOpened() {
				
			}
			
			@Override
			public void onSearchClosed() {
				// Back stack entries exist only while other fragments cover Home; with none, the
				// search bar stays visible.
				int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
				
				//Hiding the searchbar when other fragments are on the back stack
				if (count == 0) {
				} else {
					((MainActivity) getActivity()).search.hideCircularly(getActivity());
				}
				
			}
			
			//getting the search term and using webservices to load prediction adapter to the search results
			@Override
			public void onSearchTermChanged(String term) {
				// Suggestions are fetched only when the term is exactly three characters long.
				// Typing "app" triggers one fetch, "appl" none, and deleting back to "app"
				// triggers another.
				if (term.length() == 3) {
					obj2 = new GetData2();
					// Uri.encode escapes spaces and reserved characters so the term is safe to use
					// as a query value.
					String urls = "http://recipes.example/hbrecipes2/searchprediction.php?query=" + Uri.encode(term);
					obj2.execute(urls);	
				}
			}
			
			@Override
			public void onSearch(String searchTerm) {
				// Any exception while setting the title is ignored, so the search results fragment
				// still opens.
				try {
					((MainActivity) getActivity()).toolbar.setTitle(searchTerm);					
				} catch (Exception e) {
					
				}
				Fragment fragment = new SearchResults();
			    Bundle bundle = new Bundle();
			    bundle.putString("searchquery", searchTerm);
			    fragment.setArguments(bundle);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
				// commitAllowingStateLoss does not throw if the activity has already saved its
				// state; the transaction may then be lost on restore.
				fragmentTransaction.addToBackStack(null).commitAllowingStateLoss();
			}
			
			//if a search result is clicked its text is used as toolbar title and search query
			@Override
			public void onResultClick(SearchResult result) {
				try {
					((MainActivity) getActivity()).toolbar.setTitle(result.toString());					
				} catch (Exception e) {
				}
				// Uses the suggestion's text as the query, the same way onSearch uses the typed
				// term.
				Fragment fragment = new SearchResults();
			    Bundle bundle = new Bundle();
			    bundle.putString("searchquery", result.toString());
			    fragment.setArguments(bundle);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
				fragmentTransaction.addToBackStack(null).commit();
			}
			
			@Override
			public void onSearchCleared() {
				
			}
		});
		

		
		//initilizing mydb
		mydb = new DBHelper(getActivity());
		
		//loading fragment
	    loadingPopup();
		
	}
	
	//Loading function for webservices to load fragment
	private void loadingPopup(){
		// Called at the end of onActivityCreated, after mydb is created, because it reads the
		// language from mydb.
		obj = new GetData();
		// Assumes the settings table has row 1; moveToFirst on an empty cursor would make
		// getString fail.
		Cursor rs = mydb.getData(1);
	    rs.moveToFirst();
	    String lang=rs.getString(1);
	    rs.close();
	    
		// The same URL string is rebuilt as the cache key in onPostExecute and in the Retry
		// handler, so all copies must stay identical or cached data won't be found.
		String urls = "http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname);
		obj.execute(urls);
	}
	
	//Executing webservices to load searchbar prediction adapter
	public class GetData2 extends AsyncTask<String, Void, String>{

		/**
		 * Runs off the main thread. It downloads the suggestion JSON, collects each entry's
		 * "qsource" into searchqphotos and returns the raw text, or null on any failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			//and parsing and putting data accordingly based on the response.
			
						StringBuffer buffer = null;
						String response = null;
						HttpURLConnection urlConnection = null;
						BufferedReader reader = null;
						InputStream in;
						
						try {
							URL url = new URL(params[0]);
							urlConnection = (HttpURLConnection) url
									.openConnection();
							in = new BufferedInputStream(urlConnection
									.getInputStream());
							reader = new BufferedReader(new InputStreamReader(
									in, "UTF-8"));
							String line = "";
							buffer = new StringBuffer("");
							// readLine drops line breaks, so a multi-line response is joined into
							// one line before JSON parsing.
							while ((line = reader.readLine()) != null) {
								buffer.append(line);
							}
							reader.close();
							response = buffer.toString();
							
							// Expected shape: an object whose "data" member is an array of
							// objects, each with a string "qsource".
							JSONObject fulldata = new JSONObject(response);
							JSONArray albumdata =(JSONArray) fulldata.get("data");
							
							// Reset before appending so that results from an earlier three-letter
							// term are not mixed in.
							searchqphotos="";
							for (int j=0;j<albumdata.length()-1;j++){
								
								JSONObject sobj = (JSONObject) albumdata.get(j);
								searchqphotos= searchqphotos+ (String) sobj.get("qsource")+"xstream";
							}
						
						} catch (IOException ioe) {
							// Network failures return null, and onPostExecute then adds no
							// suggestions.
							ioe.printStackTrace();
							return null;
						} 
						catch (Exception ex) {
							// JSON errors, missing keys and failed casts also return null.
							return null;
						}
						finally {
							// Closes the reader if an exception skipped the close inside the try
							// block.
							if(reader!=null){
								try{
									reader.close();
								}catch(Exception ex){}
							}
						}
						
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Suggestions are added only after a successful fetch and parse; this code does not
			// remove suggestions added earlier.
			if(result!=null){
				
				// split drops the trailing empty piece: "fooxstreambarxstream" gives ["foo",
				// "bar"].
				searchmqphotos= searchqphotos.split("xstream");
				for (int x=0; x < searchmqphotos.length ; x= x + 1)
		 		{
					// Each suggestion gets the history icon and is added to the activity's shared
					// search box.
					SearchResult option = new SearchResult(searchmqphotos[x], getResources().getDrawable(R.drawable.ic_history));
					((MainActivity) getActivity()).search.addSearchable(option);
		 		}
			}
		}
		
	}
	
	//Executing webservices to load fragment UIActivity and parsing it 
	public class GetData extends AsyncTask<String, Void, String>{

		/**
		 * Runs off the main thread. It fetches the categories JSON and fills the six joined
		 * strings for onPostExecute to split. It returns the raw text for caching, or null on any
		 * failure, which sends onPostExecute to the cache path.
		 */
		@Override
		protected String doInBackground(String... params) {
			StringBuffer buffer = null;
			String response = null;
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;
			InputStream in;
			
			try {
				URL url = new URL(params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line = "";
				buffer = new StringBuffer("");
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				
				response = buffer.toString();
				
				//storing data into variables based on the response.
				
				JSONObject fulldata = new JSONObject(response);
				// Both "data" and "topdata" must be present; a missing key throws, returns null,
				// and means nothing is cached.
				JSONArray albumdata =(JSONArray) fulldata.get("data");
				JSONArray albumtopdata =(JSONArray) fulldata.get("topdata");
				
				// Reset so a retry doesn't append onto the values from an earlier run.
				photos="";
				qphotos="";
				headings="";
				// Each entry contributes its "source" (image), "qsource" (category key) and "lang"
				// (label) in the same position of the three strings.
				for (int j=0;j<albumdata.length();j++){
					
					JSONObject sobj = (JSONObject) albumdata.get(j);
					photos= photos+ (String) sobj.get("source")+"xstream";
					qphotos= qphotos+ (String) sobj.get("qsource")+"xstream";
					headings= headings + (String) sobj.get("lang")+"xstream";
				}
				
				tphotos="";
				tqphotos="";
				theadings="";
				for (int j=0;j<albumtopdata.length();j++){
					
					JSONObject sobj = (JSONObject) albumtopdata.get(j);
					tphotos= tphotos + (String) sobj.get("source")+"xstream";
					tqphotos= tqphotos + (String) sobj.get("qsource")+"xstream";
					theadings= theadings + (String) sobj.get("lang")+"xstream";
				}
			
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return null;
			} catch (Exception ex) {
				// Any non-I/O failure, such as malformed JSON, also yields null, so a bad response
				// never overwrites the cache.
				return null;
			} finally {
				if(reader!=null){
					try{
						reader.close();
					}catch(Exception ex){}
				}
			}
			
			// The unparsed body is returned so onPostExecute can store exactly what the server
			// sent.
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The tutorial check runs before the result is handled, so it happens on success and
			// on failure alike.
			final SharedPreferences pref = getActivity().getSharedPreferences("pref",
	                Context.MODE_PRIVATE);
			// The showcase runs only when the stored counter equals 1 and the toolbar's search item
			// is already shown. The counter is then raised to 2 so the showcase does not appear again.
			Integer tutorial = pref.getInt("tutorial", 0);
			
			//show case for search bar
			if (tutorial == 1 && getActivity().findViewById(R.id.action_search) != null) {

				// Points the showcase at the toolbar's search item; hideOnTouchOutside and the
				// click listener both close it.
				ViewTarget viewTarget = new ViewTarget(R.id.action_search, getActivity());
				final ShowcaseView sv = new ShowcaseView.Builder(getActivity())
				.withMaterialShowcase()
				.setStyle(R.style.sv_backgroundColor)
				.setTarget(viewTarget)
				.setContentTitle("New and Improved Search")
				.setContentText("Tap here to search for cuisines, recipes and many more...")
				.hideOnTouchOutside()
				.build();
				sv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sv.hide();
					}
				});
				
				
				// 1 becomes 2, so the guard above no longer matches on later loads.
				tutorial = tutorial + 1;
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref",
						Context.MODE_PRIVATE).edit();
				editor.putInt("tutorial", tutorial);
				editor.commit();
				
				
			}
			
			// Null means the network request or its parsing failed, so the cached copy is tried
			// instead.
			if (result == null) {
				//No response, falling back to the cached response
				loadprogress.setVisibility(View.INVISIBLE);
				// The language is read again to rebuild the exact cache key used when the response
				// was stored.
				Cursor rs = mydb.getData(1);
			    rs.moveToFirst();
			    String lang=rs.getString(1);
			    rs.close();
				
				// A count above zero means a successful response for this language was saved
				// earlier.
				if(db.getResponseCount("http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname)) > 0) {
					
					String data = db.getResponse("http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname));
					
					try {
						//storing the response to an array
						JSONObject fulldata = new JSONObject(data);
						
						// The cached text is parsed the same way as in doInBackground and fills
						// the same fields.
						JSONArray albumdata =(JSONArray) fulldata.get("data");
						JSONArray albumtopdata =(JSONArray) fulldata.get("topdata");
						
						photos="";
						qphotos="";
						headings="";
						for (int j=0;j<albumdata.length();j++){
							
							JSONObject sobj = (JSONObject) albumdata.get(j);
							photos= photos+ (String) sobj.get("source")+"xstream";
							qphotos= qphotos+ (String) sobj.get("qsource")+"xstream";
							headings= headings + (String) sobj.get("lang")+"xstream";
						}
						
						tphotos="";
						tqphotos="";
						theadings="";
						for (int j=0;j<albumtopdata.length();j++){
							
							JSONObject sobj = (JSONObject) albumtopdata.get(j);
							tphotos= tphotos + (String) sobj.get("source")+"xstream";
							tqphotos= tqphotos + (String) sobj.get("qsource")+"xstream";
							theadings= theadings + (String) sobj.get("lang")+"xstream";
						}
					} catch (Exception ex) {}
					
					//storing the qphotos to mstring and headings to mheading(images are stored to array for lazy loading)
					mStrings= photos.split("xstream");
					// split turns the joined strings into parallel arrays. An empty "data" array
					// leaves "" and gives a one-element array holding "".
					mqphotos= qphotos.split("xstream");
					mheadings= headings.split("xstream");
					
					// getView() returns rootView, the view created in onCreateView.
					list=(GridViewWithHeaderAndFooter) getView().findViewById(R.id.list);
			        
			        // Inflated with no parent, because the grid takes ownership when it is added
			        // as a header.
			        View header = getActivity().getLayoutInflater().inflate(R.layout.screen, null);
			        
			 		// The top arrays need at least five entries: index 0 for the header image and
			 		// title, and indexes 1 to 4 for the buttons.
			 		tmStrings= tphotos.split("xstream");
			 		tmqphotos= tqphotos.split("xstream");
			 		tmheadings= theadings.split("xstream");
			 		
			 		//top category image setting
			 			 	ImageView imgheader = (ImageView) header.findViewById(R.id.imgheader);
			 			 	imageLoader=new ImageLoaderCrop(getActivity().getApplicationContext());
							// Loads the first top entry's image into the header through the
							// cropping image loader.
							imageLoader.DisplayImage(tmStrings[0], imgheader, getActivity());
			 		        imgheader.setOnClickListener(new OnClickListener(){
				    	    
			 		public void onClick(View v) {     
				    	    Fragment fragment = new SubCategoriesFragment();
				    	    Bundle bundle = new Bundle();
				    	    // The top entry's "qsource" value is passed as the category for the
				    	    // subcategory screen.
				    	    bundle.putString("category", tmqphotos[0]);
				    	    fragment.setArguments(bundle);
				    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
				    		fragmentTransaction.addToBackStack(null).commit();
							}
				    	});
			
					 	TextView txtheader = (TextView)header.findViewById(R.id.txtheader);
					 	Button topbutton1 = (Button)header.findViewById(R.id.topbutton1);
					 	Button topbutton2 = (Button)header.findViewById(R.id.topbutton2);
					 	Button topbutton3 = (Button)header.findViewById(R.id.topbutton3);
					 	Button topbutton4 = (Button)header.findViewById(R.id.topbutton4);
					 	// Title uses the cached decorative font in white; if the font failed to
					 	// load, the default typeface is used.
					 	txtheader.setText(tmheadings[0]);
					 	txtheader.setTypeface(typeFace);
					 	txtheader.setTextColor(Color.parseColor("#ffffff"));
					 	topbutton1.setText(tmheadings[1]);
					 	topbutton2.setText(tmheadings[2]);
					 	topbutton3.setText(tmheadings[3]);
					 	topbutton4.setText(tmheadings[4]);
	                    // Each button hides the shared search box and opens the seasonal grid for
	                    // its own top entry; button n uses tmqphotos[n].
	                    topbutton1.setOnClickListener(new OnClickListener(){
			                public void onClick(View v) {
	  			    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
	  			    	    Fragment fragment = new SeasonalGridFragment();
	  			    	    Bundle bundle = new Bundle();
	  			    	    bundle.putString("category", tmqphotos[1]);
	  			    	    fragment.setArguments(bundle);
	  			    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	  			    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
	  			    		fragmentTransaction.addToBackStack(null).commit();
					    	}
				    	});
					 	
			            topbutton2.setOnClickListener(new OnClickListener(){
				            public void onClick(View v) {
	  			    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
	  			    	    Fragment fragment = new SeasonalGridFragment();
	  			    	    Bundle bundle = new Bundle();
	  			    	    bundle.putString("category", tmqphotos[2]);
	  			    	    fragment.setArguments(bundle);
	  			    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	  			    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
	  			    		fragmentTransaction.addToBackStack(null).commit();
					    	}
				    	});
	            
			            topbutton3.setOnClickListener(new OnClickListener(){
				            public void onClick(View v) {
	  			    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
	  			    	    Fragment fragment = new SeasonalGridFragment();
	  			    	    Bundle bundle = new Bundle();
	  			    	    bundle.putString("category", tmqphotos[3]);
	  			    	    fragment.setArguments(bundle);
	  			    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	  			    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
	  			    		fragmentTransaction.addToBackStack(null).commit();
					    	}
				    	});
			            
			            topbutton4.setOnClickListener(new OnClickListener(){
				            public void onClick(View v) {
	  			    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
	  			    	    Fragment fragment = new SeasonalGridFragment();
	  			    	    Bundle bundle = new Bundle();
	  			    	    bundle.putString("category", tmqphotos[4]);
	  			    	    fragment.setArguments(bundle);
	  			    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	  			    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
	  			    		fragmentTransaction.addToBackStack(null).commit();
					    	}
				    	});
			            
			 		// The header is attached before the adapter is set, the same order as in the
			 		// success branch.
			 		list.addHeaderView(header);
			 		
			 		
			 		
					// The adapter gets the three parallel arrays, so they must have equal lengths
					// for rows to line up.
					adapter = new LazyImage(getActivity(), mStrings,mqphotos,mheadings);

			        list.setAdapter(adapter);
				
				} 
				//connection error dialog if no cached response exists
				else {
				    
					// With no network result and no cached copy, a dialog offers retry, exit,
					// cancel and two offline shortcuts.
					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
					//custom_offline_alertbox contains the two offline shortcuts shown in the alert dialog
					final TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
					final TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
					// Not cancelable, so the user must choose a button or a shortcut to leave the
					// dialog.
					final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
					        .setTitle("Connection error !")
					        .setCancelable(false)
					        .setView(textEntryView)
					        .setPositiveButton("Retry", 
					        		new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                    	// A new task is needed because the finished one can't
					                    	// be executed again; the spinner is shown until it
					                    	// completes.
					                    	obj = new GetData();
					            			Cursor rs = mydb.getData(1);
					            		    rs.moveToFirst();
					            		    String lang=rs.getString(1);
					            		    rs.close();
		
					            			String urls = "http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname);
					            			loadprogress.setVisibility(View.VISIBLE);
					            			obj.execute(urls);
					                    }

					        }).setNegativeButton("Exit", 
					        		new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                    	// Closes the whole activity, not just this fragment.
					                    	getActivity().finish();
					                    }

					        }).setNeutralButton("Cancel", 
					        		new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                    	// Goes back as the Back key would, leaving this screen
					                    	// without loading data.
					                    	getActivity().onBackPressed();
					                    }
		
					        }).create();
					conDialog.show();
					// The shortcut views live in the dialog's custom layout, so their listeners
					// can be attached after show().
					tfavorites.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Fragment fragment = new FindPeopleFragment();
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							// Queues one pop per back stack entry, which clears everything above
							// the base screen before the replace below.
							for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
								  fragmentManager.popBackStack();
								}
							fragmentManager.beginTransaction()
							  .replace(R.id.frame_container, fragment)
							  .commit();
						  	 
							// Errors while dismissing are logged rather than thrown, so the
							// navigation above still counts.
							try {
							       conDialog.dismiss();
							  } catch (Exception e) { 
							      Log.e(e.getClass().getName(), e.getMessage(), e);
							  }
						}
					});
					
					tshoppinglist.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Fragment fragment = new ShoppinglistFragment();
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
								  fragmentManager.popBackStack();
								}
							fragmentManager.beginTransaction()
							  .replace(R.id.frame_container, fragment)
							  .commit();
						  	 
							try {
							       conDialog.dismiss();
							  } catch (Exception e) { 
							      Log.e(e.getClass().getName(), e.getMessage(), e);
							  }
						}
					});

				}
				
			}
			//Storing Row into DB when response is success
			else {
				// On success the spinner is hidden, and any old cached row for this URL is
				// replaced by the new response.
				loadprogress.setVisibility(View.INVISIBLE);
				Cursor rs = mydb.getData(1);
			    rs.moveToFirst();
			    String lang=rs.getString(1);
			    rs.close();
			    // Deleting before adding keeps at most one cached row per URL key.
			    if(db.getResponseCount("http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname)) > 0) {
			        db.deleteResponse("http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname));
			    }
			    
			    // The raw JSON is stored so the cache branch can parse it later exactly as if it
			    // had come from the network.
			    db.addoffline(new Contact("http://recipes.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + getActivity().getString(R.string.appname), result));
                
			    
			    //storing the response into different string to parse it
				mStrings= photos.split("xstream");
				// The fields were already filled in doInBackground, so only splitting is needed
				// here. For example, "axstreambxstream" becomes ["a", "b"].
				mqphotos= qphotos.split("xstream");
				mheadings= headings.split("xstream");

				//Top category Setting layout, textview, button and image adding
				list=(GridViewWithHeaderAndFooter) getView().findViewById(R.id.list);
				
		        // Same header construction as the cache branch: image 0 opens subcategories, and
		        // buttons 1 to 4 open seasonal grids.
		        View header = getActivity().getLayoutInflater().inflate(R.layout.screen, null);
		        
		 		// Splitting throws if "topdata" has fewer than five entries, because indexes 1 to
		 		// 4 are read below.
		 		tmStrings= tphotos.split("xstream");
		 		tmqphotos= tqphotos.split("xstream");
		 		tmheadings= theadings.split("xstream");
					
					ImageView imgheader = (ImageView) header.findViewById(R.id.imgheader);
				 	imageLoader=new ImageLoaderCrop(getActivity().getApplicationContext());
					// The loader is created on the application context so it is not tied to this
					// fragment's view.
					imageLoader.DisplayImage(tmStrings[0], imgheader, getActivity());
        		 
		        	imgheader.setOnClickListener(new OnClickListener(){

		           		public void onClick(View v) {     
		    	    Fragment fragment = new SubCategoriesFragment();
		    	    Bundle bundle = new Bundle();
		    	    bundle.putString("category", tmqphotos[0]);
		    	    fragment.setArguments(bundle);
		    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
		    		fragmentTransaction.addToBackStack(null).commit();
	    	    }
	    	});
	
			 	TextView txtheader = (TextView)header.findViewById(R.id.txtheader);
			 	Button topbutton1 = (Button)header.findViewById(R.id.topbutton1);
			 	Button topbutton2 = (Button)header.findViewById(R.id.topbutton2);
			 	Button topbutton3 = (Button)header.findViewById(R.id.topbutton3);
			 	Button topbutton4 = (Button)header.findViewById(R.id.topbutton4);
			 	// Header title and button labels come from the "lang" values of the top entries.
			 	txtheader.setText(tmheadings[0]);
			 	txtheader.setTypeface(typeFace);
			 	txtheader.setTextColor(Color.parseColor("#ffffff"));
			 	topbutton1.setText(tmheadings[1]);
			 	topbutton2.setText(tmheadings[2]);
			 	topbutton3.setText(tmheadings[3]);
			 	topbutton4.setText(tmheadings[4]);
	            // Button n passes tmqphotos[n] as the category, matching the label set from
	            // tmheadings[n].
	            topbutton1.setOnClickListener(new OnClickListener(){
	                public void onClick(View v) {
					    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
					    	    Fragment fragment = new SeasonalGridFragment();
					    	    Bundle bundle = new Bundle();
					    	    bundle.putString("category", tmqphotos[1]);
					    	    fragment.setArguments(bundle);
					    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
					    		fragmentTransaction.addToBackStack(null).commit();
			    	    }
		    	});
			 	
	            topbutton2.setOnClickListener(new OnClickListener(){
	                public void onClick(View v) {
					    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
					    	    Fragment fragment = new SeasonalGridFragment();
					    	    Bundle bundle = new Bundle();
					    	    bundle.putString("category", tmqphotos[2]);
					    	    fragment.setArguments(bundle);
					    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
					    		fragmentTransaction.addToBackStack(null).commit();
			    	    }
		    	});
	            
	            topbutton3.setOnClickListener(new OnClickListener(){
	                public void onClick(View v) {
					    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
					    	    Fragment fragment = new SeasonalGridFragment();
					    	    Bundle bundle = new Bundle();
					    	    bundle.putString("category", tmqphotos[3]);
					    	    fragment.setArguments(bundle);
					    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
					    		fragmentTransaction.addToBackStack(null).commit();
			    	    }
		    	});
	            
	            topbutton4.setOnClickListener(new OnClickListener(){
	                public void onClick(View v) {
					    	    ((MainActivity) getActivity()).search.setVisibility(View.GONE);
					    	    Fragment fragment = new SeasonalGridFragment();
					    	    Bundle bundle = new Bundle();
					    	    bundle.putString("category", tmqphotos[4]);
					    	    fragment.setArguments(bundle);
					    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
					    		fragmentTransaction.addToBackStack(null).commit();
			    	    }
		    	});
	            
		 		// Header added before the adapter, the same order as the cache branch.
		 		list.addHeaderView(header);
				
	            //adding image to adapter
				adapter = new LazyImage(getActivity(), mStrings,mqphotos,mheadings);

		        // Grid items come from the "data" entries and are loaded by LazyImage.
		        list.setAdapter(adapter);
			        
			}
	
	}
	}
	
	//Cancelling the webservice call and clearing the grid adapter
	@Override
	public void onDestroy() {
		// Cancels the categories task; with true the running thread is interrupted and
		// onPostExecute is not called.
		obj.cancel(true);
		loadprogress.setVisibility(View.INVISIBLE);

		// The adapter is set only after a successful load, so a non-null adapter also means list
		// was assigned.
		if (adapter != null) {
			list.setAdapter(null);
		}

		super.onDestroy();
	}
	
	public static void initTypeFace(Context context)
	{
		// The font is loaded only once per process; later calls return at once.
		if (typeFace == null) 
		{
			try 
			{
				// Reads the font file from the app's assets folder.
				typeFace = Typeface.createFromAsset(context.getAssets(), "GreatVibes-Regular.otf");
			}
			catch (Exception e)
			{
				// On failure typeFace stays null and the next call tries again.
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Matches the request code used when the voice recognizer was launched from the
			// floating menu.
			case SubCategoriesFragment.RESULT_SPEECH: {
				// A cancelled or failed recognition, or missing data, opens nothing.
				if (resultCode == getActivity().RESULT_OK && null != data) {
					final ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					Fragment fragment = new SearchResults();
				    Bundle bundle = new Bundle();
				    // The recognizer returns candidates best match first, so the first one becomes
				    // the search query.
				    bundle.putString("searchquery", text.get(0));
				    fragment.setArguments(bundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.frame_container, fragment);
					fragmentTransaction.addToBackStack(null).commitAllowingStateLoss();
				}
				break;
			}
		}
	}

}
