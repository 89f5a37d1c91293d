/*
 * Serializable element model for a blurred background with a mask, reporting type code 259 and
 * carrying one flag for whether it has a default alpha.
 */
package com.yy.only.diy.model;

/**
 * Blurred background copy with type code 259.
 */
public class BlurBgWithMaskElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;
    private boolean mHasDefaultAlpha;

    public boolean getHasDefaultAlpha() {
        return mHasDefaultAlpha;
    }

    public void setHasDefaultAlpha(boolean hasDefaultAlpha) {
        mHasDefaultAlpha = hasDefaultAlpha;
    }

    @Override
    public int getElementType() {
        return 259;
    }
}
