/*
 * Holds a landlord's profile: id, avatar, name, gender, auth flag, age code and two encrypted
 * values. It has only getters, so it is read straight from the server answer.
 */
package com.obvotec.house.beans;

/**
 * Landlord profile (owner/info.html). telephone and owner_number arrive LouRSA-encrypted;
 * owner_age is a HouseConfig code.
 */
public class LandlordRel {
    private String owner_id;
    private String owner_avatar;
    private String customer_name;
    private int owner_gender;
    private int is_auth;
    private String owner_age;
    /**
     * telephone and owner_number must go through LouRSA decrypt before they are shown.
     */
    private String telephone;
    private String owner_number;

    public String getOwner_id() {
        return owner_id;
    }

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public int getOwner_gender() {
        return owner_gender;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public String getOwner_age() {
        return owner_age;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getOwner_number() {
        return owner_number;
    }
}
