/*
 * Shows a paged list of topics for the id and title passed in the launch bundle. Each item is kept
 * as a raw JSON string; tapping a row reads its "id" and opens TopicDetailsActivity with it.
 * Pull-to-refresh resets to page 1 and replaces the rows, load-more raises the page and appends,
 * and a failed load-more lowers the page again. A single getData serves both refresh and
 * load-more, and it tells them apart only by the page number.
 */
package com.torvero.liangouhunlian.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity{
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.r_list)
    RecyclerView rList;

    @BindView(R.id.v_line)
    View vLine;

    private HomeHotAdapter adapter;
    private String id;
    /**
     * One raw JSON string per topic; each is parsed only when it is tapped.
     */
    private List<String> list;
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.frg_topic);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        id = getBundle().getString("id");
        setTitle(getBundle().getString("title"));
        setHeaderLeft(R.mipmap.btn_back);
        adapter = new HomeHotAdapter(context);
        adapter.setOnListener(pos -> {
            Bundle bundle = new Bundle();
            // Passed under "id", the key TopicDetailsActivity reads in initView.
            bundle.putString("id", JSON.parseObject(adapter.getDataList().get(pos)).getString("id"));
            startAct(TopicDetailsActivity.class, bundle);
        });
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout,context);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request, so a failure has to roll it back.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        adapter.setDataList(list);
        // Uses the adapter built in initView, so initView has to run first.
        getData();
    }

    private void getData(){
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        ApiUtil.getApiService()
                .topic_index(id,uid,page)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Page 1 replaces the adapter's data; later pages are appended.
                        // Items are parsed as plain strings.
                        list = JSON.parseArray(jsonObject.getString("data"),String.class);
                        if (page == 1) {
                            adapter.setDataList(list);
                        } else {
                            adapter.addAll(list);
                        }
                        // Both are finished because this callback cannot tell whether a refresh or
                        // a load-more started it.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Only a later page can end load-more; an empty first page just shows an
                        // empty list.
                        if(page>1 && list.size()==0){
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

    @Override
    public void onViewClick(View v) {

    }

}
