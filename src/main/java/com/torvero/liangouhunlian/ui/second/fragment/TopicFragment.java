/*
 * Shows a pageable list of discussion topics under a header that holds a horizontal row of
 * category buttons and three tabs. The tab position picks which topic endpoint getTopicInterface
 * calls. The first time the fragment becomes visible after its view exists, and on every
 * pull-to-refresh, getTopicDataList fetches page 1 of the current tab together with the category
 * list and replaces both adapters' data. Load-more and tab switches go through getData, which
 * appends pages. The shared page and type fields drive every request, and an event from the detail
 * screen updates a topic's comment count in place.
 */
package com.torvero.liangouhunlian.ui.second.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.adapter.TopicBtnAdapter;
import com.torvero.liangouhunlian.bean.DiscussBean;
import com.torvero.liangouhunlian.bean.TopicDetailsBus;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicListActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import io.reactivex.Observable;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {


    /**
     * Lives in the header view, so it is looked up by hand in initView rather than bound by
     * ButterKnife; the same holds for tabLayout.
     */
    RecyclerView r_btn_list;

    Unbinder unbinder;
    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.v_line)
    View v_line;
    TabLayout tabLayout;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private String[] titles;
    /**
     * Page of the current tab to request next: it starts at 1, rises on load-more, drops back
     * after a failed load-more, and resets to 1 on refresh or tab change.
     */
    private int page = 1;
    private TopicBtnAdapter btnAdapter;
    private HomeHotAdapter hotAdapter;
    private HeaderAndFooterWrapper mheader;
    private List<String> list, classifyList;
    /**
     * Index of the selected tab, 0 to 2, which getTopicInterface maps to an endpoint.
     */
    private int type = 0;
    /**
     * Set once the view is created, so setUserVisibleHint starts the first load only after the
     * views exist, and only once.
     */
    private boolean isCreate;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        unbinder = ButterKnife.bind(this, view);
        isCreate = true;
        // Paired with the unregister in onDestroyView, so events are handled only while this view
        // exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void initView() {
        v_line.setVisibility(View.VISIBLE);
        hotAdapter = new HomeHotAdapter(context);
        hotAdapter.setOnListener(pos -> {
            JSONObject json = JSON.parseObject(hotAdapter.getDataList().get(pos));
            Bundle bundle = new Bundle();
            bundle.putString("id", json.getString("id"));
            startAct(TopicDetailsActivity.class, bundle);
        });
        // Wraps the topic adapter so the header view sits above the topics as the first row of
        // r_list; data changes are then announced on the wrapper.
        mheader = new HeaderAndFooterWrapper(hotAdapter);
        View view = getActivity().getLayoutInflater().inflate(R.layout.frg_topic_head, null);
        r_btn_list = (RecyclerView) getView(view,R.id.r_btn_list);
        tabLayout = (TabLayout) getView(view,R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(this);
        btnAdapter = new TopicBtnAdapter(context);
        // Category clicks open the per-category topic list, passing the category title and id
        // parsed from the row's JSON string.
        btnAdapter.setOnListener(new TopicBtnAdapter.onSwipeListener() {
            @Override
            public void onItem(int pos) {
                JSONObject jsonObject = JSON.parseObject(btnAdapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                bundle.putString("title", jsonObject.getString("title"));
                bundle.putString("id", jsonObject.getString("id"));
                startAct(TopicListActivity.class, bundle);
            }
        });
        r_btn_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        r_btn_list.setAdapter(btnAdapter);
        mheader.addHeaderView(view);
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(mheader);


        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts over with page 1 and all lists emptied, and it lifts the
                // no-more-data flag so load-more works again after an earlier end of list.
                page = 1;
                hotAdapter.clear();
                btnAdapter.clear();
                list.clear();
                classifyList.clear();
                refreshLayout.setNoMoreData(false);
                getTopicDataList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request, and getData's error handler lowers it
                // again on failure.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        // Tab positions line up with type: 0 latest topics, 1 replies to me, 2 recently browsed.
        // Adding tab 0 as selected reaches onTabSelected with position 0, which equals the initial
        // type 0 and so fetches nothing; the first load comes from setUserVisibleHint. tabLayout
        // and the adapters are created in initView, so that must run first.
        titles = new String[]{"最新话题", "回应我的", "最近浏览"};
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        AppUtil.setIndicator(tabLayout, 30, 30);
        // Both adapters start on this same empty list until the first load gives each its own
        // data.
        list = new ArrayList();
        classifyList = new ArrayList();
        hotAdapter.setDataList(list);
        btnAdapter.setDataList(list);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailsBus event) {
        // Skips the update when there are no rows or the fragment is not visible.
        if (hotAdapter.getDataList() == null || hotAdapter.getDataList().size() == 0 || !isVisible()) {
            return;
        }
        for (int i = 0; i < hotAdapter.getDataList().size(); i++) {
            // Each row is stored as a JSON string, so it is parsed to compare ids; on a match the
            // updated bean is serialized back into the same slot, and only the first match is
            // changed.
            DiscussBean discussBean = JSON.parseObject(hotAdapter.getDataList().get(i), DiscussBean.class);
            if (discussBean.getId() == event.topic_id) {
                discussBean.setComment_count(event.num);
                hotAdapter.getDataList().set(i, JSON.toJSONString(discussBean));
                hotAdapter.notifyItemChanged(i);
                mheader.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag guards against a hint that arrives before the views exist and stops later
        // visibility changes from reloading.
        if (isVisibleToUser && isCreate) {
            isCreate = false;
            getTopicDataList();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // When HomeFragment.needsLogin returns true, tabs 1 and 2 switch back to tab 0, which
        // re-enters this method with position 0.
        if ((tab.getPosition() == 1 || tab.getPosition() == 2) && HomeFragment.needsLogin(context)) {
            tabLayout.getTabAt(0).select();
        } else {
            // Reselecting the current type changes nothing. Otherwise the list is emptied and
            // getData appends page 1 of the new tab.
            if (type != tab.getPosition()) {
                refreshLayout.setNoMoreData(false);
                hotAdapter.clear();
                list.clear();
                type = tab.getPosition();
                page = 1;
                getData();

            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    private void getData() {
        // The cast requires the host activity to be a BaseActivity, whose compose() is applied to
        // the request.
        getTopicInterface().compose(((BaseActivity) getActivity()).compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                // list is replaced by just this page's rows, which are then appended to the
                // adapter. An empty page past page 1 ends load-more: for example, page 3 returning
                // [] finishes with no more data, while an empty page 1 only finishes the load.
                list = JSON.parseArray(jsonObject.getString("data"), String.class);
                hotAdapter.addAll(list);
                mheader.notifyDataSetChanged();
                if (page > 1 && list.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }


            @Override
            public void onHandleError(int code, String error) {
                // This server message means there is no data, which ends the list. On pages past
                // the first, the message shown is swapped for an all-loaded note; on page 1 it is
                // shown as is.
                if (error.equals("暂无数据")) {
                    refreshLayout.finishLoadMoreWithNoMoreData();

                } else {
                    refreshLayout.finishLoadMore();
                }
                super.onHandleError(code, page != 1 && error.equals("暂无数据") ? "已加载全部数据" : error);
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void getTopicDataList() {
        // zip waits for both the current tab's page and the category list and merges their data
        // into one entity under two keys. The topic response's failing status and message take
        // priority, then the category response's. Only when both statuses are 1 is the result a
        // success, and it carries the category message.
        Observable.zip(getTopicInterface(), ApiUtil.getApiService().topic_cat_index(""), (jsonObjectBaseEntity, jsonArrayBaseEntity) -> {
            BaseEntity<JSONObject> entity = new BaseEntity<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("getTopicInterface", jsonObjectBaseEntity.getData());
            jsonObject.put("topic_cat_index", jsonArrayBaseEntity.getData());
            entity.setData(jsonObject);
            if (jsonObjectBaseEntity.getStatus() != 1) {
                entity.setStatus(jsonObjectBaseEntity.getStatus());
                entity.setMsg(jsonObjectBaseEntity.getMsg());
            } else {
                if (jsonArrayBaseEntity.getStatus() != 1) {
                    entity.setStatus(jsonArrayBaseEntity.getStatus());
                    entity.setMsg(jsonArrayBaseEntity.getMsg());
                } else {
                    entity.setStatus(1);
                    entity.setMsg(jsonArrayBaseEntity.getMsg());
                }
            }
            return entity;
        }).compose(((BaseActivity) getActivity()).compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                // Each part replaces its adapter's data only when present, so a missing part
                // leaves that adapter as it was.
                if (AppUtil.isNoEmpty(jsonObject.getString("topic_cat_index"))) {
                    classifyList = JSON.parseArray(jsonObject.getString("topic_cat_index"), String.class);
                    btnAdapter.setDataList(classifyList);
                }
                JSONObject getTopicInterface = jsonObject.getJSONObject("getTopicInterface");
                if (getTopicInterface != null) {
                    list = JSON.parseArray(getTopicInterface.getString("data"), String.class);
                    hotAdapter.setDataList(list);
                }
                refreshLayout.finishRefresh();
            }

            @Override
            public void onHandleError(int code, String error) {
                super.onHandleError(code, error);
                // The refresh indicator is closed on failure too, since getData only ends
                // load-more and nothing else would stop it.
                refreshLayout.finishRefresh();
            }
        });
    }


    private Observable<BaseEntity<JSONObject>> getTopicInterface() {
        // uid stays empty when the host activity has no user, and only the latest-topics endpoint
        // takes it. The cast requires the context to be a BaseActivity.
        String uid = "";
        UserBean bean = ((BaseActivity) context).userBean;
        if (bean != null) {
            uid = bean.getId();
        }
        Observable<BaseEntity<JSONObject>> observable;
        switch (type) {
            case 1:
                observable = ApiUtil.getApiService().topic_reme(page);
                break;
            case 2:
                observable = ApiUtil.getApiService().topic_browse(page);
                break;
            // Any type other than 1 or 2 falls through to latest topics.
            default:
                observable = ApiUtil.getApiService().topic_index("", uid, page);
                break;
        }
        return observable;
    }
}
