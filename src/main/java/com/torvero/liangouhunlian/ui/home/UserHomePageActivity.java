/*
 * Shows another member's home page: a profile header filled from the member's profile, and a paged
 * list under four tabs loaded from the server. getHomeDataList chains the current tab's first page
 * with the profile request and fills both the header and the list. getData loads one more page, or
 * the first page of a newly selected tab. The shared fields type and page pick the endpoint in
 * getHomeInterface, so they must be set before a request is built. Tab 0 keeps FriendsBean rows in
 * list behind fourthAdapter, tabs 1 to 3 keep JSON strings in their own adapter, and mheader wraps
 * whichever adapter is shown.
 */
package com.torvero.liangouhunlian.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.adapter.HomeNewAdapter;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.bean.CircleBus;
import com.torvero.liangouhunlian.bean.DiscussBean;
import com.torvero.liangouhunlian.bean.TopicDetailsBus;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.home.adapter.FourthAdapter;
import com.torvero.liangouhunlian.ui.home.adapter.FriendsBean;
import com.torvero.liangouhunlian.ui.mine.UserInfoActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.TintImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own tab bar; setHead registers it as the TabLayout listener.
 */
public class UserHomePageActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private HomeNewAdapter newAdapter;
    private HomeRecommendAdapter recommendAdapter;
    private HomeHotAdapter hotAdapter;
    /**
     * Built over the field list, so adding to or clearing list changes what this adapter shows.
     */
    private FourthAdapter fourthAdapter;
    /**
     * Replaced on every tab switch, so list-wide notifications always go to the wrapper of the
     * adapter currently on screen.
     */
    private HeaderAndFooterWrapper mheader;
    /**
     * One-based page number sent to the server. It is reset to 1 on refresh, tab switch and
     * reload, raised by load-more, and lowered again when a load-more fails.
     */
    private int page = 1;
    /**
     * Index of the selected tab, 0 to 3. It picks both the endpoint in getHomeInterface and the
     * adapter that receives rows.
     */
    private int type = 0;
    /**
     * Raw JSON-string rows of the most recent page. It is also handed to the tab 1 to 3 adapters
     * through setDataList.
     */
    private List<String> secondList;
    private List<FriendsBean> list;
    private String[] titles;
    /**
     * Id of the member whose page is shown, read from the "uid" extra.
     */
    private String uid;
    /**
     * userJson holds the member's profile from member_home. jsonData holds the current tab's first
     * page, stored inside the flatMap before the profile request is made.
     */
    private JSONObject userJson, jsonData;


    @BindView(R.id.lr_list)
    RecyclerView lrList;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.head_vRight)
    TextView headVRight;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    /**
     * Header views are looked up in setHead, not bound by ButterKnife.
     */
    TextView tv_marriage, tv_name, tv_age, tv_city, tv_content;
    TabLayout tabLayout;
    ImageView iv_head, iv_sex;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_user);
        ButterKnife.bind(this);

        // Paired with the unregister in onDestroy, so the two onEventMainThread handlers only run
        // while the page exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        hideHeader();
        // Clicks are routed through the base class, which dispatches to onViewClick or
        // onRightClick.
        headVLeft.setOnClickListener(this);
        headVRight.setOnClickListener(this);

        //创建一个adapter实例
        newAdapter = new HomeNewAdapter(context);
        recommendAdapter = new HomeRecommendAdapter(context);
        hotAdapter = new HomeHotAdapter(context);
        list = new ArrayList<>();
        fourthAdapter = new FourthAdapter(context, 3, list);
        //实现Adapter接口
        newAdapter.setOnListener((pos, bean) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", bean.getId());
            startAct(ActionDetailsActivity.class, bundle);
        });
        recommendAdapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Needs a logged-in viewer. The row's is_like flag picks the request: 1 withdraws
                // the like, any other value sends one.
                if (!HomeFragment.needsLogin(context)) {
                    JSONObject json = JSON.parseObject(recommendAdapter.getDataList().get(pos));
                    if (json.getIntValue("is_like") == 1) {
                        //取消赞
                        onCancelPraises(pos, json);
                    } else {
                        //赞
                        onPraises(pos, json);
                    }
                }
            }

            @Override
            public void onItem(int pos) {
                // Rows are JSON strings, so each click parses the row to read its id.
                JSONObject json = JSON.parseObject(recommendAdapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                bundle.putString("id", json.getString("id"));
                startAct(LoreDetailsActivity.class, bundle);
            }
        });
        hotAdapter.setOnListener(pos -> {
            JSONObject json = JSON.parseObject(hotAdapter.getDataList().get(pos));
            Bundle bundle = new Bundle();
            bundle.putString("id", json.getString("id"));
            startAct(TopicDetailsActivity.class, bundle);
        });
        fourthAdapter.setOnListener(new FourthAdapter.onSwipeListener() {
            @Override
            public void onMessage(int pos) {
                // Reads the bean from the shared list by the adapter position. This matches
                // because fourthAdapter displays that same list.
                FriendsBean bean = list.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bean.getId()));
                startAct(CircleDetailsActivity.class, bundle);
            }

            @Override
            public void onPraise(int pos) {
                if (HomeFragment.needsLogin(context)) {
                }
            }
        });
        // Starts wrapped around fourthAdapter, matching the initial type of 0.
        mheader = new HeaderAndFooterWrapper(fourthAdapter);

        //设置布局管理器
        lrList.setLayoutManager(new LinearLayoutManager(context));
        //设置adapter
        lrList.setAdapter(mheader);
        // Fills tabLayout, which initData needs non-null when it adds the tabs.
        setHead();

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A full refresh starts again from page 1 with every list empty, then refetches
                // both the profile and the current tab's first page.
                page = 1;
                list.clear();
                fourthAdapter.notifyDataSetChanged();
                newAdapter.clear();
                recommendAdapter.clear();
                hotAdapter.clear();
                getHomeDataList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request is built, because getHomeInterface reads
                // it. getData lowers it again if the load fails.
                page++;
                getData();
            }
        });

    }

    @Override
    public void initData() {
        uid = getBundle().getString("uid");
        secondList = new ArrayList<>();
        titles = new String[]{"圈子", "话题", "内容", "活动"};
        // Even if this selection reaches onTabSelected, type is already 0, so the guard there
        // skips a second load.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        AppUtil.setIndicator(tabLayout, 25, 25);
        // The first load fetches the profile together with page 1 of tab 0.
        getHomeDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailsBus bus) {
        //话题 更新评论
        if (hotAdapter.getDataList() == null || hotAdapter.getDataList().size() == 0 || isFinishing())
            return;
        for (int i = 0; i < hotAdapter.getDataList().size(); i++) {
            // Each row is parsed to a DiscussBean and compared by id. The first match gets the new
            // comment count, is serialized back into the same slot, and ends the loop.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleBus bus) {
        //圈子  更新评论
        if (list == null || list.size() == 0 || isFinishing())
            return;
        // Circle rows are live FriendsBean objects in list. The matching bean is updated in place
        // and only its row is redrawn.
        for (int i = 0; i < list.size(); i++) {
            FriendsBean bean = list.get(i);
            if (bean.getId() == bus.id) {
                bean.setComment_count(bus.num);
                fourthAdapter.notifyItemChanged(i);
                mheader.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                if (HomeFragment.needsLogin(context))
                    return;
                // An is_friend value of 2 goes straight to a re-add confirmation. Any other value
                // first fetches the points cost from integral_config_index(9), then shows it in
                // the dialog.
                if (userJson.getIntValue("is_friend") == 2) {
                    ConfirmDialog dialog = new ConfirmDialog(context, "是否再次添加" + userJson.getString("nickname") + "为好友", "再思考一下", "好的");
                    dialog.setListener((dlg) -> {
                        addFriends();
                    });
                    dialog.show();
                } else {
                    ApiUtil.getApiService().integral_config_index(9)
                            .compose(compose())
                            .subscribe(new BaseObserver<JSONArray>(context) {
                                @Override
                                public void onHandleSuccess(JSONArray jsonArray, String msg) {
                                    // Only the first entry of the returned array is read, for its
                                    // few_integral value.
                                    JSONObject json = jsonArray.getJSONObject(0);
                                    ConfirmDialog dialog = new ConfirmDialog(context, "需消耗" + json.getString("few_integral") + "积分将" + userJson.getString("nickname") + "添加为好友", "再思考一下", "好的");
                                    dialog.setListener((dlg) -> {
                                        addFriends();
                                    });
                                    dialog.show();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Sends the friend request for the profile's id. addFriends is only reached from a confirmed
     * dialog.
     */
    private void addFriends() {
        ApiUtil.getApiService().member_friend(userJson.getString("id"))
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        MyToast.show(context, msg);
                        // Marks the profile locally as is_friend 2, so a later tap takes the
                        // re-add path without fetching the cost again. getIntValue reads the
                        // string "2" as 2.
                        userJson.put("is_friend", "2");
                    }
                });
    }

    /**
     * 右边的跳转
     */
    @Override
    public void onRightClick(View v) {
        // Opens the member's info screen for the same uid.
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        startAct(UserInfoActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An app-wide flag requests a reload. It is removed before reloading, so one flag causes
        // only one reload.
        if (getApp().getValue("refresh_data") != null) {
            boolean refresh = (boolean) getApp().getValue("refresh_data");
            if (refresh) {
                getApp().removeValue("refresh_data");
                // As on pull-to-refresh, the reload starts at page 1 on an emptied circle list.
                page = 1;
                list.clear();
                fourthAdapter.notifyDataSetChanged();
                getHomeDataList();
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reselecting the current tab does nothing, so no data is reloaded.
        if (type != tab.getPosition()) {
            type = tab.getPosition();
            // Both row stores are emptied before the new adapter is attached, so the old tab's
            // rows do not show under the new tab.
            list.clear();
            secondList.clear();
            buildProgressDialog(true).show();
            switch (type) {
                // Each case wraps the tab's adapter in a fresh HeaderAndFooterWrapper and sets it
                // on the list, so mheader always points at what is displayed. Tabs 1 to 3 are then
                // given the emptied secondList and cleared.
                case 0:
                    mheader = new HeaderAndFooterWrapper(fourthAdapter);
                    lrList.setAdapter(mheader);
                    break;
                case 1:
                    mheader = new HeaderAndFooterWrapper(hotAdapter);
                    lrList.setAdapter(mheader);
                    hotAdapter.setDataList(secondList);
                    hotAdapter.clear();
                    break;
                case 2:
                    mheader = new HeaderAndFooterWrapper(recommendAdapter);
                    lrList.setAdapter(mheader);
                    recommendAdapter.setDataList(secondList);
                    recommendAdapter.clear();
                    break;
                case 3:
                    mheader = new HeaderAndFooterWrapper(newAdapter);
                    lrList.setAdapter(mheader);
                    newAdapter.setDataList(secondList);
                    newAdapter.clear();
                    break;
            }
            // A tab switch loads only page 1 of that tab through getData; the profile is not
            // fetched again. Switching from tab 0 to tab 2, for example, sets type to 2 and
            // requests member_knowledges for page 1.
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

    private void getData() {
        // The tab this request is for; an answer that comes after a switch to another tab is
        // dropped, so it does not land in that tab's list.
        int tab = type;
        getHomeInterface()
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        if (tab != type) {
                            return;
                        }
                        // secondList always holds just this page's rows. Tab 0 appends the same
                        // rows parsed as FriendsBean to list, and tabs 1 to 3 append them to their
                        // adapter.
                        secondList = JSON.parseArray(jsonObject.getString("data"), String.class);
                        switch (type) {
                            case 0:
                                list.addAll(JSON.parseArray(jsonObject.getString("data"), FriendsBean.class));
                                fourthAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                hotAdapter.addAll(secondList);
                                break;
                            case 2:
                                recommendAdapter.addAll(secondList);
                                break;
                            case 3:
                                newAdapter.addAll(secondList);
                                break;
                        }
                        mheader.notifyDataSetChanged();
                        // Ends the load-more spinner without disabling further loads.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // When rows are already shown, the server's no-data message is replaced by
                        // the all-loaded message before the base handler reports it.
                        if ((list.size() > 0 || secondList.size() > 0) && message.equals("暂无数据"))
                            message = "已加载全部数据";
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // After that rewrite, the no-data message survives only when nothing has
                        // been loaded at all, and only then is further loading disabled. For
                        // example, if page 3 comes back with no data while 20 rows are shown, the
                        // message is rewritten, page goes back to 2 and loading stays enabled.
                        if (message.equals("暂无数据"))
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        else
                            refreshLayout.finishLoadMore();
                    }
                });

    }

    public void getHomeDataList() {
        // The viewer's own id, or an empty string when nobody is logged in. It is sent to
        // member_home alongside the shown member's uid.
        String myUid = "";
        if (userBean != null)
            myUid = userBean.getId();
        final String finalMyUid = myUid;
        // As in getData, the rows are dropped when another tab is shown by the time they come.
        int tab = type;
        getHomeInterface()
                .flatMap(new Function<BaseEntity<JSONObject>, ObservableSource<BaseEntity<JSONObject>>>() {

                    @Override
                    public ObservableSource<BaseEntity<JSONObject>> apply(BaseEntity<JSONObject> jsonObjectBaseEntity) throws Exception {
                        Observable<BaseEntity<JSONObject>> observable;
                        // A status of 1 or 2 counts as success. The page data is kept in jsonData,
                        // and the profile request takes over the stream. Any other status turns
                        // into an error carrying the server message, so the profile is not
                        // fetched.
                        if (jsonObjectBaseEntity.getStatus() == 1 || jsonObjectBaseEntity.getStatus() == 2) {
                            jsonData = jsonObjectBaseEntity.getData();
                            observable = ApiUtil.getApiService().member_home(uid, finalMyUid);
                        } else {
                            observable = Observable.error(new Throwable(jsonObjectBaseEntity.getMsg()));
                        }
                        return observable;
                    }
                })
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        // When viewers open their own page, the fresh profile is also saved under
                        // USER_DATA.
                        if (userBean != null && userBean.getId().equals(uid)) {
                            //更新自己的资料
                            myShare.putString("USER_DATA", json.toJSONString());
                        }
                        userJson = json;
                        JSONObject jsonObject = jsonData;

                        // The photo field is a relative path appended to a fixed host.
                        ComUtil.displayHead(iv_head, "http://api.host.example/" + userJson.getString("photo"), R.mipmap.default_3);
                        tv_name.setText(userJson.getString("nickname"));
                        iv_sex.setVisibility(View.VISIBLE);
                        // A sex value of 1 or 2 picks an icon. Any other value hides the icon but
                        // keeps its space.
                        if (userJson.getIntValue("sex") == 1) {
                            iv_sex.setImageResource(R.mipmap.c_6_ic_boy);
                        } else if (userJson.getIntValue("sex") == 2) {
                            iv_sex.setImageResource(R.mipmap.c_6_ic_girl);
                        } else {
                            iv_sex.setVisibility(View.INVISIBLE);
                        }
                        tv_age.setText(userJson.getIntValue("age") + "岁");
                        tv_city.setText(userJson.getString("hometown"));
                        tv_marriage.setText(ComUtil.getMarriage(userJson.getIntValue("marriage")));
                        tv_content.setText(userJson.getString("description"));

                        // The add button is hidden on the viewer's own page. It is shown only for
                        // is_friend 0 or 2, and for other values it keeps its current visibility.
                        if (userBean != null && uid.equals(userBean.getId())) {
                            tvAdd.setVisibility(View.GONE);
                        } else {
                            if (userJson.getIntValue("is_friend") == 0 || userJson.getIntValue("is_friend") == 2){
                                tvAdd.setVisibility(View.VISIBLE);
                            }
                        }
                        // The header is filled even when the tab changed while loading; only the
                        // rows are dropped, and the refresh spinner is still stopped.
                        if (tab != type) {
                            refreshLayout.finishRefresh();
                            return;
                        }
                        if (jsonObject != null) {
                            // On this first page, tabs 1 to 3 have their adapter's list replaced.
                            // Tab 0 appends to list, which the refresh listener and the reload in
                            // onResume clear beforehand.
                            secondList = JSON.parseArray(jsonObject.getString("data"), String.class);
                            // Tabs 1 to 3 get a new list rather than an appended one.
                            switch (type) {
                                case 0:
                                    list.addAll(JSON.parseArray(jsonObject.getString("data"), FriendsBean.class));
                                    fourthAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    hotAdapter.setDataList(secondList);
                                    break;
                                case 2:
                                    recommendAdapter.setDataList(secondList);
                                    break;
                                case 3:
                                    newAdapter.setDataList(secondList);
                                    break;
                            }
                        } else {
                            // Reached when the flatMap stored no page data for this tab.
                            MyToast.show(context, "暂无数据");
                        }

                        mheader.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // Uses the same no-data rewrite as getData, but always just stops the
                        // refresh spinner. The page number is left alone.
                        if ((list.size() > 0 || secondList.size() > 0) && message.equals("暂无数据"))
                            message = "已加载全部数据";
                        super.onHandleError(code, message);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Reads type and page when called, so callers must set both first. For example, type 1 and
     * page 2 give member_topics(shown member, viewer, 2). An unknown type falls back to circles.
     */
    private Observable<BaseEntity<JSONObject>> getHomeInterface() {
        // This local shadows the field, which is why the shown member's id is read as this.uid.
        String uid = "";
        if (userBean != null)
            uid = userBean.getId();
        Observable<BaseEntity<JSONObject>> observable;
        switch (type) {
            case 0:
                observable = ApiUtil.getApiService().member_circles(this.uid, uid, page);
                break;
            case 1:
                observable = ApiUtil.getApiService().member_topics(this.uid, uid, page);
                break;
            case 2:
                observable = ApiUtil.getApiService().member_knowledges(this.uid, uid, page);
                break;
            case 3:
                observable = ApiUtil.getApiService().member_activitys(this.uid, uid, page);
                break;
            default:
                observable = ApiUtil.getApiService().member_circles(this.uid, uid, page);
        }
        return observable;
    }

    private void setHead() {
        // The header views come from getView instead of ButterKnife. The tab listener is attached
        // here, before any tabs are added.
        iv_head = (ImageView) getView(R.id.iv_head);
        tv_name = (TextView) getView(R.id.tv_name);
        iv_sex = (ImageView) getView(R.id.iv_sex);
        tv_age = (TextView) getView(R.id.tv_age);
        tv_city = (TextView) getView(R.id.tv_city);
        tv_marriage = (TextView) getView(R.id.tv_marriage);
        tv_content = (TextView) getView(R.id.tv_content);
        tabLayout = (TabLayout) getView(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(this);
    }

    private void onPraises(final int pos, final JSONObject json) {
        // Likes the row's id. pos is fixed when the row is tapped and is used to write the updated
        // row back into the content adapter's list.
        ApiUtil.getApiService().likes("" + json.getString("id"), "1")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 1);
                        // The count is stored back as a string, so a like_count of "4" becomes
                        // "5".
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        recommendAdapter.getDataList().set(pos, json.toJSONString());
                        mheader.notifyDataSetChanged();
                    }
                });
    }

    private void onCancelPraises(final int pos, final JSONObject json) {
        // Mirrors onPraises. It clears is_like and stores the count one lower, so "5" becomes "4",
        // in the same list slot.
        ApiUtil.getApiService().dislike("" + json.getString("id"), "1")
                .compose(compose())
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

}
