package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A coupon the user can spend on an order. Times are seconds (effectivedate 0 = no end); seleted
 * (1 = chosen) is kept on the client only, never sent by the server.
 */
public class CouponBean implements Serializable {
    private String id;
    /**
     * A double, so sums of coupons can carry binary rounding.
     */
    private double coupon_money;
    private String coupon_from;
    private long coupon_time;
    private long effectivedate;
    /**
     * Starts at 0, meaning not chosen; only setSeleted changes it.
     */
    private int seleted;

    public String getId() {
        return id;
    }

    public double getCoupon_money() {
        return coupon_money;
    }

    public String getCoupon_from() {
        return coupon_from;
    }

    public long getCoupon_time() {
        return coupon_time;
    }

    public long getEffectivedate() {
        return effectivedate;
    }

    public int getSeleted() {
        return seleted;
    }

    public void setSeleted(int seleted) {
        this.seleted = seleted;
    }
}
