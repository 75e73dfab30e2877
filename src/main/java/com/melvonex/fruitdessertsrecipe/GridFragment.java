/*
 * Shows a grid of recipe photos for one category, taken from the fragment argument "category".
 * GetData fetches the first page from a server URL built from that category and the language in
 * row 1 of DBHelper. On success the raw JSON is cached in DatabaseHandler under that URL. On
 * failure the cached copy is shown, or a connection dialog if there is none. Once more than five
 * entries are shown, an InfiniteScrollListener starts GetData2 for later pages. Both tasks write
 * the shared photos, qphotos and pid strings, which hold "xstream"-separated lists split into the
 * three arrays the adapter receives.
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

/**
 * Needs a "category" string in its arguments, and its activity must be a MainActivity, because
 * onActivityCreated casts it to reach the action bar.
 */
public class GridFragment extends Fragment{

    /**
     * Created only in GetData.onPostExecute once a first page is shown; GetData2 then calls
     * updateList on it, so later pages rely on it existing.
     */
    LazyImageLoadAdapter adapter;
    GridViewWithHeaderAndFooter list;
    ProgressBarCircularIndeterminate loadprogress,loadprogress1;
    Button btnLoadMore;
    DatabaseHandler db;
    /**
     * Parallel arrays from splitting photos, qphotos and pid; index i in each belongs to the same
     * recipe entry.
     */
    String[] mStrings,mqphotos,mpid;
    private DBHelper mydb ;
    /**
     * Running "xstream"-joined lists of every entry loaded so far; GetData resets them and
     * GetData2 appends to them.
     */
    String photos,category,qphotos,pid;
    /**
     * Per-page lists filled by GetData2 in the background and merged into photos, qphotos and pid
     * in onPostExecute.
     */
    String tphotos,tpid,tqphotos;
    /**
     * Page 1 is the request without a page parameter, so the first scroll load asks for page=2. A
     * failed page load lowers it again.
     */
    int pageno=1;
    /**
     * Static, so one loaded typeface is shared by every instance and replaced on each initTypeFace
     * call.
     */
    private static Typeface typeFace=null;
    LinearLayout progressbacklin;
    View rootView;
    /**
     * Kept so onDestroy can cancel whichever fetch task is still running.
     */
    GetData obj=null;
    GetData2 obj2=null;
    /**
     * Set from inside loadMore so GetData2 can clear the listener's isLoading flag after a failed
     * page.
     */
    InfiniteScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before any view work because the title, request URL and cache key all depend on it.
        category = getArguments().getString("category");
        db = new DatabaseHandler(getActivity());
        progressbacklin=(LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Both spinners start hidden; loadprogress1 is left as the layout defines it and is hidden
        // when either task finishes.
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);
        // "fd" and "md" get fixed titles; any other category is shown with its first letter
        // upper-cased, e.g. "cakes" becomes "Cakes".
        if(category.equals("fd"))
        {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Friendship day recipes");
        }
        else if(category.equals("md"))
        {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Summer Specials");
        }
        else{
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        }
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calls setSelectionByIdentifier(1, false) on MainActivity's static result object; that
        // object's type is not shown here.
        MainActivity.result.setSelectionByIdentifier(1, false);

