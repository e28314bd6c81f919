/*
 * Shows a paged list of knowledge items for the category id passed in the bundle. Items come from
 * knowledge_index and are displayed as raw JSON strings through HomeRecommendAdapter. initView
 * reads the id and title, then wires the adapter and the refresh and load-more listeners. initData
 * then creates the list and fetches page 1, so initView must run first because initData and the
 * listeners use the adapter it creates. The page field is shared: refresh resets it, load-more
 * advances it, and getData sends it and uses it to choose between replacing and appending rows.
 * Tapping a row opens LoreDetailsActivity, and the praise button toggles the like state through
 * likes or dislike.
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
import com.torvero.liangouhunlian.adapter.HomeRecommendAdapter;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

//知识
public class LoreListActivity extends BaseActivity {
    /**
     * Category id from the bundle, sent with every page request.
     */
    private String id;

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private HomeRecommendAdapter adapter;
    /**
     * Rows from the latest response only. getData replaces this reference with each parsed page,
     * so after a load-more it holds just that page.
     */
    private List<String> list;
    /**
     * 1-based number of the last requested page.
     */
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

        adapter = new HomeRecommendAdapter(context);
        adapter.setOnListener(new HomeRecommendAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // The praise toggle runs only when HomeFragment.needsLogin returns false. The current
                // is_like value (1 = liked) picks unlike or like.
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
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts over at page 1 with no rows, so the reply replaces the list
                // instead of being appended.
                page = 1;
                adapter.clear();
                list.clear();
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request; onHandleError steps it back if this page fails.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        // The list must exist before any refresh, because the refresh listener clears it.
        list = new ArrayList<>();
        adapter.setDataList(list);
        getData();
    }

    /**
     * uid stays empty when there is no userBean. Each entry of the reply's data array is kept as
     * JSON text and parsed again whenever its row is tapped or praised.
     */
    private void getData() {
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        ApiUtil.getApiService().knowledge_index(id, uid, page)
                .compose(this.<BaseEntity<JSONObject>>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);

                        // Page 1 swaps in the new rows and later pages are appended. For example,
                        // a refresh followed by two load-mores sends pages 1, 2 and 3, and the
                        // adapter ends up holding all three pages' rows.
                        if (page == 1) {
                            adapter.setDataList(list);
                        } else {
                            adapter.addAll(list);
                        }

                        // Both are finished because this one callback serves refresh and load-more
                        // alike.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // An empty later page switches off further load-more. An empty page 1 only
                        // shows an empty list.
                        if (page > 1 && list.size() == 0) {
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

    /**
     * Rows are held as JSON strings, so the edited copy must be serialised and written back at pos
     * for the change to appear. like_count is stored back as text: a count of 5 becomes "6" and
     * is_like becomes 1.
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
     * Mirror of onPraises: is_like becomes 0 and like_count drops by one, for example from 6 to
     * "5".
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
