/*
 * Carries one points task and the member's progress on it, as getter and setter pairs with no
 * checks.
 */
package com.torvero.liangouhunlian.bean;

/**
 * A points task (integral_config) with its progress.
 */
public class IntegralTaskBean {

    private int type;
    private int ready_status;
    /**
     * Nothing here keeps ready_count at or below count, so a progress display such as 2/3 shows
     * whatever values were sent.
     */
    private int count;
    private int ready_count;
    /**
     * The reward is text and is shown as sent.
     */
    private String integral;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReady_status() {
        return ready_status;
    }

    public void setReady_status(int ready_status) {
        this.ready_status = ready_status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReady_count() {
        return ready_count;
    }

    public void setReady_count(int ready_count) {
        this.ready_count = ready_count;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
