/*
 * Holds one comment together with its reply thread. The outer type carries the author, the text,
 * the counts and a list of nested ReplysBean entries. Each ReplysBean holds one reply, with its
 * author's and addressee's nicknames and the ids that tie it to its comment. The same object thus
 * carries both the comment data and the list adapter that draws its replies.
 */
package com.torvero.liangouhunlian.bean;

import com.torvero.liangouhunlian.adapter.CommentAdapter;

import java.util.List;

/**
 * A comment on a circle post or a topic, with its replies.
 * adapter is the comment's own reply list adapter, set by TopicAdapter; it is not server data.
 */
public class CommentBean {

    /**
     * Public with no accessor, so any holder of the bean can read or replace it; it is null until
     * something assigns it.
     */
    public CommentAdapter adapter;

    private String id;
    private String uid;
    private String user_photo;
    private String user_nickname;
    private String content;
    /**
     * A long, so large time values fit; it reads 0 when the key is missing.
     */
    private long create_time;
    private int like_count;
    /**
     * An int flag rather than a boolean; an unset value reads 0.
     */
    private int is_like;
    private String circle_reply;
    /**
     * Nothing here keeps reply_count equal to the size of replys, so code that adds or removes a
     * reply has to update both.
     */
    private int reply_count;
    /**
     * Null when never set, so check it before iterating.
     */
    private List<ReplysBean> replys;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getCircle_reply() {
        return circle_reply;
    }

    public void setCircle_reply(String circle_reply) {
        this.circle_reply = circle_reply;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this bean.
     */
    public List<ReplysBean> getReplys() {
        return replys;
    }

    public void setReplys(List<ReplysBean> replys) {
        this.replys = replys;
    }

    /**
     * A reply inside a comment's thread (circle and topic comments).
     */
    public static class ReplysBean {

        /**
         * All reply fields are text, including the ids, so ids are compared by string equality.
         */
        private String id;
        private String uid;
        private String user_nickname;
        private String reply_nickname;
        private String content;
        /**
         * Two separate comment ids are kept side by side, and there is no check that either one is
         * set.
         */
        private String ci_comment_id;
        private String comment_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getReply_nickname() {
            return reply_nickname;
        }

        public void setReply_nickname(String reply_nickname) {
            this.reply_nickname = reply_nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCi_comment_id() {
            return ci_comment_id;
        }

        public void setCi_comment_id(String ci_comment_id) {
            this.ci_comment_id = ci_comment_id;
        }

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }
    }
}
