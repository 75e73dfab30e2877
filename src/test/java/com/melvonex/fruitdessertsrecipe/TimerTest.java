/*
 * Robolectric tests of the kitchen timer. addTimer fills the add popup and confirms it.
 * DatabaseHandler stores each timer with its set and ring times, and the timer is scheduled
 * through AlarmManager, checked with ShadowAlarmManager. Firing the alarm's PendingIntent vibrates
 * and starts MainActivity, and delivering that intent with newIntent shows the note. Timers
 * without a note are refused, and deleting a timer cancels its alarm.
 */
package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimerTest extends AppTestSupport {

	/** Kitchen timer's + with a note and a time in minutes and seconds. */
	static void addTimer(MainActivity activity, String note, int minutes, int seconds) {
		top(activity).getView().findViewById(R.id.buttonFloat).performClick();
		idle();
		Dialog popup = dialog();
		((EditText) popup.findViewById(R.id.e1)).setText(note);
		NumberPicker np2 = (NumberPicker) popup.findViewById(R.id.np2);
		NumberPicker np3 = (NumberPicker) popup.findViewById(R.id.np3);
		// The change listeners are called directly with an old value of 0, so the popup takes the
		// time from these calls. np2 carries minutes and np3 seconds.
		shadowOf(np2).getOnValueChangeListener().onValueChange(np2, 0, minutes);
		shadowOf(np3).getOnValueChangeListener().onValueChange(np3, 0, seconds);
		// b1 confirms the popup.
		popup.findViewById(R.id.b1).performClick();
		idle();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static String listedNote(MainActivity activity, int index) {
		GridView list = (GridView) top(activity).getView().findViewById(R.id.list);
		// Reads the note from a fresh adapter view at the given index.
		return ((TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.textview0)).getText().toString();
	}

	@Test
	public void anEmptyNoteAsksForOneAndStoresNothing() throws Exception {
		MainActivity activity = start();
		drawer(6);
		addTimer(activity, "", 1, 5);
		// The message includes a trailing newline, and an empty note leaves nothing stored and no
		// alarm.
		assertTrue(shows(activity, "Please add a note for timer!\n"));
		assertTrue(new DatabaseHandler(activity).selecttimers().isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aTimerIsStoredListedAndItsAlarmShowsTheNote() throws Exception {
		// Built through a controller so the alarm's intent can later be delivered with newIntent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		drawer(6);
		addTimer(activity, "Pie out of the oven", 1, 5);

		List<Contact> timers = new DatabaseHandler(activity).selecttimers();
		assertEquals(1, timers.size());
		long ringtime = Long.parseLong(timers.get(0).getRINGTIME4());
		// 1 min 5 s is 65 000 ms between the stored set time and ring time, both kept as strings.
		assertEquals(65000, ringtime - Long.parseLong(timers.get(0).getSETTIME4()));
		assertEquals("Pie out of the oven", listedNote(activity, 0));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm is scheduled for exactly the stored ring time.
		assertEquals(ringtime, alarm.triggerAtTime);

		// Sending the PendingIntent acts as the alarm going off: the phone vibrates for 1000 ms
		// and MainActivity is started.
		alarm.operation.send();
		idle();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Handing that intent to the running activity makes it show the timer's note.
		controller.newIntent(back);
		idle();
		assertEquals("Pie out of the oven", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void deletingATimerListsTheRestAndItsAlarmNoLongerFires() throws Exception {
		MainActivity activity = start();
		drawer(6);
		addTimer(activity, "Tart", 0, 30);
		// Tart's PendingIntent is captured before Jelly is added, since the next scheduled alarm
		// would then be different.
		PendingIntent tartAlarm = alarms().getNextScheduledAlarm().operation;
		addTimer(activity, "Jelly", 2, 0);
		// The later-added timer is listed at index 0, so Tart sits at index 1.
		assertEquals("Jelly", listedNote(activity, 0));

		GridView list = (GridView) top(activity).getView().findViewById(R.id.list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.linhold).performClick();
		idle();
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, new DatabaseHandler(activity).selecttimers().size());
		assertEquals("Jelly", listedNote(activity, 0));
		try {
			// A cancelled PendingIntent throws CanceledException when sent.
			tartAlarm.send();
			fail("the deleted timer's alarm still fires");
		} catch (PendingIntent.CanceledException expected) {
		}
		// No activity is started, so the deleted timer's alarm leads nowhere.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
