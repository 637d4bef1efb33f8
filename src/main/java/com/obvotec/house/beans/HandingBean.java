package com.obvotec.house.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The handling charge (charge/procedures.html). handlingHarge is a percentage; the keys are those
 * TOrderDetailRel reads for the same values.
 */
public class HandingBean {
    @SerializedName("vip_des")
    private String vipDes;

    private String describe;

    /**
     * A percentage: 3.0 means 3 percent, a factor of 0.03.
     */
    @SerializedName("handling_harge")
    private double handlingHarge;

    public String getVipDes() {
        return vipDes;
    }

    public String getDescribe() {
        return describe;
    }

    public double getHandlingHarge() {
        return handlingHarge;
    }
}
