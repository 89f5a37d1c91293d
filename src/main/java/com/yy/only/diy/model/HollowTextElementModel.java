/*
 * Stores two text layers, one above and one below, each with its own text, color, typeface,
 * opacity and size, plus one vertical position shared by both. Each above field has a below field
 * of the same type, and both are exposed through plain getters and setters with no checks on the
 * values. The class reports type code 131 and a minimum version of 3.
 */
package com.yy.only.diy.model;

public class HollowTextElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    /**
     * No field here has an initializer, so both texts start null and every number starts at 0,
     * including both opacities and both sizes, until the setters run.
     */
    private String textAbove;
    private String textBelow;
    private int colorAbove;
    private int colorBelow;
    private int typefaceAbove;
    private int typefaceBelow;
    private float opacityAbove;
    private float opacityBelow;
    private float sizeAbove;
    private float sizeBelow;
    /**
     * Only one vertical position is stored for both layers.
     */
    private float positionY;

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

    public void setColorAbove(int colorAbove) {
        this.colorAbove = colorAbove;
    }

    public void setColorBelow(int colorBelow) {
        this.colorBelow = colorBelow;
    }

    public void setOpacityAbove(float opacityAbove) {
        this.opacityAbove = opacityAbove;
    }

    public void setOpacityBelow(float opacityBelow) {
        this.opacityBelow = opacityBelow;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setSizeAbove(float sizeAbove) {
        this.sizeAbove = sizeAbove;
    }

    public void setSizeBelow(float sizeBelow) {
        this.sizeBelow = sizeBelow;
    }

    public void setTextAbove(String textAbove) {
        this.textAbove = textAbove;
    }

    public void setTextBelow(String textBelow) {
        this.textBelow = textBelow;
    }

    public void setTypefaceAbove(int typefaceAbove) {
        this.typefaceAbove = typefaceAbove;
    }

    public void setTypefaceBelow(int typefaceBelow) {
        this.typefaceBelow = typefaceBelow;
    }

    @Override
    public int getElementType() {
        return 131;
    }
    @Override
    public int getMinVersion() {
        return 3;
    }
}
