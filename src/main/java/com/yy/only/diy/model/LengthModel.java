/*
 * Keeps a length both in pixels and as a fraction of a reference total, taken from the width or
 * the height, and keeps the two in step. Setting either value recomputes the other from the total
 * fixed at construction. The preferred unit decides which of the two getPreferUnitValue reports.
 */
package com.yy.only.diy.model;

public class LengthModel extends Model {
    private static final long serialVersionUID = 1L;
    public static final int REFERENCE_TYPE_WIDTH = 0;
    public static final int REFERENCE_TYPE_HEIGHT = 1;

    public static final int PREFER_UNIT_PX = 0;
    public static final int PREFER_UNIT_PERCENT = 2;

    private int mPreferUnit; // 0 for px, 2 for percent

    private int mReferenceType; // 0 for width, 1 for height.

    private float mPercent;
    private float mTotalPx;
    private float mPx;

    /**
     * Only the reference type and total are set here, so px and percent both start at 0 and the
     * preferred unit is px.
     */
    public LengthModel(int referenceType, float totalPx) {
        mReferenceType = referenceType;
        mTotalPx = totalPx;
        mPreferUnit = PREFER_UNIT_PX;
    }

    public float getPercent() {
        return mPercent;
    }

    public float getPreferUnit() {
        return mPreferUnit;
    }

    public float getPreferUnitValue() {
        switch (mPreferUnit) {
            case PREFER_UNIT_PX:
                return mPx;
            case PREFER_UNIT_PERCENT:
                return mPercent;
        }
        // Any unit other than the two constants yields 0.
        return 0;
    }

    public float getPx() {
        return mPx;
    }

    public int getReferenceType() {
        return mReferenceType;
    }

    public float getTotalPx() {
        // Derived from px and percent instead of read from mTotalPx. With a total of 1080 and
        // setPercent(0.5), px becomes 540 and this returns 540 / 0.5 = 1080. It returns 0 while
        // percent is 0.
        if (mPercent != 0) {
            return mPx / mPercent;
        }
        return 0;
    }

    public void setPercent(float percent) {
        // Percent is a fraction, so 0.25 of a 400 px total gives 100 px.
        mPercent = percent;
        mPx = mTotalPx * percent;
    }

    public void setPreferUnit(int preferUnit) {
        mPreferUnit = preferUnit;
    }

    public void setPx(float px) {
        mPx = px;

        // Computed in double and narrowed to float. With a total of 0 the division gives infinity,
        // or NaN when px is also 0, instead of throwing.
        mPercent = (float)(px * 1.0 / mTotalPx);
    }
}
