package app.diy.menu2;

import android.os.Bundle;

import app.diy.element.BaseElement;
import app.diy.element.lock.TextSlideElement;

/**
 * Text page for a slide-to-unlock element (type 4). One field edits the text, which is returned
 * under KEY_SLIDE_LOCK_TEXT.
 */
public class TextElementHandler extends ClockElementHandler {

    public TextElementHandler(Bundle arguments) {
        super(arguments);
    }

    @Override
    protected BaseElement newElement() {
        return new TextSlideElement(context);
    }

    @Override
    protected String getText() {
        return ((TextSlideElement) element).getText();
    }

    @Override
    protected void setText(String text) {
        ((TextSlideElement) element).setText(text);
    }

    @Override
    protected String resultKey() {
        return "KEY_SLIDE_LOCK_TEXT";
    }
}
