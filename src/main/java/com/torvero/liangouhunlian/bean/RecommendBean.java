/*
 * Carries one course row as getter and setter pairs with no checks. Like state and counts are ints
 * that read 0 when missing, while the image path, title, description, tag and price are text that
 * reads null.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A course (knowledge) row.
 */
public class RecommendBean {

    private String thumb;
    private String title;
    private String description;
    private String tag;
    /**
     * Price is text, so it is shown as sent and needs parsing before any arithmetic.
     */
    private String price;
    /**
     * A long, so large time values fit; it reads 0 when missing.
     */
    private long create_time;
    /**
     * Nothing here changes like_count when is_like changes, so code that toggles a like has to
     * update both fields.
     */
    private int like_count;
    private int is_like;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }
}
