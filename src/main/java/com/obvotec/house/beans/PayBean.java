/*
 * Serializable holder of one order's payment figures: handling fee, price total and coupon amount
 * as doubles, plus order id, VIP text, an order price String, a name and a handling-fee
 * description. Accessors only store and return values, and nothing here derives a total or fee
 * from the other fields.
 */
package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization can write the whole object with no
 * extra handling.
 */
public class PayBean implements Serializable {

    private double handlingMoney;

    private String orderId;

    private String vipDes;

    /**
     * This String sits beside the double priceCnt; nothing keeps the two in step.
     */
    private String orderPriceCnt;

    private double priceCnt;

    private double couponMoney;

    private String ldName;

    private String handlingDescribe;//手续费描述

    public PayBean() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVipDes() {
        return vipDes;
    }

    public void setVipDes(String vipDes) {
        this.vipDes = vipDes;
    }

    public String getOrderPriceCnt() {
        return orderPriceCnt;
    }

    public void setOrderPriceCnt(String orderPriceCnt) {
        this.orderPriceCnt = orderPriceCnt;
    }

    public double getHandlingMoney() {
        return handlingMoney;
    }

    public void setHandlingMoney(double handlingMoney) {
        this.handlingMoney = handlingMoney;
    }

    public double getPriceCnt() {
        return priceCnt;
    }

    public void setPriceCnt(double priceCnt) {
        this.priceCnt = priceCnt;
    }

    public double getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(double couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getLdName() {
        return ldName;
    }

    public void setLdName(String ldName) {
        this.ldName = ldName;
    }

    public String getHandlingDescribe() {
        return handlingDescribe;
    }

    public void setHandlingDescribe(String handlingDescribe) {
        this.handlingDescribe = handlingDescribe;
    }
}
