/*
 * Holds the current user's profile, both as read from the server and as edited before it is sent
 * back. Every field except id has a setter, so a screen can fill the whole form into one object
 * and post it. house_state starts at -1 so that "not set" can be told apart from index 0.
 * dataIsEmpty uses that value, together with empty checks on the text fields, to decide whether
 * the profile is complete.
 */
package com.obvotec.house.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A user's profile (login.html, customer/viewinfo.html), also posted whole to customer/modify.html.
 * session is the user's customer id. sex/gender "1" is male, "0" female; the *_type_no fields are
 * HouseConfig codes; house_state is an index of ObvoTec.HOUSE_STATUS, -1 when unset.
 */
public class UserBean implements Serializable {
    private String id;
    private String session;
    private String name;
    private String avatar;
    /**
     * sex and gender both use "1" and "0", but they are separate fields, and setting one does not
     * change the other.
     */
    private String sex;
    private String gender;
    private String phoneNumber;
    private String age_type_no;
    private String job_type_no;
    private String const_type_no;
    private String describe;
    private int house_state = -1;

    public String getId() {
        return id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAge_type_no() {
        return age_type_no;
    }

    public void setAge_type_no(String age_type_no) {
        this.age_type_no = age_type_no;
    }

    public String getJob_type_no() {
        return job_type_no;
    }

    public void setJob_type_no(String job_type_no) {
        this.job_type_no = job_type_no;
    }

    public String getConst_type_no() {
        return const_type_no;
    }

    public void setConst_type_no(String const_type_no) {
        this.const_type_no = const_type_no;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getHouse_state() {
        return house_state;
    }

    public void setHouse_state(int house_state) {
        this.house_state = house_state;
    }

    /**
     * True while the profile lacks a field that ProfileActivity requires before it submits.
     */
    public boolean dataIsEmpty() {
        // TextUtils.isEmpty is true for both null and "", so a field that was never set counts as
        // missing. phoneNumber, avatar and gender are not checked. Example: with name "A",
        // house_state 0 and every checked text filled, the result is false; changing only
        // house_state to -1 makes it true.
        return TextUtils.isEmpty(name) || house_state == -1 || TextUtils.isEmpty(sex)
                || TextUtils.isEmpty(age_type_no) || TextUtils.isEmpty(const_type_no)
                || TextUtils.isEmpty(job_type_no) || TextUtils.isEmpty(describe);
    }
}
