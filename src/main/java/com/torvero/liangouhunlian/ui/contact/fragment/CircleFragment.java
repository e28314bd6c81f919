/*
 * Shows a paged feed of circle posts in a RecyclerView inside a SmartRefreshLayout. getCircleData
 * loads the current page from circle_index. A pull-to-refresh resets page to 1 and replaces the
 * list, while load-more increments page and appends. List positions from the adapter callbacks
 * index the same list to open a post or to toggle its like through likes or dislike, which update
 * the bean locally once the server succeeds. Comment counts arrive as CircleBus events over
 * EventBus. onResume reloads page 1 once when the app holds a true refresh_circle_data flag.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.TestAdapter;
import com.torvero.liangouhunlian.bean.CircleBus;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiService;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.contact.ReleaseCircleActivity;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.home.adapter.FourthAdapter;
import com.torvero.liangouhunlian.ui.home.adapter.FriendsBean;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子
 */
public class CircleFragment extends BaseFragment {

    @BindView(R.id.iv_circle)
    ImageView iv_circle;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    Unbinder unbinder;


    /**
     * Built around list, and positions from its callbacks are used directly as indexes into that
     * list.
     */
    private FourthAdapter adapter;
    private List<FriendsBean> list;
    private TestAdapter testAdapter;
    /**
     * One-based page number; it is incremented before a load-more request and rolled back if that
     * request fails.
     */
    int page = 1;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_circle, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so CircleBus events are received only
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void initView() {

        list = new ArrayList<>();
        adapter = new FourthAdapter(context,2,list);
        adapter.setOnListener(new FourthAdapter.onSwipeListener() {
            @Override
            public void onMessage(int pos) {

                // Opens the post's details, passing its numeric id as a String under "id".
                FriendsBean bean = list.get(pos);

                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bean.getId()));
                startAct(CircleDetailsActivity.class, bundle);
            }



            @Override
            public void onPraise(int pos) {
                // The like toggles only when HomeFragment.needsLogin(context) returns false. An
                // is_like of 1 cancels the like, and any other value adds one.
                if (!HomeFragment.needsLogin(context)) {
                    FriendsBean bean = list.get(pos);
                    if (bean.getIs_like() == 1) {
                        onCancelPraises(pos, bean);
                    } else {
                        onPraises(pos, bean);
                    }
                }
            }
        });
        rList.setLayoutManager(new LinearLayoutManager(context));

        testAdapter = new TestAdapter(context);
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the success handler clear the list before adding the new
                // rows.
                page = 1;
                getCircleData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                getCircleData();
            }
        });

    }

    @Override
    public void initData() {
        getCircleData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleBus bus) {
        // Events are ignored when there are no posts or the fragment is not visible.
        if (list == null || list.size() == 0 || !isVisible()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            FriendsBean bean = list.get(i);
            // Only the first post with a matching id gets the new comment count, and only its row
            // is redrawn.
            if (bean.getId() == bus.id) {
                bean.setComment_count(bus.num);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }


    private void getCircleData() {
        // Without a logged-in user the request still goes out, with an empty uid.
        String uid = "";
        UserBean userBean = ((BaseActivity) context).userBean;
        if (userBean != null) {
            uid = userBean.getId();
        }
        ApiUtil.getApiService().circle_index(uid, page).compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Page 1 replaces the feed, and later pages append to it.
                        if (page == 1) {
                            list.clear();
                            testAdapter.clear();
                        }
                        List<FriendsBean> listBean = JSON.parseArray(jsonObject.getString("data"), FriendsBean.class);
                        list.addAll(listBean);
                        adapter.notifyDataSetChanged();
                        if (page > 1) {
                            // On later pages, any count other than ApiService.PAGE_SIZE ends
                            // paging, while page 1 never marks the end even when short.
                            if (listBean.size() != ApiService.PAGE_SIZE) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Stops the refresh indicator whether this load was a refresh or a
                        // load-more.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        refreshLayout.finishRefresh();
                        // A later page that comes back with the server's "暂无数据" message is treated
                        // as the end of data, and any other error just ends the load.
                        if (page > 1 && message.equals("暂无数据")) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    @Override
    @OnClick({R.id.iv_circle})
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.iv_circle:
                startAct(ReleaseCircleActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is removed once acted on, so a single true value triggers one reload, and it
        // must be stored as a Boolean for the cast.
        if (getApp().getValue("refresh_circle_data") != null) {
            boolean refresh = (boolean) getApp().getValue("refresh_circle_data");
            if (refresh) {
                getApp().removeValue("refresh_circle_data");
                page = 1;
                getCircleData();
            }
        }
    }

    public void getData() {

    }

    private void onPraises(int pos, FriendsBean bean) {

        // is_like and like_count change only after the server reports success, so a failed request
        // leaves the row as it was.
        ApiUtil.getApiService().likes(bean.getId() + "", "3").compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(1);
                        bean.setLike_count(bean.getLike_count() + 1);

                        ((SimpleItemAnimator) rList.getItemAnimator()).setSupportsChangeAnimations(false);
                        adapter.notifyItemChanged(pos);
                    }
                });
    }

    private void onCancelPraises(int pos, FriendsBean bean) {
        ApiUtil.getApiService().dislike(bean.getId() + "", "3").compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(0);
                        // Mirrors onPraises, clearing is_like and taking one off the local like
                        // count.
                        bean.setLike_count(bean.getLike_count() - 1);
                        ((SimpleItemAnimator) rList.getItemAnimator()).setSupportsChangeAnimations(false);
                        adapter.notifyItemChanged(pos);
                    }
                });
    }
}
