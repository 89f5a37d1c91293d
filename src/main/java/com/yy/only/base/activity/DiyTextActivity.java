/*
 * Hosts the editor for one DIY element: an integer type from the launch extras picks the handler
 * (clock, text or hollow text), and the activity hands its own setup steps to that handler.
 * onCreate runs the steps in a fixed order: create and attach the handler, find views, load
 * content, then bind listeners. Binding must come last because it uses the back and apply views
 * found in initViews. Back ends the screen with a result code that says whether the handler
 * reports any change; apply is left entirely to the handler.
 */
package com.yy.only.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;

import app.diy.menu2.ClockElementHandler;
import app.diy.menu2.HollowTextEditorFragment;
import app.diy.menu2.MenuHost;
import app.diy.menu2.TextElementHandler;
import app.util.StatusBarUtils;

public class DiyTextActivity extends BasicActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView applyButton;

    public int elementType;
    public MenuHost elementHandler;

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        elementHandler.setupListeners();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Unchanged content returns RESULT_CANCELED; any edit returns result code 259 so the
            // caller can tell the two apart.
            if (elementHandler.isUnchanged()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(259);
            }
            finish();
        } else if (v == applyButton) {
            // Apply only delegates; this activity does not finish itself here.
            elementHandler.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_text);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        createElementHandler();
        initViews();
        loadContent();
        bindListeners();
    }

    @Override
    public void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.diy_text_background_color));
    }


    public final void createElementHandler() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the extras lack the key, 4 is used, which selects TextElementHandler below.
            elementType = bundle.getInt("KEY_ELEMENT_TYPE", 4);
        }
        switch (elementType) {
            case 2:
                elementHandler = new ClockElementHandler(bundle);
                break;
            case 4:
                elementHandler = new TextElementHandler(bundle);
                break;
            case 131:
                elementHandler = new HollowTextEditorFragment(bundle);
                break;
        }
        // The handler gets the activity before initViews, loadContent or setupListeners run on it.
        elementHandler.attach(DiyTextActivity.this);
    }

    public final void loadContent() {

        elementHandler.loadContent();
    }

    public final void initViews() {
        // The handler sets up its own views before the activity looks up its back and apply
        // buttons.
        elementHandler.initViews();

        backButton = (ImageView) findViewById(R.id.back);
        applyButton = (TextView) findViewById(R.id.apply);
    }
}
