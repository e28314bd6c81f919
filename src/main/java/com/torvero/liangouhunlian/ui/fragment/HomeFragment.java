/*
 * Shows a home screen whose single RecyclerView lists one of four feeds under a shared header
 * holding a tab strip, an image banner and a search row. initView builds the four adapters, the
 * first header wrapper and the refresh listeners, and initData then adds the tabs and calls
 * getHomeDataList, which loads the banner and then page 1 of the current feed. The fields type
 * (selected tab index) and page (page number) are read by getHomeInterface to pick each request,
 * so they are set before every load. Pull-to-refresh replaces rows through getHomeDataList, while
 * tab switches and load-more append through getData.
 */
package com.torvero.liangouhunlian.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.view.CommonHeader;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.BannerViewHolder;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.adapter.HomeNewAdapter;
import com.torvero.liangouhunlian.adapter.HomeNoviceAdapter;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.bean.DiscussBean;
import com.torvero.liangouhunlian.bean.NoviceBean;
import com.torvero.liangouhunlian.bean.TopicDetailsBus;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.SearchActivity;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.view.mzbanner.MZBannerView;
import com.torvero.liangouhunlian.view.mzbanner.holder.MZHolderCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Built once by setHead and reused, so every new wrapper made on a tab switch shows the same
     * tab strip and banner.
     */
    private CommonHeader headerView;
    /**
     * The wrapper currently set on lrList; it is replaced on each tab switch, so row notifications
     * go through whichever wrapper is current.
     */
    private HeaderAndFooterWrapper mheader;

    @BindView(R.id.lr_list)
    RecyclerView lrList;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    Unbinder unbinder;
    TabLayout tabLayout;
    MZBannerView banner_normal;

    /**
     * Rows from the last parsed response; getHomeDataList and getData replace it, and getData's
     * error path checks its size.
     */
    private List<String> list;

    private HomeNewAdapter newAdapter;                           //最新活动数据集
    private HomeRecommendAdapter recommendAdapter;                        //内容推荐数据集
    private HomeHotAdapter hotAdapter;                         //热门讨论数据集
    private HomeNoviceAdapter noviceAdapter;                          //新人报道数据集
    LinearLayout ll_search;
    private String[] titles;

    /**
     * Starts at 1; load-more increments it before the request and a failed load-more takes it
     * back.
     */
    private int page = 1;               //加载页码
    private List<String> bannerList;    //轮播图数据集
    /**
     * Selected tab index, 0 to 3, in the same order as titles and the four adapters; late
     * responses compare against it.
     */
    private int type = 0;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initView, so each new view registers once.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        newAdapter = new HomeNewAdapter(context);
        // Passes the bean's id under the key "type", the same key the banner's type 1 branch fills
        // from its url field.
        newAdapter.setOnListener((pos, bean) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", bean.getId());
            startAct(ActionDetailsActivity.class, bundle);
        });

        recommendAdapter = new HomeRecommendAdapter(context);
        recommendAdapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // needsLogin returns true when no user data is stored, after showing the login
                // dialog. So this toggle runs only for a logged-in user.
                if (!needsLogin(context)) {
                    // Rows are held as JSON strings and parsed on each tap; is_like 1 means
                    // already liked, so the tap cancels the like.
                    JSONObject json = JSON.parseObject(recommendAdapter.getDataList().get(pos));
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

        noviceAdapter = new HomeNoviceAdapter(context);
        noviceAdapter.setOnListener(pos -> {
            NoviceBean bean = JSON.parseObject(noviceAdapter.getDataList().get(pos), NoviceBean.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", bean.getId());
            startAct(UserHomePageActivity.class, bundle);
        });


        // Starts with the newest-activity adapter because type starts at 0.
        mheader = new HeaderAndFooterWrapper(newAdapter);
        mheader.addHeaderView(setHead());
        lrList.setLayoutManager(new LinearLayoutManager(context));
        lrList.setAdapter(mheader);
        RefreshUtils.initRefresh(refreshLayout, context);
        // Resets paging, empties every adapter and re-enables load-more after an earlier end of
        // data, then reloads banner and page 1 of the current tab.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                list.clear();
                newAdapter.clear();
                recommendAdapter.clear();
                hotAdapter.clear();
                noviceAdapter.clear();
                refreshLayout.setNoMoreData(false);
                getHomeDataList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before getData because getHomeInterface reads page to build the
                // request.
                page++;
                getData();
            }
        });
    }


    /**
     * Returns the cached header when it exists, since onTabSelected calls this on every switch and
     * a second build would add a second tab listener and banner.
     */
    private View setHead() {
        if (headerView != null) {
            return headerView;
        }
        headerView = new CommonHeader(getActivity(), R.layout.frg_home_head);
        tabLayout = getView(headerView, R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(this);
        banner_normal = getView(headerView, R.id.banner_normal);
        banner_normal.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // Banner entries are JSON strings kept in bannerList by getHomeDataList; type
                // picks the screen and url carries its argument, e.g. {"type":3,"url":"15"} opens
                // TopicDetailsActivity with id "15". An empty url or a type outside 1 to 4 does
                // nothing.
                JSONObject jsonObject = JSON.parseObject(bannerList.get(i));
                if (!AppUtil.isEmpty(jsonObject.getString("url"))) {
                    Bundle bundle = new Bundle();
                    if (jsonObject.getIntValue("type") == 1) {
                        // For type 1 the url is read as an int and passed as "type", matching how
                        // newAdapter's item click opens the same screen.
                        bundle.putInt("type", jsonObject.getIntValue("url"));
                        startAct(ActionDetailsActivity.class, bundle);
                    } else if (jsonObject.getIntValue("type") == 2) {
                        bundle.putString("id", jsonObject.getString("url"));
                        startAct(LoreDetailsActivity.class, bundle);
                    } else if (jsonObject.getIntValue("type") == 3) {
                        bundle.putString("id", jsonObject.getString("url"));
                        startAct(TopicDetailsActivity.class, bundle);
                    } else if (jsonObject.getIntValue("type") == 4) {
                        bundle.putString("url", jsonObject.getString("url"));
                        startAct(WebActivity.class, bundle);
                    }
                }
            }
        });
        banner_normal.setIndicatorVisible(false);
        ll_search = getViewAndClick(headerView, R.id.ll_search);
        return headerView;
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        titles = new String[]{"最新活动", "内容推荐", "热门讨论", "新人报道"};
        // tabLayout is assigned in setHead, so initView must have run first. Selecting tab 0 here
        // reaches onTabSelected, but type is already 0 and its guard skips the load; the first
        // rows come from getHomeDataList below.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        AppUtil.setIndicator(tabLayout, 15, 15);

        getHomeDataList();
    }

    //接收订阅的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailsBus bus) {
        // Runs on the main thread; nothing happens when the hot list is empty or the fragment is
        // not visible. The loop finds the first row whose id equals bus.topic_id, writes the new
        // comment count back as a JSON string and stops.
        if (hotAdapter.getDataList() == null || hotAdapter.getDataList().size() == 0 || !isVisible()) return;
        for (int i = 0; i < hotAdapter.getDataList().size(); i++) {
            DiscussBean bean = JSON.parseObject(hotAdapter.getDataList().get(i), DiscussBean.class);
            if (bean.getId() == bus.topic_id) {
                bean.setComment_count(bus.num);
                hotAdapter.getDataList().set(i, JSON.toJSONString(bean));
                hotAdapter.notifyItemChanged(i);
                mheader.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Bundle bundle = new Bundle();
                // Search is opened with type 1 from here; SecondFragment passes 2 or 3.
                bundle.putInt("type", 1);
                startAct(SearchActivity.class, bundle);
                break;
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only a change of tab reloads, so reselecting a tab does nothing. Each switch wraps the
        // chosen adapter in a new wrapper with the cached header, empties it, resets paging and
        // fetches page 1 through getData.
        if (type != tab.getPosition()) {
            type = tab.getPosition();
            list.clear();
            ((BaseActivity) getActivity()).buildProgressDialog(true).show();
            switch (type) {
                case 0:
                    mheader = new HeaderAndFooterWrapper(newAdapter);
                    mheader.addHeaderView(setHead());
                    lrList.setAdapter(mheader);
                    // The adapter is emptied before getData appends page 1, so rows from an
                    // earlier visit to this tab do not stay above the new ones.
                    newAdapter.setDataList(list);
                    newAdapter.clear();
                    break;
                case 1:
                    mheader = new HeaderAndFooterWrapper(recommendAdapter);
                    mheader.addHeaderView(setHead());
                    lrList.setAdapter(mheader);
                    recommendAdapter.setDataList(list);
                    recommendAdapter.clear();
                    break;
                case 2:
                    mheader = new HeaderAndFooterWrapper(hotAdapter);
                    mheader.addHeaderView(setHead());
                    lrList.setAdapter(mheader);
                    hotAdapter.setDataList(list);
                    hotAdapter.clear();
                    break;
                case 3:
                    mheader = new HeaderAndFooterWrapper(noviceAdapter);
                    mheader.addHeaderView(setHead());
                    lrList.setAdapter(mheader);
                    noviceAdapter.setDataList(list);
                    noviceAdapter.clear();
                    break;
            }
            // Clears an end-of-data state left by the previous tab.
            refreshLayout.setNoMoreData(false);
            page = 1;
            getData();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Appends one page of the current tab to its adapter; used for page 1 after a tab switch and
     * for each load-more.
     */
    private void getData() {
        // The tab this request is for; an answer that comes after a switch to another tab is
        // dropped, so it does not land in that tab's list.
        int tab = type;
        getHomeInterface()
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        if (tab != type) {
                            return;
                        }
                        // Holds only this page's rows, not the running total, so the check below
                        // sees an empty page: e.g. page 3 returning [] ends load-more.
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);

                        switch (type) {
                            case 0:
                                newAdapter.addAll(list);
                                break;
                            case 1:
                                recommendAdapter.addAll(list);
                                break;
                            case 2:
                                hotAdapter.addAll(list);
                                break;
                            case 3:
                                noviceAdapter.addAll(list);
                                break;
                        }
                        mheader.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                        if (page > 1 && list.size() == 0) {  //全部数据加载完毕
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // Here list still holds the previous page's rows; a "暂无数据" error after
                        // rows were shown is treated as the end of the feed and the message shown
                        // is replaced.
                        if (list.size() > 0 && message.equals("暂无数据")) {  //全部数据加载完毕
                            message = "已加载全部数据";
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Called after the message swap so the base observer reports the replaced
                        // text.
                        super.onHandleError(code, message);
                    }
                });
    }


    /**
     * Requests the banner first and, only when its status is 1, chains the current tab's page 1;
     * any other status becomes an error that reaches onHandleError. Rows replace the adapter's
     * data rather than append.
     */
    public void getHomeDataList() {
        // As in getData, the rows are dropped when another tab is shown by the time they come.
        int tab = type;
        ApiUtil.getApiService().banner("1", "1", "4")
                .flatMap(new Function<BaseEntity<JSONObject>, ObservableSource<BaseEntity<JSONObject>>>() {
                    @Override
                    public ObservableSource<BaseEntity<JSONObject>> apply(BaseEntity<JSONObject> jsonObjectBaseEntity) throws Exception {
                        Observable observable;
                        if (jsonObjectBaseEntity.getStatus() == 1) {
                            // Assigned inside flatMap, before the second request runs, so setPages
                            // and the banner click listener read the new list.
                            bannerList = JSON.parseArray(jsonObjectBaseEntity.getData().getString("data"), String.class);
                            observable = getHomeInterface();
                        } else {
                            observable = Observable.error(new Throwable(jsonObjectBaseEntity.getMsg()));
                        }
                        return observable;
                    }
                })
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Set before the tab check, so a late response still refreshes the banner.
                        banner_normal.setPages(bannerList, new MZHolderCreator<BannerViewHolder>() {
                            @Override
                            public BannerViewHolder createViewHolder() {
                                return new BannerViewHolder();
                            }
                        });
                        if (tab != type) {
                            // A stale response still stops the refresh indicator, or it would keep
                            // spinning.
                            refreshLayout.finishRefresh();
                            return;
                        }
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);
                        switch (type) {
                            case 0:
                                newAdapter.setDataList(list);
                                break;
                            case 1:
                                recommendAdapter.setDataList(list);
                                break;
                            case 2:
                                hotAdapter.setDataList(list);
                                break;
                            case 3:
                                noviceAdapter.setDataList(list);
                                break;
                        }
                        mheader.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // Stops the refresh indicator on failure too, including a banner status
                        // other than 1.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * 获取首页接口
     *
     * @return
     */
    private Observable<BaseEntity<JSONObject>> getHomeInterface() {
        Observable<BaseEntity<JSONObject>> observable;
        // uid is empty when no user is loaded; the activity feed request does not send it.
        String uid = ((BaseActivity) context).userBean == null ? "" : ((BaseActivity) context).userBean.getId();
        switch (type) {
            case 0:
                observable = ApiUtil.getApiService().home_activity(page);
                break;
            case 1:
                observable = ApiUtil.getApiService().home_knowledge(uid, page);
                break;
            case 2:
                observable = ApiUtil.getApiService().home_topic(uid, page);
                break;
            case 3:
                observable = ApiUtil.getApiService().home_news(uid, page);
                break;
            // Any type outside 0 to 3 falls back to the activity feed.
            default:
                observable = ApiUtil.getApiService().home_activity(page);
                break;
        }
        return observable;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Banner autoplay stops while the fragment is paused and restarts in onResume.
        banner_normal.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner_normal.start();
    }

    //内容点赞
    private void onPraises(int pos, JSONObject json) {
        // On success the local row is updated without reloading: is_like becomes 1 and like_count
        // goes up by one, stored as a string, e.g. "7" becomes "8"; the row is written back at
        // pos.
        ApiUtil.getApiService().likes(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 1);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        recommendAdapter.getDataList().set(pos, json.toJSONString());
                        mheader.notifyDataSetChanged();
                    }
                });
    }

    //内容取消点赞
    private void onCancelPraises(int pos, JSONObject json) {
        // Mirror of onPraises: on success is_like becomes 0 and like_count drops by one, e.g. "8"
        // becomes "7".
        ApiUtil.getApiService().dislike(json.getString("id") + "", "1")
                .compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 0);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") - 1));
                        recommendAdapter.getDataList().set(pos, json.toJSONString());
                        mheader.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Checks the stored USER_DATA string; when empty it shows a dialog whose confirm button opens
     * LoginActivity and returns true, so callers skip the action. Static so it needs only a
     * Context.
     */
    public static boolean needsLogin(Context context) {
        if (AppUtil.isEmpty(MyApplication.myShare.getString("USER_DATA"))) {
            ConfirmDialog dialog = new ConfirmDialog(context, "欢迎来到良偶", "先看看", "去登录");
            dialog.setListener(dlg -> {
                context.startActivity(new Intent(context, LoginActivity.class));
            });
            dialog.show();
            return true;//未登录
        }
        return false;//已登录
    }

}
