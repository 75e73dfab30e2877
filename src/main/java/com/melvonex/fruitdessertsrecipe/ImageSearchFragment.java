package com.melvonex.fruitdessertsrecipe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gc.materialdesign.widgets.SnackBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Image search: a photo from the camera is kept as RecipesCache/imagesearch.jpg and sent to the
 * web service, whose answer opens the ingredient's details.
 */
public class ImageSearchFragment extends Fragment {

	static final int REQUEST_IMAGE_CAPTURE = 100;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_imagesearch, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Image search");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.search.setVisibility(View.GONE);
		rootView.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
				} catch (ActivityNotFoundException a) {
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			File dir = new File(Environment.getExternalStorageDirectory().toString() + "/RecipesCache");
			dir.mkdirs();
			File file = new File(dir, "imagesearch.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				new SnackBar(getActivity(), "Could not save the photo.").show();
				return;
			}
			new GetData().execute(file.getAbsolutePath());
		}
	}

	//Posts the photo and reads the ingredient that the service recognises
	public class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL url = new URL("http://recipes.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/imagesearch.php");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "image/jpeg");
				OutputStream out = urlConnection.getOutputStream();
				InputStream photo = new FileInputStream(params[0]);
				byte[] chunk = new byte[8192];
				int n;
				while ((n = photo.read(chunk)) > 0) {
					out.write(chunk, 0, n);
				}
				photo.close();
				out.close();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				return buffer.toString();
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject answer = new JSONObject(result);
				Bundle bundle = new Bundle();
				for (String key : new String[]{"ingname", "description", "calorie", "nutrition", "howtostore"}) {
					bundle.putString(key, answer.getString(key));
				}
				Fragment fragment = new IngredientDetailFragment();
				fragment.setArguments(bundle);
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_container, fragment)
						.addToBackStack(null)
						.commit();
			} catch (Exception e) {
				new SnackBar(getActivity(), "Image search failed. Please check your connection.").show();
			}
		}
	}
}
