package app.diy.menu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.view.ClearEditTextLayout;
import com.yy.only.diy.model.Model;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.TextElement;

/**
 * Text page for a free text element (type 2). One field edits the text, which is returned under
 * KEY_TEXT_LOCK_TEXT.
 */
public class ClockElementHandler extends MenuHost {

    public BaseElement element;
    public ClearEditTextLayout textEdit;

    public ClockElementHandler(Bundle arguments) {
        super(arguments);
    }

    @Override
    public void initViews() {
        // Only the upper field of the font block is used; the lower one belongs to hollow text.
        activity.findViewById(R.id.ll_bottom_font_element).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.et_below_font).setVisibility(View.GONE);
        textEdit = (ClearEditTextLayout) activity.findViewById(R.id.et_above_font);
    }

    @Override
    public void loadContent() {
        element = newElement();
        if (arguments != null) {
            Model elementModel = (Model) arguments.getSerializable("KEY_ELEMENT_MODEL");
            if (elementModel != null) {
                element.restore(elementModel, null, new Stage(context, 0, 0));
            }
        }
        container.addView(element.getElementView());
        textEdit.setText(getText());
        // A new text (still the default content) is unchanged until the first edit, so backing out
        // removes it; backing out of an existing text keeps it.
        setHighlighted(context.getString(R.string.text_element_default_content).equals(getText()));
    }

    @Override
    public void setupListeners() {
        textEdit.setListener(new ClearEditTextLayout.EditorCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setText(s.toString());
                setHighlighted(false);
            }
        });
    }

    @Override
    public void apply() {
        String text = textEdit.getEditText().getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            showApplyToast();
            return;
        }
        Intent data = new Intent();
        data.putExtra(resultKey(), text);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    protected BaseElement newElement() {
        return new TextElement(context);
    }

    protected String getText() {
        return ((TextElement) element).getText();
    }

    protected void setText(String text) {
        ((TextElement) element).setText(text);
    }

    protected String resultKey() {
        return "KEY_TEXT_LOCK_TEXT";
    }
}
