/*
 * Shows a paged feed of knowledge items under a header that holds a banner carousel and a
 * horizontal row of category buttons, with pull-to-refresh and load-more. initView builds the
 * adapters, header and listeners, and initData then creates the backing lists and fires the first
 * combined request. getLoreDataList zips the banner, category and first-page requests into one
 * result, while getData fetches later pages and appends them. The page field is shared by refresh
 * (reset to 1), load more (incremented) and the load-more error path (stepped back). Like toggles
 * call likes or dislike and rewrite the item's JSON string in place.
 */
package com.torvero.liangouhunlian.ui.second.fragment;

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
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.BannerViewHolder2;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.adapter.LoreBtnAdapter;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreListActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.view.mzbanner.MZBannerView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LoreFragment extends BaseFragment {

    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    HomeRecommendAdapter adapter;
    MZBannerView banner_normal;
    /**
     * Holds item JSON strings; both success handlers reassign it, so after a load-more it holds
     * only the latest page, not the whole feed the adapter shows.
     */
    private List<String> list;
    /**
     * Banner item JSON strings, looked up by page index in onPageClick and replaced on each
     * successful combined load.
     */
    private List<String> bannerList;
    private List<String> classifyList;
    /**
     * Wraps adapter so the inflated header sits before the items; data changes are announced on
     * this wrapper rather than on adapter.
     */
    private HeaderAndFooterWrapper mheader;
    RecyclerView r_btn_list;
    Unbinder   unbinder;
    LoreBtnAdapter btnAdapter;
    /**
     * Page number sent to knowledge_index, starting at 1 for the first load and after a refresh.
     */
    int        page = 1;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        // Binds r_list and refreshLayout from frg_topic; the returned Unbinder is released in
        // onDestroyView.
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
        adapter = new HomeRecommendAdapter(context);
        adapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Likes are toggled only when HomeFragment.needsLogin returns false.
                if (!HomeFragment.needsLogin(context)) {
                    // The item is re-parsed from its stored string; is_like 1 means liked, so it
                    // is cancelled, and any other value, including a missing key that getIntValue
                    // reads as 0, sends a like.
                    JSONObject obj = JSON.parseObject(adapter.getDataList().get(pos));
                    if (obj.getIntValue("is_like") == 1) {
                        onCancelPraises(pos, obj);
                    }
                    else {
                        onPraises(pos, obj);
                    }
                }

            }

            @Override
            public void onItem(int pos) {
                // Opens the item's details screen, passing only its id.
                JSONObject obj = JSON.parseObject(adapter.getDataList().get(pos));
                Bundle b = new Bundle();
                b.putString("id", obj.getString("id"));
                startAct(LoreDetailsActivity.class, b);
            }
        });
        mheader = new HeaderAndFooterWrapper(adapter);
        View head = getActivity().getLayoutInflater().inflate(R.layout.frg_lore_head, null);
        // The banner and button list live inside the header view, so they are found through head
        // rather than through ButterKnife.
        banner_normal = (MZBannerView) getView(head, R.id.banner_normal);
        r_btn_list = (RecyclerView) getView(head, R.id.r_btn_list);
        banner_normal.setIndicatorVisible(false);
        banner_normal.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // Does nothing when url is empty; otherwise type picks the target, e.g.
                // {"type":2,"url":"15"} opens LoreDetailsActivity with id "15". Type 1 reads url
                // as an int and passes it under the key "type", types 2 and 3 pass url as an id,
                // type 4 passes it as a web address, and any other type opens nothing.
                JSONObject obj = JSON.parseObject(bannerList.get(i));
                if (!AppUtil.isEmpty(obj.getString("url"))) {
                    Bundle b = new Bundle();
                    if (obj.getIntValue("type") == 1) {
                        b.putInt("type", obj.getIntValue("url"));
                        startAct(ActionDetailsActivity.class, b);
                    }
                    else if (obj.getIntValue("type") == 2) {
                        b.putString("id", obj.getString("url"));
                        startAct(LoreDetailsActivity.class, b);
                    }
                    else if (obj.getIntValue("type") == 3) {
                        b.putString("id", obj.getString("url"));
                        startAct(TopicDetailsActivity.class, b);
                    }
                    else if (obj.getIntValue("type") == 4) {
                        b.putString("url", obj.getString("url"));
                        startAct(WebActivity.class, b);
                    }
                }
            }
        });
        btnAdapter = new LoreBtnAdapter(context);
        btnAdapter.setOnListener(pos -> {
            // A category button opens LoreListActivity with that category's title and id.
            JSONObject obj = JSON.parseObject(btnAdapter.getDataList().get(pos));
            Bundle b = new Bundle();
            b.putString("title", obj.getString("title"));
            b.putString("id", obj.getString("id"));
            startAct(LoreListActivity.class, b);
        });
        r_btn_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        r_btn_list.setAdapter(btnAdapter);
        // The header is added only after its banner and button list are configured.
        mheader.addHeaderView(head);
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(mheader);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets to page 1, empties every list and adapter, and clears the
                // no-more-data state that a previous load-more may have set, so load more works
                // again after the reload.
                page = 1;
                adapter.clear();
                btnAdapter.clear();
                list.clear();
                classifyList.clear();
                bannerList.clear();
                refreshLayout.setNoMoreData(false);
                getLoreDataList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; getData steps it back if that page
                // fails.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        // initData needs adapter and btnAdapter already created by initView, and must run before
        // any refresh because onRefresh clears these lists.
        list = new ArrayList<>();
        bannerList = new ArrayList<>();
        classifyList = new ArrayList<>();
        adapter.setDataList(list);
        btnAdapter.setDataList(classifyList);
        getLoreDataList();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 请求数据
     */
    private void getLoreDataList() {
        // uid stays empty when no user is stored on the host activity, so the list is requested
        // without a user id.
        String uid = "";
        UserBean userBean = ((BaseActivity) context).userBean;
        if (userBean != null) uid = userBean.getId();
        // zip emits only once all three requests have returned, so banner, categories and the
        // first page arrive together in one callback.
        Observable.zip(ApiUtil.getApiService().banner("2", "1", "4"),
                ApiUtil.getApiService().kn_cat_index(""),
                ApiUtil.getApiService().knowledge_index("", uid, page),
                (baseBannerEntity, baseBtnEntity, baseLoreEntity) -> {
                    // Each response's data is stored under its own key, and the status is that of
                    // the first response, in order banner, category, list, whose status is not 1.
                    // For example, banner 1 and category 0 yields status 0 with the category
                    // message; if all three are 1, the list response's message is used.
                    BaseEntity<JSONObject> baseEntity = new BaseEntity<>();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("banner", baseBannerEntity.getData());
                    jsonObject.put("kn_cat_index", baseBtnEntity.getData());
                    jsonObject.put("knowledge_index", baseLoreEntity.getData());
                    baseEntity.setData(jsonObject);
                    if (baseBannerEntity.getStatus() != 1) {
                        baseEntity.setStatus(baseBannerEntity.getStatus());
                        baseEntity.setMsg(baseBannerEntity.getMsg());
                    }
                    else {
                        if (baseBtnEntity.getStatus() != 1) {
                            baseEntity.setStatus(baseBtnEntity.getStatus());
                            baseEntity.setMsg(baseBtnEntity.getMsg());
                        }
                        else {
                            if (baseLoreEntity.getStatus() != 1) {
                                baseEntity.setStatus(baseLoreEntity.getStatus());
                                baseEntity.setMsg(baseLoreEntity.getMsg());
                            }
                            else {
                                baseEntity.setStatus(1);
                                baseEntity.setMsg(baseLoreEntity.getMsg());
                            }
                        }
                    }
                    return baseEntity;
                }).compose(((BaseActivity) getActivity()).compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                // The banner section's data field is parsed into strings and given to the carousel
                // with BannerViewHolder2(1).
                JSONObject banner = jsonObject.getJSONObject("banner");
                if (null != banner) {
                    bannerList = JSON.parseArray(banner.getString("data"), String.class);
                    banner_normal.setPages(bannerList, () -> new BannerViewHolder2(1));
                }
                // Categories are replaced only when the field is non-empty, otherwise the current
                // classifyList stays (empty after a refresh).
                if (AppUtil.isNoEmpty(jsonObject.getString("kn_cat_index"))) {
                    classifyList = JSON.parseArray(jsonObject.getString("kn_cat_index"), String.class);
                    btnAdapter.setDataList(classifyList);
                }
                // The first page replaces the adapter's data instead of being appended.
                JSONObject object = jsonObject.getJSONObject("knowledge_index");
                if (null != object) {
                    list = JSON.parseArray(object.getString("data"), String.class);
                    adapter.setDataList(list);
                }
                mheader.notifyDataSetChanged();
                // Stops the refresh animation; the error path below does the same so it never
                // keeps spinning.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onHandleError(int status, String msg) {
                super.onHandleError(status, msg);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 请求数据
     */
    private void getData() {
        String uid = "";
        UserBean userBean = ((BaseActivity) context).userBean;
        if (userBean != null) uid = userBean.getId();
        // Load-more path: only the list endpoint is called, for the current page.
        ApiUtil.getApiService().knowledge_index("", uid, page)
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // The new page is appended to the adapter; an empty page after page 1
                        // marks the end so further load-more is disabled.
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);
                        adapter.addAll(list);
                        mheader.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                        if (page > 1&&list.size() == 0) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onHandleError(int status, String msg) {
                        // The server message "暂无数据" (no data) ends paging; for pages after the
                        // first the shown message becomes "已加载全部数据" (all data loaded).
                        if (msg.equals("暂无数据"))
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        else
                            refreshLayout.finishLoadMore();
                        super.onHandleError(status, (page != 1 && msg.equals("暂无数据")) ?
                                "已加载全部数据" : msg);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * 点赞
     */
    private void onPraises(int pos, JSONObject obj) {
        // On success the same parsed object is updated: is_like becomes 1 and like_count goes up
        // by one as a string, e.g. "5" to "6", then replaces the stored string at pos. On failure
        // nothing changes locally.
        ApiUtil.getApiService().likes(obj.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        obj.put("is_like", 1);
                        obj.put("like_count", (obj.getIntValue("like_count") + 1) + "");
                        adapter.getDataList().set(pos, obj.toJSONString());
                        mheader.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 取消点赞
     */
    private void onCancelPraises(int pos, JSONObject obj) {
        // Mirror of onPraises: on success is_like becomes 0 and like_count drops by one, e.g. "6"
        // to "5", before the item string at pos is rewritten.
        ApiUtil.getApiService().dislike(obj.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        obj.put("is_like", 0);
                        obj.put("like_count", (obj.getIntValue("like_count") - 1) + "");
                        adapter.getDataList().set(pos, obj.toJSONString());
                        mheader.notifyDataSetChanged();
                    }
                });
    }
}
