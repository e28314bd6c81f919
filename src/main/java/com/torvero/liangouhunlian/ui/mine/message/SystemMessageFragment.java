/*
 * Shows system messages in a paged list fed by mess_lists, appending JSON-string items to a
 * MessageAdapter set to type 3. On refresh, getData clears the adapter only when a page-1 reply
 * succeeds, so old rows stay until new ones arrive. The page counter is shared: load-more raises
 * it, a failed request lowers it, and the refresh, visibility and resume paths reset it to 1.
 * Tapping a row opens MessageDetailsActivity with the message id, and a swipe deletes the message
 * through message_dels. onResume also reloads from page 1 when the app-wide value refresh_data is
 * true, and removes that value so it triggers one reload.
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
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends BaseFragment {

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
     * One-based page index sent to mess_lists.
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
        adapter.setType(3 );
        adapter.setOnListener(new MessageAdapter.onSwipeListener() {
            @Override
            public void onDelItem(int pos) {
                delMessage(pos);
            }

            @Override
            public void onItem(int pos) {
                JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
                Bundle bundle = new Bundle();
                // Passes the message's own id to the details screen.
                bundle.putString("id", json.getString("id"));
                startAct(MessageDetailsActivity.class ,bundle);
            }
        });
        r_list.setLayoutManager(new LinearLayoutManager(context));
        r_list.setAdapter(adapter);


        RefreshUtils.initRefresh(refreshLayout,context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // No clear here: getData's page-1 branch clears on success; setNoMoreData(false)
                // re-enables load-more after an earlier page ended paging.
                page =1;
                refreshLayout.setNoMoreData(false);
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; onHandleError lowers it if the call fails.
                page++;
                getData();
            }
        });

    }

    @Override
    public void initData() {
        // Gives list a non-null value before any response.
        list = new ArrayList<>();
        // Loads immediately only when already visible; otherwise the first load waits for
        // setUserVisibleHint.
        if (getUserVisibleHint()){
            getData();
        }

        // Armed after the first attempt, so the next visible transition triggers one full reload.
        loadWhenShown = true;
    }
    boolean loadWhenShown= false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set only in initData, so this cannot run before the adapter exists.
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

    public void getData(){
        ApiUtil.getApiService()
                .mess_lists(page)
                .compose(((BaseActivity) context).<JSONObject>compose() )
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Clearing only when the first page arrives means a refresh that fails
                        // leaves the existing rows in place.
                        if (page==1){
                            adapter.clear();
                        }
                        list = JSON.parseArray(  jsonObject.getString("data"),String.class);
                        adapter.addAll(list);
                        // A later page with a size other than 10 ends paging; for example, page 4
                        // with 10 rows keeps load-more open, while 9 rows closes it.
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
                        // An error whose text equals this fixed string marks load-more exhausted;
                        // any other error just finishes the load.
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
     * Deletes the message through message_dels using the item's id; on success it shows the
     * server's message and removes the row at pos.
     */
    private void delMessage(int pos) {
        JSONObject json = JSON.parseObject(adapter.getDataList().get(pos));
        ApiUtil.getApiService()
                .message_dels(json.getString("id"))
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
    public void onResume() {
        super.onResume();
        // The null check keeps the Boolean cast from unboxing null; removing the value before
        // reloading means each true value causes one reload.
        if (getApp().getValue("refresh_data") != null){
            boolean  refresh = (Boolean) getApp().getValue("refresh_data");
            if (refresh){
                getApp().removeValue("refresh_data");
                // This path clears before requesting, so the list is empty while page 1 loads.
                adapter.clear();
                page =1;
                getData();
            }
        }
    }
}
