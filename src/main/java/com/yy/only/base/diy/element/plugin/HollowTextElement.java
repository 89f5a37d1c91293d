/*
 * Holds a two-line hollow text element, an upper line and a lower line, and keeps its public
 * fields in step with the HollowTextView that draws them. Each setter stores a value and pushes it
 * to the view, so the fields are the single source that save copies into a HollowTextElementModel.
 * restore reads a model back through the same setters and then clears the modified flag. Text
 * sizes are stored as fractions of the stage height and turned into pixels when set, which is why
 * the defaults are applied only in onAttachStage.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.yy.only.base.R;
import com.yy.only.base.view.HollowTextView;
import com.yy.only.diy.model.HollowTextElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.Stage;
import app.diy.element.TextEditableElement;
import app.diy.element.ViewModelBinder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.util.Set;

public class HollowTextElement extends TextEditableElement {
    public HollowTextView contentView;

    public static final float POSITION_TOP = -1F;
    public static final float POSITION_BOTTOM = 1F;

    /**
     * The defaults set in initTextSize fall inside these ranges: 0.03125 for the upper line and
     * 0.125 for the lower line.
     */
    public static final float MAX_TEXT_BELOW_SIZE = 0.25F;
    public static final float MIN_TEXT_BELOW_SIZE = 0.0625F;
    public static final float MAX_TEXT_ABOVE_SIZE = 0.083333336F;
    public static final float MIN_TEXT_ABOVE_SIZE = 0.020833334F;

    public int colorAbove;
    public float opacityAbove;
    public String textAbove;
    public float sizeAbove;
    public int typefaceAbove;

    public int colorBelow;
    public float opacityBelow;
    public String textBelow;
    public float sizeBelow;
    public int typefaceBelow;
    /**
     * Starts at -1 and is not read or written by the shown methods.
     */
    private int mTextContentEditionIndex = -1;
    /**
     * Kept on a scale from POSITION_TOP (-1) to POSITION_BOTTOM (1); setPositionY maps it to 0..1
     * for the view.
     */
    public float positionY;

    public HollowTextElement(Context context) {
        super(context, 131);
        contentView = new HollowTextView(context);
        setContentView(contentView);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        setSelectable(true);
        setRemovable(true);
        init();
    }

    /**
     * Sets text, colour, opacity and position only. Sizes need a stage height and are left to
     * onAttachStage, and the typeface fields stay 0 until a setter or restore sets them.
     */
    private void init() {
        setTextAbove(getContext().getString(R.string.hollow_text_above_default));
        setColorAbove(Color.WHITE);
        setOpacityAbove(1F);

        setTextBelow(getContext().getString(R.string.hollow_text_below_default));
        setColorBelow(Color.WHITE);
        setOpacityBelow(1F);

        setPositionY(0F);
    }

    private void initTextSize() {
        setSizeAbove(0.03125F);
        setSizeBelow(0.125F);
    }

    public int getColorAbove() {
        return colorAbove;
    }

    public int getColorBelow() {
        return colorBelow;
    }

    public float getOpacityAbove() {
        return opacityAbove;
    }

    public float getOpacityBelow() {
        return opacityBelow;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getSizeAbove() {
        return sizeAbove;
    }

    public float getSizeBelow() {
        return sizeBelow;
    }

    public String getTextAbove() {
        return textAbove;
    }

    public String getTextBelow() {
        return textBelow;
    }

    public int getTypefaceAbove() {
        return typefaceAbove;
    }

    public int getTypefaceBelow() {
        return typefaceBelow;
    }

    /**
     * Every attach resets both sizes to their defaults, recomputed against the stage now present.
     */
    @Override
    public void onAttachStage(Stage stage) {
        initTextSize();
    }

    @Override
    public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
        HollowTextElementModel m = (HollowTextElementModel) model;
        // Geometry is restored first, scaled by the current stage size, and then the text
        // properties are applied through the setters.
        ViewModelBinder.restoreViewFromModel(getElementView(), m, stage.getWidth(), stage.getHeight());

        setTextBelow(m.getTextBelow());
        setColorBelow(m.getColorBelow());
        setSizeBelow(m.getSizeBelow());
        setTypefaceBelow(m.getTypefaceBelow());

        setTextAbove(m.getTextAbove());
        setColorAbove(m.getColorAbove());
        setSizeAbove(m.getSizeAbove());
        setTypefaceAbove(m.getTypefaceAbove());

        setPositionY(m.getPositionY());

        setOpacityAbove(m.getOpacityAbove());
        setOpacityBelow(m.getOpacityBelow());

        // Every setter above marks the element modified, so the flag is cleared only after they
        // have all run; a restored element then starts unmodified.
        setModified(false);
        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
        HollowTextElementModel m = new HollowTextElementModel();
        ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());

        m.setTextBelow(textBelow);
        m.setColorBelow(colorBelow);
        m.setSizeBelow(sizeBelow);
        m.setTypefaceBelow(typefaceBelow);

        m.setTextAbove(textAbove);
        m.setColorAbove(colorAbove);
        m.setSizeAbove(sizeAbove);
        m.setTypefaceAbove(typefaceAbove);

        m.setPositionY(positionY);

        m.setOpacityAbove(opacityAbove);
        m.setOpacityBelow(opacityBelow);

        // Both typeface ids go into the caller's set so the caller can collect every typeface in
        // use. The set keeps a single entry when both lines share one.
        typefaceIds.add(typefaceBelow);
        typefaceIds.add(typefaceAbove);

        baseSave(m);

        return m;
    }

    /**
     * After the colour, the stored opacity is sent to the view again, so colour and opacity reach
     * the view together.
     */
    public void setColorAbove(int color) {
        colorAbove = color;
        contentView.setAboveColor(color);
        contentView.setAboveOpacity(opacityAbove);
        setModified(true);
    }

    public void setColorBelow(int color) {
        colorBelow = color;
        contentView.setBelowColor(color);
        contentView.setBelowOpacity(opacityBelow);
        setModified(true);
    }

    /**
     * Unlike the other setters, this one does not touch the modified flag.
     */
    public void setOpacityAbove(float opacity) {
        opacityAbove = opacity;
        contentView.setAboveOpacity(opacity);
    }

    public void setOpacityBelow(float opacity) {
        opacityBelow = opacity;
        contentView.setBelowOpacity(opacity);
    }

    public void setPositionY(float position) {
        positionY = position;
        // Maps -1..1 onto 0..1 as (position + 1) / 2. For example, -1 gives 0, 0 gives 0.5 and 1
        // gives 1.
        contentView.setPosition((position - POSITION_TOP) / (POSITION_BOTTOM - POSITION_TOP));
        setModified(true);
    }

    public void setSizeAbove(float proportion) {
        sizeAbove = proportion;
        // Without a stage the screen height is used instead, so a size set before attach uses a
        // different base until onAttachStage sets it again.
        float absoluteSize = proportion * (getStage() == null ? ScreenUtils.getScreenHeight() : getStage().getHeight());
        contentView.setAboveTextSize(absoluteSize);
        setModified(true);
    }

    public void setSizeBelow(float proportion) {
        sizeBelow = proportion;
        float absoluteSize = proportion * (getStage() == null ? ScreenUtils.getScreenHeight() : getStage().getHeight());
        contentView.setBelowTextSize(absoluteSize);
        setModified(true);
    }

    public void setTextAbove(String text) {
        textAbove = text;
        contentView.setAboveText(text);
        setModified(true);
    }

    public void setTextBelow(String text) {
        textBelow = text;
        contentView.setBelowText(text);
        setModified(true);
    }

    public void setTypefaceAbove(int type) {
        typefaceAbove = type;
        // The int id is looked up through TypefaceManager, and that same id is what save records.
        Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(type);
        contentView.setAboveTypeface(typeface);
        setModified(true);
    }

    public void setTypefaceBelow(int type) {
        typefaceBelow = type;
        Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(type);
        contentView.setBelowTypeface(typeface);
        setModified(true);
    }
}
