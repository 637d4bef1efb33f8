/*
 * Holds one topic of a circle: its author, title, text, main image, image list, reply count, the
 * circle's title and image, and its times. Most fields have setters, so the client can build or
 * edit a topic in place. in_state, circel_title, circle_main_url and create_time have no setters
 * and take their values only from the server. Implementing Serializable lets the whole topic be
 * passed as one value.
 */
package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A topic posted in a circle. customer_id is the author; in_state 1 means the current user is in
 * the circle. Times are seconds.
 */
public class TopicRel implements Serializable {
    private String id;
    private String circle_id;
    private String customer_id;
    private String user_name;
    private String user_gender;
    private String user_avatar;
    private String title;
    private String describe;
    private String main_url;
    /**
     * image_urls is an array, so its length is fixed. To add an image, build a new array and pass
     * it to setImage_urls.
     */
    private String[] image_urls;
    /**
     * replay_cnt has a setter, so a screen can change the shown reply count without loading the
     * topic again.
     */
    private int replay_cnt;
    /**
     * Unlike on CircleRel, in_state has no setter here, so a topic already held keeps the value it
     * was loaded with.
     */
    private int in_state;
    private String circel_title;
    private String circle_main_url;
    private long create_time;
    /**
     * update_time has a setter but create_time does not, so only the last-change time can be
     * changed on the client.
     */
    private long update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String[] getImage_urls() {
        return image_urls;
    }

    public void setImage_urls(String[] image_urls) {
        this.image_urls = image_urls;
    }

    public int getReplay_cnt() {
        return replay_cnt;
    }

    public void setReplay_cnt(int replay_cnt) {
        this.replay_cnt = replay_cnt;
    }

    public int getIn_state() {
        return in_state;
    }

    public String getCircel_title() {
        return circel_title;
    }

    public String getCircle_main_url() {
        return circle_main_url;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
