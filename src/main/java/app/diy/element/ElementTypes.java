/*
 * Maps the numeric type codes that element constructors pass to BaseElement, such as 8 for
 * BackgroundElement, to the class to instantiate for that code.
 */
package app.diy.element;

import com.yy.only.base.diy.element.plugin.BatteryElement;
import com.yy.only.base.diy.element.plugin.DateElement;
import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.diy.element.plugin.HollowTextElement;
import com.yy.only.base.diy.element.plugin.NotificationBarElement;
import com.yy.only.base.diy.element.plugin.WeatherElement;

import app.diy.element2.BlurBgElement;
import app.diy.element.lock.DragLockElement;
import app.diy.element.lock.FreeLockElement;
import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.element.lock.TextSlideElement;

/**
 * Element types.
 * 
 */
public class ElementTypes {

	/**
	 * A plain switch lookup: 128 to 133 select plugin element classes, 32 and 35 to 38 lock
	 * element classes, 2, 4, 8 and 16 the text, slide, background and sticky image classes, and
	 * 259 a class from another package. Any other code, for example 1 or 3, returns null.
	 */
	public static Class<?> getClassForType(int type) {
		switch (type) {
		case 128:
			return WeatherElement.class;
		case 129:
			return DateElement.class;
		case 130:
			return BatteryElement.class;
		case 131:
			return HollowTextElement.class;
		case 132:
			return NotificationBarElement.class;
		case 133:
			return GeneralPluginElement.class;
		case 8:
			return BackgroundElement.class;
		case 2:
			return TextElement.class;
		case 16:
			return StickyImageElement.class;
		case 4:
			return TextSlideElement.class;
		case 32:
			return PatternLockElement.class;
		case 35:
			return FreeLockElement.class;
		case 36:
			return TextPasswordElement.class;
		case 37:
			return ImagePasswordLockElement.class;
		case 38:
			return DragLockElement.class;
		case 259:
			return BlurBgElement.class;
		default:
			return null;
		}
	}

}
