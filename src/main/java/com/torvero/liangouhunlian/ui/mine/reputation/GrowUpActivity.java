/*
 * Shows credit records grouped under date-like keys, plus a line telling how much spending earns
 * one credit point. getData fetches pages of 10 from credit_list. The response carries a
 * "proportion" object and a "data" object whose keys map to arrays of entries. Each key becomes a
 * GrowUpBean holding the key as datatime and its parsed GrowUpSubBean rows. If a key matches the
 * datatime of the last group already shown, its rows are merged into that group instead, so a key
 * split across two pages keeps one header. Refresh clears the adapter and restarts from page 1.
 */
package com.torvero.liangouhunlian.ui.mine.reputation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.GrowUpAdapter;
import com.torvero.liangouhunlian.bean.GrowUpBean;
import com.torvero.liangouhunlian.bean.GrowUpSubBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.view.TintImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GrowUpActivity extends BaseActivity {

    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_redit_title)
    TextView tv_redit_title;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * One-based page number: refresh resets it, every load-more raises it, and a failed load-more
     * steps it back.
     */
    int page = 1;
    boolean isCanLoadMore = false;
    List<GrowUpBean> list;
    GrowUpAdapter adapter;

    DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_growup);
        ButterKnife.bind(this);
    }


    @Override
    public void initView() {
        hideHeader();
        headVLeft.setOnClickListener(this);
        adapter = new GrowUpAdapter(context);
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                adapter.clear();
                getData();
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no end-of-list check here: each pull asks for the next page, and the
                // end is detected when the response has no data object.
                page++;
                getData();
            }
        });
    }


    @Override
    public void initData() {
        list = new ArrayList<>();
        adapter.setDataList(list);
        getData();
    }

    @Override
    public void onViewClick(View v) {

    }

    private void getData() {
        ApiUtil.getApiService().credit_list(page, 10)
                .compose(this.<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(this) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        refreshLayout.finishLoadMore();
                        double credit = jsonObject.getJSONObject("proportion").getFloat("credit");
                        // The label gives the spend that earns one point as 1/credit with two
                        // decimals; for example, a credit of 0.5 gives "2.00" and 0.3 gives
                        // "3.33".
                        tv_redit_title.setText("消费可获得信誉分 " + (decimalFormat.format(1.0/credit)+"￥=1信誉分"));

                        JSONObject data = jsonObject.getJSONObject("data");

                        if (data == null) {
                            // No rows on this page: the history has ended, also past the last
                            // page of a list already shown.
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        } else if (data.keySet() == null || data.keySet().size() < 1)
                            return;

                        // Reaching here means data has at least one key; an empty data object has
                        // already returned above without changing the footer state.
                        Iterator<String> iterator = data.keySet().iterator();
                        String next;
                        // The list serves only as a one-element holder for passing each new group
                        // to adapter.addAll.
                        list.clear();
                        GrowUpBean growUpBean;
                        while (iterator.hasNext()) {
                            next = iterator.next();
                            // A new group is made when nothing is shown yet or when the key
                            // differs from the last shown group's datatime. For example, if page 1
                            // ends with key K and page 2 starts with K, page 2's K rows join the
                            // existing K group instead of adding a second K header.
                            if (adapter.getDataList() == null || adapter.getDataList().size() <= 0 ||
                                    !adapter.getDataList().get(adapter.getDataList().size() - 1).datatime.equals(next)) {
                                growUpBean = new GrowUpBean();
                                growUpBean.datatime = next;
                                growUpBean.list = JSON.parseArray(data.getString(growUpBean.datatime), GrowUpSubBean.class);
                                list.clear();
                                list.add(growUpBean);
                                adapter.addAll(list);
                            } else {
                                // same date as the last shown group: append to it
                                growUpBean = adapter.getDataList().get(adapter.getDataList().size() - 1);
                                // The group being merged into may have a null list; in that case
                                // the parsed rows become its list.
                                if (growUpBean.list == null) {
                                    growUpBean.list = JSON.parseArray(data.getString(growUpBean.datatime), GrowUpSubBean.class);
                                } else
                                    growUpBean.list.addAll(JSON.parseArray(data.getString(growUpBean.datatime), GrowUpSubBean.class));


                                // New groups go through addAll, while merged rows get a full
                                // notifyDataSetChanged only when the merged key is the last one in
                                // the response.
                                if (!iterator.hasNext())
                                    adapter.notifyDataSetChanged();

                            }

                        }
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // Errors close the footer.
                        refreshLayout.finishLoadMore();
                    }
                });
    }
}
