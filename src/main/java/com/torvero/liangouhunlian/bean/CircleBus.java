/*
 * Holds an id and a num, set together by the constructor.
 */
package com.torvero.liangouhunlian.bean;

public class CircleBus {

    public int id;
    public int num;

    public CircleBus(int id, int num) {
        this.id = id;
        this.num = num;
    }
}
