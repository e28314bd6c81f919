/*
 * Carries one helper friend's photo path, nickname, credits given and time as plain getter and
 * setter pairs.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A friend who helped with reputation points (member_help_list).
 */
public class FriendBean {

    private String photo;
    private String nickname;
    /**
     * Kept as text, so summing credits across friends needs a parse first.
     */
    private String help_credits;
    /**
     * Reads 0 when the key is missing.
     */
    private long create_time;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHelp_credits() {
        return help_credits;
    }

    public void setHelp_credits(String help_credits) {
        this.help_credits = help_credits;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
