/*
 * Generic envelope for a server reply. NetWorkUtils.updatePics checks getStatus() against 1 before
 * it reads data, and otherwise uses msg as the error text.
 */
package com.torvero.liangouhunlian.retrofit;

/**
 * The server's answer: status (1 is success), msg and data.
 */
public class BaseEntity<T> {

    private int status;
    private String msg;
    private T data;

    public BaseEntity() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
