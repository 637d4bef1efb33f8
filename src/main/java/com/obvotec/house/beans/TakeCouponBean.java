/*
 * Plain holder for one coupon: an amount as a double, a source as a String, and coupon_time and
 * effectivedate as longs. The accessors only store and return these values and do no date or unit
 * conversion.
 */
package com.obvotec.house.beans;

public class TakeCouponBean {
    private double coupon_money;

    private String coupon_from;

    /**
     * The class fixes no unit or epoch for this long or for effectivedate.
     */
    private long coupon_time;

    private long effectivedate;

    public long getEffectivedate() {
        return effectivedate;
    }

    public void setEffectivedate(long effectivedate) {
        this.effectivedate = effectivedate;
    }

    public double getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(double coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getCoupon_from() {
        return coupon_from;
    }

    public void setCoupon_from(String coupon_from) {
        this.coupon_from = coupon_from;
    }

    public long getCoupon_time() {
        return coupon_time;
    }

    public void setCoupon_time(long coupon_time) {
        this.coupon_time = coupon_time;
    }
}
