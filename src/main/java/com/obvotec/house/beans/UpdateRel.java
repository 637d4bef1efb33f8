package com.obvotec.house.beans;

/**
 * Version check answer (status/version.html). updateType: 0 optional update, 1 forced, anything else none.
 */
public class UpdateRel {
    /**
     * Java leaves an int at 0 when nothing sets it, so an answer without this key reads as an
     * optional update.
     */
    private int updateType;
    private String curVer;
    private String content;
    private String url;

    public int getUpdateType() {
        return updateType;
    }

    public String getCurVer() {
        return curVer;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
