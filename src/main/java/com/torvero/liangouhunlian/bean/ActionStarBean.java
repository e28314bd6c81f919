/*
 * Carries one member of an activity's star row as getter and setter pairs with no checks. The id
 * and age are text while sex is an int, so a missing sex reads 0 and a missing text field reads
 * null.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A member shown in the "star" row of an activity's detail (action_detail "star").
 */
public class ActionStarBean {

    private String uid;
    private String user_photo;
    private int user_sex;
    private String user_nickname;
    /**
     * Age is text, so comparing or sorting ages needs a parse first.
     */
    private String user_age;
    private String user_hometown;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_age() {
        return user_age;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUser_hometown() {
        return user_hometown;
    }

    public void setUser_hometown(String user_hometown) {
        this.user_hometown = user_hometown;
    }
}
