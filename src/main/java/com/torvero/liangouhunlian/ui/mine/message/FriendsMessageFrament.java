/*
 * Lists friend-request messages with pull-to-refresh and paged load-more. getData fetches pages
 * through friend_message and appends each JSON-string item to a MessageAdapter. Tapping a row
 * opens a confirm dialog that names the requester, and confirming sends agree for that request id
 * and then removes the row. The page counter is shared: refresh clears the adapter and resets it
 * to 1, load-more raises it before the request, and a failed request lowers it. No visibility hook
 * exists here, so the first load happens only in initData, and only if the fragment is visible at
 * that moment.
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
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class FriendsMessageFrament extends BaseFragment {

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and binds views; the Unbinder is released in onDestroyView.
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @BindView(R.id.r_list)
    RecyclerView r_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    MessageAdapter adapter;
    List<String> list;
    /**
     * One-based page index sent to friend_message.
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
        adapter = new MessageAdapter(context);
        adapter.setOnListener(new MessageAdapter.onSwipeListener() {
            // Left empty, so a swipe-delete has no effect in this list.
            @Override
            public void onDelItem(int pos) {

            }

            @Override
            public void onItem(int pos) {
                // The prompt is the requester's user_nickname followed by fixed text; only the
                // confirm callback is wired, so dismissing the dialog changes nothing.
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                ConfirmDialog dialog = new ConfirmDialog(context,json.getString("user_nickname")+"申请加你为好友","再想想","好哒");
                dialog.setListener(new BaseDialog.IConfirmListener() {
                    @Override
                    public void onDlgConfirm(BaseDialog dlg) {
                        // pos is captured when the dialog opens and used after confirmation, so
                        // the list must not have shifted in between.
                        agreeFriends(pos);
                    }
                });
                dialog.show();
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);


        RefreshUtils.initRefresh(refreshLayout,context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The adapter is cleared before the request because getData only appends.
                adapter.clear();
                page =1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A failed request steps page back in getData.
                page++;
                getData();
            }
        });

    }

    /**
     * Accepts the request by sending agree with the item's id and the value "1"; on success it
     * shows the server's message and drops the row.
     */
    private void agreeFriends(int pos) {
        JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
        ApiUtil.getApiService()
                .agree(json.getString("id"),"1")
                .compose(((BaseActivity) context).<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        MyToast.show(context,msg);
                       adapter.remove(pos);
                    }
                });
    }

    @Override
    public void initData() {
        // Gives list a non-null value before the first response.
        list = new ArrayList<>();
        // Loads only if the fragment is visible at initialization time.
        if (getUserVisibleHint()){
            getData();
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * Requests the current page and appends its rows to the adapter; clearing is the caller's job.
     */
    public void getData(){
        ApiUtil.getApiService()
                .friend_message(page)
                .compose(((BaseActivity) context).<JSONObject>compose() )
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {

                        list = JSON.parseArray(  jsonObject.getString("data"),String.class);
                        adapter.addAll(list);
                        // A later page whose size is not 10 ends paging; for example, page 2 with
                        // 4 rows disables load-more, while page 1 never does.
                        if (page>1 && list.size()!=10){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadMore( );
                        }
                        refreshLayout.finishRefresh( );
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // An error whose text equals this fixed string closes load-more as
                        // exhausted, after page has already been stepped back.
                        if (message.equals("暂无数据")){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadMore( );
                        }
                        refreshLayout.finishRefresh( );
                    }
                });
    }
}
