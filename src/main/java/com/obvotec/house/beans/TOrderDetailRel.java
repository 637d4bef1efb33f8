/*
 * Serializable data holder for one order's details, built from JSON by Gson, as its SerializedName
 * annotations show, and read back through plain getters. Most fields match JSON keys of the same
 * name, while handlingHarge and vipDes are bound to the snake_case keys handling_harge and
 * vip_des. Money values are doubles and counts and codes are ints, with orderPriceCnt held as a
 * String beside the double priceCnt.
 */
package com.obvotec.house.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TOrderDetailRel implements Serializable {
    private double monthMoney;
    private int monthSum;
    private double cashPlege;
    private String ldName;
    private String ldNumber;
    private int receiverType;
    private String ldCard;
    /**
     * No annotation renames this field, so the JSON key must be tName exactly; the same holds for
     * tPhoneNumber.
     */
    private String tName;
    private String tPhoneNumber;
    private String identityNumber;
    private double priceCnt;
    private double couponMoney;
    /**
     * Gson reads and writes this under handling_harge instead of the field name. It is stored
     * apart from handlingMoney, and nothing here relates the two.
     */
    @SerializedName("handling_harge")
    private double handlingHarge;

    /**
     * Bound to vip_des. Without the annotation Gson would look for a key named vipDes, and this
     * field would stay null whenever the JSON uses the snake_case key.
     */
    @SerializedName("vip_des")
    private String vipDes;

    private String describe;

    private double handlingMoney;

    /**
     * Held as a raw int code. Nothing here limits its range, and a response without this key
     * leaves it at 0.
     */
    private int orderStatus;

    private String orderPriceCnt;

    private String verifyMemo;//审核结果


    /**
     * Gson builds instances through this no-arg constructor, so any key absent from the JSON
     * leaves its number at 0 or its String null.
     */
    public TOrderDetailRel() {
    }

    public double getMonthMoney() {
        return monthMoney;
    }

    public void setMonthMoney(double monthMoney) {
        this.monthMoney = monthMoney;
    }

    public int getMonthSum() {
        return monthSum;
    }

    public void setMonthSum(int monthSum) {
        this.monthSum = monthSum;
    }

    public double getCashPlege() {
        return cashPlege;
    }

    public void setCashPlege(double cashPlege) {
        this.cashPlege = cashPlege;
    }

    public String getLdName() {
        return ldName;
    }

    public void setLdName(String ldName) {
        this.ldName = ldName;
    }

    public String getLdNumber() {
        return ldNumber;
    }

    public void setLdNumber(String ldNumber) {
        this.ldNumber = ldNumber;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public String getLdCard() {
        return ldCard;
    }

    public void setLdCard(String ldCard) {
        this.ldCard = ldCard;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String gettPhoneNumber() {
        return tPhoneNumber;
    }

    public void settPhoneNumber(String tPhoneNumber) {
        this.tPhoneNumber = tPhoneNumber;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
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

    public double getHandlingHarge() {
        return handlingHarge;
    }

    public void setHandlingHarge(double handlingHarge) {
        this.handlingHarge = handlingHarge;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getVipDes() {
        return vipDes;
    }

    public void setVipDes(String vipDes) {
        this.vipDes = vipDes;
    }

    public double getHandlingMoney() {
        return handlingMoney;
    }

    public void setHandlingMoney(double handlingMoney) {
        this.handlingMoney = handlingMoney;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderPriceCnt() {
        return orderPriceCnt;
    }

    public void setOrderPriceCnt(String orderPriceCnt) {
        this.orderPriceCnt = orderPriceCnt;
    }

    public String getVerifyMemo() {
        return verifyMemo;
    }

    public void setVerifyMemo(String verifyMemo) {
        this.verifyMemo = verifyMemo;
    }
}
