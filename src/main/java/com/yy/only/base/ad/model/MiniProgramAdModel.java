/*
 * Holds the mini program that the banner opens, on top of the fields shared with the other banner
 * ads, with a fixed serialVersionUID.
 */
package com.yy.only.base.ad.model;

/**
 * A banner ad that opens a WeChat mini program.
 */
public class MiniProgramAdModel extends AdModel {
    private static final long serialVersionUID = 1L;

    private MiniProgramModel miniProgramModel;

    public MiniProgramAdModel() {
        super();
    }

    public MiniProgramModel getMiniProgramModel() {
        return miniProgramModel;
    }

    public void setMiniProgramModel(MiniProgramModel miniProgramModel) {
        this.miniProgramModel = miniProgramModel;
    }
}
