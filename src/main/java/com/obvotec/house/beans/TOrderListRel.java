package com.obvotec.house.beans;

/**
 * One row of the order list; createTime is in seconds and is also the paging cursor.
 */
public class TOrderListRel {
    private String id;
    private int orderStatus;
    private long createTime;
    private double priceCnt;

    public String getId() {
        return id;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getPriceCnt() {
        return priceCnt;
    }
}
