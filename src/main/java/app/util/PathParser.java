package app.util;

import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * Mask shapes are kept as SVG path data ("M50,0 L93.3,75 L6.7,75 Z").
 */
public class PathParser {

    /**
     * Returns the shape, or null when the string is empty or not path data. bounds, when given,
     * receives the shape's bounds.
     */
    public static Path parse(String pathData, RectF bounds) {
        if (TextUtils.isEmpty(pathData)) {
            return null;
        }
        Path path;
        try {
            path = android.support.v4.graphics.PathParser.createPathFromPathData(pathData);
        } catch (RuntimeException e) {
            return null;
        }
        if (path != null && bounds != null) {
            path.computeBounds(bounds, true);
        }
        return path;
    }
}
