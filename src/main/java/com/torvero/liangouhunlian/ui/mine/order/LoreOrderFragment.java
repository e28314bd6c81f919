/*
 * Shows a paged list of knowledge items from knowledge_order_index and lets the user open an item
 * or toggle its like. The adapter holds each row as a JSON string, so the tap handlers parse the
 * string at the row's position, and the like callbacks write a re-serialized string back to that
 * same position. The first request is made the first time setUserVisibleHint reports the fragment
 * visible; initData only attaches the empty list. The page and canLoadMore fields are shared by
 * the refresh and load-more listeners and the response callbacks.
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

public class LoreOrderFragment extends BaseFragment {
    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
   Unbinder unbinder;
    /**
     * Holds rows as JSON strings; the string at a position is parsed on each tap and replaced
     * after a like change.
     */
    HomeRecommendAdapter adapter;

    /**
     * One-based page number: refresh resets it, load-more raises it, and a failed load-more steps
     * it back.
     */
    int page = 1;
    /**
     * Set to false when a page returns fewer than 10 rows; while false, load-more only closes the
     * footer after 1000 ms.
     */
    boolean canLoadMore = true;
    List<String> list;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frg_topic, container, false);
        unbinder=ButterKnife.bind(this,view);
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void initView() {
        adapter = new HomeRecommendAdapter(context);
        adapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Likes are toggled only when HomeFragment.needsLogin returns false. The current
                // state comes from the row's own "is_like" field.
                if (!HomeFragment.needsLogin(context)) {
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
                // The detail screen gets only the row's "id" value, passed as a string.
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                bundle.putString("id", json.getString("id"));
                startAct(LoreDetailsActivity.class, bundle);
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                canLoadMore = true;
                // Old rows are cleared here, before the request, because the success handler only
                // appends.
                adapter.clear();
                getData();
                // Closed immediately after the request is sent, not when it returns.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (canLoadMore) {
                    page++;
                    getData();
                } else {
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });

    }



    @Override
    public void initData() {
        list = new ArrayList<>();
        // No request is made here; the first page loads when the fragment first becomes visible.
        adapter.setDataList(list);
    }
    /**
     * Stays true until the first visible call, so setUserVisibleHint triggers getData at most
     * once.
     */
    private boolean isCreate=true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // A later hide and show does not reload the list; after the first load, new data comes
        // only from the refresh and load-more gestures.
        if (isVisibleToUser&&isCreate) {
            isCreate=false;
            getData();
        }
    }
    @Override
    public void onViewClick(View v) {

    }
    private void getData() {
        // Requests 10 rows of the current page; the host activity must be a BaseActivity, because
        // its compose() transformer is applied to the call.
        ApiUtil.getApiService().knowledge_order_index(page, 10)
                .compose(((BaseActivity) getActivity()).<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(getContext()) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // The list is a per-page buffer: it is emptied and refilled with each
                        // row's "knowledge" string, then appended to the adapter.
                        list.clear();
                        for (int i = 0; i < data.size(); i++) {
                            list.add(data.getJSONObject(i).getString("knowledge"));
                        }
                        if (list.size() > 0) {
                            adapter.addAll(list);
                        }
                        refreshLayout.finishLoadMore();
                        // Fewer than 10 rows ends paging; for example, a page of 7 sets
                        // canLoadMore to false and shows the no-more-data footer.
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
                        refreshLayout.finishLoadMore();
                    }
                });
    }
    /**
     * 点赞
     *
     * @param pos
     * @param json
     */
    private void onPraises(final int pos, final JSONObject json) {
        // Sends the row id with the fixed second argument "1". The row changes only in
        // onHandleSuccess, so a call that does not succeed leaves is_like and like_count as they
        // were.
        ApiUtil.getApiService().likes(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).<String>compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        // The parsed object is updated in place: is_like becomes 1 and like_count
                        // is stored back as a string one higher, so "4" becomes "5". The string at
                        // pos is then replaced and only that row is redrawn.
                        json.put("is_like", 1);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyItemChanged(pos);

                    }
                });
    }

    /**
     * 取消点赞
     *
     * @param pos
     * @param json
     */
    private void onCancelPraises(final int pos, final JSONObject json) {
        // Works like onPraises but goes through dislike. On success, is_like becomes 0 and
        // like_count drops by one, so "5" becomes "4", at the position captured when the row was
        // tapped.
        ApiUtil.getApiService().dislike(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).<String>compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 0);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") - 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyItemChanged(pos);

                    }
                });
    }
}
