package com.obvotec.house.beans;

/**
 * One step of an order's progress; isuse 1 means the step is reached.
 */
public class OrderTrackerBean {
    private String memo;
    /**
     * Any value other than 1 means the step is not yet reached.
     */
    private int isuse;
    private long create_time;

    public String getMemo() {
        return memo;
    }

    public int getIsuse() {
        return isuse;
    }

    public long getCreate_time() {
        return create_time;
    }
}
