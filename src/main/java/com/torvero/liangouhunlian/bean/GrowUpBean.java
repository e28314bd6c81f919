/*
 * Groups GrowUpSubBean entries under one datatime string, with a field for a GrowUpItemAdapter.
 */
package com.torvero.liangouhunlian.bean;

import com.torvero.liangouhunlian.adapter.GrowUpItemAdapter;

import java.util.List;

public class GrowUpBean {

    public String datatime;

    public List<GrowUpSubBean> list;

    public GrowUpItemAdapter adapter;

}
