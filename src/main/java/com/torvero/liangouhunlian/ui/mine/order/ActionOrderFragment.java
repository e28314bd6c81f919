/*
 * Shows a paged list of order records, each reduced to its "activity" string, in a pull-to-refresh
 * RecyclerView, and opens a detail screen when a row is tapped. initView wires the adapter and the
 * refresh and load-more listeners, then initData attaches the shared list and issues the first
 * request. getData fetches pages of 10 from order_index. The page and isCanLoadMore fields are
 * shared by the listeners and the response callbacks, so a refresh resets both before fetching and
 * a short page stops further paging.
 */
package com.torvero.liangouhunlian.ui.mine.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeNewAdapter;
import com.torvero.liangouhunlian.bean.ActionBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionOrderFragment extends BaseFragment {
    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Fed with the per-page "activity" strings; it reports each tap as a position and an
     * ActionBean.
     */
    HomeNewAdapter adapter;
    List<String> list;
    /**
     * One-based page number sent to the server: load-more raises it, refresh resets it to 1, and a
     * failed load-more steps it back.
     */
    int page = 1;
    /**
     * Turns false once a page returns fewer than 10 rows; while false, load-more closes the footer
     * without sending a request.
     */
    boolean isCanLoadMore = true;
    Unbinder unbinder;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        // The Unbinder kept here is released in onDestroyView, so the bound views are not held
        // once the view is gone.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void initView() {
        adapter = new HomeNewAdapter(context);
        adapter.setOnListener(new HomeNewAdapter.onSwipeListener() {
            @Override
            public void onItem(int pos, ActionBean bean) {
                // The detail screen receives attend fixed at 2 and the tapped bean's id under the
                // key "type".
                Bundle bundle = new Bundle();
                bundle.putInt("attend", 2);
                bundle.putInt("type", bean.getId());
                startAct(ActionDetailsActivity.class, bundle);
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                isCanLoadMore = true;
                getData();
                // The header closes as soon as the request is sent, not when the response arrives.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isCanLoadMore) {
                    page++;
                    getData();
                } else {
                    // Paging has ended, so the footer only closes after a 1500 ms delay.
                    refreshLayout.finishLoadMore(1500);
                }
            }
        });
    }


    @Override
    public void initData() {
        list = new ArrayList<>();
        adapter.setDataList(list);
        // Relies on adapter already being created in initView.
        getData();
    }

    @Override
    public void onViewClick(View v) {

    }

    private void getData() {
        // Asks for 10 rows of the current page; the host activity must be a BaseActivity, because
        // its compose() transformer is applied to the call.
        ApiUtil.getApiService().order_index(page, 10)
                .compose(((BaseActivity) getActivity()).<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(getContext()) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        refreshLayout.finishLoadMore();
                        JSONArray data = jsonObject.getJSONArray("data");

                        // The list holds only this page's "activity" strings before they are
                        // appended to the adapter; page 1 replaces the rows shown.
                        if (page == 1) adapter.clear();
                        list.clear();
                        for (int i = 0; i < data.size(); i++) {
                            list.add(data.getJSONObject(i).getString("activity"));
                        }
                        if (list.size() > 0) {
                            adapter.addAll(list);
                        }

                        // A page shorter than the page size marks the end. For example, page 3
                        // returning 4 rows sets isCanLoadMore to false and switches the footer to
                        // its no-more-data state, while exactly 10 rows leaves paging open.
                        if (list.size() < 10) {
                            isCanLoadMore = false;
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // The error path also closes the footer.
                        refreshLayout.finishLoadMore();
                    }
                });
    }
}
