/*
 * Shows the details of one activity: a banner of photos, title, dates, fee, a status-dependent
 * sign-up button, participant and star lists, HTML content in a web view, and a pageable list of
 * moments. initView binds the adapters and the refresh listeners, then initData creates the empty
 * lists and calls initActionData. That call chains two requests: the moments page first, then the
 * details, which fill every view and the json field. Pull-to-refresh and a pending "refresh_data"
 * flag in onResume repeat that chain from page 1, while load-more only fetches further moment
 * pages through getData. Collect, sign-up and upload read json, so they do nothing useful before
 * the first details response.
 */
package com.torvero.liangouhunlian.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.BannerViewHolder2;
import com.torvero.liangouhunlian.bean.ActionStarBean;
import com.torvero.liangouhunlian.bean.ActionUserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.NavigationDialog;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.home.adapter.FourthAdapter;
import com.torvero.liangouhunlian.ui.home.adapter.FriendsBean;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.view.mzbanner.MZBannerView;
import com.torvero.liangouhunlian.view.mzbanner.holder.MZHolderCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 活动详情
 */

public class ActionDetailsActivity extends BaseActivity {

    @BindView(R.id.banner_normal)
    MZBannerView bannerNormal;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.iv_collection)
    ImageView ivCollection;
    @BindView(R.id.ll_collection)
    LinearLayout llCollection;
    @BindView(R.id.ll_btn)
    LinearLayout llBtn;
    @BindView(R.id.bridge_webview)
    MyWebView webView;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;

    @BindView(R.id.ll_1)
    LinearLayout ll_1;
    @BindView(R.id.rl_1)
    RelativeLayout rl_1;
    @BindView(R.id.v_line)
    View v_line;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.r_star_list)
    RecyclerView rStarList;
    @BindView(R.id.r_moment_list)
    RecyclerView rMomentList;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    //活动相关
    @BindView(R.id.ll_star)
    LinearLayout llStar;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_collection)
    TextView tvCollection;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_btn_top)
    TextView tvBtnTop;
    @BindView(R.id.tv_btn_bottom)
    TextView tvBtnBottom;
    @BindView(R.id.tv_update)
    TextView tvUpdate;
    @BindView(R.id.tv_vote)
    TextView tvVote;

    /**
     * Image paths from the comma-separated "thumb" field, without the host prefix, which the
     * banner click adds when it builds the preview list.
     */
    private List<String> bannerList;
    private ListBaseAdapter<ActionUserBean> adapter;
    private ListBaseAdapter<ActionStarBean> starAdapter;

    /**
     * Both lists are replaced wholesale on each details response, so the adapters are handed the
     * new list objects rather than updated in place.
     */
    private List<ActionUserBean> list;
    private List<ActionStarBean> starList;

    /**
     * The same list object is passed to momentAdapter, so every add or clear on it changes what
     * the adapter shows once it is notified.
     */
    private List<FriendsBean> friendsList;

    private boolean isCollection;//是否收藏
    /**
     * The latest details response, null until the first success. Share, location, collect, sign-up
     * and upload all read it, and the collect calls write "is_collect" back into it.
     */
    private JSONObject json;

    private FourthAdapter momentAdapter;
    /**
     * The moments page most recently requested: refresh and onResume reset it to 1, load-more
     * increments it, and a failed load-more steps it back.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_action);
        ButterKnife.bind(this);

        // The activity is added to an app-wide list here and removed in onDestroy, so the two
        // calls must stay paired.
        getApp().getAct().add(this);
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
        setTitle("活动详情");
        setHeaderRight(R.mipmap.c_6_btn_1);
        // Pads the share button by 13dp on every side, shrinking its icon inside the same header
        // slot.
        getHeaderRight().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13));

        bannerNormal.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                List<LocalMedia> selectList = new ArrayList<>();
                // Builds the preview list from the whole banner, so the tapped position indexes
                // into it directly. With three images, tapping the second opens the preview at
                // index 1 of three.
                for (String url : bannerList) {
                    LocalMedia media = new LocalMedia();
                    // The stored path is relative, so the same fixed host prefix used for avatars
                    // is prepended here.
                    media.setPath("http://api.host.example/" + url);
                    selectList.add(media);
                }
                PictureSelector.create((Activity) context)
                        .externalPicturePreview(position, selectList);
            }
        });

        // Horizontal list of participants. Tapping an item opens UserHomePageActivity with the
        // participant's id as "uid".
        adapter = new ListBaseAdapter<ActionUserBean>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_action;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                ActionUserBean bean = getDataList().get(position);
                FrameLayout fl_main = (FrameLayout) holder.getView(R.id.fl_main);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) fl_main.getLayoutParams();
                // The first item gets a 24dp left margin and every later item 8dp, giving a wider
                // leading gap before the first avatar only.
                if (position == 0) {
                    layoutParams.setMargins(AppUtil.dip2px(context, 24), 0, 0, 0);
                } else {
                    layoutParams.setMargins(AppUtil.dip2px(context, 8), 0, 0, 0);
                }

                ImageView iv_icon = holder.getView(R.id.iv_icon);
                ComUtil.displayHead(iv_icon, "http://api.host.example/" + bean.getPhoto(), R.mipmap.default_3);

                ImageView ic_sex = holder.getView(R.id.ic_sex);
                // Any sex value other than 1, including 0 or missing, shows the girl icon in this
                // list; the star list below hides the icon instead.
                if (bean.getSex() == 1) {
                    ic_sex.setImageResource(R.mipmap.c_6_ic_boy);
                } else {
                    ic_sex.setImageResource(R.mipmap.c_6_ic_girl);
                }

                // The margins changed on layoutParams only take effect once the params are set
                // back on the view.
                fl_main.setLayoutParams(layoutParams);
                fl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", bean.getId());
                        startAct(UserHomePageActivity.class, bundle);
                    }
                });
            }
        };
        rList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rList.setAdapter(adapter);

        // Ranked list of stars. Tapping a row opens UserHomePageActivity with the star's uid, not
        // its record id.
        starAdapter = new ListBaseAdapter<ActionStarBean>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_star;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder,final int position) {
                ActionStarBean bean = getDataList().get(position);

                ImageView iv_head = holder.getView(R.id.iv_head);
                ImageView iv_level = holder.getView(R.id.iv_level);
                ImageView iv_sex = holder.getView(R.id.iv_sex);

                TextView tv_name = holder.getView(R.id.tv_name);
                TextView tv_age = holder.getView(R.id.tv_age);
                TextView tv_city = holder.getView(R.id.tv_city);

                //头像
                ComUtil.displayHead(iv_head, "http://api.host.example/" + bean.getUser_photo(), R.mipmap.default_3);

                //性别
                iv_sex.setVisibility(View.INVISIBLE);
                // Sex 1 and 2 pick an icon; any other value leaves the icon invisible but still
                // taking up space.
                if (bean.getUser_sex() == 1) {
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.mipmap.ic_boy);
                } else if (bean.getUser_sex() == 2) {
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.mipmap.ic_girl);
                } else {
                    iv_sex.setVisibility(View.INVISIBLE);
                }

                //前三名显示名次图标
                iv_level.setVisibility(View.VISIBLE);
                // Position drives the rank icon, so the order the server returns is the ranking.
                // Rows past the third are GONE and collapse their space.
                if (position == 0) {
                    iv_level.setImageResource(R.mipmap.c_19_ic_1);
                } else if (position == 1) {
                    iv_level.setImageResource(R.mipmap.c_19_ic_2);
                } else if (position == 2) {
                    iv_level.setImageResource(R.mipmap.c_19_ic_3);
                } else {
                    iv_level.setVisibility(View.GONE);
                }

                tv_name.setText(bean.getUser_nickname());
                // Age is shown as the raw value with the years suffix appended, e.g. 25 becomes
                // "25岁".
                tv_age.setText(bean.getUser_age() + "岁");
                tv_city.setText(bean.getUser_hometown());

                //点击事件
                holder.getView(R.id.cl_main).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", bean.getUid());
                        startAct(UserHomePageActivity.class, bundle);
                    }
                });
            }
        };
        // Vertical scrolling is switched off for this list so that the list itself never scrolls.
        rStarList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rStarList.setAdapter(starAdapter);

        friendsList = new ArrayList<>();
        // momentAdapter shares friendsList by reference, so the refresh and load-more code only
        // mutates the list and then notifies.
        momentAdapter = new FourthAdapter(context, 1, friendsList);
        rMomentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rMomentList.setAdapter(momentAdapter);
        momentAdapter.setOnListener(new FourthAdapter.onSwipeListener() {
            @Override
            public void onMessage(int pos) {

            }

            @Override
            public void onPraise(int pos) {
                // Liking needs a login. A bean with is_like 1 gets the dislike call and any other
                // value gets the like call, so one tap toggles the state.
                if (!HomeFragment.needsLogin(context)) {
                    FriendsBean bean = friendsList.get(pos);
                    if (bean.getIs_like() == 1) {
                        onCancelPraises(pos, bean);
                    } else {
                        onPraises(pos, bean);
                    }
                }
            }
        });
        // Refresh and load-more share the page field. Refresh restarts the whole two-request
        // chain, while load-more fetches only the next moments page.
        RefreshUtils.initRefresh(refreshLayout, context);
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新
                page = 1;
                // Reloads the details as well as page 1 of moments, so the collect state, quota
                // and button status also refresh.
                initActionData();
            }
        });
        //加载更多监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is incremented before the request; getData's error handler steps it
                // back so the same page is asked for again.
                page++;
                getData();
            }
        });
    }

    @Override
    public void initData() {
        // Empty lists are attached before any request, so the adapters have data to bind from the
        // start.
        list = new ArrayList<>();
        adapter.setDataList(list);
        starList = new ArrayList<>();
        starAdapter.setDataList(starList);
        webView.initWebView();

        // The first load runs with page still at its initial value of 1.
        initActionData();

    }


    /**
     * 查看活动详情
     */
    private void initActionData() {
        String uid = "";
        // A guest sends an empty uid. The server then answers for no user, so is_join, is_collect
        // and like states reflect no logged-in user.
        if (userBean != null) uid = userBean.getId();
        // The activity id arrives as an int under "type" and is sent as a string, e.g. 12 becomes
        // "12".
        String id = getBundle().getInt("type") + "";
        String finalUid = uid;
        ApiUtil.getApiService().action_ful(page, id, uid)
                .flatMap(new Function<BaseEntity<JSONObject>, ObservableSource<BaseEntity<JSONObject>>>() {
                    @Override
                    public ObservableSource<BaseEntity<JSONObject>> apply(BaseEntity<JSONObject> jsonObjectBaseEntity) throws Exception {
                        // The chain goes on to the details request when the moments call succeeds
                        // with status 1 or reports "暂无数据", so an activity with no moments still
                        // loads its details.
                        if (jsonObjectBaseEntity.getStatus() == 1 || jsonObjectBaseEntity.getMsg().equals("暂无数据")) {
                            if (!jsonObjectBaseEntity.getMsg().equals("暂无数据")) {
                                JSONObject json = jsonObjectBaseEntity.getData();
                                // The moments request runs inside flatMap on a background thread, so
                                // friendsList is refilled and redrawn on the main thread, where the
                                // list binds it, ahead of the detail answer.
                                List<FriendsBean> moments = JSON.parseArray(json.getString("data"), FriendsBean.class);
                                runOnUiThread(() -> {
                                    friendsList.clear();
                                    friendsList.addAll(moments);
                                    momentAdapter.notifyDataSetChanged();
                                });
                            }
                            // Only this second response reaches onHandleSuccess below. The moments
                            // response is consumed entirely inside the flatMap.
                            return ApiUtil.getApiService().action_detail(id, finalUid);
                        }
                        // Any other moments failure ends the chain with that message, and the
                        // details request is never made; onHandleError then stops the refresh
                        // spinner.
                        return Observable.error(new Throwable(jsonObjectBaseEntity.getMsg()));
                    }
                })
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Stored before anything else, so the click handlers and share see the
                        // same response the views are built from.
                        json = jsonObject;

                        initActionView(jsonObject);

                        String banner = "";
                        if (AppUtil.isNoEmpty(jsonObject.getString("thumb"))) {
                            banner = jsonObject.getString("thumb");
                        }
                        // split on commas yields one entry per path, e.g. "a.jpg,b.jpg" gives two
                        // pages. An empty thumb yields a single empty string, so the list always
                        // has at least one entry.
                        String[] banners = banner.split(",");
                        bannerList = Arrays.asList(banners);

                        if (bannerList != null && bannerList.size() > 0) {
                            bannerNormal.setPages(bannerList, new MZHolderCreator<BannerViewHolder2>() {
                                @Override
                                public BannerViewHolder2 createViewHolder() {
                                    return new BannerViewHolder2();
                                }
                            });
                            bannerNormal.start();
                        }

                        //活动标题
                        tvTitle.setText(jsonObject.getString("title"));

                        //活动时间
                        String start = "";
                        // Dates are expected as three dash-separated parts a-b-c and shown as
                        // a年b月c日. A value with fewer parts shows as empty, leaving only the
                        // separating dash for the range.
                        String[] startTime = jsonObject.getString("start_time").split("-");
                        if (startTime.length >= 3) {
                            start = startTime[0] + "年" + startTime[1] + "月" + startTime[2] + "日";
                        }
                        String end = "";
                        String[] endTime = jsonObject.getString("end_time").split("-");
                        if (endTime.length >= 3) {
                            end = endTime[0] + "年" + endTime[1] + "月" + endTime[2] + "日";
                        }
                        // The range is always written as start, a dash, then end, even when one
                        // side is empty.
                        tvStartTime.setText(start + "-" + end);

                        //截止时间
                        String upEnd = "";
                        // up_time is the sign-up deadline. It is formatted the same way here and
                        // also drives the days-left count in initActionView.
                        String[] upTime = jsonObject.getString("up_time").split("-");
                        if (upTime.length >= 3) {
                            upEnd = upTime[0] + "年" + upTime[1] + "月" + upTime[2] + "日";
                        }
                        tvEndTime.setText(upEnd);

                        //活动类型
                        tvType.setText(jsonObject.getString("type"));

                        //活动天数
                        tvDay.setText(jsonObject.getString("days") + "天");

                        //活动名额
                        tvNum.setText(jsonObject.getString("join_user") + "/" + jsonObject.getString("count"));

                        //活动地址
                        tvCity.setText(jsonObject.getString("address"));

                        //详情
                        if (!AppUtil.isEmpty(jsonObject.getString("content"))) {
                            webView.getSettings().setDefaultTextEncodingName("UTF -8");
                            //这种写法可以正确解码
                            webView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html; charset=UTF-8", null, null);
                        }

                        //是否收藏
                        if (jsonObject.getIntValue("is_collect") == 1) {
                            // isCollection and the icon and label are set from the server's
                            // is_collect each time the details load, so a refresh overrides any
                            // earlier local toggle.
                            ivCollection.setImageResource(R.mipmap.c_6_btn_3_pressed);
                            tvCollection.setText("已收藏");
                            isCollection = true;
                        } else {
                            ivCollection.setImageResource(R.mipmap.c_6_btn_3_normal);
                            tvCollection.setText("收藏");
                            isCollection = false;
                        }

                        //费用
                        tvPrice.setText("￥" + jsonObject.getString("price"));

                        //积分
                        tvIntegral.setText("(赠送" + jsonObject.getString("integral") + "积分)");

                        //活动用户
                        list = JSON.parseArray(jsonObject.getString("users"), ActionUserBean.class);
                        // The parsed lists replace the adapters' data wholesale, so participants
                        // and stars are never appended across refreshes.
                        adapter.setDataList(list);

                        //参与明星
                        starList = JSON.parseArray(jsonObject.getString("star"), ActionStarBean.class);
                        starAdapter.setDataList(starList);

                        // The moment list was filled after the flatMap step, so the adapter is
                        // only told to redraw here.
                        if (friendsList != null) momentAdapter.notifyDataSetChanged();

                        // Only the refresh state is finished here. Load-more state is handled
                        // separately in getData.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // The base class handles the error first, then the spinner stops, so a
                        // failed refresh does not keep spinning.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Fetches one further page of moments for the current page value and appends it to friendsList
     * without touching the details.
     */
    private void getData() {
        String uid = "";
        if (userBean != null) uid = userBean.getId();
        String id = getBundle().getInt("type") + "";
        // Uses the same endpoint as the first step of initActionData, but with whatever page
        // load-more has advanced to.
        ApiUtil.getApiService().action_ful(page, id, uid)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        List<FriendsBean> moments = JSON.parseArray(json.getString("data"), FriendsBean.class);
                        friendsList.addAll(moments);

                        momentAdapter.notifyDataSetChanged();

                        // When the server's all_page equals the page just loaded, load-more is
                        // closed. With all_page 3, loading page 3 disables further loading, while
                        // page 2 leaves it open.
                        if (json.getIntValue("all_page") == page) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//全部加完成，并提示没有新数据
                        } else {
                            refreshLayout.finishLoadMore();//刷新完成
                        }
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            // Stepping back keeps page at the last page that loaded, so the next
                            // pull asks for the failed page again; page 1 is never decremented
                            // below 1.
                            page--;
                        }
                        // The "暂无数据" message means the list is exhausted, so load-more is closed
                        // and the message shown is swapped for "已加载全部数据". Any other error only
                        // ends this load.
                        if (message.equals("暂无数据")) {
                            message = "已加载全部数据";
                            refreshLayout.finishLoadMoreWithNoMoreData();//全部加完成，并提示没有新数据
                        } else {
                            refreshLayout.finishLoadMore();//刷新完成
                        }
                        // Called last so the base handler receives the replaced message when the
                        // list is exhausted.
                        super.onHandleError(code, message);
                    }
                });
    }


    /**
     * 解析活动状态 显示信息
     *
     * @param json
     */
    private void initActionView(JSONObject json) {
        // Sets up the bottom bar from status and is_join. Status 0 and 1 take the sign-up path and
        // 2 takes the finished-activity path; any other status only makes the bar visible and
        // changes nothing else.
        llBottom.setVisibility(View.VISIBLE);
        switch (json.getIntValue("status")) {
            case 0:
            case 1:
                llStar.setVisibility(View.GONE);
                // A signed-up user gets a disabled button: the click listener is cleared and the
                // lower text is hidden.
                if (json.getIntValue("is_join") == 1) {//已报名
                    llBtn.setOnClickListener(null);
                    llBtn.setBackgroundColor(Color.parseColor("#9E9E9E"));
                    tvBtnTop.setText("已报名");
                    tvBtnBottom.setVisibility(View.GONE);
                } else {
                    // The deadline counts as the very end of the up_time day, so sign-up stays
                    // open through that whole day.
                    String deadline = json.getString("up_time") + " 23:59:59";
                    Date date = AppUtil.stringToDateTime(deadline, "yyyy-MM-dd HH:mm:ss");
                    // The remaining time is measured in milliseconds against the device clock, so
                    // a wrong device time shifts when sign-up appears closed.
                    long timeLeft = date.getTime() - System.currentTimeMillis();
                    if (timeLeft >= 0) {
                        // Whole days by integer division with 86,400,000 ms per day. For example,
                        // 36 hours left gives 1, and 5 hours left gives 0.
                        long day = timeLeft / (24 * 60 * 60 * 1000);
                        // A count of 0 is shown as 1, so the last partial day reads as one day
                        // left rather than zero.
                        tvBtnBottom.setText("(剩余" + (day <= 0 ? 1 : day) + "天截止)");
                        tvBtnTop.setText("我要报名");
                        llBtn.setBackgroundColor(Color.parseColor("#FC5C7D"));
                    } else {
                        // Past the deadline the button is disabled the same way as for a signed-up
                        // user.
                        tvBtnTop.setText("报名已截止");
                        tvBtnBottom.setVisibility(View.GONE);
                        llBtn.setOnClickListener(null);
                        llBtn.setBackgroundColor(Color.parseColor("#9E9E9E"));
                    }
                }
                break;
            // A finished activity shows the star list. Signed-up users get the upload bar instead
            // of the sign-up button and price.
            case 2:
                llStar.setVisibility(View.VISIBLE);
                if (json.getIntValue("is_join") == 1) {//已报名
                    tvUpdate.setVisibility(View.VISIBLE);
                    llBtn.setVisibility(View.GONE);
                    llPrice.setVisibility(View.GONE);
                    // After an upload (is_file 1) the upload bar is disabled and relabelled.
                    // Otherwise it keeps its click handling.
                    if (json.getIntValue("is_file") == 1) {//已上传
                        tvUpdate.setOnClickListener(null);
                        tvUpdate.setBackgroundColor(Color.parseColor("#9E9E9E"));
                        tvUpdate.setText("已上传活动精彩");
                    } else {
                        tvUpdate.setBackgroundColor(Color.parseColor("#FC5C7D"));
                    }
                } else {
                    // Users who did not sign up see a grey, smaller-text button. onViewClick
                    // returns early for this state, so tapping it does nothing.
                    tvUpdate.setVisibility(View.GONE);
                    llBtn.setVisibility(View.VISIBLE);
                    llPrice.setVisibility(View.VISIBLE);
                    llBtn.setBackgroundColor(Color.parseColor("#9E9E9E"));
                    tvBtnTop.setText("翻翻他们的活动记录吧");
                    tvBtnTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvBtnBottom.setText("(报名已截止)");
                }
                break;
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location: //地址
                // The navigation dialog opens only when details have loaded and both coordinates
                // are non-empty; otherwise the tap is ignored.
                if (json != null && !AppUtil.isEmpty(json.getString("latitude")) && !AppUtil.isEmpty(json.getString("longitude"))) {
                    NavigationDialog dialog = new NavigationDialog(context, json.getString("address"), json.getString("latitude"), json.getString("longitude"));
                    dialog.show();
                } else {
                    return;
                }
                return;
            case R.id.tv_vote: //滚动到活动记录
                // Posting the scroll to a Handler runs it after pending layout work. The target is
                // the summed heights of the four sections above the record list plus 18dp, so a
                // change to those sections changes where it lands.
                new Handler().post(() -> scrollView.smoothScrollTo(0, ll_top.getHeight() + v_line.getHeight() + ll_1.getHeight() + rl_1.getHeight() + AppUtil.dip2px(context, 18)));
                return;
        }
        // Collect, sign-up and upload run only when needsLogin returns false. Location and scroll
        // above are handled before this check.
        if (!HomeFragment.needsLogin(context)) {
            // Location and the record scroll have already returned above, so only collect, sign-up
            // and upload reach this login check.
            switch (v.getId()) {
                case R.id.ll_collection:
                    // isCollection picks between remove and add; both send "1" as the type
                    // alongside the activity id.
                    if (isCollection) {
                        actionCancelCollect(json.getString("id"), "1");
                    } else {
                        actionCollect(json.getString("id"), "1");
                    }
                    break;
                case R.id.ll_btn:
                    // This matches the finished-activity state without sign-up, whose button is
                    // only informational, so no apply request is sent.
                    if (json.getIntValue("status") == 2 && json.getIntValue("is_join") == 0)
                        return;
                    // Only after the apply call succeeds does the order screen open, so a failed
                    // apply leaves the user here.
                    ApiUtil.getApiService().action_apply(json.getString("id")).compose(compose())
                            .subscribe(new BaseObserver<JSONObject>(context) {
                                @Override
                                public void onHandleSuccess(JSONObject jsonObject, String msg) {
                                    // The whole details JSON is added under "data" to the bundle
                                    // returned by getBundle(), so the order screen receives it
                                    // along with that bundle's other entries, such as "type".
                                    Bundle bundle = getBundle();
                                    bundle.putString("data", json.toJSONString());
                                    startAct(OrderDetailsActivity.class, bundle);
                                }
                            });
                    break;
                case R.id.tv_update:
                    // The upload screen receives only the activity id.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", json.getString("id"));
                    startAct(UpdateActionActivity.class, bundle);
                    break;
            }
        }
    }

    /**
     * 取消收藏活动
     *
     * @param id
     * @param type
     */
    private void actionCancelCollect(String id, String type) {
        // Sends the removal and changes the UI only on success. A failed call leaves the collected
        // state as it was.
        ApiUtil.getApiService().action_del_collect(id, type).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        ivCollection.setImageResource(R.mipmap.c_6_btn_3_normal);
                        tvCollection.setText("收藏");
                        isCollection = false;
                        // Writing is_collect back keeps json consistent with isCollection until
                        // the next details reload overwrites both.
                        json.put("is_collect", "0");
                    }
                });
    }

    /**
     * 收藏活动
     *
     * @param id
     * @param type
     */
    private void actionCollect(String id, String type) {
        // Sends the collect request and updates the icon, label, flag and json only on a
        // successful response.
        ApiUtil.getApiService().action_collect(id, type).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        ivCollection.setImageResource(R.mipmap.c_6_btn_3_pressed);
                        tvCollection.setText("已收藏");
                        isCollection = true;
                        json.put("is_collect", "1");
                    }
                });
    }

    private void onPraises(int pos, FriendsBean bean) {
        // The moment id is sent as a string together with the fixed type "5"; the like count
        // changes only after the server accepts the request.
        ApiUtil.getApiService().likes(bean.getId() + "", "5")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String json, String msg) {
                        bean.setIs_like(1);
                        bean.setLike_count(bean.getLike_count() + 1);
                        // The bean is changed in place and only its row is redrawn, using the
                        // position captured when the tap happened.
                        momentAdapter.notifyItemChanged(pos);
                    }
                });
    }

    private void onCancelPraises(int pos, FriendsBean bean) {
        // Undoes a like: on success is_like becomes 0 and the count drops by one before the row is
        // redrawn.
        ApiUtil.getApiService().dislike(bean.getId() + "", "5")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String json, String msg) {
                        bean.setIs_like(0);
                        bean.setLike_count(bean.getLike_count() - 1);
                        momentAdapter.notifyItemChanged(pos);
                    }
                });
    }

    @Override
    public void onRightClick(View v) {
        // Until the details have loaded there is nothing to share.
        if (json == null) {
            return;
        }
        // A guest shares with an empty uid, so the shared path ends in "/uid/" with nothing after
        // it.
        String uid = "";
        if (userBean != null) uid = userBean.getId();
        // The share path is relative and built from the activity id and the sharer's uid. Title
        // and image come from json, which is why the json null check above is needed.
        ShareDialog dialog = new ShareDialog(context)
                .setImgUrl(json.getString("photo"))
                .setIntro("我在良偶发现一个不错的活动，一起参加吧。")
                .setTitle(json.getString("title"))
                .setUrl("index/Activity/detail/id/" + json.getString("id") + "/uid/" + uid);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner's auto-play is paused while the activity is hidden and restarted in onResume.
        bannerNormal.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerNormal.start();
        // Another screen can set the app-wide "refresh_data" flag. When it is true, the flag is
        // removed before reloading, so one setting causes exactly one reload.
        if (getApp().getValue("refresh_data") != null) {
            boolean refresh = (boolean) getApp().getValue("refresh_data");
            if (refresh) {
                getApp().removeValue("refresh_data");
                // The reload starts again from the first page of moments, as pull-to-refresh does.
                page = 1;
                initActionData();
            }
        }
    }

    @Override
    public void onLeftClick() {
        onBack();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        // When opened with "goToMainAct" true, going back sets the app-wide "pay_back" value and
        // opens MainActivity before finishing; otherwise it just finishes. The header back button
        // and the system back key both come here.
        if (getBundle() != null && getBundle().getBoolean("goToMainAct", false)) {
            getApp().putValue("pay_back", true);
            startAct(MainActivity.class);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the app-wide list it joined in onCreate.
        getApp().removeThisAct(this);
    }
}
