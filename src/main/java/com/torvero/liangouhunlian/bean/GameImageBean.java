/*
 * Carries one game card as getter and setter pairs. The type field decides what link_id points at,
 * and nothing here checks that the two agree.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A card of a game category (game_index): type 1 opens an activity, 2 a course, 3 a topic, by link_id.
 */
public class GameImageBean {

    private String id;
    /**
     * An unset type reads 0, which matches none of the three types the card can open.
     */
    private int type;
    /**
     * An int, so it reads 0 when missing.
     */
    private int link_id;
    private String thumb;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLink_id() {
        return link_id;
    }

    public void setLink_id(int link_id) {
        this.link_id = link_id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
