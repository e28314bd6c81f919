/*
 * Carries one reputation record as getter and setter pairs, with the change in credit kept as
 * text.
 */
package com.torvero.liangouhunlian.bean;

/**
 * One reputation record of a day (credit_list).
 */
public class GrowUpSubBean {

    private String note;
    /**
     * Reads 0 when the key is missing.
     */
    private long create_time;
    private String credit;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
