/*
 * Shows the points tasks and whether each one is done. The whole list comes from a single
 * integral_config request, so it is not paged. Pull-to-refresh fetches it again and replaces every
 * row.
 */
package com.torvero.liangouhunlian.ui.mine.integral;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.IntegralTaskBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class IntegralTaskActivity extends BaseActivity {

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private ListBaseAdapter<IntegralTaskBean> adapter;
    private List<IntegralTaskBean> list;
    /**
     * The request does not send page, and load-more is turned off below, so this value has no
     * effect on what is fetched.
     */
    int page = 1;

    @BindView(R.id.v_line)
    View vLine;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.frg_topic);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("积分任务");
        setHeaderLeft(R.mipmap.btn_back);
        adapter = new ListBaseAdapter<IntegralTaskBean>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_integraltask;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                IntegralTaskBean bean = getDataList().get(position);

                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                LinearLayout ll_btn = (LinearLayout) holder.getView(R.id.ll_btn);
                TextView tv_state = (TextView) holder.getView(R.id.tv_state);
                TextView tv_integral = (TextView) holder.getView(R.id.tv_integral);
                String title = "";
                // Types 1 to 9 map to fixed task titles. Any other type leaves the title blank.
                switch (bean.getType()) {
                    case 1:
                        title = "新用户认证送积分";
                        break;
                    case 2:
                        title = "圈子获赞得积分";
                        break;
                    case 3:
                        title = "发布圈子获积分";
                        break;
                    case 4:
                        title = "参与活动获积分";
                        break;
                    case 5:
                        title = "订阅知识获得积分";
                        break;
                    case 6:
                        title = "完善资料获积分";
                        break;
                    case 7:
                        title = "注册送积分";
                        break;
                    case 8:
                        title = "登陆送积分";
                        break;
                    case 9:
                        title = "添加好友消耗积分";
                        break;
                }
                tv_title.setText(title);
                // Ready status 1 marks the task done with a grey button. Otherwise the button is
                // pink, and progress is shown when a count is set. For example, ready_count 2 with
                // count 5 reads "未完成2/5", while count 0 shows no fraction.
                if (bean.getReady_status() == 1) {
                    ll_btn.setBackgroundColor(Color.parseColor("#999999"));
                    tv_state.setText("已完成");
                } else {
                    ll_btn.setBackgroundColor(Color.parseColor("#FC5C7D"));
                    if (bean.getCount() != 0) {
                        tv_state.setText("未完成" + bean.getReady_count() + "/" + bean.getCount());
                    } else {
                        tv_state.setText("未完成");
                    }
                }
                tv_integral.setText("" + bean.getIntegral());

            }
        };
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        // The full list arrives in one response, so pull-up loading is switched off.
        refreshLayout.setEnableLoadMore(false);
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
                page++;
                getData();
            }
        });
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // The adapter starts empty. Each success replaces its list outright.
        adapter.setDataList(list);
        getData();
    }

    private void getData() {
        // The response data arrives as a raw JSON array string and is parsed into task beans.
        ApiUtil.getApiService().integral_config("").compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String json, String msg) {
                        // Every load replaces the rows rather than appending, so refreshing never
                        // duplicates tasks.
                        adapter.clear();
                        list = JSON.parseArray(json, IntegralTaskBean.class);
                        adapter.setDataList(list);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // On failure the previous rows stay, and only the refresh indicator is
                        // stopped.
                        super.onHandleError(code, message);
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
