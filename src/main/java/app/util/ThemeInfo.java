/*
 * Plain data holder for a theme's display text, image and file paths, type and size, with no
 * behavior.
 */
package app.util;

public class ThemeInfo {
    public String thumbnail;
    public String title;
    public String author;
    public String preview;
    public String path;
    public int type;
    public int size;
}
