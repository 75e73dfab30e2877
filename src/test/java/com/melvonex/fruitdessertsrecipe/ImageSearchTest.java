/*
 * Robolectric tests of image search from home. photograph presses the image search button, then
 * "Take a photo", and answers the camera request with a plain red bitmap. The tests then check the
 * saved photo file and the ingredient detail screen that the service answer opens. They also check
 * that screen's nutrition and tip dialogs, its links into search results, and the snack bar shown
 * when the service is down.
 */
package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode gives bitmaps real pixel data, so createBitmap, eraseColor and writing the
 * photo behave as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchTest extends AppTestSupport {

	/** Home's image search button, "Take a photo", and the camera's answer: a plain red photo. */
	static MainActivity photograph() throws Exception {
		MainActivity activity = BrowseTest.startHome();
		top(activity).getView().findViewById(R.id.action_two).performClick();
		idle();
		assertTrue(top(activity) instanceof ImageSearchFragment);
		top(activity).getView().findViewById(R.id.takephoto).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// The camera request must be the next activity started for a result, with
		// ACTION_IMAGE_CAPTURE.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The bitmap is returned under the "data" extra, the key a camera thumbnail result uses.
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", red));
		return activity;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhotoIsSavedSentAndItsIngredientShown() throws Exception {
		final MainActivity activity = photograph();
		// The photo must have been written, with a non-zero length, to
		// RecipesCache/imagesearch.jpg in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "RecipesCache/imagesearch.jpg").length() > 0);
		// Waits until IngredientDetailFragment is the top fragment and returns it.
		IngredientDetailFragment detail = waitForTop(activity, IngredientDetailFragment.class);
		assertEquals("Strawberry", title(activity));
		String description = text(detail.getView(), R.id.textdescription);
		// The shown description is cut to 132 characters in all, including its closing "...".
		assertEquals(132, description.length());
		assertTrue(description.startsWith("Strawberries are sweet") && description.endsWith("..."));

		detail.getView().findViewById(R.id.nutfacts).performClick();
		idle();
		// In the nutrition dialog, item1 holds a nutrient's label and titem1 its value.
		assertEquals("Total Fat", text(dialog().getWindow().getDecorView(), R.id.item1));
		assertEquals("0.3g", text(dialog().getWindow().getDecorView(), R.id.titem1));
		assertEquals("0.7g", text(dialog().getWindow().getDecorView(), R.id.titem8));

		detail.getView().findViewById(R.id.sharebutton).performClick();
		idle();
		// The share button shows one tip dialog, and btnwear shows another whose message ends with
		// the checked text.
		assertEquals("Keep unwashed in the fridge for up to three days.", text(dialog().getWindow().getDecorView(), android.R.id.message));
		detail.getView().findViewById(R.id.btnwear).performClick();
		idle();
		assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.message).endsWith("blended into sauces."));
	}

	@Test
	public void findRecipesAndRecommendedSearchesOpenSearchResults() throws Exception {
		final MainActivity activity = photograph();
		IngredientDetailFragment detail = waitForTop(activity, IngredientDetailFragment.class);
		detail.getView().findViewById(R.id.textsearch).performClick();
		idle();
		assertTrue(top(activity) instanceof SearchResults);
		assertEquals("Strawberry", title(activity));

		GridView tags = (GridView) detail.getView().findViewById(R.id.taglist);
		// A freshly made tag view is clicked outside the grid, so the click has to be handled by a
		// listener that getView sets on that view.
		tags.getAdapter().getView(0, null, tags).performClick();
		idle();
		assertTrue(top(activity) instanceof SearchResults);
		assertEquals("Strawberry Breakfast", title(activity));
	}

	@Test
	public void withTheServiceDownASnackBarSaysSoAndNothingOpens() throws Exception {
		MainActivity activity = BrowseTest.startHome();
		// The service goes down after home has loaded but before the photo is sent, so only the
		// image search request fails.
		serviceDown();
		top(activity).getView().findViewById(R.id.action_two).performClick();
		idle();
		top(activity).getView().findViewById(R.id.takephoto).performClick();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitFor(() -> shows(activity, "Image search failed. Please check your connection."));
		// After the failure the screen stays on image search instead of opening a detail screen.
		assertTrue(top(activity) instanceof ImageSearchFragment);
	}
}
