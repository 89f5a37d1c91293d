/*
 * Wallpaper search screen. A default tag fragment is shown first; a keyword that is typed, picked
 * as a tag, or submitted with the search button or IME search key replaces it with a result
 * fragment carrying that keyword. The attached result or no-result fragment is kept in
 * currentFragment, so getWallpaperListFragment can return it when it is a wallpaper list. The
 * clear button follows the input text, and the keyboard hides when focus leaves the field.
 */
package com.yy.only.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.WallpaperSearchWithDefaultTagFragment;
import com.yy.only.base.fragment.WallpaperSearchWithNoResultFragment;
import com.yy.only.base.fragment.WallpaperSearchWithResultFragment;
import com.yy.only.diy.model.WallpaperTagModel;

public class WallpaperSearchActivity extends BaseThemeActivity implements WallpaperSearchWithDefaultTagFragment.OnTagSelectedListener,
		View.OnClickListener {
	public ImageView backButton;
	public EditText searchInput;
	public TextView searchButton;
	public ImageView clearButton;
	/**
	 * The last submitted keyword; submitting the same keyword twice in a row is ignored.
	 */
	public String lastKeyword;
	public View loadView;
	/**
	 * Set only by onAttachFragment, and only for result and no-result fragments.
	 */
	public Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		setContainerId(R.id.root_container);
		initViews();
		// On recreation the fragment manager restores the earlier fragment, so the default one is
		// added only on first creation.
		if (savedInstanceState == null) {
			WallpaperSearchWithDefaultTagFragment fragment = new WallpaperSearchWithDefaultTagFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	public final void initViews() {
		backButton = (ImageView) findViewById(R.id.image_button_of_back);
		clearButton = (ImageView) findViewById(R.id.iv_search_content_clear);
		searchInput = (EditText) findViewById(R.id.search_content_view);
		searchButton = (TextView) findViewById(R.id.search_btn);

		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		loadView = findViewById(R.id.load_view);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search; other editor actions return false
				// and get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}

				return false;
			}
		});

		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setCursorVisible(true);
				searchInput.requestFocus();
			}
		});

		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideSoftInput();
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Visibility depends on the trimmed text, so input made only of spaces keeps the
				// clear button hidden.
				if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});

	}

	@Override
	public BaseThemeListFragment getThemeListFragment() {
		return null;
	}

	@Override
	public BaseWallpaperListFragment getWallpaperListFragment() {
		// Null when nothing has been attached yet or the current fragment is not a wallpaper list.
		if (currentFragment instanceof BaseWallpaperListFragment) {
			return (BaseWallpaperListFragment) currentFragment;
		}
		return null;
	}

	public void setLoadViewVisible(boolean visible) {
		loadView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void hideSoftInput() {
		super.hideSoftInputMethod(searchInput);
	}

	/**
	 * replace swaps out whatever the container holds, whether the default tags or an earlier
	 * result.
	 */
	public void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Uses the untrimmed text, so "cat " and "cat" count as different keywords. Searching "cat"
	 * twice shows results only once, but "cat", then "dog", then "cat" builds three result
	 * fragments.
	 */
	public final void doSearch() {
		String searchContent = searchInput.getText().toString();
		if (!TextUtils.isEmpty(searchContent) && !searchContent.equals(lastKeyword)) {
			lastKeyword = searchContent;
			hideSoftInput();
			WallpaperSearchWithResultFragment fragment = new WallpaperSearchWithResultFragment();
			Bundle b = new Bundle();
			b.putString("EXTRA_KEY_KEYWORD", searchContent);
			fragment.setArguments(b);
			showFragment(fragment);
		}
	}

	@Override
	public void onTagSelected(WallpaperTagModel tag) {
		if (tag != null) {
			searchInput.setText(tag.getTagName());
			searchInput.setSelection(tag.getTagName().length());
			tag.getTagId();
			// The click runs doSearch through onClick with the tag name now in the field; focus
			// then moves to the button and the cursor is hidden.
			searchButton.performClick();
			searchButton.requestFocus();
			searchInput.setCursorVisible(false);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Default tag fragments are not tracked, so currentFragment keeps its previous value when
		// one of them is attached.
		if (fragment instanceof WallpaperSearchWithResultFragment || fragment instanceof WallpaperSearchWithNoResultFragment) {
			currentFragment = fragment;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == searchButton) {
			doSearch();
		}
	}
}
