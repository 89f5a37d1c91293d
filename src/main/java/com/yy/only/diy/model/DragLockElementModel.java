/*
 * Describes a lock element with two image slots, a source and a destination, that carry an
 * identical set of attributes covering mask path, image path, flag bits, colors, border, size
 * ratio and a mono switch. Each slot is read and written only through its own getter and setter
 * pairs, and nothing here derives one value from another. The class extends LockElementModel,
 * reports type code 38 and fixes its minimum version at 2, whatever flags it holds.
 */
package com.yy.only.diy.model;

public class DragLockElementModel extends LockElementModel {
    /**
     * Source slot fields. None has an initializer, so the strings start null, the numbers start at
     * 0 and the mono switch starts false until set.
     */
    private String mSourceMaskPathString;
    private String mSourceImagePath;
    private int mSourceImageFlag;
    private int mSourceMultiColor;
    private float mSourceBorderWidth;
    private int mSourceBorderColor;
    private float mSourceSizeRatio;
    private int mSourceShaderColor;
    private boolean mSourceImageIsMono;

    /**
     * Destination slot fields. Each has a source counterpart of the same type, and the accessors
     * below follow the same pairing, so adding an attribute to one slot means adding its twin to
     * the other.
     */
    private String mDestMaskPathString;
    private String mDestImagePath;
    private int mDestImageFlag;
    private int mDestMultiColor;
    private float mDestBorderWidth;
    private int mDestBorderColor;
    private float mDestSizeRatio;
    private int mDestShaderColor;
    private boolean mDestImageIsMono;

    public int getDestBorderColor() {
        return mDestBorderColor;
    }

    public float getDestBorderWidth() {
        return mDestBorderWidth;
    }

    public int getDestImageFlag() {
        return mDestImageFlag;
    }

    public String getDestImagePath() {
        return mDestImagePath;
    }

    public String getDestMaskPathString() {
        return mDestMaskPathString;
    }

    public int getDestMultiColor() {
        return mDestMultiColor;
    }

    public int getDestShaderColor() {
        return mDestShaderColor;
    }

    public float getDestSizeRatio() {
        return mDestSizeRatio;
    }

    public int getSourceBorderColor() {
        return mSourceBorderColor;
    }

    public float getSourceBorderWidth() {
        return mSourceBorderWidth;
    }

    public int getSourceImageFlag() {
        return mSourceImageFlag;
    }

    public String getSourceImagePath() {
        return mSourceImagePath;
    }

    public String getSourceMaskPathString() {
        return mSourceMaskPathString;
    }

    public int getSourceMultiColor() {
        return mSourceMultiColor;
    }

    public int getSourceShaderColor() {
        return mSourceShaderColor;
    }

    public float getSourceSizeRatio() {
        return mSourceSizeRatio;
    }

    /**
     * Mono state is read with an is-prefixed getter but written through setDestImageIsMono and
     * setSourceImageIsMono, so the read and write names differ.
     */
    public boolean isDestImageMono() {
        return mDestImageIsMono;
    }

    public boolean isSourceImageMono() {
        return mSourceImageIsMono;
    }

    public void setDestBorderColor(int destBorderColor) {
        mDestBorderColor = destBorderColor;
    }

    public void setDestBorderWidth(float destBorderWidth) {
        mDestBorderWidth = destBorderWidth;
    }

    public void setDestImageFlag(int destImageFlag) {
        mDestImageFlag = destImageFlag;
    }

    /**
     * Returns a constant. The ElementModel constructor calls this before this subclass's fields
     * are set up, so it must not read any of them.
     */
    @Override
    public int getElementType() {
        return 38;
    }

    public void setDestImageIsMono(boolean destImageIsMono) {
        mDestImageIsMono = destImageIsMono;
    }

    public void setDestImagePath(String destImagePath) {
        mDestImagePath = destImagePath;
    }

    public void setDestMaskPathString(String destMaskPathString) {
        mDestMaskPathString = destMaskPathString;
    }

    public void setDestMultiColor(int destMultiColor) {
        mDestMultiColor = destMultiColor;
    }

    public void setDestShaderColor(int destShaderColor) {
        mDestShaderColor = destShaderColor;
    }

    public void setDestSizeRatio(float destSizeRatio) {
        mDestSizeRatio = destSizeRatio;
    }

    public void setSourceBorderColor(int sourceBorderColor) {
        mSourceBorderColor = sourceBorderColor;
    }

    public void setSourceBorderWidth(float sourceBorderWidth) {
        mSourceBorderWidth = sourceBorderWidth;
    }

    public void setSourceImageFlag(int sourceImageFlag) {
        mSourceImageFlag = sourceImageFlag;
    }

    public void setSourceImageIsMono(boolean sourceImageIsMono) {
        mSourceImageIsMono = sourceImageIsMono;
    }

    public void setSourceImagePath(String sourceImagePath) {
        mSourceImagePath = sourceImagePath;
    }

    public void setSourceMaskPathString(String sourceMaskPathString) {
        mSourceMaskPathString = sourceMaskPathString;
    }

    public void setSourceMultiColor(int sourceMultiColor) {
        mSourceMultiColor = sourceMultiColor;
    }

    public void setSourceShaderColor(int sourceShaderColor) {
        mSourceShaderColor = sourceShaderColor;
    }

    public void setSourceSizeRatio(float sourceSizeRatio) {
        mSourceSizeRatio = sourceSizeRatio;
    }

    /**
     * Fixed at 2 here. The image password lock and pattern lock models instead compute this value
     * from their items' flag bits.
     */
    @Override
    public int getMinVersion() {
        return 2;
    }
}
