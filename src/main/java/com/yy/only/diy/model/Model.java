package com.yy.only.diy.model;

import java.io.Serializable;

/**
 * Base of the models that are saved as JSON (Gson) or passed in Intent extras. The version is the
 * format version of the saved model: models written by this code are version 1; fields added in
 * version 1 (such as the mono flags) are read only from models of version 1 or later.
 */
public class Model implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mVersion = 1;

    public int getVersion() {
        return mVersion;
    }
}
