/*
 * Fixed colour palettes and paired shade drawable ids, built once in a static initializer when the
 * class is first loaded. Color.parseColor turns each "#rrggbb" string into an opaque ARGB int, and
 * an unparsable string would throw IllegalArgumentException during class initialization. The
 * 0xff-prefixed literals are already ARGB ints with full alpha, so every entry in the three colour
 * arrays is opaque. The shade arrays hold resource ids, not colours.
 */
package wallpaper.support;

import android.graphics.Color;

import com.yy.only.base.R;

public class WallpaperColors {

    /**
     * 17 opaque colours; index 0 is white and index 1 is black.
     */
    public static final int[] primaryColors;
    /**
     * 15 opaque colours; the first two are black then white, the reverse of primaryColors.
     */
    public static final int[] accentColors;
    /**
     * 38 opaque colours; the last four run from white through two greys to black.
     */
    public static final int[] SUPPORT_ALPHA_COLORS;

    /**
     * 35 drawable ids, where index i holds shade_(i+1), so index 0 is shade_1 and index 34 is
     * shade_35.
     */
    public static final int[] shadeDrawables;
    /**
     * 35 drawable ids indexed like shadeDrawables, so the same index i gives shade_lucid_(i+1) and
     * the pair of arrays lines up entry for entry.
     */
    public static final int[] lucidShadeDrawables;

