package com.yy.only.base.accessibility.Protect.Rom;

import java.io.Serializable;

/**
 * A phone system a permission task is written for: its name as the task files spell it (such as
 * "miui" or "emui") and its version.
 */
public class Rom implements Serializable {
    public String name;
    public String version;

    public Rom(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
