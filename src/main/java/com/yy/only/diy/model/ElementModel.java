/*
 * Adds an element id, an enabled switch and a cached type code to ViewModel for the element
 * models. Subclasses may raise the minimum version, which defaults to 1.
 */
package com.yy.only.diy.model;

public abstract class ElementModel extends ViewModel {
    private static final long serialVersionUID = 1L;
    /**
     * Stored inverted, so the default false means DIY is enabled.
     */
    private boolean mDiyDisabled = false;
    private int mElementId = 0;

    public int mElementType;

    /**
     * Calls the abstract getElementType during construction, before subclass field initializers
     * run. Overrides must therefore return a value that depends on no subclass field. The result
     * is cached in the public mElementType.
     */
    public ElementModel() {
        mElementType = getElementType();
    }

    public int getElementId() {
        return mElementId;
    }
    public boolean isDiyEnabled() {
        return !mDiyDisabled;
    }

    public void setDiyEnabled(boolean diyEnabled) {
        mDiyDisabled = !diyEnabled;
    }

    public void setElementId(int elementId) {
        mElementId = elementId;
    }

    public abstract int getElementType();

    public int getMinVersion() {
        return 1;
    }
}
