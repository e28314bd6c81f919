/*
 * Shows the current user's avatar and message count in a header, and hosts a RongIM conversation
 * list in a child container. initView builds a MyConversationListFragment once and puts it into
 * main_flyContainer. That fragment uses a ConversationListAdapterEx whose callbacks open a
 * complaint screen, delete a conversation or open a private chat. The user bean starts as the
 * hosting BaseActivity's copy. It is then replaced by the member_info response, which is also
 * saved to shared prefs before the header is redrawn. onResume refetches the user while visible
 * and reconnects RongIM when the client reports DISCONNECTED.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.ConversationListAdapterEx;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.contact.ComplaintActivity;
import com.torvero.liangouhunlian.ui.mine.MineMessageActivity;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室
 */
public class ChatListFragment extends BaseFragment {


    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.cl_main)
    ConstraintLayout clMain;
    @BindView(R.id.cl_head)
    ConstraintLayout clHead;
    @BindView(R.id.main_flyContainer)
    FrameLayout mainFlyContainer;
    /**
     * Set by ButterKnife.bind in onInitView and released in onDestroyView.
     */
    Unbinder unbinder;


    ListBaseAdapter<String> adapter;
    int page = 1;
    ConversationListAdapterEx conversationListAdapterEx;
    UserBean userBean;


    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_chatlist, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bindings made in onInitView, so the bound view fields must not be touched
        // after this.
        unbinder.unbind();
    }

    @Override
    public void initView() {
        // Each row view is cast to SwipeMenuLayout, so adapter_chatlist's root view must be one or
        // binding throws ClassCastException.
        adapter = new ListBaseAdapter<String>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_chatlist;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                ((SwipeMenuLayout) holder.itemView).setIos(true).setLeftSwipe(true);

            }
        };


        // initConversationList returns the cached fragment after the first call, so a second
        // initView puts the same instance back instead of building a new one.
        replaceFragment(initConversationList());
    }

    List<String> list;

    @Override
    public void initData() {
        // The cast requires the hosting context to be a BaseActivity.
        userBean = ((BaseActivity) context).userBean;

        list = new ArrayList<>();
        initViewData();
    }

    private void initViewData() {

        if (userBean != null) {
            // The photo field is a path appended to a fixed server base, and default_3 is shown
            // until it loads.
            ComUtil.displayHead(ivHead, "http://api.app-server.example/" + userBean.getPhoto(), R.mipmap.default_3);
            // Appending "" turns the count into a String, so setText shows it as text.
            tvNum.setText(userBean.getMessage_count()+"");
        }
    }

    @Override
    public void onStartData() {
        getMessageData();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the replace go through even after the host has saved its
        // state, accepting that it may be lost on restore.
        transaction.replace(R.id.main_flyContainer, fragment).commitAllowingStateLoss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is refetched only while the fragment reports itself visible to the user.
        if (getUserVisibleHint()) {
            getMessageData();
        }

        // Only the DISCONNECTED state triggers a reconnect, and other states such as connecting
        // are left alone.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            // userBean may still be unset here, so it is read from the host activity first.
            if (userBean == null) {
                userBean = ((BaseActivity) context).userBean;
            }
            reconnect(userBean.getRongyun_token());
        }

    }

    private void reconnect(String token) {

        // All three callbacks only log, so a failed connect is neither retried nor shown to the
        // user.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                //Token 错误。请检查 Token 是否正确。
                MyLog.e("---onTokenIncorrect--");
            }

            @Override
            public void onSuccess(String userid) {
                //Token 正确。
                MyLog.i("---onSuccess--" + userid);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //连接融云失败。
                MyLog.e("---onError--" + errorCode);
            }
        });

    }

    @Override
    @OnClick({R.id.in_head})
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.in_head:
                startAct(MineMessageActivity.class);
                break;
        }
    }

    private void getMessageData() {

        ApiUtil.getApiService().member_info(userBean.getId(), userBean.getId()).compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // The server copy replaces the local bean, the raw JSON is kept under
                        // USER_DATA, and initViewData redraws the header from the new values.
                        userBean = JSON.parseObject(jsonObject.toJSONString(), UserBean.class);
                        myShare.putString("USER_DATA", jsonObject.toJSONString());
                        initViewData();
                    }


                });
    }

    /**
     * Caches the list fragment so its adapter and callbacks are set up only once.
     */
    private MyConversationListFragment mConversationListFragment = null;

    private Fragment initConversationList() {

        if (mConversationListFragment == null) {
            MyConversationListFragment listFragment = new MyConversationListFragment();

            conversationListAdapterEx = new ConversationListAdapterEx(getActivity());
            conversationListAdapterEx.setOnItemClick(new ConversationListAdapterEx.OnItemClick() {
                @Override
                public void onComplaint(int pos, UIConversation conversation) {
                    Bundle bundle = new Bundle();
                    // This relies on userBeanList being index-aligned with the conversation rows,
                    // so pos picks the peer of the row that was swiped.
                    bundle.putString("conversation_user",JSON.toJSONString(conversationListAdapterEx.userBeanList.get(pos)));
                    startAct(ComplaintActivity.class,bundle);
                }

                @Override
                public void onDel(int pos, UIConversation conversation) {
                    // Removes the conversation by type and target id, and the null callback means
                    // the result is not observed.
                    RongIM.getInstance().removeConversation(conversation.getConversationType(),
                            conversation.getConversationTargetId(), null);
                }
            });

            conversationListAdapterEx.setOnPortraitItemClick(new ConversationListAdapter.OnPortraitItemClick() {
                @Override
                public void onPortraitItemClick(View view, UIConversation data) {
                    // A global behavior listener may take the portrait click, and if it returns
                    // true the default handling below is skipped.
                    if (RongContext.getInstance().getConversationListBehaviorListener() != null) {
                        boolean handled = RongContext.getInstance().getConversationListBehaviorListener().
                                onConversationPortraitClick(getActivity(), Conversation.ConversationType.PRIVATE, data.getConversationTargetId());
                        if (handled) {
                            return;
                        }
                    }

                    // Clears the unread count on the row's model before the chat opens.
                    data.setUnReadMessageCount(0);
                    // The row position is stored as an Integer view tag and indexes userBeanList,
                    // and the chosen peer is saved under conversation_user before the private
                    // conversation starts.
                    UserBean bean = conversationListAdapterEx.userBeanList.get((Integer) view.getTag());
                    myShare.putString("conversation_user", JSON.toJSONString(bean));
                    RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, data.getConversationTargetId(), data.getUIConversationTitle());
                }

                @Override
                public boolean onPortraitItemLongClick(View view, UIConversation uiConversation) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });


            // The adapter is attached before the fragment is returned, so it is in place when the
            // fragment is added.
            listFragment.setAdapter(conversationListAdapterEx);

            mConversationListFragment = listFragment;

            return listFragment;
        } else {
            return mConversationListFragment;
        }
    }
}
