/*
 * Shows a paged list of people from the server, either friends or relatives. Each row is kept as a
 * raw JSON string and parsed again whenever it is bound. Pull-to-refresh resets page to 1 and
 * pull-up increments it; both then call getData, which gets the endpoint for the current mode and
 * page from getInterface and appends the returned rows. A row can open the person's home page,
 * open a private chat, or, after confirmation, delete the person through getDelInterface and drop
 * the row. The first load runs from initData when the fragment is already visible, and mode 2 also
 * loads from setUserVisibleHint the first time it is shown after initData.
 */
package com.torvero.liangouhunlian.ui.mine.friends;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.db.Friend;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observable;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend or relative list, depending on the page argument: 1 lists friends and any other value
 * lists relatives. The two modes read different JSON keys and call different endpoints, so every
 * branch on mMode has to be changed together.
 */
public class FriendsListFragment extends BaseFragment {

    /**
     * Bound in onInitView and released in onDestroyView, so the bound views are only usable
     * between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Arguments key for the list mode, not for a page number.
     */
    public static final String ARGS_PAGE = "args_page";
    private ListBaseAdapter<String> adapter;
    /**
     * Holds only the rows of the latest response; it is replaced on every success and is never
     * handed to the adapter itself.
     */
    private List<String> list;
    /**
     * One-based page sent to the server. Load-more increments it, refresh resets it to 1, and a
     * failed load-more steps it back.
     */
    private int page = 1;
    private int mMode;
    boolean isVisibleToUser;
    /**
     * True only after initData has run, so setUserVisibleHint cannot reach the adapter before
     * there is data to load. It is cleared after the first lazy load.
     */
    boolean loadWhenShown = false;
    @BindView(R.id.v_line)
    View vLine;
    private List<Friend> mFriendList;

