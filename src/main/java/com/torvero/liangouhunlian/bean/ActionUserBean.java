/*
 * Carries one joined member as plain getter and setter pairs; sex reads 0 and the text fields read
 * null when never set.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A member who joined an activity (action_detail "users").
 */
public class ActionUserBean {

    private String id;
    private String photo;
    private int sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
