/*
 * Shows search results for a query passed in under "content", in five tabs that each search one
 * kind of result and show it with its own adapter in a single RecyclerView. Selecting a tab swaps
 * the adapter, clears every list and loads page 1; pull-to-refresh does the same for the current
 * tab, and load-more fetches the next page. getData maps the tab position to the server's search
 * type and appends each answer to the active tab's adapter, with circle results kept as beans in
 * list and the rest as JSON strings. Like taps and bus events from detail screens patch single
 * rows in place.
 */
package com.torvero.liangouhunlian.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.adapter.HomeNewAdapter;
import com.torvero.liangouhunlian.adapter.HomeNoviceAdapter;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.bean.CircleBus;
import com.torvero.liangouhunlian.bean.DiscussBean;
import com.torvero.liangouhunlian.bean.NoviceBean;
import com.torvero.liangouhunlian.bean.TopicDetailsBus;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.home.adapter.FourthAdapter;
import com.torvero.liangouhunlian.ui.home.adapter.FriendsBean;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.view.TintImageView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    private String[] titles;
    /**
     * 1-based page of the current tab; load-more raises it, and refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Position of the selected tab, 0 to 4. It starts at 1, not 0, so that selecting tab 0 in
     * initData differs from it and onTabSelected does its setup and first load.
     */
    private int type = 1;
    /**
     * JSON strings of the most recent page; getData replaces it on each successful answer, and
     * onTabSelected hands it to the new tab's adapter.
     */
    private List<String> mList;
    private String content;
    /**
     * Circle results as beans; each change made here is followed by a notify call on
     * fourthAdapter, so rows and list indexes stay in step.
     */
    private List<FriendsBean> list;
    private FourthAdapter fourthAdapter;
    private HomeHotAdapter hotAdapter;
    private HomeNoviceAdapter noviceAdapter;
    private HomeRecommendAdapter recommendAdapter;
    private HomeNewAdapter newAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        this.setContentView(R.layout.act_searchresult);
        ButterKnife.bind(this);
        // Registered here for the TopicDetailsBus and CircleBus handlers below; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // The query comes only from the launching bundle and is reused for every page and tab.
        content = getBundle().getString("content");
        etSearch.setText(content);
        hideHeader();
        // Removing the key listener stops typing into the field, so it cannot drift from content;
        // a tap on it is handled in onViewClick by closing this screen.
        etSearch.setKeyListener(null);

        headVLeft.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        newAdapter = new HomeNewAdapter(context);
        // Activity rows open the detail screen with the item's id passed under the key "type".
        newAdapter.setOnListener((pos, bean) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", bean.getId());
            startAct(ActionDetailsActivity.class, bundle);
        });
        recommendAdapter = new HomeRecommendAdapter(context);
        recommendAdapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Liking needs a logged-in user; the tap does nothing more here when needsLogin
                // returns true.
                if (!HomeFragment.needsLogin(context)) {
                    JSONObject json = JSON.parseObject(recommendAdapter.getDataList().get(pos));
                    // An is_like of 1 means already liked, so the tap undoes the like; any other
                    // value adds one.
                    if (json.getIntValue("is_like") == 1) {
                        onCancelPraises(pos, json);
                    } else {
                        onPraises(pos, json);
                    }
                }
            }

            @Override
            public void onItem(int pos) {
                JSONObject json = JSON.parseObject(recommendAdapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                bundle.putString("id", json.getString("id"));
                startAct(LoreDetailsActivity.class, bundle);
            }
        });
        hotAdapter = new HomeHotAdapter(context);
        hotAdapter.setOnListener(pos -> {
            JSONObject json = JSON.parseObject(hotAdapter.getDataList().get(pos));
            Bundle bundle = new Bundle();
            bundle.putString("id", json.getString("id"));
            startAct(TopicDetailsActivity.class, bundle);
        });
        list = new ArrayList<>();
        // The adapter is given list itself, and the listeners below read list.get(pos), so a row's
        // position must match its index in list.
        fourthAdapter = new FourthAdapter(context, 2, list);
        fourthAdapter.setOnListener(new FourthAdapter.onSwipeListener() {
            @Override
            public void onMessage(int pos) {
                FriendsBean bean = list.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bean.getId()));
                startAct(CircleDetailsActivity.class, bundle);
            }

            @Override
            public void onPraise(int pos) {
                if (!HomeFragment.needsLogin(context)) {
                    FriendsBean bean = list.get(pos);
                    if (bean.getIs_like() == 1) {
                        onCancelPraises2(pos, bean);
                    } else {
                        onPraises2(pos, bean);
                    }
                }
            }
        });
        noviceAdapter = new HomeNoviceAdapter(context);
        noviceAdapter.setOnListener(pos -> {
            // Each user row is a JSON string; it is parsed into a NoviceBean just to get the id
            // sent as "uid".
            NoviceBean bean = JSON.parseObject(noviceAdapter.getDataList().get(pos), NoviceBean.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", bean.getId());
            startAct(UserHomePageActivity.class, bundle);
        });
        rList.setLayoutManager(new LinearLayoutManager(context));
        // Tab 0's adapter is shown until a tab is selected in initData.
        rList.setAdapter(noviceAdapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request so getData asks for the next page, e.g. from 1 to 2.
                page++;
                getData();
            }
        });
    }

    /**
     * Empties every tab's data, not only the active one, so a switch never shows rows from another
     * tab, then reloads from page 1.
     */
    private void refresh() {
        list.clear();
        fourthAdapter.notifyDataSetChanged();
        mList.clear();
        newAdapter.clear();
        recommendAdapter.clear();
        hotAdapter.clear();
        noviceAdapter.clear();
        page = 1;
        getData();
    }

    @Override
    public void initData() {
        // Must come before addTab below. With the tab listener attached, selecting tab 0 calls
        // onTabSelected, which hands mList to noviceAdapter and calls refresh, and both use mList.
        mList = new ArrayList<>();
        // Tab order must match the positions used in onTabSelected and getData: 0 opens user
        // pages, 1 circles, 2 content, 3 topics, 4 activities.
        titles = new String[]{"ta", "圈子", "内容", "话题", "活动",};
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        // The remaining tabs are added unselected, so adding them starts no load.
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        AppUtil.setIndicator(tabLayout, 20, 20);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(TopicDetailsBus bus) {
        // Nothing to update when no topics are loaded or the screen is closing.
        if (hotAdapter.getDataList() == null || hotAdapter.getDataList().size() == 0 || isFinishing()) {
            return;
        }
        // Each row is a JSON string, so a row is parsed into a DiscussBean, given the event's
        // comment count and written back as JSON; only the first row with that topic id changes.
        for (int i = 0; i < hotAdapter.getDataList().size(); i++) {
            DiscussBean bean = JSON.parseObject(hotAdapter.getDataList().get(i), DiscussBean.class);
            if (bean.getId() == bus.topic_id) {
                bean.setComment_count(bus.num);
                hotAdapter.getDataList().set(i, JSON.toJSONString(bean));
                hotAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(CircleBus bus) {
        if (list == null || list.size() == 0 || isFinishing()) {
            return;
        }
        // Circle rows are beans, so the count is set on the object in place and only that row is
        // redrawn; the loop stops at the first id match.
        for (int i = 0; i < list.size(); i++) {
            FriendsBean bean = list.get(i);
            if (bean.getId() == bus.id) {
                bean.setComment_count(bus.num);
                fourthAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Tapping the read-only query field closes this screen.
            case R.id.et_search:
                finish();
                break;
            // The search button reruns the same query for the current tab from page 1.
            case R.id.tv_search:
                refresh();
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A select event for the position already active loads nothing.
        if (type != tab.getPosition()) {
            type = tab.getPosition();
            // Circles (1) keep their own list of beans, so only the other tabs get mList as their
            // data.
            switch (type) {
                case 0:
                    rList.setAdapter(noviceAdapter);
                    noviceAdapter.setDataList(mList);
                    break;
                case 1:
                    rList.setAdapter(fourthAdapter);
                    break;
                case 2:
                    rList.setAdapter(recommendAdapter);
                    recommendAdapter.setDataList(mList);
                    break;
                case 3:
                    rList.setAdapter(hotAdapter);
                    hotAdapter.setDataList(mList);
                    break;
                case 4:
                    rList.setAdapter(newAdapter);
                    newAdapter.setDataList(mList);
                    break;
            }
            // Every branch ends in a full reset and a page 1 load of the newly chosen tab.
            refresh();
        }
    }

    private void getData() {
        // A search without a logged-in user sends an empty uid.
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        String searchType;
        // Example: the circles tab, type 1, sends search type "4"; tab 0 falls to the default and
        // sends "5".
        switch (type) {
            case 1:
                searchType = "4";
                break;
            case 2:
                searchType = "2";
                break;
            case 3:
                searchType = "3";
                break;
            case 4:
                searchType = "1";
                break;
            default:
                searchType = "5";
                break;
        }
        // The tab this request is for; an answer that comes after a switch to another tab is
        // dropped, so it does not land in that tab's list.
        int tab = type;
        ApiUtil.getApiService().home_search(searchType, content, page, uid)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        if (tab != type) {
                            return;
                        }
                        // mList holds only this page, not all rows so far, which the page > 1
                        // check below relies on to spot an empty last page.
                        mList = JSON.parseArray(jsonObject.getString("data"), String.class);
                        switch (type) {
                            case 1:
                                // Circle results are parsed a second time from the same data
                                // array, this time as beans, and appended to list.
                                list.addAll(JSON.parseArray(jsonObject.getString("data"), FriendsBean.class));
                                fourthAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                recommendAdapter.addAll(mList);
                                break;
                            case 3:
                                hotAdapter.addAll(mList);
                                break;
                            case 4:
                                newAdapter.addAll(mList);
                                break;
                            default:
                                noviceAdapter.addAll(mList);
                                break;
                        }
                        // A load-more answer with no rows marks the end so the footer stops
                        // offering more; an empty first page does not.
                        if (page > 1) {
                            if (mList.size() == 0) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // When rows are already shown and the server answers "暂无数据", the message
                        // passed on is "已加载全部数据" instead; otherwise the server's message is passed
                        // unchanged.
                        super.onHandleError(code, (list.size() > 0 || mList.size() > 0) && message.equals("暂无数据") ? "已加载全部数据" : message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // Both indicators are stopped here too, so a failed request does not leave
                        // a spinner running.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void onPraises(int pos, JSONObject json) {
        // Content likes are sent with kind "1" and circle likes with "3"; the local row changes
        // only once the call succeeds.
        ApiUtil.getApiService().likes("" + json.getString("id"), "1")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 1);
                        // like_count is read as an int and stored back as a string; e.g. "5"
                        // becomes "6".
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        // The edited JSON replaces the row's string at pos, the index captured
                        // when the row was tapped.
                        recommendAdapter.getDataList().set(pos, json.toJSONString());
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void onCancelPraises(int pos, JSONObject json) {
        ApiUtil.getApiService().dislike("" + json.getString("id"), "1")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 0);
                        // Unliking clears is_like and lowers the count by one, e.g. "6" to "5".
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") - 1));
                        recommendAdapter.getDataList().set(pos, json.toJSONString());
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void onPraises2(int pos, FriendsBean bean) {
        ApiUtil.getApiService().likes("" + bean.getId(), "3")
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(1);
                        // The circle bean is changed in place, so list already holds the new
                        // values when the row is redrawn.
                        bean.setLike_count(bean.getLike_count()+1);
                        ((SimpleItemAnimator) rList.getItemAnimator()).setSupportsChangeAnimations(false);
                        // Change animations are turned off before this redraw, so the row updates
                        // without the animator's change fade between old and new views.
                        fourthAdapter.notifyItemChanged(pos);
                    }
                });
    }

    private void onCancelPraises2(int pos, FriendsBean bean) {
        ApiUtil.getApiService().dislike("" + bean.getId(), "3")
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(0);
                        // Mirror of onPraises2: like flag cleared and count lowered by one, e.g. 3
                        // to 2, then only row pos is redrawn.
                        bean.setLike_count(bean.getLike_count()-1);
                        ((SimpleItemAnimator) rList.getItemAnimator()).setSupportsChangeAnimations(false);
                        fourthAdapter.notifyItemChanged(pos);
                    }
                });
    }
}
