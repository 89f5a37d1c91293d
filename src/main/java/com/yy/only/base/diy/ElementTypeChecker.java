package com.yy.only.base.diy;

/**
 * Groups of element types (the codes of ElementTypes).
 */
public class ElementTypeChecker {

    /**
     * The lock elements (slide text 4, "no password"; pattern 32, free slide 35, text keypad 36,
     * image password 37, drag 38): a stage holds one of them.
     */
    public static boolean isPluginType(int type) {
        return type == 4 || type == 32 || (type >= 35 && type <= 38);
    }

    /**
     * Layers that keep their place in the z-order: the background (8) and its blurred copy (259).
     */
    public static boolean isExcludedType(int type) {
        return type == 8 || type == 259;
    }
}
