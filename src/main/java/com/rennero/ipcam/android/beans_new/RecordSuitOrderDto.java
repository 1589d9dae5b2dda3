/*
 * Read-only order record filled by Gson from the reply's data; price stays the string as received.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 云存储套餐订单（商城订单查询的 data）。
 * state: 1 已支付，0 未支付；retain1 为第三方支付的交易号。
 */
public class RecordSuitOrderDto {

    private String orderNo;

    private String price;

    /**
     * Stays 0 when the reply omits it, which reads the same as unpaid.
     */
    private int state;

    private String retain1;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public String getRetain1() {
        return retain1;
    }
}
