/*
 * Reads an SVG with an XML pull parser and joins every path's d attribute, plus every polygon's
 * points rewritten as M/L/Z commands, into one path-data string. The svg element's viewBox, or its
 * width and height, sets the coordinate space. The fill of the last path or polygon with a #
 * colour becomes fillColor. toPicture parses the string with PathParser, scales it from that space
 * to width×height and records it.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the shape of a simple SVG (its path and polygon elements, in viewBox units) as SVG path
 * data, and draws it at a given size.
 */
public class SvgLoader {

    /**
     * Stays empty when no shape elements are found or when parsing fails.
     */
    public String pathString = "";
    public float viewWidth;
    public float viewHeight;
    public int fillColor = Color.BLACK;
    public int width;
    public int height;

    public static SvgLoader load(Resources resources, int rawId) {
        return load(resources.openRawResource(rawId), 0, 0);
    }

    /**
     * An unreadable file gives an empty shape.
     */
    public static SvgLoader load(InputStream is, int width, int height) {
        SvgLoader svg = new SvgLoader();
        StringBuilder data = new StringBuilder();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Only start tags matter; text, end tags and other events are skipped.
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("svg".equals(name)) {
                    svg.readSize(parser);
                } else if ("path".equals(name)) {
                    data.append(parser.getAttributeValue(null, "d")).append(' ');
                    svg.readFill(parser);
                } else if ("polygon".equals(name)) {
                    // Points are split on whitespace, so "10,0 20,20 0,20" becomes "M10,0 L20,20
                    // L0,20 Z".
                    String[] points = parser.getAttributeValue(null, "points").trim().split("\\s+");
                    for (int i = 0; i < points.length; i++) {
                        data.append(i == 0 ? "M" : "L").append(points[i]).append(' ');
                    }
                    data.append("Z ");
                    svg.readFill(parser);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing attribute or a number that won't parse, throws away
            // every shape collected so far. Size values already read are kept.
            data.setLength(0);
        } finally {
            try {
                // The stream is closed whether parsing succeeded or not, and a failure to close is
                // ignored.
                is.close();
            } catch (IOException e) {
            }
        }
        svg.pathString = data.toString().trim();
        // A requested size of 0 or less falls back to the view size, e.g. width 0 with viewBox "0
        // 0 24 24" gives 24.
        svg.width = width > 0 ? width : (int) svg.viewWidth;
        svg.height = height > 0 ? height : (int) svg.viewHeight;
        return svg;
    }

    public void readSize(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            // viewBox holds min-x, min-y, width and height separated by spaces or commas, so
            // indices 2 and 3 are the size.
            String[] v = viewBox.trim().split("[\\s,]+");
            viewWidth = Float.parseFloat(v[2]);
            viewHeight = Float.parseFloat(v[3]);
        } else {
            // Without a viewBox the size comes from width and height, with a "px" suffix removed,
            // so "48px" reads as 48.
            viewWidth = Float.parseFloat(parser.getAttributeValue(null, "width").replace("px", ""));
            viewHeight = Float.parseFloat(parser.getAttributeValue(null, "height").replace("px", ""));
        }
    }

    public void readFill(XmlPullParser parser) {
        String fill = parser.getAttributeValue(null, "fill");
        // Only hex colours are taken. Named colours or a missing fill keep the previous value,
        // which starts as black.
        if (fill != null && fill.startsWith("#")) {
            fillColor = Color.parseColor(fill);
        }
    }

    public String getPathString() {
        return pathString;
    }

    /**
     * The shape filled with its colour, stretched from the viewBox to the loaded size.
     */
    public Picture toPicture() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        Path path = PathParser.parse(pathString, null);
        // A zero view size would divide by zero in the scale, so nothing is drawn and an empty
        // picture of the loaded size is returned.
        if (path != null && viewWidth > 0 && viewHeight > 0) {
            Matrix matrix = new Matrix();
            // Stretches each axis separately, e.g. a 24-unit viewBox loaded at 48 pixels is scaled
            // by 2.
            matrix.setScale(width / viewWidth, height / viewHeight);
            path.transform(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(fillColor);
            canvas.drawPath(path, paint);
        }
        picture.endRecording();
        return picture;
    }
}
