/*
 * Shows the user's points history in pages. The server groups entries by date: getData flattens
 * the groups into one list and writes the date onto the first entry of each group, and the adapter
 * draws a date header only on entries that carry one. Refresh sets page to 1 and load-more
 * increments it. Page 1 replaces the shown rows, later pages append, and paging ends when page
 * reaches the server's all_page.
 */
package com.torvero.liangouhunlian.ui.mine.integral;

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
import com.torvero.liangouhunlian.bean.IntegralDetailsBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class IntegralDetailsActivity extends BaseActivity {

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private ListBaseAdapter<IntegralDetailsBean> adapter;
    /**
     * Rebuilt from each response, then appended to the adapter.
     */
    private List<IntegralDetailsBean> list;
    /**
     * One-based page, reset by refresh, raised by load-more and stepped back after a failed
     * load-more.
     */
    int page = 1;
    @BindView(R.id.v_line)
    View vLine;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.frg_topic);
        // Binding must follow setContentView, because the annotated views are looked up in that
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("积分详情");
        setHeaderLeft(R.mipmap.btn_back);
        adapter = new ListBaseAdapter<IntegralDetailsBean>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_integral;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                IntegralDetailsBean bean = getDataList().get(position);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                TextView tv_time_1 = (TextView) holder.getView(R.id.tv_time_1);
                TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                View v_line_1 = holder.getView(R.id.v_line_1);
                // Only the first entry of each date carries a time, so that row shows the date
                // header. The divider above a header is hidden at position 0 so the list does not
                // start with a line.
                if (AppUtil.isNoEmpty(bean.getTime())) {
                    if (position == 0) {
                        v_line_1.setVisibility(View.GONE);
                    } else {
                        v_line_1.setVisibility(View.VISIBLE);
                    }
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(bean.getTime());
                } else {
                    v_line_1.setVisibility(View.GONE);
                    tv_time.setVisibility(View.GONE);
                }

                tv_content.setText(bean.getNote());
                // Shows month, day and time of day, for example "03-15  14:30".
                tv_time_1.setText(AppUtil.getDateTime(bean.getCreate_time(), "MM-dd  HH:mm"));
                String str = "";
                // Type 1 is shown as a gain and any other type as a deduction. For example,
                // integral 20 with type 2 reads "-20".
                if (bean.getType() == 1) {
                    str = str + "+";
                } else {
                    str = str + "-";
                }
                tv_num.setText(str + bean.getIntegral());
            }
        };
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh does not clear the adapter here. The old rows stay until a page-1
                // response replaces them.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                getData();
            }
        });
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // The adapter starts with this empty list. Later loads build new lists and append them
        // through addAll.
        adapter.setDataList(list);
        getData();
    }

    private void getData() {
        ApiUtil.getApiService().Integral_index(page).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        try {
                            // Clearing happens only once page 1 has actually arrived, so a failed
                            // refresh leaves the previous rows visible.
                            if (page == 1) {
                                adapter.clear();
                            }
                            list = new ArrayList<>();
                            // "data" maps each date to the entries of that date
                            org.json.JSONObject json = new org.json.JSONObject(jsonObject.getString("data"));
                            Iterator<?> iterator = json.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                List<IntegralDetailsBean> beans = JSON.parseArray(jsonObject.getJSONObject("data").getString(key), IntegralDetailsBean.class);
                                // The date is written only on the first entry of a date, which is
                                // what makes the adapter draw one header per date.
                                if (beans != null && beans.size() > 0)
                                    beans.get(0).setTime(key);
                                list.addAll(beans);
                            }
                            adapter.addAll(list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        refreshLayout.finishRefresh();
                        // Paging ends when the current page equals all_page. For example, with
                        // all_page 3, page 2 keeps load-more enabled and page 3 ends it.
                        if (jsonObject.getIntValue("all_page") == page) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
