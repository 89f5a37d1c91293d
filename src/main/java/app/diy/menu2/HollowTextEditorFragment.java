/*
 * Edits a hollow-text element that shows an above line and a below line. loadContent builds the
 * element, restores it from the KEY_ELEMENT_MODEL argument when present, copies non-default texts
 * into the two edit fields, and then loads sentences, first from the preference cache and then
 * from a remote request. Typing in either field writes straight into the element, falling back to
 * the default string when the field is blank; tapping a sentence row fills both fields and the
 * element. Tab clicks and a global-layout keyboard detector switch between the keyboard panel and
 * the sentence panel. loadContent and setupListeners use views found in initViews, so initViews
 * has to run first.
 */
package app.diy.menu2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.diy.element.Stage;
import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.only.base.R;
import com.yy.only.base.activity.BasicActivity;
import com.yy.only.base.diy.element.plugin.HollowTextElement;
import com.yy.only.base.view.ClearEditTextLayout;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.SentenceModel;

import app.net.http.client.JsonCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HollowTextEditorFragment extends MenuHost {

    /**
     * Receives only state flips; setKeyboardListener drops layout passes that report the same
     * state as the last one.
     */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean visible);
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; it delays the panel swap by 200 ms after the soft keyboard is hidden.
     */
    public Handler handler;
    /**
     * Backs the sentence adapter. It is filled from the cache first and then replaced by the
     * remote list. Collections.synchronizedList locks each single call on it.
     */
    public List<SentenceModel> sentences;
    public RecyclerView sentenceList;
    public LinearLayout sentenceLayout;
    public LinearLayout keyboardLayout;
    public ClearEditTextLayout aboveEdit;
    public ClearEditTextLayout belowEdit;
    public TextView keyboardTab;
    public TextView sentenceTab;
    public LinearLayout fontLayout;
    /**
     * Created in loadContent. apply, both text listeners and the row clicks read or write it, so
     * none of them may run before loadContent.
     */
    public HollowTextElement element;
    public SentenceAdapter sentenceAdapter;

    public HollowTextEditorFragment(Bundle arg) {
        super(arg);
        sentences = Collections.synchronizedList(new ArrayList<SentenceModel>());
        handler = new Handler();
    }

    @Override
    public void initViews() {
        keyboardTab = (TextView) activity.findViewById(R.id.tv_keyboard);
        sentenceTab = (TextView) activity.findViewById(R.id.tv_sentence);
        // The keyboard tab starts selected before any layout pass has reported the keyboard state.
        keyboardTab.setSelected(true);
        fontLayout = (LinearLayout) activity.findViewById(R.id.ll_bottom_font_element);
        LinearLayout fontTitle = (LinearLayout) activity.findViewById(R.id.ll_bottom_font_title);

        keyboardLayout = (LinearLayout) activity.findViewById(R.id.layout_keyboard);
        aboveEdit = (ClearEditTextLayout) activity.findViewById(R.id.et_above_font);
        belowEdit = (ClearEditTextLayout) activity.findViewById(R.id.et_below_font);
        belowEdit.setHint(R.string.below_font_hint);
        aboveEdit.setHint(R.string.above_font_hint);
        sentenceLayout = (LinearLayout) activity.findViewById(R.id.layout_sentence);
        sentenceAdapter = new SentenceAdapter();
        sentenceList = (RecyclerView) activity.findViewById(R.id.rcv_sentence);
        sentenceList.setLayoutManager(new LinearLayoutManager(context));
        sentenceList.setAdapter(sentenceAdapter);

        fontLayout.setVisibility(View.VISIBLE);

        // Mirrors the tab clicks. A visible keyboard selects the keyboard panel and a hidden one
        // selects the sentence panel, so the sentence panel appears however the keyboard gets
        // closed.
        setKeyboardListener(new KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean visible) {
                if (visible) {
                    keyboardTab.setSelected(true);
                    sentenceTab.setSelected(false);

                    keyboardLayout.setVisibility(View.VISIBLE);
                    sentenceLayout.setVisibility(View.GONE);
                } else {
                    keyboardTab.setSelected(false);
                    sentenceTab.setSelected(true);

                    keyboardLayout.setVisibility(View.GONE);
                    sentenceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void apply() {
        Intent data = new Intent();
        data.putExtra("KEY_HOLLOW_ABOVE_TEXT", element.getTextAbove());
        data.putExtra("KEY_HOLLOW_BELOW_TEXT", element.getTextBelow());
        // Validation reads the edit fields, not the element, because the element holds the default
        // strings whenever a field is blank. Example: above field "  " and below field "x" gives a
        // toast and the activity stays open.
        if (!TextUtils.isEmpty(aboveEdit.getEditText().getText().toString().trim()) &&
            !TextUtils.isEmpty(belowEdit.getEditText().getText().toString().trim())){
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            showApplyToast();
        }
    }

    @Override
    public void loadContent() {
        element = new HollowTextElement(context);
        if (arguments != null){
            Model elementModel = (Model) arguments.getSerializable("KEY_ELEMENT_MODEL");
            if (elementModel != null){
                // The Stage built here is not stored in any field of this fragment.
                element.restore(elementModel, null, new Stage(context, 0, 0));
            }
        }
        container.addView(element.getElementView());

        boolean isDefaultAbove, isDefaultBelow;
        // Texts equal to the default strings are kept out of the fields, so the hints show
        // instead. setHighlighted(true) is called only when both lines are still defaults.
        isDefaultAbove = element.getTextAbove().equals(activity.getString(R.string.hollow_text_above_default));
        isDefaultBelow = element.getTextBelow().equals(activity.getString(R.string.hollow_text_below_default));
        if (!isDefaultAbove){
            aboveEdit.setText(element.getTextAbove());
        }
        if (!isDefaultBelow){
            belowEdit.setText(element.getTextBelow());
        }

        if (isDefaultAbove && isDefaultBelow){
            setHighlighted(true);
        }

        // The cached list fills the rows at once, and the remote list replaces it if the request
        // succeeds.
        loadSentences();
    }

    @Override
    public void setupListeners() {
        keyboardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard tab swaps panels at once, then focuses the below field after 200
                // ms.
                sentenceLayout.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.VISIBLE);
                keyboardTab.setSelected(true);
                sentenceTab.setSelected(false);

                ((BasicActivity) activity).focusViewDelayed(belowEdit.getEditText(), 200);
            }
        });

        sentenceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden first. The panel swap waits 200 ms on
                // handler, so for that gap the tabs already show the sentence state while the
                // keyboard panel is still visible.
                aboveEdit.getEditText().clearFocus();
                belowEdit.getEditText().clearFocus();
                keyboardTab.setSelected(false);
                sentenceTab.setSelected(true);

                ((BasicActivity) activity).hideSoftInputMethod(sentenceList);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sentenceLayout.setVisibility(View.VISIBLE);
                        keyboardLayout.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        aboveEdit.setListener(new ClearEditTextLayout.EditorCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "  " sets the element to "  " and then to the above default, so
                // after any blank edit the element holds the default while the field keeps what
                // was typed.
                element.setTextAbove(s.toString());
                if (TextUtils.isEmpty(s.toString().trim())){
                    element.setTextAbove(activity.getResources().getString(R.string.hollow_text_above_default));
                }
            }
        });

        belowEdit.setListener(new ClearEditTextLayout.EditorCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the above field, using the below default.
                element.setTextBelow(s.toString());
                if (TextUtils.isEmpty(s.toString().trim())){
                    element.setTextBelow(activity.getResources().getString(R.string.hollow_text_below_default));
                }
            }
        });
    }

    public final void loadRemoteSentences() {
        // Only onSuccess is handled here, so if the request fails, nothing in this class changes
        // the cached sentences.
        ApiRequests.requestImageTexts("inner_word", new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                List<SentenceModel> models = ApiRequests.parseSentences(response);
                // Clear followed by addAll replaces the cached rows instead of appending to them,
                // and the fresh list is then written back to the cache for the next start.
                sentences.clear();
                sentences.addAll(models);
                sentenceAdapter.notifyDataSetChanged();
                storeSentences();
            }
        });
    }

    public final void loadSentences() {
        // The local load is synchronous and finishes before the request starts. loadLocalSentences
        // appends without clearing, so running it after a remote success would duplicate rows.
        loadLocalSentences();
        loadRemoteSentences();
    }

    public final void loadLocalSentences() {
        String data = PreferenceHelper.getString2("PREFS_KEY_SENTENCE_LIST", "");

        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the ArrayList<SentenceModel> element type, which
        // a plain class literal would lose to erasure.
        List<SentenceModel> list = gson.fromJson(data, new TypeToken<ArrayList<SentenceModel>>() {
        }.getType());
        // A null or empty parse adds nothing and skips the adapter refresh.
        if (list != null && !list.isEmpty()) {
            sentences.addAll(list);
            sentenceAdapter.notifyDataSetChanged();
        }
    }

    public final void storeSentences() {
        Gson gson = new Gson();
        String string = gson.toJson(sentences);
        PreferenceHelper.putString("PREFS_KEY_SENTENCE_LIST", string);
    }

    public final void setKeyboardListener(final KeyboardListener listener) {
        // The first child of the content frame is the activity's own layout. Its visible window
        // frame is measured on every layout pass.
        final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect visibleRect = new Rect();

            private boolean keyboardVisible;

            // Threshold in dp: 148 from Lollipop on, 100 before.
            private final int keypadHeight =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0) + 100;


            @Override
            public void onGlobalLayout() {
                float pixelsFromDpi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                keypadHeight,
                                                                rootView.getResources().getDisplayMetrics());

                // The local keypadHeight shadows the field: the field is in dp, this one in
                // pixels. Example at density 3.0: 148 dp gives 444 px; a root height of 2000 with
                // a visible frame from 0 to 1200 gives a difference of 800, which is at least 444,
                // so the keyboard counts as visible.
                int keypadHeight = (int) pixelsFromDpi;

                rootView.getWindowVisibleDisplayFrame(visibleRect);

                // The keyboard counts as shown when it hides at least the threshold height
                int heightDiff = rootView.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top);

                boolean isVisible = heightDiff >= keypadHeight;

                // keyboardVisible starts false, so the first pass with no keyboard also returns
                // here, and the listener fires only on transitions.
                if (isVisible == keyboardVisible) {
                    Log.d("Keyboard state", "Ignoring global layout change...");
                    return;
                }

                keyboardVisible = isVisible;

                listener.onKeyboardChanged(isVisible);
            }
        });
    }

    /**
     * Reads the shared sentences list directly, so every change to that list needs
     * notifyDataSetChanged.
     */
    public class SentenceAdapter extends RecyclerView.Adapter<SentenceViewHolder> {
        @Override
        public void onBindViewHolder(SentenceViewHolder holder, int position) {
            SentenceModel sentenceModel = sentences.get(position);
            holder.surnameView.setText(sentenceModel.getSurname());
            holder.contentView.setText(sentenceModel.getContent());
        }

        @Override
        public SentenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's XML layout_ width and height are not
            // resolved against the RecyclerView.
            View v = View.inflate(context, R.layout.item_list_sentence, null);
            return new SentenceViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return sentences.size();
        }
    }

    public class SentenceViewHolder extends RecyclerView.ViewHolder {
        public TextView surnameView;
        public TextView contentView;
        public LinearLayout container;

        public SentenceViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            surnameView = (TextView) itemView.findViewById(R.id.tv_surname);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Surname goes to the below line and content to the above line. The position
                    // is read at click time, so the row maps to its current item.
                    String textBelow = sentences.get(getAdapterPosition()).getSurname();
                    String textAbove = sentences.get(getAdapterPosition()).getContent();

                    belowEdit.setText(textBelow);
                    aboveEdit.setText(textAbove);
                    element.setTextBelow(textBelow);
                    element.setTextAbove(textAbove);
                }
            });
        }
    }
}
