/*
 * Holds one circle as the server sends it: its title, description and main image, the owner's
 * name, gender and avatar, the city, region and scope names, and the member and post counts.
 * Almost every field is read-only. in_state and selStatus are the only fields with setters, so
 * they are the only values a screen can change on a circle it already holds. Implementing
 * Serializable lets the whole object be passed as one value.
 */
package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A circle. customer_id is its owner; in_state 1 means the current user has joined. selStatus
 * (1 = chosen in a list) is kept on the client only.
 */
public class CircleRel implements Serializable {
    private String id;
    private String customer_id;
    private String title;
    private String describe;
    private String city_name;
    private String region_name;
    private String scope_name;
    private String main_url;
    private String user_name;
    private String user_gender;
    private String user_avatar;
    private int member_cnt;
    private int post_cnt;
    /**
     * in_state has a setter, so a screen can mark the circle as joined without loading it again.
     */
    private int in_state;
    private long create_time;
    /**
     * An int, so it starts at 0 (not chosen) until setSelStatus changes it.
     */
    private int selStatus;

    public String getId() {
        return id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getScope_name() {
        return scope_name;
    }

    public String getMain_url() {
        return main_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getMember_cnt() {
        return member_cnt;
    }

    public int getPost_cnt() {
        return post_cnt;
    }

    public int getIn_state() {
        return in_state;
    }

    public void setIn_state(int in_state) {
        this.in_state = in_state;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getSelStatus() {
        return selStatus;
    }

    public void setSelStatus(int selStatus) {
        this.selStatus = selStatus;
    }
}
