package com.yy.only.diy.model;

/**
 * Base of the lock element models. Only a lock that keeps its password in the model (the pattern
 * lock) overrides the password members; the others keep none.
 */
public abstract class LockElementModel extends ElementModel {
    private static final long serialVersionUID = 1L;

    public boolean hasPassword() {
        return false;
    }

    public void updatePassword(Object password) {
    }
}
