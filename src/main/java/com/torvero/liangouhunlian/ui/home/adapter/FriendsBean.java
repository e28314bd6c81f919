/*
 * Plain data holder for one post. Its underscore field names and the matching getters and setters
 * let a JSON converter fill it by name.
 */
package com.torvero.liangouhunlian.ui.home.adapter;

/**
 * A post of the friends' circle, or a moment of an activity (circle_index, action_ful).
 */
public class FriendsBean {

    /**
     * id is numeric while uid is text, so the two are never compared or swapped directly.
     */
    private int id;
    private String uid;
    private String user_photo;
    private String user_nickname;
    private String content;
    private String photo;
    /**
     * create_time is a long and is set to nothing else; when its key is missing it stays 0.
     */
    private long create_time;
    /**
     * comment_count, like_count and is_like are plain ints with no range check; a missing key
     * leaves each at zero.
     */
    private int comment_count;
    private int like_count;
    private int is_like;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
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
