/*
 * Carries one new member row as getter and setter pairs with no checks. Marriage and sex are int
 * codes that read 0 when missing, and the other fields are text that reads null.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A new member row (home "new members" list).
 */
public class NoviceBean {

    private String id;
    private String nickname;
    private String photo;
    /**
     * Age is text, not a number, so ordering by age needs a parse first.
     */
    private String age;
    private String hometown;
    /**
     * An int code; its meaning comes from the data, and an unset value reads 0.
     */
    private int marriage;
    private int sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
