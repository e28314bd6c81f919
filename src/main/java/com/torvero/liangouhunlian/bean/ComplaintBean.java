package com.torvero.liangouhunlian.bean;

/**
 * A complaint reason from complaints_option; check is the reason's selection on screen.
 */
public class ComplaintBean {

    public boolean check;

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