    /**
     * The mode is stored in the arguments so it survives when the fragment is recreated.
     */
    public static FriendsListFragment newInstance(int mode) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same refreshable list layout as the integral screens.
        View view = inflater.inflate(R.layout.frg_topic, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void initView() {
        // The mode must be read before the adapter is built, because every bind and click branches
        // on it. getArguments is only set when the fragment is created through newInstance.
        mMode = getArguments().getInt(ARGS_PAGE);
        adapter = new ListBaseAdapter<String>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_friendslist;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                ((SwipeMenuLayout) holder.itemView).setIos(true).setLeftSwipe(true);
                // Each item is a JSON object string, so it is parsed again on every bind rather
                // than held as a bean.
                JSONObject json = JSON.parseObject(adapter.getDataList().get(position));
                ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
                ImageView iv_sex = (ImageView) holder.getView(R.id.iv_sex);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_intro = (TextView) holder.getView(R.id.tv_intro);
                TextView tv_del = (TextView) holder.getView(R.id.tv_del);
                String photo, nickName, hometown, age;
                int sex, marriage;

                // Friend rows use keys prefixed with user_, while relative rows use the same
                // fields without the prefix.
                if (mMode == 1) {
                    tv_del.setText("删除\n好友");
                    photo = json.getString("user_photo");
                    nickName = json.getString("user_nickname");
                    sex = json.getIntValue("user_sex");
                    hometown = json.getString("user_hometown");
                    // getIntValue yields 0 for a missing key, so a row without an age shows as 0.
                    age = "" + json.getIntValue("user_age");
                    marriage = json.getIntValue("user_marriage");
                } else {
                    tv_del.setText("删除\n亲友");
                    photo = json.getString("photo");
                    nickName = json.getString("nickname");
                    sex = json.getIntValue("sex");
                    hometown = json.getString("hometown");
                    age = "" + json.getIntValue("age");
                    marriage = json.getIntValue("marriage");
                }
                // The photo field is a relative path joined to a fixed host; the default image is
                // used until the load succeeds.
                ComUtil.displayHead(iv_head, "http://api.host.example/" + photo, R.mipmap.default_3);
                tv_name.setText(nickName);
                iv_sex.setVisibility(View.VISIBLE);
                // Sex 1 and 2 pick an icon. Any other value, including 0 for a missing field,
                // hides it. Visibility is reset above because holders are reused.
                if (sex == 1) {
                    iv_sex.setImageResource(R.mipmap.ic_boy);
                } else if (sex == 2) {
                    iv_sex.setImageResource(R.mipmap.ic_girl);
                } else {
                    iv_sex.setVisibility(View.GONE);
                }
                // A null hometown would otherwise print as text. For example, age 28 with no
                // hometown gives "28岁" followed by five spaces and then the marriage label.
                if (AppUtil.isEmpty(hometown)) {
                    hometown = "";
                }
                tv_intro.setText(age + "岁   " + hometown + "  " + ComUtil.getMarriage(marriage));

                // The profile is opened with friend_id in mode 1 and id in mode 2, the same ids
                // used for the chat below.
                holder.getView(R.id.iv_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        if (mMode == 1) {
                            extras.putString("uid", json.getString("friend_id"));
                        } else {
                            extras.putString("uid", json.getString("id"));
                        }
                        startAct(UserHomePageActivity.class, extras);
                    }
                });
                // Deletion always sends the row's id field, even in mode 1, where profile and chat
                // use friend_id instead.
                holder.getView(R.id.tv_del).setOnClickListener(v -> {
                    String content;
                    if (mMode == 1) {
                        content = "你确定要删除该好友";
                    } else {
                        content = "你确定要删除该亲友";
                    }
                    ConfirmDialog dialog = new ConfirmDialog(context, content, "确认", "再想想");
                    // The request runs from the listener set with setCancelListener. On success it
                    // shows the server message and removes the row at the position captured when
                    // it was bound, without reloading the page.
                    dialog.setCancelListener(v1 -> getDelInterface(position)
                            .compose(((BaseActivity) context).compose())
                            .subscribe(new BaseObserver<JSONObject>(context) {
                                @Override
                                public void onHandleSuccess(JSONObject jsonObject, String msg) {
                                    MyToast.show(context, msg);
                                    adapter.remove(position);
                                }
                            }));
                    dialog.show();

                });
                // The peer is saved as JSON under conversation_user before the chat opens.
                // A missing or empty sex is saved as 0, the unknown sex that hides the icon above.
                holder.getView(R.id.ll_main).setOnClickListener(v -> {
                    String to_id, user_sex, user_photo, user_nickname;
                    if (mMode == 1) {
                        user_photo = json.getString("user_photo");
                        user_sex = json.getString("user_sex");
                        user_nickname = json.getString("user_nickname");
                        to_id = json.getString("friend_id");

                    } else {
                        user_photo = json.getString("photo");
                        user_sex = json.getString("sex");
                        user_nickname = json.getString("nickname");
                        to_id = json.getString("id");
                    }
                    UserBean userBean = new UserBean();
                    userBean.setSex(AppUtil.isEmpty(user_sex) ? 0 : Integer.parseInt(user_sex));
                    userBean.setPhoto(user_photo);
                    userBean.setNickname(user_nickname);
                    userBean.setId(to_id);
                    myShare.putString("conversation_user", JSON.toJSONString(userBean));
                    RongIM.getInstance().startPrivateChat(getActivity(), to_id, user_nickname);
                });
            }
        };
        rList.setLayoutManager(new LinearLayoutManager(context));
        rList.setAdapter(adapter);

        // Refresh clears the adapter before requesting, so old rows disappear at once and page 1
        // is not appended to them.
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                adapter.clear();
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the call because getInterface reads the field at request
                // time.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        // Loads at once only when the fragment is already visible. Otherwise mode 2 waits for
        // setUserVisibleHint, and mode 1 waits for a manual refresh.
        list = new ArrayList<>();
        loadWhenShown = true;
        if (getUserVisibleHint()) {
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy first load happens only in mode 2, and only once per initData because loadWhenShown
        // is cleared here.
        if (isVisibleToUser && loadWhenShown && mMode == 2) {
            this.isVisibleToUser = true;
            loadWhenShown = false;
            // Clears any rows already shown so this first page is not appended after them.
            adapter.clear();
            getData();
        }
    }

    private void getData() {
        getInterface().compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // The data array is kept as one JSON string per element, for the adapter
                        // to parse on bind.
                        list = JSON.parseArray(jsonObject.getString("data"), String.class);
                        adapter.addAll(list);
                        // Pages hold 10 rows. Page 1 always keeps load-more enabled; a later page
                        // stops it when fewer than 10 arrive. For example, page 3 returning 7 rows
                        // ends paging, while page 1 returning 4 rows still allows a request for
                        // page 2.
                        if (page <= 1 || list.size() == 10) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // Only this exact server message ends paging. Other errors leave load-more
                        // enabled so the user can retry.
                        if (message.equals("暂无数据")) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private Observable<BaseEntity<JSONObject>> getDelInterface(int position) {
        JSONObject json = JSON.parseObject(adapter.getDataList().get(position));
        // Mode 1 calls friend_del and any other mode calls referees, each with the row's id.
        return mMode == 1 ? ApiUtil.getApiService().friend_del(json.getString("id")) : ApiUtil.getApiService().referees(json.getString("id"));
    }


    private Observable<BaseEntity<JSONObject>> getInterface() {
        // Mode 1 reads friend_list and any other mode reads friend_index, both with the current
        // page.
        return mMode == 1 ? ApiUtil.getApiService().friend_list(page) : ApiUtil.getApiService().friend_index(page);
    }
}
