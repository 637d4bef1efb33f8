package com.obvotec.house.beans;

/**
 * One message of the notice list; notifyDate is shown as milliseconds.
 */
public class NotifyRel {
    private String title;
    /**
     * Already in milliseconds, unlike the second-based times elsewhere, so do not multiply by
     * 1000.
     */
    private long notifyDate;

    public String getTitle() {
        return title;
    }

    public long getNotifyDate() {
        return notifyDate;
    }
}
