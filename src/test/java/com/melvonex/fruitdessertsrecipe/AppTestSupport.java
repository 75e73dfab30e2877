package com.melvonex.fruitdessertsrecipe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import recipeserver.RecipeServer;

/** Starts the recipe service stand-in, points the JVM's proxy at it, and drives MainActivity. */
public abstract class AppTestSupport {
	static RecipeServer server;
	static int port;

	@Before
	public void startService() throws Exception {
		if (server == null) {
			server = new RecipeServer(new File("stubs/recipe-server/recipes.json"));
			port = server.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopService() {
		try {
			server.stop();
		} catch (Exception alreadyStopped) {
		}
		server = null;
	}

	static void serviceDown() {
		server.stop();
	}

	static void serviceUp() throws Exception {
		server.start(port);
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while AsyncTasks run in the background. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	static <T extends Fragment> T waitForTop(final MainActivity activity, final Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(top(activity)));
		return type.cast(top(activity));
	}

	static String title(MainActivity activity) {
		return String.valueOf(activity.getSupportActionBar().getTitle());
	}

	static void drawer(int identifier) {
		MainActivity.result.setSelectionByIdentifier(identifier, true);
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The first view under root showing exactly this text, or null. */
	static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The tiles (list_row) of the top screen's grid, in order. */
	static List<View> tileViews(MainActivity activity) {
		GridView grid = (GridView) top(activity).getView().findViewById(R.id.list);
		List<View> tiles = new ArrayList<View>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (tile != null && tile.findViewById(R.id.textview1) != null) {
				tiles.add(tile);
			}
		}
		return tiles;
	}

	static List<String> tiles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (View tile : tileViews(activity)) {
			titles.add(((TextView) tile.findViewById(R.id.textview1)).getText().toString());
		}
		return titles;
	}

	static void clickTile(MainActivity activity, int index) {
		tileViews(activity).get(index).findViewById(R.id.image).performClick();
		idle();
	}

	/** Scrolls the top screen's grid to its end, as a user reaching the last tiles. */
	static void scrollToEnd(MainActivity activity) {
		GridView grid = (GridView) top(activity).getView().findViewById(R.id.list);
		int count = grid.getAdapter().getCount();
		shadowOf(grid).getOnScrollListener().onScroll(grid, 0, count, count);
	}

	static boolean shows(MainActivity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text) != null;
	}
}
