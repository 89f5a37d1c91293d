/*
 * Builds a fixed, full-size overlay filled with black at alpha 125 of 255, about 49% opaque, with
 * selection, moving, scaling, rotation and deletion all disabled; it registers type code 64.
 */
package app.diy.element;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * [遮罩]，半透明黑色蒙层。
 * 
 */
public class ShadeElement extends BaseElement {

	public ShadeElement(Context context) {
		super(context, 64);

		View v = new View(context);
		v.setBackgroundColor(Color.argb(125, 0, 0, 0));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layoutParams);
		setContentView(v);
		setHorizontalTranslatable(false);
		setVerticalTranslatable(false);
		setRotatable(false);
		setScalable(false);
		setRemovable(false);
		setSelectable(false);
	}
}
