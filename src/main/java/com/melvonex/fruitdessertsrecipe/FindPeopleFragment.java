package com.melvonex.fruitdessertsrecipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * Favourites: the recipes stored on this device, which open with no network.
 */
public class FindPeopleFragment extends Fragment {

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Favourites");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.result.setSelectionByIdentifier(2, false);

		List<Contact> contacts = new DatabaseHandler(getActivity()).getAllContacts();
		String[] photos = new String[contacts.size()];
		String[] names = new String[contacts.size()];
		String[] ids = new String[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			photos[i] = contacts.get(i).getImageurl();
			names[i] = contacts.get(i).getName();
			ids[i] = String.valueOf(contacts.get(i).getID());
		}
		GridView list = (GridView) rootView.findViewById(R.id.list);
		list.setAdapter(new LazyImageLoadAdapter(getActivity(), photos, names, ids));
		rootView.findViewById(R.id.tv1).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
