/*
 * Shows search results for a query passed in the bundle, in one of two list styles chosen by type.
 * With type 2, rows use HomeRecommendAdapter, open LoreDetailsActivity and support praise toggling
 * through likes and dislike. Any other type uses HomeHotAdapter and opens TopicDetailsActivity.
 * getData sends type, content, page and the user id to home_search and appends each page to the
 * adapter, while refresh and load-more drive the shared page counter. The search field is
 * read-only here, and tapping it closes the screen.
 */
package com.torvero.liangouhunlian.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.HomeHotAdapter;
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.view.TintImageView;

import java.util.ArrayList;
import java.util.List;

public class SecondSearchResultActivity extends BaseActivity {

    /**
     * Query text from the bundle, shown in the search field and sent with every page request.
     */
    private String content;

    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Declared as ListBaseAdapter so both adapter kinds share the paging code. The casts below
     * reach each kind's own listener.
     */
    ListBaseAdapter<String> adapter;
    /**
     * Holds only the latest page, since getData replaces the reference on each reply.
     */
    List<String> list;
    int page = 1;
    private int type = 2; //1话题  2推荐

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_secondsearch);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        // Bundle.getInt returns 0 when type is missing. That replaces the default of 2, selects
        // the HomeHotAdapter branch, and sends "0" as the search type.
        type = getBundle().getInt("type");
        content = getBundle().getString("content");

        etSearch.setText(content);
        hideHeader();
        // With no key listener the text cannot be edited, so a new search means going back.
        etSearch.setKeyListener(null);

        headVLeft.setOnClickListener(this);

        if (type == 2) {
            adapter = new HomeRecommendAdapter(context);
            ((HomeRecommendAdapter) adapter).setOnListener(new HomeRecommendAdapter.onSwipeListener() {
                // The praise toggle runs only when HomeFragment.needsLogin returns false. The stored
                // is_like value (1 = liked) picks unlike or like.
                @Override
                public void onPraise(int pos) {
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
                    JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                    Bundle bundle = new Bundle();
                    bundle.putString("id", json.getString("id"));
                    startAct(LoreDetailsActivity.class, bundle);
                }
            });
        } else {
            // Topic rows only handle an item tap, which opens the topic by its id.
            adapter = new HomeHotAdapter(context);
            ((HomeHotAdapter) adapter).setOnListener(pos -> {
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                bundle.putString("id", json.getString("id"));
                startAct(TopicDetailsActivity.class, bundle);
            });
        }

        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Refresh empties the adapter first because getData always appends, even for page 1.
            page = 1;
            adapter.clear();
            list.clear();
            getData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Advanced before the request; a failed page is stepped back in onHandleError.
            page++;
            getData();
        });
    }

    @Override
    public void initData() {
        // The list must exist before any refresh, since the refresh listener clears it.
        list = new ArrayList<>();
        adapter.setDataList(list);
        getData();
    }

    private void getData() {
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        ApiUtil.getApiService().home_search(String.valueOf(type), content, page, uid)
                .compose(this.<BaseEntity<JSONObject>>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {

                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Each result is kept as its JSON text and parsed again on a tap or a
                        // praise.
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);
                        // Always appends. Page 1 lands in the adapter emptied by refresh or
                        // initData, and later pages follow it; for example, 10 results on page 1
                        // and 4 on page 2 give 14 rows.
                        adapter.addAll(list);
                        // An empty later page stops further load-more. An empty first page just
                        // leaves the list empty.
                        if (page > 1 && list.size() == 0) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // The read-only search field acts as a back button: tapping it closes the results and
            // returns to the previous screen.
            case R.id.et_search:
                finish();
                break;
        }
    }

    /**
     * The row is written back as a string at pos because the adapter holds JSON text. A like_count
     * of 3 is stored as "4", with is_like set to 1.
     */
    private void onPraises(final int pos, final JSONObject json) {
        ApiUtil.getApiService().likes(json.getString("id") + "", "1")
                .compose(this.<BaseEntity<String>>compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 1);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") + 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reverse of onPraises: is_like becomes 0 and like_count drops by one, for example from 4 to
     * "3".
     */
    private void onCancelPraises(final int pos, final JSONObject json) {
        ApiUtil.getApiService().dislike(json.getString("id") + "", "1")
                .compose(this.<BaseEntity<String>>compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        json.put("is_like", 0);
                        json.put("like_count", String.valueOf(json.getIntValue("like_count") - 1));
                        adapter.getDataList().set(pos, json.toJSONString());
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
