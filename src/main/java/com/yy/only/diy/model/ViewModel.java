/*
 * Holds an element view's placement as six LengthModel lengths, a rotation and two scale factors,
 * with plain accessors and no checks. The setters keep the LengthModel object passed in, not a
 * copy, so one LengthModel set into two fields, or changed after it is set, changes every place
 * that holds it.
 */
package com.yy.only.diy.model;

/**
 * Position, size, rotation and scale of an element view. Lengths are LengthModels, so they keep
 * their fraction of the stage size.
 */
public class ViewModel extends Model {
    private static final long serialVersionUID = 1L;
    /**
     * All lengths start null until they are set, so a reader must set them or handle null.
     */
    private LengthModel mTranslationX;
    private LengthModel mTranslationY;
    private LengthModel mOffsetX;
    private LengthModel mOffsetY;
    private LengthModel mWidth;
    private LengthModel mHeight;
    /**
     * Rotation starts at 0 and both scales at 1, the identity values, so a fresh model leaves the
     * view unrotated and unscaled; a scale of 0 would shrink it to nothing.
     */
    private float mRotation;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public LengthModel getTranslationX() {
        return mTranslationX;
    }

    public void setTranslationX(LengthModel translationX) {
        mTranslationX = translationX;
    }

    public LengthModel getTranslationY() {
        return mTranslationY;
    }

    public void setTranslationY(LengthModel translationY) {
        mTranslationY = translationY;
    }

    public LengthModel getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(LengthModel offsetX) {
        mOffsetX = offsetX;
    }

    public LengthModel getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(LengthModel offsetY) {
        mOffsetY = offsetY;
    }

    public LengthModel getWidth() {
        return mWidth;
    }

    public void setWidth(LengthModel width) {
        mWidth = width;
    }

    public LengthModel getHeight() {
        return mHeight;
    }

    public void setHeight(LengthModel height) {
        mHeight = height;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }
}
