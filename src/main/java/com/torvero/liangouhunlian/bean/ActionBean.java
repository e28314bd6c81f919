/*
 * Carries one activity card's data as plain getter and setter pairs, with no checks or conversion.
 * Number fields read 0 and text fields read null until set, so a key missing from the item JSON
 * shows up as 0 or null rather than as an error.
 */
package com.torvero.liangouhunlian.bean;

/**
 * One activity (event) card from the activity lists, parsed from the item JSON.
 */
public class ActionBean {

    private int id;
    private String photo;
    private String cat_name;
    private String title;
    private int join_user;
    private int count;
    /**
     * Price is kept as text, not a number, so it is shown as sent and needs parsing before any
     * arithmetic.
     */
    private String price;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getJoin_user() {
        return join_user;
    }

    public void setJoin_user(int join_user) {
        this.join_user = join_user;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
