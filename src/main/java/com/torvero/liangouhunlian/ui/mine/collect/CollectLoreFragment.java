/*
 * Shows the user's collected knowledge items as a paged list, 10 per page from knowledge_collect.
 * Each row is held as the JSON string of an entry's "knowledge" field. The first load waits until
 * the fragment becomes visible; after that, visible resumes and pull-to-refresh start again at
 * page 1, and load-more keeps paging until a short page arrives. Rows can be liked or unliked in
 * place: the row's JSON is parsed, the likes or dislike call is made, and on success the updated
 * JSON string is written back into the adapter's list at the same position.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏——知识
 */
public class CollectLoreFragment extends BaseFragment {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.r_list)
    RecyclerView r_list;

    HomeRecommendAdapter adapter;
    Unbinder unbinder;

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
        adapter = new HomeRecommendAdapter(context);
        adapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // The like toggle only runs when HomeFragment.needsLogin(context) returns false.
                if (!HomeFragment.needsLogin(context)) {
                    // Rows are stored as JSON text, so each tap parses a fresh object. An is_like
                    // of 1 means the item is liked now and the tap unlikes it; any other value
                    // likes it.
                    JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                    if (json.getIntValue("is_like") == 1) {
                        onCancelPraises(pos, json);
                    } else {
                        onPraises(pos, json);
                    }
                }
            }

            @Override
            public void onItem(int pos) {
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                // Only the item's id is passed to the details screen, under the key "id".
                bundle.putString("id", json.getString("id"));
                startAct(LoreDetailsActivity.class, bundle);
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                canLoadMore = true;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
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
     * Buffer for one page. initData creates it and passes it to the adapter, and getData clears
     * and refills it on each response.
     */
    List<String> list;
    int page = 1;
    boolean canLoadMore = true;

    @Override
    public void initData() {
        list = new ArrayList<>();
        adapter.setDataList(list);
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isCreate makes this first load on becoming visible happen once. After that, loads come
        // from onResume, refresh and load-more.
        if (isVisibleToUser && isCreate) {
            isCreate = false;
            getData();
        }
    }

    private boolean isCreate = true;

    @Override
    public void onResume() {
        super.onResume();
        // Every resume while visible reloads page 1 and opens loading more again, as
        // pull-to-refresh does.
        if (getUserVisibleHint()) {
            page = 1;
            canLoadMore = true;
            // Reopens the footer that finishLoadMoreWithNoMoreData closed after the last short
            // page.
            refreshLayout.setNoMoreData(false);
            adapter.clear();
            getData();
        }
    }

    private void getData() {
        ApiUtil.getApiService().knowledge_collect(page, 10)
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<JSONObject>(getContext()) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Page 1 replaces the rows, and later pages are added after them.
                        if (page == 1) {
                            adapter.clear();
                        }
                        list.clear();
                        for (int i = 0; i < data.size(); i++) {
                            list.add(data.getJSONObject(i).getString("knowledge"));
                        }
                        if (list.size() > 0) {
                            adapter.addAll(list);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Fewer than 10 items means the list has ended: canLoadMore goes false and
                        // the footer shows its no-more-data state. For example, pages of 10, 10
                        // and then 4 items end after page 3.
                        if (list.size() < 10) {
                            canLoadMore = false;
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
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    private void onPraises(int pos, JSONObject json) {
        ApiUtil.getApiService().likes(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        // The row is changed only after the server accepts. is_like becomes 1 and
                        // like_count rises by one, stored back as a string, and then only this row
                        // is redrawn. getIntValue reads a missing count as 0, so that case becomes
                        // "1".
                        json.put("is_like", 1);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyItemChanged(pos);
                    }
                });
    }

    private void onCancelPraises(int pos, JSONObject json) {
        ApiUtil.getApiService().dislike(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        // Works like onPraises in reverse: is_like becomes 0 and like_count drops
                        // by one, for example "5" becomes "4", before the row at pos is replaced
                        // and redrawn.
                        json.put("is_like", 0);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") - 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyItemChanged(pos);
                    }
                });
    }

}
