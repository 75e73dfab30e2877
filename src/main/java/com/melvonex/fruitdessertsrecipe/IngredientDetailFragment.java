/*
 * Shows the details of one ingredient passed in through the fragment arguments: its name, a
 * shortened description, calories, and a grid of recommended searches. onCreateView only inflates
 * the layout. onActivityCreated does all the wiring: it loads the fonts into static fields, may
 * show a one-time tutorial hint, and loads a cached header image from external storage. It then
 * fills the views from the arguments and attaches dialogs for nutrition facts, storage tips and
 * full ingredient information. Last, setListViewHeightBasedOnChildren sets the grid's height from
 * the measured heights of its items.
 */
package com.melvonex.fruitdessertsrecipe;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.File;

public class IngredientDetailFragment extends Fragment {
    /**
     * Both typefaces are static, so every instance of this fragment shares them. typeFace holds
     * the bold font and is used for the name. itypeFace holds the light font and is used for
     * everything else. Each stays null until its init method loads it successfully.
     */
    private static Typeface typeFace = null, itypeFace=null;
    GridView list;
    View rootView;
    /**
     * These are kept in fields because the info and storage dialog listeners read them long after
     * onActivityCreated has returned.
     */
    String description, howtostore;
    TextView t1, t2, rechead, textdescription;
    ImageView imgheader;

