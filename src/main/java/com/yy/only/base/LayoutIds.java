package com.yy.only.base;

/**
 * Layouts that views of the base package inflate by role.
 */
public class LayoutIds {
    public static int toolLineOne = R.layout.layout_tool_line_one;
    public static int toolLineTwo = R.layout.layout_tool_line_two;
    public static int toolLineThree = R.layout.layout_tool_line_three;
}
