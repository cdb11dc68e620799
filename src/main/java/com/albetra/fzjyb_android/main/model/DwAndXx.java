/*
 * Plain data object with two string fields, mc and qy, read and written only through their getters
 * and setters.
 */
package com.albetra.fzjyb_android.main.model;

/**
 * 单位与学校的实体类
 *
 */
public class DwAndXx {
    private String mc;
    private String qy;

    public String getQy() {
        return qy;
    }

    public void setQy(String qy) {
        this.qy = qy;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }
}
