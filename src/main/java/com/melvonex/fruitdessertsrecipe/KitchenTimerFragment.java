/*
 * Lists the saved kitchen timers and lets the user add new ones. onActivityCreated reads the
 * timers through DatabaseHandler.selecttimers and turns them into parallel arrays for
 * TimerAdapter, or shows two hint texts when there are none. The floating button opens a dialog
 * with three number pickers, whose listeners write into the hours, minutes and seconds fields. The
 * dialog's button then reads those fields, inserts a row, reloads this screen, and schedules a
 * one-shot broadcast alarm for the ring time that carries the note. onDestroy detaches the adapter
 * and restores the toolbar title.
 */
package com.melvonex.fruitdessertsrecipe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class KitchenTimerFragment extends Fragment {
	private static Typeface typeFace = null;
	TimerAdapter adapter;
	GridView list;
	TextView tv1, tv2;
	View rootView;
	/**
	 * db is created in onActivityCreated. It is used there to load timers, and later by the
	 * dialog's button to insert new ones.
	 */
	DatabaseHandler db;

	/**
	 * These fields are shared between the three picker listeners, which write them, and the
	 * dialog's save button, which reads them.
	 */
	int hours, minutes, seconds;
	AlarmManager am;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);
        return rootView; 
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Kitchen timer");

        MainActivity.result.setSelectionByIdentifier(6, false);
        
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
      //adview
        final AdView adView=(AdView)rootView.findViewById(R.id.adTimer);
		// The banner stays hidden until the listener reports a loaded ad, so a failed load takes
		// up no space.
		adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        adView.setVisibility(View.VISIBLE);
		    }
		});
		
		initTypeFace(getActivity());
		
		db = new DatabaseHandler(getActivity());
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);

		tv1.setTypeface(typeFace, Typeface.BOLD);
		tv2.setTypeface(typeFace);

		list = (GridView) rootView.findViewById(R.id.list);
		
		String id="", settime="", ringtime="", note="";
		
		// Each timer's four fields are joined into strings with "xstream" between entries and then
		// split. This yields four parallel arrays with matching indexes, which TimerAdapter
		// receives.
		List<Contact> contacts = db.selecttimers();
		for (Contact cn : contacts) {
			id = id + cn.getID4() + "xstream";
			settime = settime + cn.getSETTIME4() + "xstream";
			ringtime = ringtime + cn.getRINGTIME4() + "xstream";
			note = note + cn.getNOTE4() + "xstream";
		}
		
		String[] ids = id.split("xstream");
		String[] settimes = settime.split("xstream");
		String[] ringtimes = ringtime.split("xstream");
		String[] notes = note.split("xstream");

		// With no timers, id stays "" and split would still return one empty element. The empty
		// case is therefore tested on the joined string, and in that case the hint texts are shown
		// instead of an adapter.
		if(!(id.equals(""))){
			adapter=new TimerAdapter(getActivity(), settimes, ringtimes, notes, ids);
			list.setAdapter(adapter);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}else{
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		}

		FloatingActionButton buttonfloat=(FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
		buttonfloat.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialog = inflater.inflate(R.layout.reminderpopup, null);

				final EditText e1 = (EditText) dialog.findViewById(R.id.e1);
				Button b1 = (Button) dialog.findViewById(R.id.b1);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(dialog);
				final AlertDialog alertdialog = builder.create();
				alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				
				NumberPicker np1 = (NumberPicker) dialog.findViewById(R.id.np1);
				NumberPicker np2 = (NumberPicker) dialog.findViewById(R.id.np2);
				NumberPicker np3 = (NumberPicker) dialog.findViewById(R.id.np3);

				np1.setMinValue(0);
				// Hours range from 0 to 24, and minutes and seconds from 0 to 60, all inclusive.
				np1.setMaxValue(24);

				np2.setMinValue(0);
				np2.setMaxValue(60);

				np3.setMinValue(0);
				np3.setMaxValue(60);

				// the pickers start at zero, so the stored values must too
				hours=0;
				minutes=0;
				seconds=0;
				
				np1.setOnValueChangedListener(new OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker p, int oldVal, int newVal) {
						hours=newVal;
					}
				 });

				np2.setOnValueChangedListener(new OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker p, int oldVal, int newVal) {
						minutes=newVal;
					}
				});
				
				np3.setOnValueChangedListener(new OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker p, int oldVal, int newVal) {
						seconds=newVal;
					}
				});
				
				b1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // An empty note blocks saving and shows a snack bar, and the dialog stays
                        // open.
                        if (e1.getText().toString().equals("")) {
                            SnackBar snack = new SnackBar(getActivity(), "Please add a note for timer!\n");
                            snack.show();
                        } else {
                            long settime = System.currentTimeMillis();
                            // For example, 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415 s, so
                            // ringtime is settime plus 5,415,000 ms. The largest picker values
                            // give 90,060 s, which fits easily in int arithmetic before it widens
                            // to long.
                            long inputtime = hours * 3600 + minutes * 60 + seconds;
                            long ringtime = settime + (1000 * inputtime);

                            // The returned row id is parsed below and used as the alarm's request
                            // code.
                            String insertid = db.addkitchentimer(Long.toString(settime), Long.toString(ringtime), e1.getText().toString());
                            // To refresh the list, this fragment is popped and a new instance is
                            // added. The new instance reloads the timers from the database in its
                            // own onActivityCreated.
                            getActivity().getSupportFragmentManager().popBackStack();

                            Fragment fragment = new KitchenTimerFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_container, fragment)
                                    .addToBackStack(null)
                                    .commit();

                            Intent in = new Intent();
                            in.setAction(getActivity().getString(R.string.alarm_receiver));
                            in.putExtra("note", e1.getText().toString());

                            // Using the row id as the request code gives each timer its own
                            // PendingIntent, so a new alarm with the same action does not replace
                            // an earlier one. FLAG_ONE_SHOT lets it fire once. parseInt throws if
                            // the returned id is not numeric.
                            PendingIntent pi = PendingIntent.getBroadcast(getActivity().getApplicationContext(), Integer.parseInt(insertid), in, PendingIntent.FLAG_ONE_SHOT);
                            // On API 23 and later, setAndAllowWhileIdle lets the RTC_WAKEUP alarm
                            // fire even while the device is idle in Doze. Older versions use plain
                            // set.
                            if (android.os.Build.VERSION.SDK_INT < 23)
                                am.set(AlarmManager.RTC_WAKEUP, ringtime, pi);
                            else
                                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ringtime, pi);

                            alertdialog.dismiss();
                        }
                    }
                });

				alertdialog.show();
			}

		});

    }
    
    /**
     * Loads the light font only while the static field is null. The font is then shared by all
     * instances, and if loading fails, a later call tries again.
     */
    public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Light.ttf");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Detaches the adapter only if one was set, then resets the toolbar title to the toolbarname
     * string, undoing the title set in onActivityCreated.
     */
    public void onDestroy(){
		if(adapter!=null){
		    list.setAdapter(null);
		}
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}
}
