/*
 * Robolectric tests of MainActivity's start-up and navigation. They cover the language row and
 * preference written on first start, the screen each drawer entry opens, the search box, which
 * shows on home and is brought back by the search menu item, and up navigation. They also cover
 * the kitchen-store prompt, which only opens its grid when ingredients are given, and the dialog
 * for a "note" extra.
 */
package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartWritesLanguageAndPrefsAndShowsHome() throws Exception {
		MainActivity activity = start();
		// DBHelper row 1 holds the language code in column 1.
		Cursor rs = new DBHelper(activity).getData(1);
		assertTrue(rs.moveToFirst());
		assertEquals("en", rs.getString(1));
		// The "advar" preference in "pref" is set to "0" on first start.
		assertEquals("0", activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("advar", null));
		assertTrue(top(activity) instanceof HomeFragment);
		assertTrue(MainActivity.search.isShown());
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		MainActivity activity = start();
		// Each drawer index opens its own screen, checked by fragment type or toolbar title.
		drawer(2);
		assertTrue(top(activity) instanceof FindPeopleFragment);
		assertEquals("Favourites", title(activity));
		drawer(4);
		assertEquals("Shopping list", title(activity));
		drawer(5);
		assertTrue(top(activity) instanceof NewArrivals);
		assertEquals("New arrivals", title(activity));
		drawer(6);
		assertEquals("Kitchen timer", title(activity));
		drawer(1);
		assertTrue(top(activity) instanceof HomeFragment);
	}

	@Test
	public void searchItemShowsTheSearchBoxAndUpGoesBack() throws Exception {
		MainActivity activity = start();
		drawer(2);
		// The search box is hidden off home until the search menu item shows it.
		assertFalse(MainActivity.search.isShown());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		assertTrue(MainActivity.search.isShown());
		// The home (up) menu item returns to HomeFragment.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(top(activity) instanceof HomeFragment);
	}

	@Test
	public void kitchenStoreOpensFridgeGridOnlyWithIngredients() throws Exception {
		MainActivity activity = start();
		drawer(3);
		AlertDialog prompt = (AlertDialog) dialog();
		// Confirming with no ingredients leaves the app on home.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(top(activity) instanceof HomeFragment);

		drawer(3);
		prompt = (AlertDialog) dialog();
		((EditText) prompt.findViewById(R.id.ingrediant)).setText("apple");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(top(activity) instanceof GridFridgeFragment);
		assertEquals("Kitchen store", title(activity));
	}

	@Test
	public void noteExtraShowsTheNoteDialog() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("note", "Take out the pie");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Idles so that the dialog built from the "note" extra is shown.
		idle();
		TextView message = (TextView) dialog().findViewById(android.R.id.message);
		assertEquals("Take out the pie", message.getText().toString());
	}
}