        // Escaping is done after the title is set, so the title keeps the plain text. The escaped
        // value goes into every request URL and into the cache key, so both must use this same
        // form.
        category=category.replace(" ","%20");
        category=category.replace("-","%27");
        mydb = new DBHelper(getActivity());
        initTypeFace(getActivity());
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // Kept gone until onAdLoaded fires, so no blank ad space shows when no ad arrives.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }
        });

        loadingPopup();
    }

    /**
     * Starts the first-page fetch; its name aside, it shows no dialog.
     */
    private void loadingPopup() {
        obj = new GetData();
        // The language is column 1 of row id 1 in DBHelper. The cursor is closed right after
        // reading, and every other URL in this class repeats this lookup.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        final String lang = rs.getString(1);
        rs.close();
        // This exact string is also the key for the offline cache in GetData.onPostExecute, so any
        // change here must match there.
        String urls="http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang;
        obj.execute(urls);
    }

    @Override
    public void onDestroy() {
        // Cancelling lets each task's onPostExecute be skipped, so it does not touch views or
        // getActivity() after the fragment is gone.
        try
        {
            if(obj!=null)
            {
                obj.cancel(true);
            }
            if(obj2!=null)
            {
                obj2.cancel(true);
            }
        }
        catch (Exception e)
        {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        loadprogress.setVisibility(View.INVISIBLE);
        // Detaches the adapter only if one was built; list is assigned at the same time as
        // adapter, so it is non-null here.
        if(adapter!=null)
        {
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Loads Nexa_Light.otf from assets into the shared static field; on failure the trace is
     * printed and the field keeps its previous value.
     */
    public static void initTypeFace(Context context) {

        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one later page for infinite scroll and appends its entries to the grid the first
     * page built.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            BufferedReader br = null;
            String content = "";

            try
            {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                InputStream is = new BufferedInputStream(
                        urlConnection.getInputStream());


                br=new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer("");
                String line="";
                // readLine drops line breaks, so the body is joined into one line before JSON
                // parsing.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                br.close();
                content = sb.toString();

                // Parsing runs in the background and writes the shared tphotos, tqphotos and tpid
                // fields for onPostExecute to read.
                JSONObject fulldata=new JSONObject(content);
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                tphotos="";
                tpid="";
                tqphotos="";
                // The loop stops one short of the array length, so the final element of "data" is
                // never read.
                for(int j=0;j<albumdata.length()-1;j++)
                {
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    tphotos=tphotos+(String)sobj.get("source")+"xstream";
                    tqphotos=tqphotos+(String)sobj.get("qsource")+"xstream";
                    tpid=tpid+(String)sobj.get("id")+"xstream";
                }
                // Only the photo URLs are rewritten, swapping width=266/height=182 and w_266/h_182
                // for 400 and 300; the qsource list is left unchanged.
                tphotos=tphotos.replaceAll("width=266","width=400");
                tphotos=tphotos.replaceAll("height=182","height=300");
                tphotos=tphotos.replaceAll("w_266","w_400");
                tphotos=tphotos.replaceAll("h_182","h_300");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                // Any JSON or cast failure also returns null, which onPostExecute handles like a
                // network failure.
                return null;
            } finally {
                if(br != null) {
                    try {br.close();} catch (Exception e) {}
                }
            }


            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            // All spinners are hidden first, whatever the result.
            loadprogress1.setVisibility(View.INVISIBLE);
            progressbacklin.setVisibility(View.INVISIBLE);
            loadprogress.setVisibility(View.INVISIBLE);
            if(content!=null)
            {
                // An empty page adds nothing and leaves pageno and the listener as they are.
                if(tphotos.length()!=0)
                {
                    // Removes the trailing 7-character "xstream" separator the loop left on each
                    // list.
                    tphotos=tphotos.substring(0,tphotos.length()-7);
                    tqphotos=tqphotos.substring(0,tqphotos.length()-7);
                    tpid=tpid.substring(0,tpid.length()-7);
                    // Each new list is joined to the running list with one separator, and the
                    // whole string is split again, so the arrays always hold every page loaded so
                    // far.
                    photos=photos+"xstream"+tphotos;
                    qphotos=qphotos+"xstream"+tqphotos;
                    pid=pid+"xstream"+tpid;
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mpid = pid.split("xstream");
                    adapter.updateList(mStrings,mqphotos,mpid);
                }
            }
            else
            {
                // A failed page is asked for again at the next scroll.
                pageno=pageno-1;
                scrollListener.isLoading=false;
            }
        }
    }

    /**
     * Fetches the first page of the category. On success it caches the raw response and builds the
     * grid adapter. On failure it falls back to the cache or a connection dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            BufferedReader br = null;
            String content = "";

            try
            {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                InputStream is = new BufferedInputStream(
                        urlConnection.getInputStream());


                br=new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer("");
                String line="";
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                br.close();
                content = sb.toString();

                // Resets the shared photos, qphotos and pid strings, so a retry starts again from
                // an empty list.
                JSONObject fulldata=new JSONObject(content);
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                photos="";
                qphotos="";
                pid="";
                for(int j=0;j<albumdata.length()-1;j++)
                {
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos=photos+(String)sobj.get("source")+"xstream";
                    qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                    pid=pid+(String)sobj.get("id")+"xstream";
                }
                photos=photos.replaceAll("width=266","width=400");
                photos=photos.replaceAll("height=182","height=300");
                photos=photos.replaceAll("w_266","w_400");
                photos=photos.replaceAll("h_182","h_300");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if(br != null) {
                    try {br.close();} catch (Exception e) {}
                }
            }


            // Returns the raw body, not the parsed lists, so onPostExecute can store it in the
            // offline cache.
            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            loadprogress1.setVisibility(View.INVISIBLE);
            // Null means the request or the parse failed, so the stored copy for this same URL is
            // tried.
            if(content==null)
            {
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                final String lang = rs.getString(1);
                rs.close();
                // The key must equal the request URL built in loadingPopup; a different category
                // escaping or lang would miss the cache.
                int offval=db.getResponseCount("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
                if(offval>0)
                {
                    String data=db.getResponse("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
                    try {

                        // Parse errors in the cached JSON are ignored below, and whatever photos
                        // then holds is split.
                        JSONObject fulldata=new JSONObject(data);
                        JSONArray albumdata=(JSONArray)fulldata.get("data");
                        photos="";
                        qphotos="";
                        pid="";
                        for(int j=0;j<albumdata.length()-1;j++)
                        {
                            JSONObject sobj=(JSONObject)albumdata.get(j);
                            photos=photos+(String)sobj.get("source")+"xstream";
                            qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                            pid=pid+(String)sobj.get("id")+"xstream";
                        }
                        photos=photos.replaceAll("width=266","width=400");
                        photos=photos.replaceAll("height=182","height=300");
                        photos=photos.replaceAll("w_266","w_400");
                        photos=photos.replaceAll("h_182", "h_300");
                    }
                    catch (Exception e)
                    {

                    }
                    // The trailing separator is not trimmed here. String.split drops trailing
                    // empty strings, so "a xstream b xstream" still gives two entries. No scroll
                    // listener is added, so the offline grid shows only the cached first page.
                    mStrings=photos.split("xstream");
                    mqphotos=qphotos.split("xstream");
                    mpid=pid.split("xstream");
                    list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
                    adapter=new LazyImageLoadAdapter(getActivity(),mStrings,mqphotos,mpid);
                    list.setAdapter(adapter);
                }
                else{
                    // No network and no cache: a dialog lets the user retry, leave the activity,
                    // go back, or open one of two other screens.
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);

                    TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                    TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                    final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Connection error !")
                            .setCancelable(false)
                            .setView(textEntryView)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Retry builds a fresh GetData, because an AsyncTask can run
                                    // only once. It also reassigns obj so onDestroy can still
                                    // cancel it.
                                    obj=new GetData();
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang = rs.getString(1);
                                    rs.close();
                                    String urls="http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang;
                                    loadprogress1.setVisibility(View.VISIBLE);
                                    obj.execute(urls);
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel behaves like the back button instead of closing the
                                    // activity.
                                    getActivity().onBackPressed();
                                }
                            }).create();

                    conDialog.show();
                    tfavorites.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // This fragment is popped before the other screen is added, so back
                            // from that screen does not return to the empty grid.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment=new FindPeopleFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
                            try
                            {
                                conDialog.dismiss();
                            } catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment=new ShoppinglistFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
                            try
                            {
                                conDialog.dismiss();
                            } catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                }
            }
            else{
                // Success path: the fresh response replaces any cached copy under the same URL
                // key.
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                final String lang = rs.getString(1);
                rs.close();
                int offval=db.getResponseCount("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
                if(offval>0)
                {
                    // Deleting first keeps a single stored row per URL, since addoffline adds a
                    // new one.
                    db.deleteResponse("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
                }
                db.addoffline(new Contact("http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang,content));
                // A page with no entries leaves the grid empty.
                if(photos.length()==0)
                {
                    return;
                }
                // photos is non-empty here, so removing the last 7 characters drops exactly the
                // trailing "xstream".
                photos=photos.substring(0,photos.length()-7);
                qphotos=qphotos.substring(0,qphotos.length()-7);
                pid=pid.substring(0,pid.length()-7);
                mStrings = photos.split("xstream");
                mqphotos = qphotos.split("xstream");
                mpid = pid.split("xstream");
                list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
                adapter=new LazyImageLoadAdapter(getActivity(),mStrings,mqphotos,mpid);
                list.setAdapter(adapter);
                // Infinite scroll is added only when the first page has more than five entries; a
                // shorter first page is never extended.
                if(mStrings.length>5)
                {
                    // The buffer of 5 asks for the next page once the last visible item is within
                    // five items of the end.
                    list.setOnScrollListener(new InfiniteScrollListener(5) {
                        @Override
                        public void loadMore(int page, int totalItemsCount) {
                            // The page argument is not used; pageno counts requests instead.
                            scrollListener=this;
                            pageno=pageno+1;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            obj2=new GetData2();
                            Cursor rs = mydb.getData(1);
                            rs.moveToFirst();
                            String lang = rs.getString(1);
                            rs.close();
                            // Same URL as the first page plus the page number, e.g. page=2 on the
                            // first scroll. Pages are not cached.
                            String    urls="http://recipehost.example/"+getActivity().getString(R.string.hbrecipes)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang+"&page="+String.valueOf(pageno);
                            obj2.execute(urls);
                        }
                    });
                }
            }
        }
    }

    /**
     * Calls loadMore when scrolling nears the end of the list, and blocks further calls until the
     * item count grows.
     */
    public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
        private int bufferItemCount = 5;
        private int currentPage = 0;
        private int itemCount = 0;
        /**
         * Starts true, so the first onScroll with items only records the count and sets
         * currentPage to 1 before any load can fire.
         */
        private boolean isLoading = true;

        public InfiniteScrollListener(int bufferItemCount) {
            this.bufferItemCount = bufferItemCount;
        }

        public abstract void loadMore(int page, int totalItemsCount);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A shrinking count means the adapter was reset. Zero items puts it back into the
            // waiting state.
            if (totalItemCount < itemCount) {
                this.itemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.isLoading = true;
                }
            }

            // Growth past the last count means the requested page arrived. Loading is cleared and
            // the new total recorded, e.g. 20 to 40 items.
            if (isLoading && (totalItemCount > itemCount)) {
                isLoading = false;
                itemCount = totalItemCount;
                currentPage++;
            }

            // Example: 40 items, 6 visible, first visible 29 gives 34 <= 34, so loadMore fires and
            // isLoading blocks repeats until the count grows or GetData2 clears it after a
            // failure.
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
                loadMore(currentPage + 1, totalItemCount);
                isLoading = true;
            }
        }
    }

}
