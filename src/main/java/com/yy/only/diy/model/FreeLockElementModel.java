package com.yy.only.diy.model;

/**
 * Free-slide lock with type code 35; only its view position is kept.
 */
public class FreeLockElementModel extends LockElementModel {
    private static final long serialVersionUID = 1L;

    @Override
    public int getElementType() {
        return 35;
    }
}
