/*
 * Mutable holder for a shape's Path, text, bounds and Picture, exposed both as public fields and
 * through accessors. picture has a getter but no setter, so only the field sets it.
 */
package app.util;

import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

public class ShapeData {
    public Path path;
    public String text;
    public RectF bounds;
    public Picture picture;

    public Path getPath() {
        return path;
    }

    public String getText() {
        return text;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
}
