package com.yy.only.diy;

/**
 * The "extra" info of a wallpaper: who made it and its title.
 */
public class WallpaperExtraInfo {
    public String author;
    public String title;
}
