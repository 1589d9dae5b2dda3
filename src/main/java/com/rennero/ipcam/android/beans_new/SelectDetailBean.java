/*
 * Mutable row model: list code sets both texts and flips the checked flag, which starts false.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 选择列表的一项：des 为显示文字，des_small 为下方的小字说明，isCheck 为是否选中。
 */
public class SelectDetailBean {

    private String des;

    private String des_small;

    private boolean isCheck;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes_small() {
        return des_small;
    }

    public void setDes_small(String des_small) {
        this.des_small = des_small;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Named setIsCheck rather than setCheck, so code looking for the usual bean setter name will
     * not find it.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
