/*
 * Carries one game category as plain text getter and setter pairs; each field is null until set.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A game category (game_cats).
 */
public class GameTitleBean {

    /**
     * The id is text, so comparing ids means string equality.
     */
    private String id;
    private String title;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
