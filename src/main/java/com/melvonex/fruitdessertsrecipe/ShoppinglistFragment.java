/*
 * Shows a shopping list grouped by recipe and lets the user add ingredients to it.
 * loadshoppinglist reads every recipe row from DatabaseHandler and adds each one to a fresh
 * CustomAdapter as a section header, with that recipe's ingredients from getAllIngs as items below
 * it. It also toggles two placeholder text views when nothing was found. The add button's dialog
 * saves a new ingredient through addIng and then calls loadshoppinglist again, so the list is
 * rebuilt from the database instead of patched. The banner ad stays hidden until it finishes
 * loading.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ShoppinglistFragment extends Fragment {
	
	DatabaseHandler db;
	private CustomAdapter mAdapter;
	ListView shopinglist;
	TextView tv1,tv2;
	View rootView;
	/**
	 * Static, so the font is loaded once and shared by every instance of the fragment;
	 * initTypeFace fills it.
	 */
	private static Typeface typeFace = null;
	

	@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_shoppinglist, container, false);
	
	
	return rootView;
}

@Override
public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
    
    ((MainActivity)getActivity()).getSupportActionBar().setTitle("Shopping list");
    ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    MainActivity.result.setSelectionByIdentifier(4, false);
    
    //Banner Ad
    
    final AdView adView = (AdView) rootView.findViewById(R.id.adshoping);
	// Kept GONE so no space is reserved while no ad has arrived; onAdLoaded reveals it.
	adView.setVisibility(View.GONE);
	AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }
    });
    
    
    // Must be created before the add dialog and loadshoppinglist use it.
    db = new DatabaseHandler(getActivity());
    
    initTypeFace(getActivity());
    // Looked up before the first loadshoppinglist call, which changes their visibility.
    tv1 = (TextView) rootView.findViewById(R.id.tv1);
    tv2 = (TextView) rootView.findViewById(R.id.tv2);
    
    tv1.setTypeface(typeFace,Typeface.BOLD);
    tv2.setTypeface(typeFace);
    
    FloatingActionButton buttonfloat = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat); 
    buttonfloat.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View arg0) {
			 LayoutInflater factory = LayoutInflater.from(getActivity());
             final View textEntryView = factory.inflate(R.layout.dialogbox_ingredient, null);
             final EditText ingrediant = (EditText) textEntryView.findViewById(R.id.ingrediant);
             new AlertDialog.Builder(getActivity())
             .setTitle("Add Ingredient")
             .setView(textEntryView)
             .setNegativeButton("Add", 
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     String ing = ingrediant.getText().toString();
                     // Empty input is dropped silently, with nothing saved and no snackbar shown.
                     if (!ing.equals("")){
                     db.addIng(new Contact("1","Personal Shopping List",ing));
                     new SnackBar(getActivity(), ing+" added to shopping list").show();
                     loadshoppinglist();
                     }
                 }
             }).show();
		 }
	 });
    loadshoppinglist();
    
}

/**
 * Builds a new adapter on every call, so reloading never duplicates rows.
 */
public void loadshoppinglist(){
		
		List<Contact> contacts= db.getAllrecipes();
		String recipename="";
        // looping through all rows and adding to list
		shopinglist = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new CustomAdapter(getActivity());
        for (Contact cn : contacts) {
        	
        	// Used only as an emptiness test: it stays "" when there are no recipes or every name
        	// is empty, and then the placeholders stay visible.
        	recipename = recipename +(cn.getName2());
        	// Joins name and ID with "xstream"; a recipe named Pie with ID 3 gives "Piexstream3".
        	mAdapter.addSectionHeaderItem(cn.getName2()+"xstream"+cn.getID2());
        	
        							List<Contact> contacts2= db.getAllIngs(cn.getID2());
        				            // nested for loop
        				             for (Contact cn2 : contacts2) {
        				            	 mAdapter.addItem(cn2.getIng2());
        				             }
        }
        
        shopinglist.setAdapter(mAdapter);
        if (recipename.equals("")){
        	tv1.setVisibility(View.VISIBLE);
        	tv2.setVisibility(View.VISIBLE);
        }
        else{
        	tv1.setVisibility(View.GONE);
        	tv2.setVisibility(View.GONE);
        }
	}


public static void initTypeFace(Context context) {
    if (typeFace == null) {
        try {
        	// On failure the field stays null, and the next call tries again.
        	typeFace = Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

@Override
public void onDestroy(){
	
	// loadshoppinglist sets shopinglist before mAdapter, so a non-null mAdapter means shopinglist
	// is set too.
	if (mAdapter != null) {
		shopinglist.setAdapter(null);
    }
	((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
	super.onDestroy();
}
}
