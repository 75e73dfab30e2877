/*
 * Robolectric tests that drive MainActivity's browsing paths and check what the top fragment
 * shows. These paths are the home screen, the category, seasonal and sub-category grids, search
 * predictions and results, voice search, new arrivals, the ingredient-based kitchen store and a
 * view deep link. startHome returns only after home tiles appear, and most tests begin there.
 * Every paging test follows one pattern. holdRequests queues AsyncTask work in the static held
 * deque. failNextPage then releases that work, takes the service down so the second page fails,
 * and restores both the service and the normal executor, so that the next scroll loads the missing
 * page.
 */
package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestSupport {

	/**
	 * Returns only once home shows at least one tile, so callers can click tiles without racing
	 * the first load.
	 */
	static MainActivity startHome() throws Exception {
		final MainActivity activity = start();
		waitFor(() -> tiles(activity).size() > 0);
		return activity;
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as the top Buttons read
	 * below.
	 */
	static String header(MainActivity activity, int id) {
		return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsCategoriesAndTopHeaderFromTheService() throws Exception {
		MainActivity activity = startHome();
		assertEquals("Summer specials", header(activity, R.id.txtheader));
		assertEquals("Winter warmers", header(activity, R.id.topbutton1));
		assertEquals("Healthy", header(activity, R.id.topbutton4));
		assertEquals(5, tiles(activity).size());
		// The tile label is only checked by prefix, since a tile can carry more text after the
		// upper-cased category name.
		assertTrue(tiles(activity).get(0).startsWith("BERRY DESSERTS"));
	}

	@Test
	public void homeIsReadFromTheCacheWhenTheServiceIsDown() throws Exception {
		final MainActivity activity = startHome();
		// The service goes down only after home has loaded once, so reopening home from drawer
		// entry 1 has to show what that first load kept.
		serviceDown();
		drawer(1);
		waitFor(() -> top(activity).getView().findViewById(R.id.txtheader) != null);
		assertEquals("Summer specials", header(activity, R.id.txtheader));
		assertEquals(5, tiles(activity).size());
	}

	@Test
	public void withNoServiceAndNoCacheTheConnectionDialogOffersShortcutsAndRetry() throws Exception {
		// The service is down before the activity starts, so there is neither a service answer nor
		// a cache, and the connection dialog must appear.
		serviceDown();
		final MainActivity activity = start();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertTrue(findText(dialog().getWindow().getDecorView(), "Connection error !") != null);
		dialog().findViewById(R.id.item9).performClick();
		idle();
		assertTrue(top(activity) instanceof FindPeopleFragment);

		// The service is still down, so reopening home shows the connection dialog again for the
		// next shortcut.
		drawer(1);
		waitFor(() -> dialog().isShowing());
		dialog().findViewById(R.id.item10).performClick();
		idle();
		assertTrue(top(activity) instanceof ShoppinglistFragment);

		drawer(1);
		waitFor(() -> dialog().isShowing());
		// The service comes back before the positive button is pressed, so the retry succeeds and
		// home fills in.
		serviceUp();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> top(activity).getView().findViewById(R.id.txtheader) != null);
		assertEquals("Summer specials", header(activity, R.id.txtheader));
	}

	/**
	 * Static, so it is shared by every test in the class. In the shown code only failNextPage puts
	 * the normal executor back, and every test here that holds requests later calls it.
	 */
	static final ArrayDeque<Runnable> held = new ArrayDeque<Runnable>();

	/** From now on each request waits until runHeld() runs it. */
	static void holdRequests() {
		// Each AsyncTask's background work is added to held instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** Runs the requests held so far, then shows their answers. */
	static void runHeld() {
		// isEmpty is checked before every poll, so tasks queued while earlier ones run are drained
		// in the same loop, in FIFO order on the test thread.
		while (!held.isEmpty()) {
			held.poll().run();
		}
		// Lets the results posted to the main looper reach the UI.
		idle();
	}

	/**
	 * With requests held since the screen opened, the service stops once the first page shows, so
	 * the next page fails: its progress views hide, and with the service back, scrolling asks for
	 * that page again.
	 */
	static void failNextPage(MainActivity activity) throws Exception {
		// The first page loads while the service is still up.
		runHeld();
		serviceDown();
		// This scroll asks for the second page, and that request is held, so it runs only after
		// the service has gone down.
		scrollToEnd(activity);
		// idle inside runHeld can itself queue new work, so the loop repeats until nothing more is
		// held.
		while (!held.isEmpty()) {
			runHeld();
		}
		assertEquals(View.INVISIBLE, top(activity).getView().findViewById(R.id.progressbacklin).getVisibility());
		serviceUp();
		// Passing null restores the default executor, so the retry and all later requests run
		// without being held.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void categoryTileOpensItsGridAndScrollingLoadsTheNextPage() throws Exception {
		final MainActivity activity = startHome();
		holdRequests();
		clickTile(activity, 0);
		assertTrue(top(activity) instanceof GridFragment);
		assertEquals("Berries", title(activity));
		failNextPage(activity);
		// The Berries category has 8 recipes. At least six show after the failed page, and the
		// retry scroll brings the total to exactly 8, with the last one checked by name.
		waitFor(() -> tiles(activity).size() >= 6);
		scrollToEnd(activity);
		waitFor(() -> tiles(activity).size() == 8);
		assertEquals("Berry Yogurt Parfait", tiles(activity).get(7));

		// A category with no recipes, opened as a home tile opens it, shows an empty grid.
		GridFragment empty = new GridFragment();
		Bundle args = new Bundle();
		args.putString("category", "melon");
		empty.setArguments(args);
		// Goes on the back stack so the new fragment becomes the top one that tiles reads.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, empty).addToBackStack(null).commit();
		idle();
		final View spinner = empty.getView().findViewById(R.id.progressBarCircularIndetermininatesearch);
		// Waiting for the spinner to stop showing marks the end of loading. Without it, the
		// zero-tile check would pass before any answer arrived.
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(0, tiles(activity).size());
	}

	@Test
	public void hyphenatedCategoryReachesItsRecipes() throws Exception {
		final MainActivity activity = startHome();
		clickTile(activity, 3);
		// The title keeps the hyphen, and the grid still finds the category's 4 recipes.
		assertEquals("Ice-cream", title(activity));
		waitFor(() -> tiles(activity).size() == 4);
		assertEquals("Strawberry Ice Cream", tiles(activity).get(0));
	}

	@Test
	public void headerImageOpensSubCategoriesWhoseTileOpensTheirRecipes() throws Exception {
		final MainActivity activity = startHome();
		top(activity).getView().findViewById(R.id.imgheader).performClick();
		idle();
		assertTrue(top(activity) instanceof SubCategoriesFragment);
		waitFor(() -> tiles(activity).size() == 2);
		assertEquals(Arrays.asList("PICNIC", "NO BAKE"), tiles(activity));
		clickTile(activity, 0);
		assertTrue(top(activity) instanceof SeasonalGridFragment);
		assertEquals("Picnic", title(activity));
		waitFor(() -> tiles(activity).size() == 5);
		assertTrue(tiles(activity).contains("Plum Galette"));
	}

	@Test
	public void topButtonOpensItsSeasonalGridPaged() throws Exception {
		final MainActivity activity = startHome();
		holdRequests();
		((Button) top(activity).getView().findViewById(R.id.topbutton3)).performClick();
		idle();
		assertTrue(top(activity) instanceof SeasonalGridFragment);
		assertEquals("Quick", title(activity));
		failNextPage(activity);
		waitFor(() -> tiles(activity).size() >= 6);
		scrollToEnd(activity);
		// The Quick grid has 11 recipes, reached only after the retried page.
		waitFor(() -> tiles(activity).size() == 11);
	}

	static EditText searchField() {
		// This depends on the search view's layout: its first child is a ViewGroup whose child at
		// index 2 is the text field, and any change in that order breaks the cast.
		return (EditText) ((ViewGroup) MainActivity.search.getChildAt(0)).getChildAt(2);
	}

	@Test
	public void threeCharactersFetchPredictionsAndSubmittingOpensPagedResults() throws Exception {
		final MainActivity activity = startHome();
		// Three characters are enough to fetch predictions.
		searchField().setText("str");
		final ListView predictions = (ListView) MainActivity.search.getChildAt(1);
		waitFor(() -> predictions.getAdapter().getCount() > 0);
		assertEquals("Strawberry Shortcake", predictions.getAdapter().getItem(0).toString());

		searchField().setText("berr");
		// Holding starts after the predictions have arrived, so only the result requests are
		// queued.
		holdRequests();
		// Stands in for pressing the keyboard's search key.
		searchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertTrue(top(activity) instanceof SearchResults);
		assertEquals("berr", title(activity));
		failNextPage(activity);
		waitFor(() -> tiles(activity).size() >= 6);
		scrollToEnd(activity);
		// The query "berr" matches 9 recipes across the two pages.
		waitFor(() -> tiles(activity).size() == 9);
	}

	/**
	 * Clicks action_one and takes the activity it started for a result, which must be speech
	 * recognition. It answers with the words as the only entry of EXTRA_RESULTS and RESULT_OK,
	 * then idles so the activity's result handling runs.
	 */
	static void speak(MainActivity activity, String words) {
		top(activity).getView().findViewById(R.id.action_one).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent voice = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(words)));
		shadow.receiveResult(voice, Activity.RESULT_OK, result);
		idle();
	}

	@Test
	public void voiceResultOpensSearchResultsFromHomeAndSubCategories() throws Exception {
		final MainActivity activity = startHome();
		speak(activity, "banana");
		assertTrue(top(activity) instanceof SearchResults);
		assertEquals("banana", title(activity));

		// Goes back to home so the header image can open the sub-category screen, and voice search
		// is tested from there too.
		activity.getSupportFragmentManager().popBackStack();
		idle();
		top(activity).getView().findViewById(R.id.imgheader).performClick();
		idle();
		speak(activity, "lime");
		assertTrue(top(activity) instanceof SearchResults);
		assertEquals("lime", title(activity));
	}

	@Test
	public void newArrivalsListsTheNewestFirst() throws Exception {
		final MainActivity activity = startHome();
		drawer(5);
		// Drawer entry 5 lists 28 recipes, with the newest two checked in order.
		waitFor(() -> tiles(activity).size() == 28);
		assertEquals(Arrays.asList("Lime Cheesecake", "Lemon Gelato"), tiles(activity).subList(0, 2));
	}

	@Test
	public void kitchenStoreListsOnlyRecipesUsingEveryIngredient() throws Exception {
		final MainActivity activity = startHome();
		drawer(3);
		AlertDialog prompt = (AlertDialog) dialog();
		((EditText) prompt.findViewById(R.id.ingrediant)).setText("banana, honey");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitFor(() -> tiles(activity).size() > 0);
		// Compared as sets, so the order of results is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("Strawberry Banana Smoothie Bowl", "Coconut Banana Pudding", "Banana Nice Cream")),
				new HashSet<String>(tiles(activity)));

		drawer(3);
		prompt = (AlertDialog) dialog();
		((EditText) prompt.findViewById(R.id.ingrediant)).setText("sugar");
		// Only the second kitchen-store search, for "sugar", is held.
		holdRequests();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		failNextPage(activity);
		// Exactly 6 tiles stay after the failed page, and the retry adds at least 6 more.
		waitFor(() -> tiles(activity).size() == 6);
		scrollToEnd(activity);
		waitFor(() -> tiles(activity).size() >= 12);
	}

	@Test
	public void deepLinkOpensItsSearchResults() throws Exception {
		// The last path segment of the view intent is the search term that becomes the title.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/search/sugar"))
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Holding starts before the activity is built, so even the first page request from the
		// deep link is queued.
		holdRequests();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		assertTrue(top(activity) instanceof GridDeeplinkFragment);
		assertEquals("sugar", title(activity));
		failNextPage(activity);
		waitFor(() -> tiles(activity).size() == 6);
		scrollToEnd(activity);
		waitFor(() -> tiles(activity).size() >= 12);
	}
}
