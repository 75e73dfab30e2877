package com.melvonex.fruitdessertsrecipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.quinny898.library.persistentsearch.SearchBox;

/**
 * The one activity: toolbar, search box, navigation drawer and the fragment container. It also
 * shows a kitchen timer's note and opens a deep-linked search.
 */
public class MainActivity extends AppCompatActivity {

	public static Drawer result;
	public static SearchBox search;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		search = (SearchBox) findViewById(R.id.searchbox);

		//First run: language row 1 and the ad and tutorial counters
		DBHelper mydb = new DBHelper(this);
		if (mydb.numberOfRows() == 0) {
			mydb.inserttodb(1, "en");
			SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
			editor.putString("advar", "0");
			editor.putInt("tutorial", 1);
			editor.commit();
		}

		result = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
				.withActionBarDrawerToggle(false)
				.addDrawerItems(
						new PrimaryDrawerItem().withName("Home").withIdentifier(1),
						new PrimaryDrawerItem().withName("Favourites").withIdentifier(2),
						new PrimaryDrawerItem().withName("Kitchen store").withIdentifier(3),
						new PrimaryDrawerItem().withName("Shopping list").withIdentifier(4),
						new PrimaryDrawerItem().withName("New arrivals").withIdentifier(5),
						new PrimaryDrawerItem().withName("Kitchen timer").withIdentifier(6))
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
						switch (drawerItem.getIdentifier()) {
							case 1: showFragment(new HomeFragment()); break;
							case 2: showFragment(new FindPeopleFragment()); break;
							case 3: askIngredients(); break;
							case 4: showFragment(new ShoppinglistFragment()); break;
							case 5: showFragment(new NewArrivals()); break;
							case 6: showFragment(new KitchenTimerFragment()); break;
						}
						return false;
					}
				}).build();

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new HomeFragment()).commit();
		}
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	//Timer note from AlarmReceiver, or a deep link http://recipes.example/search/<query>
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("note")) {
			new AlertDialog.Builder(this).setTitle("Kitchen timer").setMessage(intent.getStringExtra("note"))
					.setPositiveButton("OK", null).show();
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			Fragment fragment = new GridDeeplinkFragment();
			Bundle bundle = new Bundle();
			bundle.putString("searchquery", intent.getData().getLastPathSegment());
			fragment.setArguments(bundle);
			showFragment(fragment);
		}
	}

	private void showFragment(Fragment fragment) {
		if (!(fragment instanceof HomeFragment)) {
			search.setVisibility(View.GONE);
		}
		getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
	}

	//Kitchen store: the ingredients at hand, comma separated, open GridFridgeFragment
	private void askIngredients() {
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialogbox_ingredient, null);
		final EditText ingrediant = (EditText) textEntryView.findViewById(R.id.ingrediant);
		ingrediant.setHint("e.g. apple, banana");
		new AlertDialog.Builder(this)
				.setTitle("Ingredients you have")
				.setView(textEntryView)
				.setPositiveButton("Find recipes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String ing = ingrediant.getText().toString().trim();
						if (!ing.equals("")) {
							Fragment fragment = new GridFridgeFragment();
							Bundle bundle = new Bundle();
							bundle.putString("category", ing);
							fragment.setArguments(bundle);
							showFragment(fragment);
						}
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			search.setVisibility(View.VISIBLE);
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