    static {
        // Each named constant is parsed once here; they are locals, so they are visible only
        // inside this initializer.
        final int orange = Color.parseColor("#f3413d");
        final int lightOrange = Color.parseColor("#ff8833");
        final int yellow = Color.parseColor("#facc4e");
        final int lightGreen = Color.parseColor("#8fd162");
        final int green = Color.parseColor("#2ec26c");
        final int lightBlue = Color.parseColor("#52b8ff");
        final int purple = Color.parseColor("#585c9c");
        final int lightPink = Color.parseColor("#ffc6da");
        final int lightApricot = Color.parseColor("#ffd7b7");
        final int lightYellow = Color.parseColor("#ffecb8");
        final int lightGreenGry = Color.parseColor("#c3f5c9");
        final int lightBlueGry = Color.parseColor("#c5ebff");
        final int lightPurple = Color.parseColor("#d7c6ff");
        final int panWhite = Color.parseColor("#faf6ed");
        final int darkOrange = Color.parseColor("#b22a14");
        final int brown = Color.parseColor("#6e4c3c");
        final int darkGreen = Color.parseColor("#166a26");
        final int darkBlue = Color.parseColor("#343e79");
        final int darkPurple = Color.parseColor("#67357c");
        // white and black are the only named locals placed into the arrays below, as the first two
        // entries of primaryColors and accentColors.
        final int white = Color.parseColor("#ffffff");
        final int grayWhite = Color.parseColor("#ededed");
        final int grayGry = Color.parseColor("#82828e");
        final int darkGry = Color.parseColor("#2d2d3c");
        final int black = Color.parseColor("#000000");
        final int khaki = Color.parseColor("#dfc184");
        final int lightBrown = Color.parseColor("#a06e4f");
        final int mediumBrown = Color.parseColor("#80513d");
        final int piggyRed = Color.parseColor("#b72a2a");
        // The palette of the panels whose elements carry their own opacity setting.
        SUPPORT_ALPHA_COLORS = new int[]{
                Color.parseColor("#644436"),
                Color.parseColor("#ff3e1e"),
                Color.parseColor("#ff6935"),
                Color.parseColor("#ff8534"),
                Color.parseColor("#ffa234"),
                Color.parseColor("#ffbe22"),
                Color.parseColor("#ffd822"),
                Color.parseColor("#fff600"),
                Color.parseColor("#ccff00"),
                Color.parseColor("#8bf700"),
                Color.parseColor("#0cd815"),
                Color.parseColor("#14ab26"),
                Color.parseColor("#06932a"),
                Color.parseColor("#00aa5c"),
                Color.parseColor("#0d9a59"),
                Color.parseColor("#117647"),
                Color.parseColor("#00573b"),
                Color.parseColor("#b2ffd4"),
                Color.parseColor("#54edd6"),
                Color.parseColor("#43d7d9"),
                Color.parseColor("#84ecff"),
                Color.parseColor("#2edfff"),
                Color.parseColor("#2ea4ff"),
                Color.parseColor("#2162d9"),
                Color.parseColor("#2640b3"),
                Color.parseColor("#252085"),
                Color.parseColor("#5a389a"),
                Color.parseColor("#8338c3"),
                Color.parseColor("#bb4de3"),
                Color.parseColor("#d878f8"),
                Color.parseColor("#f55cff"),
                Color.parseColor("#ea34d7"),
                Color.parseColor("#ff71c8"),
                Color.parseColor("#ff4884"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#cccccc"),
                Color.parseColor("#666666"),
                Color.parseColor("#000000")};

        // Mixes a named local with literal ARGB values; every literal carries 0xff alpha, so each
        // entry stays fully opaque.
        primaryColors = new int[]{
                white,
                black,
                0xff333333,
                0xff666666,
                0xff979797,
                0xff703700,
                0xffef3b2c,
                0xfffe852c,
                0xfffef430,
                0xff94ed31,
                0xff2dc441,
                0xff3fdec2,
                0xff03b3fe,
                0xff476bff,
                0xff7c1ac9,
                0xffc11db2,
                0xfffea6bf};

        // Its length differs from primaryColors (15 against 17), so an index valid in one array is
        // not always valid in the other.
        accentColors = new int[]{
                black,
                white,
                0xff979797,
                0xffeac483,
                0xffde9184,
                0xffe0a071,
                0xffd5d06d,
                0xffafde7a,
                0xff7dd188,
                0xff60cebb,
                0xff7dbeda,
                0xff637ad5,
                0xffa675cd,
                0xffd36cca,
                0xffdbafbc};

        // Written out by hand, so adding a shade means adding matching entries in both this array
        // and lucidShadeDrawables to keep their indexes aligned.
        shadeDrawables = new int[]{R.drawable.shade_1, R.drawable.shade_2, R.drawable.shade_3,
                R.drawable.shade_4, R.drawable.shade_5, R.drawable.shade_6, R.drawable.shade_7,
                R.drawable.shade_8, R.drawable.shade_9, R.drawable.shade_10, R.drawable.shade_11,
                R.drawable.shade_12, R.drawable.shade_13, R.drawable.shade_14, R.drawable.shade_15,
                R.drawable.shade_16, R.drawable.shade_17, R.drawable.shade_18, R.drawable.shade_19,
                R.drawable.shade_20, R.drawable.shade_21, R.drawable.shade_22, R.drawable.shade_23,
                R.drawable.shade_24, R.drawable.shade_25, R.drawable.shade_26, R.drawable.shade_27,
                R.drawable.shade_28, R.drawable.shade_29, R.drawable.shade_30, R.drawable.shade_31,
                R.drawable.shade_32, R.drawable.shade_33, R.drawable.shade_34, R.drawable.shade_35};

        // Must keep the same length and order as shadeDrawables.
        lucidShadeDrawables = new int[]{R.drawable.shade_lucid_1, R.drawable.shade_lucid_2,
                R.drawable.shade_lucid_3, R.drawable.shade_lucid_4, R.drawable.shade_lucid_5,
                R.drawable.shade_lucid_6, R.drawable.shade_lucid_7, R.drawable.shade_lucid_8,
                R.drawable.shade_lucid_9, R.drawable.shade_lucid_10, R.drawable.shade_lucid_11,
                R.drawable.shade_lucid_12, R.drawable.shade_lucid_13, R.drawable.shade_lucid_14,
                R.drawable.shade_lucid_15, R.drawable.shade_lucid_16, R.drawable.shade_lucid_17,
                R.drawable.shade_lucid_18, R.drawable.shade_lucid_19, R.drawable.shade_lucid_20,
                R.drawable.shade_lucid_21, R.drawable.shade_lucid_22, R.drawable.shade_lucid_23,
                R.drawable.shade_lucid_24, R.drawable.shade_lucid_25, R.drawable.shade_lucid_26,
                R.drawable.shade_lucid_27, R.drawable.shade_lucid_28, R.drawable.shade_lucid_29,
                R.drawable.shade_lucid_30, R.drawable.shade_lucid_31, R.drawable.shade_lucid_32,
                R.drawable.shade_lucid_33, R.drawable.shade_lucid_34, R.drawable.shade_lucid_35};

    }
}
