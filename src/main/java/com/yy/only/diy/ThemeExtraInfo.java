package com.yy.only.diy;

/**
 * The "extra" JSON of a theme package: who made it, the fonts it uses and the client version it
 * needs. Read and written with Gson under these field names.
 */
public class ThemeExtraInfo {
    public String author;
    public String title;
    public String authorContact;
    public String clientVersion;
    public int[] typefaceIds;
    public int minVersion;
    public boolean hasLolPlugin;
}
