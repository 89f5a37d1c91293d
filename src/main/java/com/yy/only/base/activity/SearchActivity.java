/*
 * Search screen for themes that swaps fragments in a single container. It starts with a default
 * tag list; a search through the keyboard action or the search button replaces that list with a
 * SearchWithResultFragment carrying the keyword and a tag id. Choosing a tag fills the input,
 * records its id and then clicks the search button, so tag searches go through the same
 * performSearch path. selectedTagId is reset to -100 after every search attempt, so a tag only
 * applies to the search it started. onAttachFragment remembers the latest result or no-result
 * fragment, and getThemeListFragment returns it when it is a BaseThemeListFragment.
 */
package com.yy.only.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.SearchWithDefaultTagFragment;
import com.yy.only.base.fragment.SearchWithNoResultFragment;
import com.yy.only.base.fragment.SearchWithResultFragment;
import com.yy.only.diy.model.ThemeTagModel;

public class SearchActivity extends BaseThemeActivity implements SearchWithDefaultTagFragment.OnTagClickListener, OnClickListener {

    public ImageView backButton;
    public EditText searchInput;
    public ImageView clearButton;
    public TextView searchButton;
    public View loadView;

    public Fragment resultFragment;
    public String lastKeyword;
    public int selectedTagId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        setContainerId(R.id.root_container);
        initViews();

        // The default fragment is added only on a fresh start; after recreation the fragment
        // manager restores its own fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            SearchWithDefaultTagFragment defaultTagFragment = new SearchWithDefaultTagFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, defaultTagFragment).commitAllowingStateLoss();
        }

    }


    @Override
    public BaseWallpaperListFragment getWallpaperListFragment() {
        // This screen has no wallpaper list, so this is always null.
        return null;
    }

    @Override
    public BaseThemeListFragment getThemeListFragment() {
        if (resultFragment instanceof  BaseThemeListFragment) {
            return (BaseThemeListFragment) resultFragment;
        }
        return null;
    }

    public void setLoadViewVisible(boolean visible) {
        loadView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        super.hideSoftInputMethod(searchInput);
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.image_button_of_back);
        clearButton = (ImageView) findViewById(R.id.iv_search_content_clear);
        searchInput = (EditText) findViewById(R.id.search_content_view);
        searchButton = (TextView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        loadView = findViewById(R.id.load_view);
        // The keyboard's search action runs the search and is consumed; other actions fall through
        // to default handling.
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Tapping the field shows the cursor again, which onTagSelected hides.
        searchInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setCursorVisible(true);
                searchInput.requestFocus();
            }
        });

        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden whenever the field loses focus.
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Visibility uses the trimmed text, so whitespace-only input hides the clear icon;
                // INVISIBLE keeps its space in the layout.
                String input = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps only one fragment in the container. commitAllowingStateLoss avoids an
        // exception after state has been saved, at the cost of losing this change if the state is
        // restored.
        ft.replace(R.id.container, fragment);
        ft.commitAllowingStateLoss();

    }

    public final void performSearch() {
        String input = searchInput.getText().toString();
        // An empty keyword or a repeat of the last one does nothing except clear the tag id;
        // searching "cat" twice shows results once. The text is not trimmed here, so "cat " and
        // "cat" count as different keywords.
        if (TextUtils.isEmpty(input) || input.equals(lastKeyword)) {
            selectedTagId = -100;
            return;
        }
        lastKeyword = input;

        hideKeyboard();
        Fragment fragment = new SearchWithResultFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_KEY_KEYWORD", input);
        // The tag id is -100 unless the search came from onTagSelected.
        args.putInt("EXTRA_KEY_TAG_ID", selectedTagId);
        fragment.setArguments(args);
        selectedTagId = -100;
        showFragment(fragment);
    }

    @Override
    public void onTagSelected(ThemeTagModel tagModel) {

        if (tagModel != null) {
            searchInput.setText(tagModel.getTagName());
            searchInput.setSelection(tagModel.getTagName().length());
            selectedTagId = tagModel.getTagId();
            // performClick goes through onClick into performSearch, which reads the tag id set
            // just above. If the tag name equals the last keyword, no new results appear and the
            // id is cleared.
            searchButton.performClick();
            searchButton.requestFocus();
            searchInput.setCursorVisible(false);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Other fragments, such as the default tag list, leave resultFragment unchanged, so it
        // always points to the latest result or no-result fragment attached.
        if (fragment instanceof SearchWithResultFragment
                || fragment instanceof SearchWithNoResultFragment) {
            resultFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton) {
            finish();
        } else if (v == searchButton) {
            this.performSearch();
        }

    }
}
