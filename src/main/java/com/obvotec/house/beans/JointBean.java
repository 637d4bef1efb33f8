/*
 * Holds one room row of the house list: the ids of the room and its owner, the rent and business
 * coupon, the tag and auth flags, the config codes, the place names, the area and the main image
 * path. There are no setters, so every field gets its value only when the answer is parsed.
 * JointDetailBean extends this class, so a detail answer reuses these same fields.
 */
package com.obvotec.house.beans;

/**
 * One room of the house list (house/list.html). room_type, pay_method, business_type and
 * room_direction are HouseConfig codes; update_time (seconds) is the paging cursor.
 */
public class JointBean {
    private String room_id;
    private String room_no;
    private String owner_id;
    private long update_time;
    /**
     * room_money and business_coupon are doubles, so amounts with fractions come through as they
     * are sent.
     */
    private double room_money;
    private double business_coupon;
    private int feature_tag;
    private int is_auth;
    private String room_type;
    private String pay_method;
    private String business_type;
    private String room_direction;
    private String estate_name;
    private String region_name;
    private String scope_name;
    private String room_name;
    /**
     * room_area is a String, not a number, so it has to be parsed before any arithmetic.
     */
    private String room_area;
    private String main_img_path;

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_no() {
        return room_no;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public double getRoom_money() {
        return room_money;
    }

    public double getBusiness_coupon() {
        return business_coupon;
    }

    public int getFeature_tag() {
        return feature_tag;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public String getRoom_type() {
        return room_type;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public String getRoom_direction() {
        return room_direction;
    }

    public String getEstate_name() {
        return estate_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getScope_name() {
        return scope_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_area() {
        return room_area;
    }

    public String getMain_img_path() {
        return main_img_path;
    }
}
