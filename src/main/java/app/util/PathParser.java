package app.util;

import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mask shapes are kept as SVG path data ("M50,0 L93.3,75 L6.7,75 Z"). The lock views' own masks
 * put a "minX minY width height" line first and write a circle as "Rcx,cy,r"
 * ("0 0 200 200\n\tR100,100,100z").
 */
public class PathParser {
    private static final Pattern VIEW_BOX = Pattern.compile("^\\s*([-\\d.]+[\\s,]+){3}[-\\d.]+\\s*\\n");
    private static final Pattern CIRCLE = Pattern.compile("R\\s*([-\\d.]+)[\\s,]+([-\\d.]+)[\\s,]+([-\\d.]+)");

    /**
     * Returns the shape, or null when the string is empty or not path data. bounds, when given,
     * receives the shape's bounds.
     */
    public static Path parse(String pathData, RectF bounds) {
        if (TextUtils.isEmpty(pathData)) {
            return null;
        }
        pathData = VIEW_BOX.matcher(pathData).replaceFirst("");
        // A circle is drawn as two half arcs from its left point.
        Matcher circle = CIRCLE.matcher(pathData);
        StringBuffer data = new StringBuffer();
        while (circle.find()) {
            float x = Float.parseFloat(circle.group(1));
            float y = Float.parseFloat(circle.group(2));
            float r = Float.parseFloat(circle.group(3));
            String arc = "A" + r + "," + r + " 0 1,0 ";
            circle.appendReplacement(data, "M" + (x - r) + "," + y + " " + arc + (x + r) + "," + y + " " + arc + (x - r) + "," + y);
        }
        pathData = circle.appendTail(data).toString();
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
