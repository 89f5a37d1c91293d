/*
 * Lazily created singleton that supplies the raw SVG resource ids: the 24 built-in ones, or a
 * variant chosen by setType.
 */
package app.util;

import com.yy.only.base.R;

public class SvgResourceList {
    public static SvgResourceList instance;
    public Integer[] customIds;
    public int type = 0;

    public static Integer[] svgResIds = {R.raw.svg_for_test00, R.raw.svg_for_test01, R.raw.svg_for_test02,
            R.raw.svg_for_test03, R.raw.svg_for_test04, R.raw.svg_for_test05, R.raw.svg_for_test06, R.raw.svg_for_test07, R.raw.svg_for_test08,
            R.raw.svg_for_test09, R.raw.svg_for_test10, R.raw.svg_for_test11, R.raw.svg_for_test12, R.raw.svg_for_test13, R.raw.svg_for_test14,
            R.raw.svg_for_test15, R.raw.svg_for_test16, R.raw.svg_for_test17, R.raw.svg_for_test18, R.raw.svg_for_test19, R.raw.svg_for_test20,
            R.raw.svg_for_test21, R.raw.svg_for_test22, R.raw.svg_for_test23};

    public static synchronized SvgResourceList getInstance() {
        if (instance == null) {
            instance = new SvgResourceList();
        }

        return instance;
    }

    /**
     * Until setType is called, customIds is null and the built-in array is returned.
     */
    public Integer[] getIds() {
        if (customIds == null) {
            return svgResIds;
        }

        return customIds;
    }

    public int getCount() {
        if (customIds == null) {
            return svgResIds.length;
        }

        return customIds.length;
    }

    public void setType(int type) {
        this.type = type;

        // Type 1 builds a copy one longer with the first id repeated: 24 ids become 25, in the
        // order 00, 00, 01 through 23. The copy is rebuilt only when its length differs. Any other
        // type shares the built-in array itself.
        if (type == 1) {
            int newLength = svgResIds.length + 1;
            if (customIds == null || customIds.length != newLength) {
                customIds = new Integer[newLength];
                customIds[0] = svgResIds[0];
                System.arraycopy(svgResIds, 0, customIds, 1, newLength - 1);
            }
        } else {
            customIds = svgResIds;
        }
    }

    public int getType() {
        return type;
    }
}
