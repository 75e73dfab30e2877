package com.melvonex.fruitdessertsrecipe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One recipe. A stored favourite is shown from the database; any other recipe is fetched from the
 * web service. Its ingredients go in and out of the shopping list, and the button stores or
 * removes it as a favourite.
 */
public class RecipeDetailFragment extends Fragment {

	View rootView;
	DatabaseHandler db;
	String id;
	Contact recipe;
	GetData obj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recipe, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		id = getArguments().getString("id");
		db = new DatabaseHandler(getActivity());
		if (db.getrecipeCount(id) > 0) {
			showRecipe(db.getContact(Integer.parseInt(id)));
		} else {
			obj = new GetData();
			obj.execute("http://recipes.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/recipe.php?id=" + id);
		}
	}

	@Override
	public void onDestroy() {
		if (obj != null) {
			obj.cancel(true);
		}
		super.onDestroy();
	}

	private void showRecipe(Contact contact) {
		recipe = contact;
		((MainActivity) getActivity()).getSupportActionBar().setTitle(recipe.getName());
		new ImageLoaderCrop(getActivity()).DisplayImage(recipe.getImageurl(), (ImageView) rootView.findViewById(R.id.image), getActivity());
		((TextView) rootView.findViewById(R.id.duration)).setText("Duration: " + recipe.getDuration());
		((TextView) rootView.findViewById(R.id.servings)).setText("Servings: " + recipe.getServings());
		((TextView) rootView.findViewById(R.id.caltext)).setText(getActivity().getString(R.string.calories) + ": " + recipe.getCalory());
		((TextView) rootView.findViewById(R.id.directions)).setText(Html.fromHtml(recipe.getDirections()));

		// nutfacts holds eight values joined by <br>, in the order of these labels
		int[] labels = {R.string.totalfat, R.string.saturatedfat, R.string.cholesterol, R.string.sodium,
				R.string.totalcarbo, R.string.dietaryfiber, R.string.sugars, R.string.protein};
		String[] facts = recipe.getNutfacts().split("<br>");
		String nutrition = getActivity().getString(R.string.nutrifacts);
		for (int i = 0; i < labels.length && i < facts.length; i++) {
			nutrition = nutrition + "\n" + getActivity().getString(labels[i]) + ": " + facts[i];
		}
		((TextView) rootView.findViewById(R.id.nutfacts)).setText(nutrition);

		String[] ingredients = recipe.getIngrediants().split("<br>");
		CustomIngAdapter adapter = new CustomIngAdapter(getActivity(), ingredients, id, recipe.getName(), ingredients);
		LinearLayout inglist = (LinearLayout) rootView.findViewById(R.id.ingredients);
		for (int i = 0; i < adapter.getCount(); i++) {
			inglist.addView(adapter.getView(i, null, inglist));
		}

		final Button favourite = (Button) rootView.findViewById(R.id.favourite);
		favourite.setText(db.getrecipeCount(id) > 0 ? "Remove from favourites" : "Add to favourites");
		favourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (db.getrecipeCount(id) > 0) {
					db.deleteContact(recipe);
					favourite.setText("Add to favourites");
					new SnackBar(getActivity(), "Removed from favourites").show();
				} else {
					db.addContact(recipe);
					favourite.setText("Remove from favourites");
					new SnackBar(getActivity(), "Added to favourites").show();
				}
			}
		});
	}

	public class GetData extends AsyncTask<String, Void, Contact> {

		@Override
		protected Contact doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				JSONArray albumdata = (JSONArray) new JSONObject(buffer.toString()).get("data");
				JSONObject sobj = (JSONObject) albumdata.get(0);
				return new Contact(Integer.parseInt(sobj.getString("id")), sobj.getString("name"), sobj.getString("source"),
						sobj.getString("duration"), sobj.getString("ingredients"), sobj.getString("directions"),
						sobj.getString("servings"), sobj.getString("calories"), sobj.getString("nutfacts"));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {}
				}
			}
		}

		@Override
		protected void onPostExecute(Contact result) {
			super.onPostExecute(result);
			if (result == null) {
				new SnackBar(getActivity(), "Could not load the recipe. Please check your connection.").show();
			} else {
				showRecipe(result);
			}
		}
	}
}
