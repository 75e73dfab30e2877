/*
 * On each broadcast, vibrates for 1000 ms and starts MainActivity in the package named by
 * R.string.packagename as a new task, passing the broadcast's "note" extra along.
 */
package com.melvonex.fruitdessertsrecipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Needs an extras bundle; a missing note key yields an empty string.
		String note = intent.getExtras().getString("note","");
		vibrator.vibrate(1000);  
		Intent backtoapp = new Intent();  
		backtoapp.setClassName(context.getString(R.string.packagename),context.getString(R.string.packagename) + ".MainActivity");  
		backtoapp.putExtra("note", note);  
		backtoapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(backtoapp);  
	}
}
