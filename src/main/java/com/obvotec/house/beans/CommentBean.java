/*
 * Holds one comment: its text, the commenter's name and address, and the two anonymity flags that
 * decide which of these may be shown. Every field has both a getter and a setter, so a screen can
 * build a comment as well as read one from the server.
 */
package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A tenant's comment on a landlord; create_time is in seconds. is_anonymous 1 hides the name,
 * is_anonymous_address 0 shows the address.
 */
public class CommentBean implements Serializable {
    private String address;
    private long create_time;
    private String content;
    private int is_anonymous;
    private String customer_name;
    /**
     * The address flag shows the address at 0, while the name flag hides the name at 1, so the two
     * flags cannot be checked with the same test.
     */
    private int is_anonymous_address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_anonymous() {
        return is_anonymous;
    }

    public void setIs_anonymous(int is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public int getIs_anonymous_address() {
        return is_anonymous_address;
    }

    public void setIs_anonymous_address(int is_anonymous_address) {
        this.is_anonymous_address = is_anonymous_address;
    }
}
