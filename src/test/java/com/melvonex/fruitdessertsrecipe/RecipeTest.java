/*
 * Robolectric tests of the recipe detail screen and the shopping list. openShortcake reaches
 * recipe 101 through home and its first category. Other tests check the stored shopping list and
 * favourites through a separate DatabaseHandler on the same context, and check that a favourite
 * still opens with the service down. They also cover CustomIngAdapter's row recycling and adding
 * and removing shopping list entries. rows and tapRow work on fresh adapter views of the top
 * fragment's list.
 */
package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest extends AppTestSupport {

	/** Home, the first category, then its first recipe: Strawberry Shortcake (id 101). */
	static MainActivity openShortcake() throws Exception {
		final MainActivity activity = BrowseTest.startHome();
		clickTile(activity, 0);
		// The category grid must have tiles before its first one can be clicked.
		waitFor(() -> tiles(activity).size() > 0);
		clickTile(activity, 0);
		waitFor(() -> "Strawberry Shortcake".equals(title(activity)));
		return activity;
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
	}

	static View ingredient(MainActivity activity, int index) {
		// Each ingredient is a child of the ingredients LinearLayout, in recipe order.
		return ((LinearLayout) top(activity).getView().findViewById(R.id.ingredients)).getChildAt(index);
	}

	@Test
	public void gridTileOpensTheRecipeWithItsDetails() throws Exception {
		MainActivity activity = openShortcake();
		assertTrue(top(activity) instanceof RecipeDetailFragment);
		assertEquals("Duration: 15 min", text(activity, R.id.duration));
		assertEquals("Servings: 2", text(activity, R.id.servings));
		assertEquals("Calories: 180", text(activity, R.id.caltext));
		// Strawberry Shortcake has 4 ingredient rows.
		assertEquals(4, ((LinearLayout) top(activity).getView().findViewById(R.id.ingredients)).getChildCount());
		assertEquals("2 cups strawberries", ((TextView) ingredient(activity, 0).findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void tappingAnIngredientTogglesItInTheShoppingList() throws Exception {
		MainActivity activity = openShortcake();
		DatabaseHandler db = new DatabaseHandler(activity);
		View row = ingredient(activity, 0);
		// Tapping the ingredient text stores it under recipe id "101".
		row.findViewById(R.id.textView2).performClick();
		assertEquals(1, db.getIngCount("101", "2 cups strawberries"));
		// After the add, a "View" view appears in the window, and clicking it opens the shopping
		// list.
		findText(activity.getWindow().getDecorView(), "View").performClick();
		idle();
		assertTrue(top(activity) instanceof ShoppinglistFragment);
		// The list shows the recipe name as a heading row, followed by its items.
		assertEquals(Arrays.asList("Strawberry Shortcake", "2 cups strawberries"), rows(activity));

		// The same row's image removes the item again and shows a removal message.
		row.findViewById(R.id.imageViewlist1).performClick();
		assertEquals(0, db.getIngCount("101", "2 cups strawberries"));
		assertTrue(shows(activity, "Item removed from shopping list"));
	}

	@Test
	public void favouriteIsStoredListedOpenedOfflineAndRemoved() throws Exception {
		final MainActivity activity = openShortcake();
		DatabaseHandler db = new DatabaseHandler(activity);
		top(activity).getView().findViewById(R.id.favourite).performClick();
		assertEquals(1, db.getrecipeCount("101"));

		drawer(2);
		assertEquals(Arrays.asList("Strawberry Shortcake"), tiles(activity));
		// The service goes down before the favourite is opened, so its details must come from what
		// was stored.
		serviceDown();
		clickTile(activity, 0);
		assertTrue(top(activity) instanceof RecipeDetailFragment);
		assertEquals("Strawberry Shortcake", title(activity));
		assertEquals("Servings: 2", text(activity, R.id.servings));
		// A second press on favourite removes the stored recipe.
		top(activity).getView().findViewById(R.id.favourite).performClick();
		assertEquals(0, db.getrecipeCount("101"));
	}

	@Test
	public void aRecycledIngredientRowShowsTheAddImageWhenNotInTheList() throws Exception {
		MainActivity activity = start();
		// "1 cup flour" is stored before the adapter is built, so row 0 must show as already in
		// the list.
		new DatabaseHandler(activity).addIng(new Contact("101", "Strawberry Shortcake", "1 cup flour"));
		String[] ingredients = {"1 cup flour", "2 tbsp sugar"};
		CustomIngAdapter adapter = new CustomIngAdapter(activity, ingredients, "101", "Strawberry Shortcake", ingredients);
		LinearLayout parent = new LinearLayout(activity);
		View row = adapter.getView(0, null, parent);
		ImageView image = (ImageView) row.findViewById(R.id.imageViewlist1);
		assertEquals(R.drawable.tick, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Row 0's view is reused for position 1, and the same ImageView must switch from tick to
		// add rather than keep the tick.
		adapter.getView(1, row, parent);
		assertEquals(R.drawable.add, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	static List<String> rows(MainActivity activity) {
		ListView list = (ListView) top(activity).getView().findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter view is a TextView, with recipe headings and items in one flat
			// sequence.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	static void tapRow(MainActivity activity, int index) {
		ListView list = (ListView) top(activity).getView().findViewById(R.id.list);
		// The click works on a detached fresh view only because the adapter sets the listener
		// inside getView.
		list.getAdapter().getView(index, null, list).performClick();
		idle();
	}

	static void addPersonalItem(String item) {
		AlertDialog prompt = (AlertDialog) dialog();
		((EditText) prompt.findViewById(R.id.ingrediant)).setText(item);
		// In this dialog the negative button is the one that adds the item.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	@Test
	public void plusAddsAPersonalItemButIgnoresAnEmptyOne() throws Exception {
		MainActivity activity = start();
		drawer(4);
		top(activity).getView().findViewById(R.id.buttonFloat).performClick();
		addPersonalItem("");
		// An empty entry adds no row at all, not even a heading.
		assertEquals(0, rows(activity).size());
		top(activity).getView().findViewById(R.id.buttonFloat).performClick();
		addPersonalItem("Milk");
		// Personal items sit under their own heading row.
		assertEquals(Arrays.asList("Personal Shopping List", "Milk"), rows(activity));
	}

	@Test
	public void tappingAnItemRemovesItAndTappingARecipeRemovesItsItems() throws Exception {
		MainActivity activity = start();
		DatabaseHandler db = new DatabaseHandler(activity);
		db.addIng(new Contact("101", "Strawberry Shortcake", "2 cups strawberries"));
		db.addIng(new Contact("101", "Strawberry Shortcake", "1 cup cream"));
		db.addIng(new Contact("102", "Blueberry Crumble", "3 tbsp honey"));
		drawer(4);
		// Recipe groups do not follow insertion order here: recipe 102's group comes first, while
		// items within a group keep the order they were added in.
		assertEquals(Arrays.asList("Blueberry Crumble", "3 tbsp honey", "Strawberry Shortcake", "2 cups strawberries", "1 cup cream"), rows(activity));

		// Index 3 is the item "2 cups strawberries", so only that one item goes.
		tapRow(activity, 3);
		assertEquals(Arrays.asList("Blueberry Crumble", "3 tbsp honey", "Strawberry Shortcake", "1 cup cream"), rows(activity));
		assertEquals(0, db.getIngCount("101", "2 cups strawberries"));
		assertEquals(1, db.getIngCount("101", "1 cup cream"));

		// Index 0 is the Blueberry Crumble heading, and tapping it removes every item of recipe
		// 102.
		tapRow(activity, 0);
		assertEquals(Arrays.asList("Strawberry Shortcake", "1 cup cream"), rows(activity));
		assertEquals(0, db.getAllIngs("102").size());
	}
}
