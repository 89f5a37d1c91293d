/*
 * Converts an element view's placement to and from a model so that a layout saved at one container
 * size can be restored at another. Translations and offsets are stored as LengthModel values tied
 * to the container width (horizontal) or height (vertical). Restoring multiplies each stored
 * percent by the matching container size, while saving hands the raw pixel values to setPx.
 * Rotation and scale are copied unchanged both ways.
 */
package app.diy.element;

import com.yy.only.base.diy.ElementView;
import com.yy.only.diy.model.LengthModel;
import com.yy.only.diy.model.ViewModel;

/**
 * Bind view and model
 */
public class ViewModelBinder {
    /**
     * Offsets are truncated to int; for example, an offset percent of 0.25 in a 1080-wide
     * container gives 270 px.
     */
    public static void restoreViewFromModel(ElementView element, ViewModel model,
                                            float containerWidth, float containerHeight) {
        element.setTranslationX(model.getTranslationX().getPercent() * containerWidth);
        element.setTranslationY(model.getTranslationY().getPercent() * containerHeight);
        element.setRotation(model.getRotation());
        element.setScaleX(model.getScaleX());
        element.setScaleY(model.getScaleY());
        element.setOffsetX((int) (model.getOffsetX().getPercent() * containerWidth));
        element.setOffsetY((int) (model.getOffsetY().getPercent() * containerHeight));
    }


    public static void saveViewToModel(ElementView element, ViewModel model,
                                       float containerWidth, float containerHeight) {
        {
            // The first argument is 0 for lengths measured against containerWidth and 1 for those
            // measured against containerHeight.
            LengthModel translationX = new LengthModel(0, containerWidth);
            translationX.setPx(element.getTranslationX());
            model.setTranslationX(translationX);
        }
        {
            LengthModel offsetX = new LengthModel(0, containerWidth);
            offsetX.setPx(element.getOffsetX());
            model.setOffsetX(offsetX);
        }
        {
            LengthModel translationY = new LengthModel(1, containerHeight);
            translationY.setPx(element.getTranslationY());
            model.setTranslationY(translationY);
        }
        {
            // Holds the vertical offset, measured against the container height.
            LengthModel offsetX = new LengthModel(1, containerHeight);
            offsetX.setPx(element.getOffsetY());
            model.setOffsetY(offsetX);
        }
        {
            LengthModel width = new LengthModel(0, containerWidth);
            width.setPx(element.getWidth());
            model.setWidth(width);
        }
        {
            LengthModel height = new LengthModel(1, containerHeight);
            height.setPx(element.getHeight());
            model.setHeight(height);
        }
        model.setRotation(element.getRotation());
        model.setScaleX(element.getScaleX());
        model.setScaleY(element.getScaleY());
    }
}
