package com.yy.only.base.ad.model;

/**
 * A banner ad for a wallpaper page, with its date: the same fields as a course banner.
 */
public class WallpaperAdModel extends CourseModel {
    private static final long serialVersionUID = 1L;
}
