/*
 * Shows comment messages in a RecyclerView with pull-to-refresh and paged load-more: getData
 * fetches page `page` through mess_com and appends each JSON-string item to a MessageAdapter.
 * getData only appends, so refresh and the visibility reload clear the adapter and reset page to 1
 * before calling it. The page counter is shared by three paths: load-more raises it before the
 * request, and a failed request lowers it again. Swipe-delete and item taps both call mess_del
 * with the item's id; a tap opens a detail screen chosen by the item's type, and only after that
 * call succeeds.
 */
package com.torvero.liangouhunlian.ui.mine.message;

import android.os.Bundle;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.MessageAdapter;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageFragment extends BaseFragment {

    /**
     * Inflates the list layout and binds the annotated views; the Unbinder kept here is released
     * in onDestroyView.
     */
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    MessageAdapter adapter;
    /**
     * Holds only the most recently fetched page; getData replaces it on each success.
     */
    List<String> list;
    /**
     * One-based page index sent to mess_com.
     */
    int page = 1;

    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void initView() {
        adapter = new MessageAdapter(context, true);
        adapter.setType(2 );
        adapter.setOnListener(new MessageAdapter.onSwipeListener() {
            @Override
            public void onDelItem(int pos) {
                delMessage(pos);
            }

            @Override
            public void onItem(int pos) {
                // Each adapter item is a raw JSON string, parsed here to read id, relevance_id and
                // type.
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                // The message is deleted on the server before navigating; onHandleError is empty,
                // so a failed call neither navigates nor removes the row; the cast requires the
                // host context to be a BaseActivity.
                ApiUtil.getApiService()
                        .mess_del(json.getString("id" ))
                        .compose(((BaseActivity) context).<JSONObject>compose())
                        .subscribe(new BaseObserver<JSONObject>(context) {
                            @Override
                            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                                Bundle bundle = new Bundle();
                                // relevance_id is passed under the key "id"; type 1 opens a topic
                                // detail, type 2 a circle detail, and any other type only removes
                                // the row.
                                bundle.putString("id", json.getString("relevance_id"));
                                if (json.getIntValue("type") ==1){
                                    startAct(TopicDetailsActivity.class,bundle);
                                }else if (json.getIntValue("type") ==2){
                                    startAct(CircleDetailsActivity.class,bundle);
                                }
                                // pos was captured at tap time, so it must still point at the same
                                // row when the reply arrives.
                                adapter.remove(pos);
                            }

                            @Override
                            public void onHandleError(int code, String message) {

                            }
                        });
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);


        RefreshUtils.initRefresh(refreshLayout,context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing before the request keeps a refresh from duplicating rows, because
                // getData only appends.
                adapter.clear();
                page =1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is advanced before the request; a failure steps it back in getData.
                page++;
                getData();
            }
        });

    }

    @Override
    public void initData() {
        // Gives list a non-null value before any fetch has returned.
        list = new ArrayList<>();
        // Loads at once only when the fragment is already visible; otherwise the first load waits
        // for setUserVisibleHint.
        if (getUserVisibleHint()){
            getData();
        }
        // Arming the flag after the first attempt makes the next visible transition reload from
        // page 1 once.
        loadWhenShown = true;
    }
    /**
     * One-shot flag: true means the next time the fragment becomes visible it reloads everything.
     */
    boolean loadWhenShown= false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is only set in initData, so this block cannot run before the adapter exists.
        if (isVisibleToUser &&loadWhenShown){
            loadWhenShown = false;
            adapter.clear();
            page =1;
            getData();
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * Requests the current page and appends its rows; callers reset page and clear the adapter
     * when they want a fresh list.
     */
    public void getData(){
        ApiUtil.getApiService()
                .mess_com(page)
                .compose(((BaseActivity) context).<JSONObject>compose() )
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {

                        // The "data" field is a JSON array whose elements are kept as strings, one
                        // per row.
                        list = JSON.parseArray(  jsonObject.getString("data"),String.class);
                        adapter.addAll(list);
                        // A later page with other than 10 items ends paging: page 3 returning 7
                        // rows calls finishLoadMoreWithNoMoreData, while page 1 never does,
                        // whatever its size.
                        if (page>1 && list.size()!=10){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadMore( );
                        }
                        // Refresh is finished on both branches, so the header indicator stops
                        // whether this call came from refresh or load-more.
                        refreshLayout.finishRefresh( );
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // When the error text equals this fixed string, load-more is closed as
                        // exhausted; for example, a failing page 2 sets page back to 1 and blocks
                        // further load-more.
                        if (message.equals("暂无数据")){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadMore( );
                        }
                        refreshLayout.finishRefresh( );
                    }
                });
    }
    /**
     * Deletes the row at pos on the server; on success it shows the server's message and removes
     * the row locally, and failures fall to BaseObserver's default handling.
     */
    private void delMessage(int pos) {
        JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
        ApiUtil.getApiService()
                .mess_del(json.getString("id"))
                .compose(((BaseActivity) context).<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        MyToast.show(context,msg);
                        adapter.remove(pos);
                    }
                });
    }
}
