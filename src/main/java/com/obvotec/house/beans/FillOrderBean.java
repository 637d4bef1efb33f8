/*
 * Holds every value of a rental order while the user fills it in: where the house is, the landlord
 * and tenant details, rent, number of months, deposit, the chosen coupons, the totals, and the ids
 * of uploaded contract and company images. The object itself is posted as the request params, so
 * fields that have only a setter, such as verCode, handlingMoney, couponMoney and orderPriceCnt,
 * are still sent with the order. orderId and orderStatus have getters but no setters, so they only
 * hold values that come back from the server.
 */
package com.obvotec.house.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order being filled in (also the answer of order/recently.html). It is posted whole as the
 * request params, so the field names are the param names.
 */
public class FillOrderBean implements Serializable {
    private String orderId;
    private int orderStatus;
    /**
     * isRelet has only a setter. It goes to the server with the order, and the client never reads
     * it back.
     */
    private int isRelet;
    private String cityName;
    private String districtName;
    private String address;
    private int receiverType;
    private String ldName;
    private String ldNumber;
    private String ldCard;
    private String tName;
    private String tPhoneNumber;
    private String verCode;
    private double monthMoney;
    private int monthSum;
    private double cashPlege;
    /**
     * couponIds stays null until setCouponIds is called. getCouponIds returns that same list, so
     * adding to or removing from it changes the order that gets posted.
     */
    private ArrayList<String> couponIds;
    private double handlingMoney;
    /**
     * priceCnt, couponMoney and orderPriceCnt are stored exactly as given. Nothing here works one
     * out from the others, so whoever sets them must keep them consistent.
     */
    private double priceCnt;
    private double couponMoney;
    private double orderPriceCnt;
    /**
     * contractImgIds and enterpriseImgIds have only setters. Like couponIds, each stays null until
     * it is set.
     */
    private ArrayList<String> contractImgIds;
    private ArrayList<String> enterpriseImgIds;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setIsRelet(int isRelet) {
        this.isRelet = isRelet;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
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

    public void setVerCode(String verCode) {
        this.verCode = verCode;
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

    public ArrayList<String> getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(ArrayList<String> couponIds) {
        this.couponIds = couponIds;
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

    public void setCouponMoney(double couponMoney) {
        this.couponMoney = couponMoney;
    }

    public void setOrderPriceCnt(double orderPriceCnt) {
        this.orderPriceCnt = orderPriceCnt;
    }

    public void setContractImgIds(ArrayList<String> contractImgIds) {
        this.contractImgIds = contractImgIds;
    }

    public void setEnterpriseImgIds(ArrayList<String> enterpriseImgIds) {
        this.enterpriseImgIds = enterpriseImgIds;
    }
}
