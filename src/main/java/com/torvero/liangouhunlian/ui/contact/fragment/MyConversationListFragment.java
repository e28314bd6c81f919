package com.torvero.liangouhunlian.ui.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.ConversationListAdapterEx;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat list inside ChatListFragment. Besides the kit's rows it fills the adapter's
 * userBeanList, row by row, with the peers' profiles from the server, and shows a bar while the
 * chat connection is down. The views are bound by the hand-written
 * MyConversationListFragment_ViewBinding.
 */
public class MyConversationListFragment extends ConversationListFragment {

    ListView mList;
    LinearLayout mNotificationBar;
    ImageView mNotificationBarImage;
    TextView mNotificationBarText;
    private Unbinder unbinder;

    private ConversationListAdapterEx adapterEx;
    /**
     * Profiles by user id; null for an id the server did not return, so it is asked only once.
     */
    private final Map<String, UserBean> users = new HashMap<>();

    public void setAdapter(ConversationListAdapterEx adapter) {
        super.setAdapter(adapter);
        adapterEx = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_conversationlist, container, false);
        unbinder = ButterKnife.bind(this, view);
        mList.setAdapter(getAdapter());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            mNotificationBar.setVisibility(View.GONE);
        } else {
            mNotificationBar.setVisibility(View.VISIBLE);
        }
        showUsers();
    }

    /**
     * Lines userBeanList up with the rows, then asks the server for the profiles not yet known.
     */
    private void showUsers() {
        adapterEx.userBeanList.clear();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapterEx.getCount(); i++) {
            String id = adapterEx.getItem(i).getConversationTargetId();
            adapterEx.userBeanList.add(users.get(id));
            if (!users.containsKey(id)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
        }
        adapterEx.notifyDataSetChanged();
        if (ids.length() == 0) {
            return;
        }

        final String[] asked = ids.toString().split(",");
        ApiUtil.getApiService().users(ids.toString()).compose(((BaseActivity) getActivity()).compose())
                .subscribe(new BaseObserver<JSONArray>(getActivity(), true) {
                    @Override
                    public void onHandleSuccess(JSONArray array, String msg) {
                        for (String id : asked) {
                            users.put(id, null);
                        }
                        for (int i = 0; i < array.size(); i++) {
                            UserBean bean = array.getObject(i, UserBean.class);
                            users.put(bean.getId(), bean);
                        }
                        showUsers();
                    }

                    @Override
                    public void onHandleError(int status, String msg) {
                        super.onHandleError(status, msg);
                        // None of them is known to the server: the rows keep the kit's titles.
                        for (String id : asked) {
                            users.put(id, null);
                        }
                    }
                });
    }
}
