/*
 * Password-lock menu that shows either keyboard tabs or appearance tabs, depending on menuMode. In
 * mode 144 the panel is a cached TabHost whose two pages both show one shared sentence list,
 * filled by a network request. Picking a sentence splits it into single-character strings for the
 * element, and switching tabs shows or hides the editor. Other modes build a fresh four-tab panel
 * for color, typeface and size, shimmer, and border size, each control preset from the element and
 * writing changes straight back. getMenuHeight() sizes the keyboard panel from a stored or polled
 * input-method height.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;
import com.yy.only.diy.model.SentenceModel;

import wallpaper.support.WallpaperColors;
import app.theme.PreferenceHelper;
import app.remote.api.ApiRequests;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;

import app.net.http.client.JsonCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class TextPasswordLockMenu extends KeyboardLockMenu {
    /**
     * String resource ids used both as tab tags and as indicator labels.
     */
    public static final int fontTab = R.string.font;
    public static final int colorTab = R.string.color;
    public static final int shimmerTab = R.string.shimmer;
    public static final int borderTab = R.string.border;

    /**
     * Cached keyboard panel: null until createKeyboardTabs first runs, and the panel onItemClick
     * resets to its first tab.
     */
    public TabHost tabHost;

    /**
     * One list instance shared by both keyboard tabs, created lazily by buildSentenceList.
     */
    public ListView sentenceList;

    // 144 shows the keyboard and sentence tabs, any other mode the appearance tabs
    public int menuMode = 144;

    /**
     * An inner class, so a tapped row can write straight into the enclosing menu's current
     * element.
     */
    public class SentenceAdapter extends BaseAdapter implements View.OnClickListener {
        public ArrayList<SentenceModel> sentences = new ArrayList<SentenceModel>();
        public Context context;

        public SentenceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return sentences == null ? 0 : sentences.size();
        }

        @Override
        public SentenceModel getItem(int position) {
            // Empty or out-of-range requests return null instead of throwing. getView only asks
            // for positions below getCount, so it always gets a real item.
            if (sentences == null || sentences.size() == 0 || position >= sentences.size() || position < 0) {
                return null;
            }

            return sentences.get(position);
        }

        public void setSentences(ArrayList<SentenceModel> sentences) {
            // A null or empty result leaves the current sentences in place, though the list is
            // still told to refresh.
            if (sentences != null && sentences.size() > 0) {
                this.sentences.clear();
                this.sentences.addAll(sentences);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            // The click listener is attached only when a row is inflated. Recycled rows keep it,
            // and onClick reads the row's current text, so a tap acts on the sentence shown.
            if (text == null) {
                text = (TextView) View.inflate(context, R.layout.password_text_sentence, null);
                text.setOnClickListener(this);
            }
            text.setText(getItem(position).getContent());
            return text;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                char[] ch = ((TextView) v).getText().toString().toCharArray();
                // The element always receives ten slots. Each character of the sentence fills one
                // slot, characters past ten are dropped, and unused slots stay null; "HELLO" gives
                // H, E, L, L, O and five nulls.
                String[] texts = new String[10];
                for (int i = 0; i < ch.length && i < texts.length; i++) {
                    texts[i] = String.valueOf(ch[i]);
                }
                element.setTexts(texts);
            }

        }
    }

    public TextPasswordLockMenu(LockMenuHost host, int menuMode) {
        super(host);
        this.menuMode = menuMode;
    }

    public final void buildSentenceList() {
        // Both tab factories call this method, so the list is built and the fetch started only
        // once; later calls reuse the same list and adapter.
        if (sentenceList == null) {
            sentenceList = new ListView(host.getActivity());
            sentenceList.setDivider(new ColorDrawable(host.getActivity().getResources().getColor(R.color.line_color)));
            sentenceList.setDividerHeight(1);
            sentenceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            sentenceList.setPadding(ScreenUtils.dpToPx(11), 0, ScreenUtils.dpToPx(11), 0);
            final SentenceAdapter adapter = new SentenceAdapter(host.getActivity());
            sentenceList.setAdapter(adapter);

            // Only a success callback is supplied, so the list stays empty until a response
            // arrives and is parsed.
            ApiRequests.requestImageTexts("word_lock", new JsonCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject response) {
                    adapter.setSentences(ApiRequests.parseSentences(response));
                }
            });
        }
    }

    public final View createKeyboardTabs() {
        // Returns the cached panel, so repeated shows keep the same tabs, selected page and loaded
        // sentences.
        if (tabHost != null) {
            return tabHost;
        }
        final Activity activity = host.getActivity();
        final TabHost tabs = (TabHost) View.inflate(activity, R.layout.menu_text_pass_word_editting, null);
        // setup() has to run before tabs are added, since TabHost looks up its widget and content
        // frame there.
        tabs.setup();

        TabHost.TabSpec keyboardTab = tabs.newTabSpec(activity.getString(R.string.text_password_pro_tab_keybord));
        keyboardTab.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                activity.getString(R.string.text_password_pro_tab_keybord)));
        // Both pages return the same sentenceList; the two tabs differ only in what the tab-change
        // listener does to the editor.
        keyboardTab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                buildSentenceList();
                return sentenceList;
            }
        });

        TabHost.TabSpec content = tabs.newTabSpec(activity.getString(R.string.text_password_pro_tab_text));
        content.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                activity.getString(R.string.text_password_pro_tab_text)));
        content.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                buildSentenceList();
                return sentenceList;
            }
        });

        tabs.addTab(keyboardTab);
        tabs.addTab(content);

        // Registered after the tabs are added, so the first tab becoming current during addTab
        // does not fire it; only later switches show or hide the editor.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Tabs are told apart by their localized tag strings, the same ones passed to
                // newTabSpec above.
                if (tabId.equals(activity.getString(R.string.text_password_pro_tab_keybord))) {
                    element.getLayout().getLockView().showEditor(getKeyboardHeight());
                } else if (tabId.equals(activity.getString(R.string.text_password_pro_tab_text))) {
                    element.getLayout().getLockView().hideEditors();
                }
            }
        });

        tabHost = tabs;
        return tabs;
    }

    public final View createAppearanceTabs() {
        // Unlike the keyboard panel, this one is rebuilt on every call, so each show starts from
        // the element's current values.
        TabHost tabs = (TabHost) View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
        tabs.setup();

        TabHost.TabSpec colorTabSpec = tabs.newTabSpec(host.getActivity().getString(colorTab));
        colorTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(colorTab)));
        colorTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View colorSelector = LayoutInflater.from(host.getActivity()).inflate(R.layout.menu_view_color_selector,
                        null);
                final ColorSelectorBar selectorBar = (ColorSelectorBar) colorSelector
                        .findViewById(R.id.color_selector_bar);
                int[] colors = WallpaperColors.primaryColors;
                selectorBar.setColors(colors);
                selectorBar.selectColor(element.getTextColor());
                selectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        if (element != null) {
                            element.setTextColor(color);

                            // One color choice sets both text and button color; the bar is then
                            // reselected from the stored text color.
                            element.setButtonColor(color);
                            selectorBar.selectColor(element.getTextColor());
                        }
                    }
                });

                return colorSelector;
            }
        });

        TabHost.TabSpec typefaceTabSpec = tabs.newTabSpec(host.getActivity().getString(fontTab));
        typefaceTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(fontTab)));
        typefaceTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View typefaceMenuView = View.inflate(host.getActivity(), R.layout.text_menu_view_typeface_tab_layout,
                        null);
                final TypefaceListView typefaceListView = (TypefaceListView) typefaceMenuView
                        .findViewById(R.id.typeface_list_view);
                typefaceListView.setupView();
                typefaceListView.setSelectionListener(new TypefaceListView.SelectionListener() {

                    @Override
                    public void onSelected(int position) {
                        element.setTypefaceId(position);
                    }
                });
                typefaceListView.setSelectedPosition(element.getTypefaceId());
                ((TextView) typefaceMenuView.findViewById(R.id.seeker_text)).setText(host.getActivity().getResources()
                        .getString(R.string.font_size));
                SeekBar seekBar = (SeekBar) typefaceMenuView.findViewById(R.id.seeker);
                // Direct percent mapping: a ratio of 0.25 presets progress 25, and progress p
                // writes p / 100 back.
                seekBar.setProgress((int) (element.getTextSizeRatio() * 100));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        element.setTextSizeRatio(((float) progress) / 100);
                    }
                });
                return typefaceMenuView;
            }
        });

        TabHost.TabSpec shimmerTabSpec = tabs.newTabSpec(host.getActivity().getString(shimmerTab));
        shimmerTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(shimmerTab)));
        shimmerTabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View mainMenuShimmer = LayoutInflater.from(host.getActivity())
                        .inflate(R.layout.menu_view_shimmer_tab_layout, null);
                HListView shimmerSelector = (HListView) mainMenuShimmer.findViewById(R.id.shimmer_selector);
                shimmerSelector.setSelector(new ColorDrawable(Color.TRANSPARENT));
                shimmerSelector.setDivider(new ColorDrawable(Color.argb(30, 48, 48, 48)));
                shimmerSelector.setDividerWidth(1);
                shimmerSelector.setAdapter(new BaseAdapter() {

                    // Separate view types stop the leading no-shimmer cell, whose image is set
                    // only at creation, from being recycled as a shade cell.
                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        if (position == 0) {
                            return 0;
                        }
                        return 1;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        // One leading no-shimmer cell plus one cell per shade, cell n standing for
                        // shade n - 1.
                        return WallpaperColors.lucidShadeDrawables.length + 1;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ImageView view = (ImageView) convertView;
                        if (view == null) {
                            view = new ImageView(host.getActivity());
                            view.setLayoutParams(new AbsHListView.LayoutParams(ScreenUtils.dpToPx(42), ScreenUtils.dpToPx(42)));
                            int padding = ScreenUtils.dpToPx(5);
                            view.setPadding(padding, padding, padding, padding);
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            if (position == 0) {
                                view.setImageResource(R.drawable.img_no_selector);
                            }
                        }
                        // Shade cells may be recycled from other positions, so their thumbnail is
                        // decoded and set on every call. The index shadeDrawables[position - 1]
                        // relies on that array matching lucidShadeDrawables in length.
                        if (position != 0) {
                            view.setImageBitmap(BitmapFactory.decodeResource(host.getActivity().getResources(),
                                    WallpaperColors.shadeDrawables[position - 1]));
                        }
                        return view;
                    }
                });

                shimmerSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The leading cell calls clearPassword; any other cell decodes shade
                        // position - 1 and passes that index along, so position 1 applies shade 0.
                        if (position == 0) {
                            element.clearPassword();
                        } else {
                            element.setShimmerImage(
                                    BitmapFactory.decodeResource(host.getActivity().getResources(),
                                            WallpaperColors.lucidShadeDrawables[position - 1]), position - 1);
                        }
                    }
                });

                return mainMenuShimmer;
            }
        });

        TabHost.TabSpec backgroundTabSpec = tabs.newTabSpec(host.getActivity().getString(borderTab));
        backgroundTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(borderTab)));
        backgroundTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.lock_menu_view_border_tab_layout,
                        null);
                // Only the seek bar of the border layout is used; its color selector row is
                // hidden.
                view.findViewById(R.id.color_selector_bar_container).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.seeker_text)).setText(host.getActivity().getResources()
                        .getString(R.string.border_size));
                final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seeker);
                seekBar.setProgress((int) (element.getBackgroundSizeRatio() * 100));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is a percentage of the background size, e.g. 40 sets a ratio of
                        // 0.4; the preset above applies the inverse, ratio * 100.
                        float size = progress * 0.01f;
                        element.setBackgroundSizeRatio(size);
                    }
                });

                return view;
            }

        });

        // Adding the color tab first makes it current at once, building its page immediately, so
        // the element must already be attached.
        tabs.addTab(colorTabSpec);
        tabs.addTab(typefaceTabSpec);
        tabs.addTab(shimmerTabSpec);
        tabs.addTab(backgroundTabSpec);

        return tabs;
    }

    @Override
    public void onItemClick(int position) {
        // The parent updates the input index and shows the panel; then the cached tabs jump back
        // to the keyboard page. If that changes the tab, the listener shows the editor again.
        super.onItemClick(position);
        if (tabHost != null) {
            tabHost.setCurrentTab(0);
            tabHost.invalidate();
        }
    }

    @Override
    public void show() {
        // Mode 144 goes through the parent's editor and keyboard flow. Other modes only deselect
        // and show the appearance panel, leaving the editor closed.
        if (this.menuMode == 144) {
            super.show();
        } else {
            element.getLayout().getLockView().deselectAll();
            host.showPanel(createContent(), getMenuHeight(), 3);
        }
    }

    @Override
    public int getMenuHeight() {
        final Activity activity = host.getActivity();
        // Default height, kept for modes other than 144 and whenever the measurement below throws.
        int menuHeight = activity.getResources().getDimensionPixelSize(R.dimen.default_menu_view_height);
        if (this.menuMode == 144) {
            try {
                // Reuses the height KeyboardLockMenu saved on its first show; polling runs only
                // while nothing has been stored.
                int tmpHeight = PreferenceHelper.getInt2("PREFS_KEYBROAD_HEIGHT", 0);
                if (tmpHeight == 0) {
                    long startTime = System.currentTimeMillis();

                    final InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Poll the hidden input method height for about 500 ms until it is known
                    final Method m = imm.getClass().getDeclaredMethod("getInputMethodWindowVisibleHeight");
                    // elapsedTime starts equal to startTime, so the loop sleeps 100 ms and polls
                    // about six times, up to roughly 600 ms. It stops at the first positive height
                    // and blocks the calling thread meanwhile.
                    long elapsedTime = startTime;
                    while (elapsedTime - startTime <= 500L) {
                        Thread.sleep(100L);
                        tmpHeight = (Integer) m.invoke(imm);
                        if (tmpHeight > 0) {
                            break;
                        }

                        elapsedTime = System.currentTimeMillis();
                    }
                }
                // Adds 37 dp to the keyboard height. If polling never saw a positive value, the
                // result is 37 dp alone, not the default. For example, 800 px at a density of 3
                // gives 800 + 111 = 911 px.
                menuHeight = tmpHeight + ScreenUtils.dpToPx(37);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return menuHeight;
    }

    @Override
    public View createContent() {
        // Uses the same mode test as show() and getMenuHeight(), so content, height and editor
        // handling agree for a given menuMode.
        if (this.menuMode == 144) {
            return createKeyboardTabs();
        } else {
            return createAppearanceTabs();
        }
    }
}
