/*
 * Holds one reply to a topic: the ids of the reply and of its topic, circle and author, the
 * author's name, gender and avatar, the text, its position, and the reply it quotes. All fields
 * are read-only.
 */
package com.obvotec.house.beans;

/**
 * A reply to a topic; parent_* describe the reply it quotes (none when parent_id is empty).
 * create_time is in seconds.
 */
public class ReplyBean {
    private String id;
    private String post_id;
    private String circle_id;
    private String customer_id;
    private String user_name;
    private String user_gender;
    private String user_avatar;
    private String reply_content;
    private int reply_position;
    /**
     * Check parent_id for empty before using parent_user_name or parent_content, because those two
     * describe a quoted reply only when there is one.
     */
    private String parent_id;
    private String parent_user_name;
    private String parent_content;
    /**
     * create_time is in seconds, so multiply it by 1000 before passing it to Java date APIs, which
     * take milliseconds.
     */
    private long create_time;

    public String getId() {
        return id;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCustomer_id() {
        return customer_id;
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

    public String getReply_content() {
        return reply_content;
    }

    public int getReply_position() {
        return reply_position;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getParent_user_name() {
        return parent_user_name;
    }

    public String getParent_content() {
        return parent_content;
    }

    public long getCreate_time() {
        return create_time;
    }
}
