/*
 * Shows the user's collected activities as a paged list, 10 items per page from order_collect, and
 * each row is the "activity" string of one entry. Pull-to-refresh and each resume while visible
 * start again at page 1. Load-more asks for the next page until a page comes back short. Tapping a
 * row opens ActionDetailsActivity with the activity's id.
 */
package com.torvero.liangouhunlian.ui.mine.collect;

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

/**
 * 收藏——活动
 */
public class CollectFragment extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.r_list)
    RecyclerView r_list;

    HomeNewAdapter adapter;
    /**
     * Buffer for one page: getData clears and refills it on each response, and initData also
     * passes it to adapter.setDataList.
     */
    List<String> list = new ArrayList<>();

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onInitView.
        unbinder.unbind();
    }

    @Override
    public void initView() {
        adapter = new HomeNewAdapter(context);
        adapter.setOnListener(new HomeNewAdapter.onSwipeListener() {
            @Override
            public void onItem(int pos, ActionBean bean) {
                Bundle bundle = new Bundle();
                // The id is put under the key "type", so the details screen has to read it from
                // that key.
                bundle.putInt("type",bean.getId());
                startAct(ActionDetailsActivity.class,bundle);
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh and the reload on resume set canLoadMore back to true.
                page = 1;
                canLoadMore = true;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // When canLoadMore is false, no request is made and the footer is just closed
                // after 1500 ms.
                if (canLoadMore) {
                    page++;
                    getData();
                } else {
                    refreshLayout.finishLoadMore(1500);
                }
            }
        });
    }

    /**
     * 1-based page number sent to order_collect. It goes up before a load-more request and comes
     * back down if that request fails.
     */
    int page = 1;

    @Override
    public void initData() {
        adapter.setDataList(list);
    }

    @Override
    public void onViewClick(View v) {

    }
    /**
     * Cleared when a page returns fewer than 10 items. Refresh and resume set it back to true.
     */
    boolean canLoadMore = true;
    private void getData(){
        ApiUtil.getApiService().order_collect(page,10)
                .compose(((BaseActivity)getActivity()).compose())
                .subscribe(new BaseObserver<JSONObject>(getContext()) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Page 1 replaces the adapter contents, and later pages are added after
                        // them.
                        if (page == 1) {
                            adapter.clear();
                        }
                        list.clear();
                        for (int i = 0; i < data.size(); i++) {
                            list.add(data.getJSONObject(i).getString("activity"));

                        }
                        // A short page marks the end. For example, 7 items on page 3 means page 4
                        // is never requested. A last page with exactly 10 items leaves the flag
                        // true, so one more empty page is fetched.
                        if(list.size() < 10){
                            canLoadMore = false;
                        }
                        if (list.size() > 0) {
                            adapter.addAll(list);
                        }
                        // Both finish calls run whatever started the request, so neither the
                        // refresh header nor the load-more footer keeps spinning.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when this fragment is the visible page, and drops the current rows first.
        if (getUserVisibleHint()) {
            page = 1;
            canLoadMore = true;
            adapter.clear();
            getData();
        }
    }
}
