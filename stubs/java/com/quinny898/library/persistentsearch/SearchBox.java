/*
 * Stand-in for the persistent search library's search box, which is not served here: a menu
 * button, a text field and the list of searchables. Typing reports the term, the keyboard's
 * search or enter submits it, a tap on a searchable picks it and the menu button reports itself.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds a vertical layout with a menu button, a logo label, a single-line search field and a list
 * of added searchables, and passes focus changes, typed text, editor actions and list taps to
 * whichever listeners are set. Here hideCircularly only hides the view, with no animation, and
 * ignores its activity argument.
 */
public class SearchBox extends LinearLayout {
	private final TextView logo;
	private final EditText field;
	private final ArrayAdapter<SearchResult> searchables;
	private MenuListener menuListener;
	private SearchListener searchListener;

	public interface MenuListener {
		void onMenuClick();
	}

	public interface SearchListener {
		void onSearchOpened();

		void onSearchClosed();

		void onSearchTermChanged(String term);

		void onSearch(String result);

		void onResultClick(SearchResult result);

		void onSearchCleared();
	}

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		LinearLayout bar = new LinearLayout(context);
		Button menu = new Button(context);
		menu.setText("Menu");
		menu.setOnClickListener(v -> {
			if (menuListener != null) {
				menuListener.onMenuClick();
			}
		});
		bar.addView(menu);
		field = new EditText(context);
		field.setSingleLine(true);
		field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		logo = new TextView(context);
		logo.setTextColor(0xFF555555);
		logo.setOnClickListener(v -> field.requestFocus());
		bar.addView(logo);
		bar.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(bar);
		searchables = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setAdapter(searchables);
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (searchListener != null) {
				searchListener.onResultClick(searchables.getItem(position));
			}
		});
		addView(list);

		field.setOnFocusChangeListener((v, hasFocus) -> {
			logo.setVisibility(hasFocus ? GONE : VISIBLE);
			if (searchListener != null) {
				if (hasFocus) {
					searchListener.onSearchOpened();
				} else {
					searchListener.onSearchClosed();
				}
			}
		});
		field.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (searchListener == null) {
					return;
				}
				if (s.length() == 0) {
					searchListener.onSearchCleared();
				} else {
					searchListener.onSearchTermChanged(s.toString());
				}
			}
		});
		field.setOnEditorActionListener((v, actionId, event) -> {
			boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN;
			if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && searchListener != null) {
				searchListener.onSearch(field.getText().toString());
				return true;
			}
			return false;
		});
	}

	public void setLogoText(String text) {
		logo.setText(text);
	}

	public void setHint(String hint) {
		field.setHint(hint);
	}

	public void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	public void setSearchListener(SearchListener listener) {
		searchListener = listener;
	}

	public void hideCircularly(Activity activity) {
		setVisibility(GONE);
	}

	public void addSearchable(SearchResult result) {
		searchables.add(result);
	}
}
