/*
 * Shows saved kitchen timers in a list and deletes one when its row is tapped and the user
 * confirms. The four arrays passed to the constructor are parallel: index i in each describes the
 * same timer, and getCount takes the row count from the set-time array, so the others must be at
 * least as long. getView fills each row from those arrays and attaches a click listener holding
 * the row index. Confirming deletion removes the database record, cancels the matching alarm
 * broadcast, and pushes a fresh KitchenTimerFragment.
 */
package com.melvonex.fruitdessertsrecipe;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimerAdapter extends BaseAdapter implements
		View.OnClickListener
{

	private FragmentActivity activity;
	private String[] settimes, ringtimes, notes, ids;
	private static LayoutInflater inflater = null;
	/**
	 * Shared by every adapter instance and loaded once by initTypeFace; it stays null if loading
	 * fails.
	 */
	private static Typeface typeFace = null;

	public static class ViewHolder
	{
		public ImageView image;
		public TextView text1, text2, text3, text4, text5;
		public LinearLayout linhold;
	}

	DatabaseHandler db;

	public TimerAdapter(FragmentActivity act, String[] setTimes, String[] ringTimes, String[] timerNotes,
			String[] timerIds)
	{
		activity = act;
		settimes = setTimes;
		ringtimes = ringTimes;
		notes = timerNotes;
		ids = timerIds;
		db = new DatabaseHandler(activity);
		initTypeFace(act);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return settimes.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups only run
	 * when a row is first inflated.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.list_timer, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.text1 = (TextView) view.findViewById(R.id.textview0);
			holder.text2 = (TextView) view.findViewById(R.id.textview2);
			holder.text3 = (TextView) view.findViewById(R.id.textview3);
			holder.text4 = (TextView) view.findViewById(R.id.textview4);
			holder.text5 = (TextView) view.findViewById(R.id.textview5);
			holder.linhold = (LinearLayout) view.findViewById(R.id.linhold);
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}

		TextView tv1 = holder.text1;
		TextView tv2 = holder.text2;
		TextView tv3 = holder.text3;
		TextView tv4 = holder.text4;
		TextView tv5 = holder.text5;
		LinearLayout linhold = holder.linhold;

		tv1.setText(notes[pos]);
		tv1.setSelected(true);
		tv1.setTypeface(typeFace, Typeface.BOLD);
		// text2 and text4 get only the font here, never text.
		tv2.setTypeface(typeFace);
		tv4.setTypeface(typeFace);
		// Pattern "hh" is a 12-hour clock, so the "a" marker tells 01:05:00 AM from 01:05:00 PM.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a");
		Calendar cal = Calendar.getInstance();
		// Set and ring times are epoch milliseconds stored as strings, shown in the device time
		// zone. For example, "3600000" is one hour past the epoch, which formats as 01:00:00 AM in
		// UTC. A non-numeric string throws NumberFormatException.
		cal.setTimeInMillis(Long.parseLong(settimes[pos]));
		tv3.setText(formatter.format(cal.getTime()));
		tv3.setTypeface(typeFace);
		cal.setTimeInMillis(Long.parseLong(ringtimes[pos]));
		tv5.setText(formatter.format(cal.getTime()));
		tv5.setTypeface(typeFace);
		// A new listener is attached on every call, so a recycled row always acts on its current
		// position rather than the one it was built for.
		linhold.setOnClickListener(new OnItemClickListener(pos));
		return view;
	}

	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Holds the row index so the dialog can look up that timer's note and id in the adapter's
	 * arrays.
	 */
	private class OnItemClickListener implements View.OnClickListener
	{
		private int mPosition;

		OnItemClickListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onClick(View arg0)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle("Delete " + notes[mPosition]);
			alert.setMessage("Are you sure you want to delete this timer ?");
			alert.setNegativeButton("No",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			alert.setPositiveButton("Delete",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The id is deleted from the database here and also parsed with
							// Integer.parseInt below, so it must be a decimal integer string.
							db.deletetimer(ids[mPosition]);
							// cancel the alarm broadcast registered under this timer's id
							Intent in = new Intent();
							in.setAction(activity
									.getString(R.string.alarm_receiver));
							// The id is the request code, so with the same action this asks for
							// the PendingIntent matching the alarm set under that id. Cancelling
							// it stops a pending alarm.
							PendingIntent sender = PendingIntent
									.getBroadcast(
											activity,
											Integer.parseInt(ids[mPosition]),
											in,
											PendingIntent.FLAG_ONE_SHOT);
							sender.cancel();
							new SnackBar(activity, "Timer deleted!\n").show();
							// Pops the current back-stack entry, then adds a new
							// KitchenTimerFragment into frame_container on the back stack.
							activity.getSupportFragmentManager()
									.popBackStack();
							Fragment fragment = new KitchenTimerFragment();
							activity.getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.frame_container, fragment)
									.addToBackStack(null).commit();

						}
					});
			alert.show();

		}
	}
	
	/**
	 * Returns at once once a font is loaded. After a failed load the field stays null, so the next
	 * call tries again.
	 */
	public static void initTypeFace(Context context) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
			} catch (Exception e) {
                e.printStackTrace();
			}
		}

	}
	

}
