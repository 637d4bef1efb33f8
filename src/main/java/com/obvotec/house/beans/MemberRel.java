/*
 * Holds one circle member with name, gender, avatar, level and join time. Only customer_id and
 * user_name have setters, so a screen can change those two on an entry and leave the rest as
 * loaded.
 */
package com.obvotec.house.beans;

/**
 * A member of a circle; user_level 1 is the owner. create_time (join time) is the paging cursor.
 */
public class MemberRel {
    private String customer_id;
    private String user_name;
    private String user_gender;
    private String user_avatar;
    /**
     * A user_level of 1 marks the owner. The shown code gives no meaning to any other level.
     */
    private int user_level;
    private long create_time;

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

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getUser_level() {
        return user_level;
    }

    public long getCreate_time() {
        return create_time;
    }
}
