package com.torvero.liangouhunlian.bean;

/**
 * One points record (Integral_index). time is not from the server: the screen sets
 * the day key on the first record of each day.
 */
public class IntegralDetailsBean {

    private String time;
    private String note;
    private long create_time;
    private int type;
    private String integral;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