    /**
     * Only inflates the layout. Every view lookup and all wiring wait until onActivityCreated,
     * which finds its views through this rootView field.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_imagesearchresult, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

        // Both fonts must be loaded before any setTypeface call below, including the calls inside
        // the nutrition dialog listener.
        initTypeFace(getActivity());
        iinitTypeFace(getActivity());

        imgheader=(ImageView) rootView.findViewById(R.id.imgheader);      	
        t1 = (TextView) rootView.findViewById(R.id.textviewname);
        t2 = (TextView) rootView.findViewById(R.id.textsearch);
        textdescription=(TextView) rootView.findViewById(R.id.textdescription);
        	
        rechead = (TextView) rootView.findViewById(R.id.rechead);
        
      //TUTORIAL
        final SharedPreferences prefs = getActivity().getSharedPreferences(
	            "pref", Context.MODE_PRIVATE);
        // "tutorial" is a step counter stored in the "pref" file. This screen shows its hint only
        // when the counter is exactly 4, and an absent key reads as 0.
        Integer tutorial = prefs.getInt("tutorial", 0);

    	if(tutorial==4){       		

    	    ViewTarget viewTarget = new ViewTarget(R.id.textsearch, getActivity());
    	    final ShowcaseView sv= new ShowcaseView.Builder(getActivity())
    	    .withMaterialShowcase()
    	    .setStyle(R.style.sv_backgroundColor)
    	    .setTarget(viewTarget)
    	    .setContentTitle("Find recipes")
    	    .setContentText("See the popular recipes of the ingredient you have.")
    	    .hideOnTouchOutside()
    	    .build();
    	    
    	    sv.setOnClickListener(new OnClickListener(){
    	    	public void onClick(View arg0){
    	    		sv.hide();
    	    	}
    	    });
    	    
    	    // Advancing the counter to 5 means the hint appears only once. commit() writes the
    	    // value synchronously before setup continues.
    	    tutorial=tutorial+1;
	        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
	        Editor editor = pref.edit();
	        editor.putInt("tutorial", tutorial);
	        editor.commit();
    	}
    	//TUTORIAL

        String root = Environment.getExternalStorageDirectory().toString();
        // The header image is read from a fixed file under external storage. If the file does not
        // exist, the header keeps whatever the layout defines.
        File myDir = new File(root + "/RecipesCache/imagesearch.jpg");
        if (myDir.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(myDir.getAbsolutePath());
            imgheader.setImageBitmap(myBitmap);
        }

        // The caller must supply "ingname", "description", "calorie", "nutrition" and "howtostore"
        // in the arguments. If description or nutrition is missing, the length() or split() call
        // below throws.
        final String ingname=getArguments().getString("ingname");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(ingname);
        
        description=getArguments().getString("description");
        String calorie=getArguments().getString("calorie");
        String nutrition=getArguments().getString("nutrition");
        howtostore=getArguments().getString("howtostore");

        t1.setText(ingname);
        t1.setTypeface(typeFace);

        String shortdescription;
        // Long descriptions are cut for the preview. A 200-character text shows its first 129
        // characters (indexes 0 to 128) followed by "...", while a text of 130 characters or fewer
        // shows in full. The info button still shows the whole text.
        if (description.length() > 130){
		    shortdescription=description.substring(0, 129);
		    shortdescription=shortdescription+"...";
	     }else{shortdescription=description;}
        textdescription.setText(shortdescription);
        textdescription.setTypeface(itypeFace);
        
        rechead.setText("Recommended searches for " + ingname);

        // Nutrition arrives as one string with "<br>" between values, in the same order as the
        // dialog rows: total fat, saturated fat, cholesterol, sodium, total carbohydrate, dietary
        // fiber, sugars, protein. The array is final so the click listener can capture it.
        final String[] nutritionalfactstr = nutrition.split("<br>");

        LinearLayout nutfacts = (LinearLayout) rootView.findViewById(R.id.nutfacts);
	        nutfacts.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    // A new dialog is built on every tap, so nothing carries over between
                    // openings.
                    final Dialog nutdialog = new Dialog(IngredientDetailFragment.this.getActivity());
                    nutdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nutdialog.setContentView(R.layout.custom_alertbox);

                    TextView nutdialoghead=(TextView) nutdialog.findViewById(R.id.nutdialoghead);
                    nutdialoghead.setText(IngredientDetailFragment.this.getActivity().getString(R.string.nutrifacts));
                    
                    nutdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    
                    // If nutrition splits into fewer than eight parts, the first out-of-range
                    // index throws and the exception is swallowed here. That row and every later
                    // one keep their layout defaults, and the dialog is still shown.
                    try {
                        TextView item1=(TextView) nutdialog.findViewById(R.id.item1);
                        item1.setTypeface(itypeFace);
                        item1.setText(IngredientDetailFragment.this.getActivity().getString(R.string.totalfat));
                        TextView titem1=(TextView) nutdialog.findViewById(R.id.titem1);
                        titem1.setTypeface(itypeFace);
                        titem1.setText(nutritionalfactstr[0]);
                        TextView item2=(TextView) nutdialog.findViewById(R.id.item2);
                        item2.setTypeface(itypeFace);
                        item2.setText(IngredientDetailFragment.this.getActivity().getString(R.string.saturatedfat));
                        TextView titem2=(TextView) nutdialog.findViewById(R.id.titem2);
                        titem2.setText(nutritionalfactstr[1]);
                        titem2.setTypeface(itypeFace);
                        TextView item3=(TextView) nutdialog.findViewById(R.id.item3);
                        item3.setTypeface(itypeFace);
                        item3.setText(IngredientDetailFragment.this.getActivity().getString(R.string.cholesterol));
                        TextView titem3=(TextView) nutdialog.findViewById(R.id.titem3);
                        titem3.setText(nutritionalfactstr[2]);
                        titem3.setTypeface(itypeFace);
                        TextView item4=(TextView) nutdialog.findViewById(R.id.item4);
                        item4.setTypeface(itypeFace);
                        item4.setText(IngredientDetailFragment.this.getActivity().getString(R.string.sodium));
                        TextView titem4=(TextView) nutdialog.findViewById(R.id.titem4);
                        titem4.setText(nutritionalfactstr[3]);
                        titem4.setTypeface(itypeFace);
                        TextView item5=(TextView) nutdialog.findViewById(R.id.item5);
                        item5.setTypeface(itypeFace);
                        item5.setText(IngredientDetailFragment.this.getActivity().getString(R.string.totalcarbo));
                        TextView titem5=(TextView) nutdialog.findViewById(R.id.titem5);
                        titem5.setText(nutritionalfactstr[4]);
                        titem5.setTypeface(itypeFace);
                        TextView item6=(TextView) nutdialog.findViewById(R.id.item6);
                        item6.setTypeface(itypeFace);
                        item6.setText(IngredientDetailFragment.this.getActivity().getString(R.string.dietaryfiber));
                        TextView titem6=(TextView) nutdialog.findViewById(R.id.titem6);
                        titem6.setText(nutritionalfactstr[5]);
                        titem6.setTypeface(itypeFace);
                        TextView item7=(TextView) nutdialog.findViewById(R.id.item7);
                        item7.setTypeface(itypeFace);
                        item7.setText(IngredientDetailFragment.this.getActivity().getString(R.string.sugars));
                        TextView titem7=(TextView) nutdialog.findViewById(R.id.titem7);
                        titem7.setText(nutritionalfactstr[6]);
                        titem7.setTypeface(itypeFace);
                        TextView item8=(TextView) nutdialog.findViewById(R.id.item8);
                        item8.setTypeface(itypeFace);
                        item8.setText(IngredientDetailFragment.this.getActivity().getString(R.string.protein));
                        TextView titem8=(TextView) nutdialog.findViewById(R.id.titem8);
                        titem8.setText(nutritionalfactstr[7]);
                        titem8.setTypeface(itypeFace);
                    }catch (Exception e)
                    {}

                    nutdialog.show();
                }
            });

        ImageView btnwear = (ImageView) rootView.findViewById(R.id.btnwear);
        TextView addwear = (TextView) rootView.findViewById(R.id.addwear);
     
        ImageView b2 = (ImageView) rootView.findViewById(R.id.sharebutton);
        TextView addshare = (TextView) rootView.findViewById(R.id.addshare);

        t2.setTypeface(itypeFace);
        // Opens search results using the ingredient name under the "searchquery" key. The fragment
        // is added over this one with a back stack entry, so Back returns here.
        // commitAllowingStateLoss avoids the exception that commit() raises once the activity's
        // state has been saved.
        t2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //search
                  Fragment fragment = new SearchResults();
                  Bundle bundle=new Bundle();
                  bundle.putString("searchquery", ingname);
                  fragment.setArguments(bundle);
                  getActivity().getSupportFragmentManager().beginTransaction()
                          .add(R.id.frame_container, fragment)
                          .addToBackStack(null)
                          .commitAllowingStateLoss();
            }
        });
        
        // Despite its sharebutton id, b2 serves as the storage button: it gets the fridge icon,
        // sits next to the "How to Store" label, and opens a dialog showing howtostore.
        b2.setImageResource(R.drawable.fridge);
        b2.setOnClickListener(new OnClickListener() {

            @Override


            public void onClick(View v) {

            	android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            	alertDialogBuilder.setTitle("How to store");
            	alertDialogBuilder.setMessage(howtostore);
            	alertDialogBuilder.show();
            }

        }); 
        
        // btnwear shows the full description in a dialog, unlike the truncated preview in
        // textdescription.
        btnwear.setImageResource(R.drawable.info); 
        btnwear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            	alertDialogBuilder.setTitle("Ingredient Information");
            	alertDialogBuilder.setMessage(description);
    	    
            	alertDialogBuilder.show();
            }

        });
        addwear.setText("Ingredient\nInfo.");
        addwear.setTypeface(itypeFace);
        
        addshare.setText("How to\nStore");
        addshare.setTypeface(itypeFace);

        
        TextView tservings2 = (TextView) rootView.findViewById(R.id.nuttext2);
        tservings2.setText("Nutritional\nFacts");
        tservings2.setTypeface(itypeFace);

        TextView tcalories = (TextView) rootView.findViewById(R.id.caltext);
        tcalories.setText(calorie);
        tcalories.setTypeface(itypeFace);
        TextView tcalories2 = (TextView) rootView.findViewById(R.id.caltext2);
        tcalories2.setText(getActivity().getString(R.string.calories));
        tcalories2.setTypeface(itypeFace);

        ImageView img1 = (ImageView) rootView.findViewById(R.id.imageView1);
        img1.setImageResource(R.drawable.ccalory);

        ImageView img2 = (ImageView) rootView.findViewById(R.id.imageView2);
        img2.setImageResource(R.drawable.nutri);
        
        // These twelve fixed category labels are passed, together with ingname, to
        // ImageSearchListAdapter to fill the recommended searches grid.
        String[] items = new String[]{"Breakfast","Brunch","Lunch","Dinner","Quick and easy","Snacks","Side dish","Main dish","Drink","Dessert","Appetizers","Soup"};
        ImageSearchListAdapter adapter=new ImageSearchListAdapter(getActivity(),items,ingname);

        list=(GridView)rootView.findViewById(R.id.taglist);
        list.setAdapter(adapter);
        // This call must come after setAdapter, because the height is computed from the adapter's
        // item views.
        setListViewHeightBasedOnChildren(list);

    }
    

    /**
     * Re-creates the bold font from assets on every call. A failure is only logged, and typeFace
     * keeps its previous value, which is null on the first call.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works like initTypeFace but loads the light font into itypeFace, also reloading it on every
     * call.
     */
    public static void iinitTypeFace(Context context) {
        try {
        	itypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //Method to set ListView Height
    public void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // The sum starts with the grid's top and bottom padding. Each item's measured height is
        // then added to it.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        // This runs before layout, when the grid has no width yet, so items are measured to fit the
        // screen's width, which the grid fills.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        
        int i;
        for (i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a new view for every position,
            // so no view is reused.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                // Wrap-content params give the detached view something to measure against, because
                // it has no parent yet.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        int x;
        // After the loop, i equals getCount(), so x is the item count divided by two, rounded
        // down.
        x=i/2;

        // With two or more items, the summed height is halved, which sizes the grid as if items
        // sat two per row. For example, twelve 100-pixel items plus 20 pixels of padding give
        // 1220, which becomes 610. With zero or one item, the full sum is used.
        if(x!=0){
        	params.height=totalHeight/2;
        }
        else{
        	params.height = totalHeight;
        }
        
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }
}
