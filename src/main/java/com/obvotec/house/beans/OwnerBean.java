/*
 * Plain holder for one owner entry: an int avatar, a name, a question title, two pieces of content
 * and a time kept as a String. Each accessor only stores or returns its field, with no checks,
 * defaults or conversion.
 */
package com.obvotec.house.beans;

public class OwnerBean {
    private int avatar;//前面的图片
    private String name;//姓名
    private String qstTitle;
    private String beforContent;//前面的内容
    private String afterContent;
    /**
     * Kept as text, so nothing here parses, orders or formats times.
     */
    private String time;//时间
    public int getAvatar() {
        return avatar;
    }
    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getQstTitle() {
        return qstTitle;
    }
    public void setQstTitle(String qstTitle) {
        this.qstTitle = qstTitle;
    }
    public String getBeforContent() {
        return beforContent;
    }
    public void setBeforContent(String beforContent) {
        this.beforContent = beforContent;
    }
    public String getAfterContent() {
        return afterContent;
    }
    public void setAfterContent(String afterContent) {
        this.afterContent = afterContent;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }

}
