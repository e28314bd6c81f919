/*
 * Holds a topic_id and a num, both public and set by the constructor.
 */
package com.torvero.liangouhunlian.bean;

public class TopicDetailsBus {

    public  int topic_id;
    public  int num;

    public TopicDetailsBus(int topic_id, int num) {
        this.topic_id = topic_id;
        this.num = num;
    }
}
