package app.diy.element;

import android.graphics.Bitmap;

/**
 * Editing operations on an element. setAlpha fades the whole element, while setOpacity leaves the
 * text content unchanged.
 */
public interface ElementEditor {

	/**
	 * Scales the element.
	 * 
	 * @param scale
	 */
	void setScale(float scale);

	/**
	 * Rotates the element.
	 * 
	 * @param rotation
	 */
	void setRotation(float rotation);

	void setBitmap(Bitmap bitmap, boolean fllStageWidth);

	/**
	 * Make the whole item more transparent with the alpha parameter modified.
	 * 
	 * @param alpha
	 */
	void setAlpha(int alpha);

	/**
	 * Only alters the opacity of the element's background with the alpha
	 * parameter, the text content inside keeps the same.
	 * 
	 * @param alpha
	 */
	void setOpacity(int alpha);

	/**
	 * Sets the padding of the text.
	 * 
	 * @param padding
	 */
	void setPadding(int padding);

	/**
	 * Updates the text.
	 * 
	 * @param text
	 */
	void setText(String text);
}
