/*
 * Shows paged help records from member_help_list under a header that shows a total credit and an
 * invite button. The FriendHelpAdapter is wrapped in a HeaderAndFooterWrapper, and the
 * RecyclerView uses the wrapper, so row changes are announced through it. getData fetches pages of
 * 10, updates the header total and the rows, and the refresh and load-more listeners drive it
 * through the shared page and isCanLoadMore fields. Tapping invite opens a share dialog whose link
 * carries the user's id.
 */
package com.torvero.liangouhunlian.ui.mine.reputation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.FriendHelpAdapter;
import com.torvero.liangouhunlian.bean.FriendBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendHelpActivity extends BaseActivity {

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.v_line)
    View vLine;

    List<FriendBean> list;
    FriendHelpAdapter adapter;
    /**
     * This is the adapter set on the RecyclerView. It puts the inflated header before the
     * FriendHelpAdapter rows, so notifications go to it rather than to adapter.
     */
    HeaderAndFooterWrapper headerWrapper;
    int page = 1;
    boolean isCanLoadMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.frg_topic);
        ButterKnife.bind(this);
    }


    @Override
    public void initView() {
        setTitle("亲友助力");
        setHeaderLeft(R.mipmap.btn_back);
        adapter = new FriendHelpAdapter(context);
        headerWrapper = new HeaderAndFooterWrapper(adapter);
        // The header is inflated without a parent. tv_num and tv_invite are looked up in it, and
        // clicks on tv_invite are handled in onViewClick.
        View view = getLayoutInflater().inflate(R.layout.act_friendhelp_head, null);
        tv_num = (TextView) getView(view, R.id.tv_num);
        tv_invite = (TextView) getViewAndClick(view, R.id.tv_invite);
        headerWrapper.addHeaderView(view);
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(headerWrapper);
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                isCanLoadMore = true;
                // Rows are not cleared here; the success handler clears them when the page is 1.
                getData();
                // Closed right after the request is sent, without waiting for the reply.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isCanLoadMore) {
                    page++;
                    getData();
                } else {
                    // Paging has ended, so the footer only closes after 1500 ms.
                    refreshLayout.finishLoadMore(1500);
                }
            }
        });
    }


    @Override
    public void initData() {
        list = new ArrayList<>();
        // Each successful response writes tv_num, so the header views from initView must exist
        // before a reply arrives.
        getData();
    }

    private void getData() {
        ApiUtil.getApiService().member_help_list(page, 10)
                .compose(this.<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(this) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        refreshLayout.finishLoadMore();
                        String total_credit = jsonObject.getString("total_credit");
                        // An empty value or the literal string "null" is shown as "0"; any other
                        // value is shown as received.
                        if(TextUtils.isEmpty(total_credit)||"null".equals(total_credit)){
                            tv_num.setText("0");
                        }else {
                            tv_num.setText(total_credit);
                        }

                        // The list is replaced by the parsed page rather than filled in place.
                        // Page 1 clears the adapter first, so a refresh replaces the rows, while
                        // later pages append.
                        list = JSON.parseArray(jsonObject.getString("data"), FriendBean.class);
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        headerWrapper.notifyDataSetChanged();
                        Log.e("adapter",":list:"+adapter.getDataList());
                        // A page shorter than 10 rows, for example 6, ends paging and shows the
                        // no-more-data footer.
                        if (list.size() < 10) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            isCanLoadMore = false;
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

    TextView tv_num;
    TextView tv_invite;
    ShareDialog dialog;

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                // The dialog is built once, with a fixed title, intro and a path ending in the
                // user's id, and is then reused on later taps.
                if (dialog == null) {
                    dialog = new ShareDialog(context);
                    dialog.setTitle("帮我加个油，请你吃喜糖。");
                    dialog.setIntro("请你吃大份的喜糖。");
                    dialog.setUrl("index/index/friends/uid/" + userBean.getId());
                }
                dialog.show();
                break;
        }
    }

}
