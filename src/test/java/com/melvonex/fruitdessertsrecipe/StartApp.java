package com.melvonex.fruitdessertsrecipe;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the service stand-in, starts MainActivity under
 * Robolectric and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void showHome() throws Exception {
		final MainActivity activity = start();
		// Waits only for the header, so tiles that have not loaded yet are printed as none.
		waitFor(() -> activity.findViewById(R.id.txtheader) != null);
		StringBuilder shown = new StringBuilder("Toolbar: " + title(activity) + "\n");
		shown.append("Header: " + ((TextView) activity.findViewById(R.id.txtheader)).getText() + "\n");
		for (int id : new int[]{R.id.topbutton1, R.id.topbutton2, R.id.topbutton3, R.id.topbutton4}) {
			shown.append("Button: " + ((Button) activity.findViewById(id)).getText() + "\n");
		}
		for (String tile : tiles(activity)) {
			// A tile's text can span lines; each tile is printed on one line.
			shown.append("Tile: " + tile.replace('\n', ' ') + "\n");
		}
		System.out.print(shown);
	}
}
