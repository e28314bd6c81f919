/*
 * Shows game cards grouped by category, with a pager of category titles on top and a pager of
 * cards below; VpAdapter pages through a list of views for each. initData fetches the categories
 * and the first page of cards for the first category. Swiping to another title resets the cards
 * and loads page 1 for that category, and reaching the last card loads the next page. Tapping a
 * card reports the start to the server and flips the card to a back side that shows its content in
 * a web view; the end of the flip opens a dialog, and dismissing it removes that card. The
 * position fields link these steps, so the card index captured at the tap is the one removed
 * later.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.GameImageBean;
import com.torvero.liangouhunlian.bean.GameTitleBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiService;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.GameDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.NoSrcollViewPage;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 游戏页面
 */

public class GameFragment extends BaseFragment {


    /**
     * Category pager; the index of its selected page decides which category's cards are loaded.
     */
    @BindView(R.id.viewpage_title)
    ViewPager viewPagerTitle;


    @BindView(R.id.viewpage_content)
    NoSrcollViewPage viewPagerContent;

    /**
     * Area around the title pager; initTitleViewPage forwards its touches to viewPagerTitle.
     */
    @BindView(R.id.rl_top)
    FrameLayout rl_top;

    /**
     * Area around the card pager; initImageViewPage forwards its touches to viewPagerContent.
     */
    @BindView(R.id.rl_content)
    FrameLayout rl_content;

    /**
     * Views shown by the pagers. VpAdapter keeps these same list objects, so adding or removing
     * here changes the pages once notifyDataSetChanged is called.
     */
    private List<View> titleList;
    private List<View> contentList;
    private PagerAdapter titleAdapter;
    private PagerAdapter contentAdapter;

    /**
     * Selected category index; page selection compares against it, so selecting the same title
     * again does not reload.
     */
    private int position_title = 0;
    /**
     * Index of the card in view; reset to 0 on a category change and read by the tap, flip-end and
     * dismiss handlers.
     */
    private int position_content = 0;
    /**
     * Card index captured when a card is tapped; the dismiss handler removes the bean and the view
     * at this index.
     */
    private int position_del = 0;

    /**
     * Page number of the card list for the current category; set to 1 by initData and by a
     * category change, and raised by getPageData.
     */
    private int page = 1;
    private int pageSize = ApiService.PAGE_SIZE;

    /**
     * Flip animators loaded once and re-targeted at each tapped card: the out set plays on the
     * front layout and the in set on the back.
     */
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;

    /**
     * Parsed categories and cards. imageBeans index i matches contentList index i, because
     * appending, removing and clearing always touch both lists together.
     */
    private List<GameTitleBean> titleBeans;
    private List<GameImageBean> imageBeans;

    Unbinder unbinder;

    /**
     * Inflates the layout and binds the fields; the Unbinder is kept so onDestroyView can release
     * them.
     */
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_game, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 初始化布局控件
     */
    @Override
    public void initView() {
        // Starts with the flag on; the flip turns it off when it begins and back on shortly after
        // it ends.
        viewPagerContent.setScanScroll(true);
        initAnim();
    }


    /**
     * Loads both flip animators and attaches their listeners once; every tapped card reuses these
     * two sets through setTarget.
     */
    private void initAnim() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_anim_in);
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Swiping stays off while a card flips, so position_content still points at the
                // flipping card when the in animation ends.
                viewPagerContent.setScanScroll(false);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Turns swiping back on 100 ms after the flip ends. The null check covers the view
                // having been destroyed and unbound in the meantime, because unbind sets
                // viewPagerContent to null.
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(aLong -> {
                            if (viewPagerContent != null) {
                                viewPagerContent.setScanScroll(true);
                            }
                        });
                GameImageBean bean = imageBeans.get(position_content);
                View view = contentList.get(position_content);
                GameDialog dialog = new GameDialog(context, bean);
                // The dialog action opens a detail screen chosen by the bean type. Type 1 passes
                // link_id as an int under "type", types 2 and 3 pass it as a string under "id",
                // and any other type only dismisses.
                dialog.setListener(dlg -> {
                    Bundle bundle = new Bundle();
                    if (bean.getType() == 1) {
                        // 活动
                        bundle.putInt("type", bean.getLink_id());
                        startAct(ActionDetailsActivity.class, bundle);
                    } else if (bean.getType() == 2) {
                        bundle.putString("id", String.valueOf(bean.getLink_id()));
                        startAct(LoreDetailsActivity.class, bundle);
                    } else if (bean.getType() == 3) {
                        // 话题
                        bundle.putString("id", bean.getLink_id() + "");
                        startAct(TopicDetailsActivity.class, bundle);
                    }

                    dialog.dismiss();
                });
                dialog.show();
                // Set after show, so it runs on any dismissal, whether from the action or not. It
                // hides both sides of the current card and drops the bean and the view at
                // position_del together, which keeps the two lists aligned.
                dialog.setOnDismissListener(dialogInterface -> {
                    View v = contentList.get(position_content);
                    LinearLayout ll_main = (LinearLayout) getView(v, R.id.ll_main);
                    LinearLayout ll_front = (LinearLayout) getView(v, R.id.ll_front);
                    ll_front.setVisibility(View.GONE);
                    ll_main.setVisibility(View.GONE);
                    imageBeans.remove(position_del);
                    contentList.remove(position_del);
                    contentAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Sets the same camera distance on both sides, scaled by screen density: a density of 2.0
     * gives 2.0 × 16000 = 32000. Camera distance sets the perspective used when these views rotate
     * in 3D.
     */
    private void setCameraDistance(View front_ly,View back_ly){
        int distance = 16000;
        float scale = context.getResources().getDisplayMetrics().density * distance;
        front_ly.setCameraDistance(scale);
        back_ly.setCameraDistance(scale);
    }

    @Override
    public void initData() {

        // Fresh lists on each call, so a repeated initData starts empty.
        titleList = new ArrayList<>();
        titleBeans = new ArrayList<>();
        imageBeans = new ArrayList<>();
        contentList = new ArrayList<>();

        page = 1;
        //获取标签
        ApiUtil.getApiService().game_cats(((BaseActivity) context).userBean.getId())
                .flatMap(stringBaseEntity -> {
                    // flatMap chains the category request into a request for page 1 of the first
                    // category, so onHandleSuccess only receives the card response. A status other
                    // than 1 becomes an error that carries the server message.
                    Observable<BaseEntity<JSONObject>> observable;
                    if (stringBaseEntity.getStatus() == 1) {
                        titleBeans = JSON.parseArray(stringBaseEntity.getData(), GameTitleBean.class);
                        observable = ApiUtil.getApiService().game_index(titleBeans.get(0).getId(), page, pageSize);
                    } else {
                        observable = Observable.error(new Throwable(stringBaseEntity.getMsg()));
                    }
                    return observable;
                })
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Cards are read from the "data" field. Both pagers are built only after
                        // the cards arrive, because the card pager reads imageBeans.
                        imageBeans = JSON.parseArray(jsonObject.getString("data"), GameImageBean.class);
                        initTitleViewPage();
                        initImageViewPage();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // The title pager, and the empty card pager that another category fills,
                        // are still built when the card request fails, as long as categories were
                        // parsed.
                        if (titleBeans != null && titleBeans.size() > 0) {
                            initTitleViewPage();
                            initImageViewPage();
                        }
                        // The base error handling runs only for this one message; other failures
                        // show nothing.
                        if (message.equals("暂无数据")) {
                            super.onHandleError(code, message);
                        }
                    }
                });
    }

    /**
     * 布局顶部标题内容
     */
    private void initTitleViewPage() {
        // Rebuilt from titleBeans on each call, with one view per category and its description
        // shown in square brackets.
        titleList = new ArrayList<>();
        for (int i = 0; i < titleBeans.size(); i++) {
            GameTitleBean bean = titleBeans.get(i);
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_game_title, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
            tv_title.setText(bean.getTitle());
            tv_intro.setText("[" + bean.getDescription() + "]");
            titleList.add(view);
        }
        titleAdapter = new VpAdapter(titleList);
        // Forwards touches from rl_top to the title pager, so swipes anywhere in the top container
        // move the categories.
        rl_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPagerTitle.dispatchTouchEvent(motionEvent);
            }
        });
        // Keeps up to 3 pages on each side of the current one attached.
        viewPagerTitle.setOffscreenPageLimit(3);
        viewPagerTitle.setAdapter(titleAdapter);
        viewPagerTitle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a real change of category resets the card position, and getData then clears
                // and refetches the cards for the new title.
                if (position != position_title) {
                    position_title = position;
                    position_content = 0;
                    getData(position);//获取数据
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 卡片数据
     */
    private void initImageViewPage() {
        // Appends to contentList. Both callers empty it first (initData creates a new list and
        // getData clears it), so the pager holds only the current category's cards.
        contentList.addAll(initImageData(imageBeans));
        // A new adapter on each call, wrapping the same contentList, so later appends and removals
        // appear after notifyDataSetChanged.
        contentAdapter = new VpAdapter(contentList);

        rl_content.setOnTouchListener((view, motionEvent) -> viewPagerContent.dispatchTouchEvent(motionEvent));       //使卡片滚动范围变大

        viewPagerContent.setPageMargin(AppUtil.dip2px(context, 18));
        viewPagerContent.setOffscreenPageLimit(3);    //三边预加载数量
        viewPagerContent.setAdapter(contentAdapter);
        viewPagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position != position_content) {
                    position_content = position;
                    // Selecting the last card loads the next page: with 10 cards, landing on index
                    // 9 calls getPageData.
                    if (imageBeans.size() - 1 == position) {
                        getPageData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one card view per bean with its back side hidden. The click handlers read imageBeans
     * and contentList at position_content, not at this loop's index, so they act on the card in
     * view.
     */
    private List<View> initImageData(List<GameImageBean> imgBean) {
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < imgBean.size(); i++) {
            GameImageBean bean = imgBean.get(i);
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_game_content, null);
            LinearLayout ll_main = (LinearLayout)view.findViewById(R.id.ll_main);
            ll_main.setVisibility(View.GONE);
            ImageView iv = (ImageView) getView(view, R.id.iv_icon);
            // Loads the thumbnail from the bean's thumb path; the placeholder image shows while it
            // loads and also when loading fails.
            Glide.with(iv.getContext()).load("http://api.example/" + bean.getThumb()).
                    asBitmap().placeholder(R.mipmap.e_14_bg_1).error(R.mipmap.e_14_bg_1) .dontAnimate().into(iv);
            ConstraintLayout cl_main = (ConstraintLayout) getView(view, R.id.cl_main);
            // A false tag marks a card that has not been flipped; the first tap sets it to true,
            // so later taps on that card do nothing.
            cl_main.setTag(false);
            cl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//开始游戏
                    if (view.getTag() == null || !(boolean) view.getTag()){
                        // Remembers which card to remove when the dialog from this flip is
                        // dismissed.
                        position_del = position_content;
                        // Guards against a position beyond the loaded cards.
                        if (imageBeans.size() > position_content) {
                            GameImageBean bean = imageBeans.get(position_content);
                            startGame(bean);
                            View v = contentList.get(position_content);
                            LinearLayout ll_main = (LinearLayout) getView(v, R.id.ll_main);
                            LinearLayout ll_front = (LinearLayout) getView(v, R.id.ll_front);
                            setCameraDistance(ll_front,ll_main);
                            mRightOutSet.setTarget(ll_front);
                            mLeftInSet.setTarget(ll_main);
                            mRightOutSet.start();
                            mLeftInSet.start();
                            // The back side was hidden when the card was built; showing it lets
                            // the in animation draw it.
                            ll_main.setVisibility(View.VISIBLE);
                            view.setTag(true);
                            MyWebView webView = (MyWebView) getView(v, R.id.bridge_webview);
                            TextView tv_title = (TextView) getView(v, R.id.tv_title);
                            tv_title.setText(bean.getTitle());
                            // The content is HTML text loaded directly with no base URL; empty
                            // content leaves the web view blank.
                            webView.initWebView();
                            if (!TextUtils.isEmpty(bean.getContent())) {
                                webView.getSettings().setDefaultTextEncodingName("UTF -8");
                                webView.loadDataWithBaseURL(null, bean.getContent(), "text/html; charset=UTF-8", null, null);
                            }
                        }
                    }
                }
            });
            TextView go_to_see = (TextView) getView(view, R.id.go_to_see);
            go_to_see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyToast.show(context, "去看看");
                }
            });
            viewList.add(view);
        }
        return viewList;
    }

    //开始游戏
    private void startGame(GameImageBean bean) {
        // Tells the server that this game has started; the response is not used.
        ApiUtil.getApiService().game_starts(bean.getId() + "")
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                    }
                });
    }


    /**
     * page is incremented before the request and rolled back when the request fails.
     */
    private void getPageData() {
        page++;
        // Requests the next page of the currently selected category.
        ApiUtil.getApiService().game_index(titleBeans.get(position_title).getId(), page, pageSize)
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        List<GameImageBean> imgBean = JSON.parseArray(jsonObject.getString("data"), GameImageBean.class);
                        // New beans and their views are appended in the same order, so the indexes
                        // keep matching.
                        imageBeans.addAll(imgBean);
                        contentList.addAll(initImageData(imgBean));
                        contentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // Every failure except the no-data message goes to the base handling, so
                        // reaching the end of the cards stays quiet.
                        if (!message.equals("暂无数据")) {
                            super.onHandleError(code, message);
                        }
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
    }

    /**
     * 获取数据
     *
     * @param position
     */
    private void getData(int position) {
        // Clears both lists and notifies the adapter, so the pager drops the previous category's
        // cards before the new request returns.
        imageBeans.clear();
        contentList.clear();
        contentAdapter.notifyDataSetChanged();

        page = 1;
        ApiUtil.getApiService().game_index(titleBeans.get(position).getId(), page, pageSize)
                .compose(((BaseActivity) context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Replaces imageBeans and rebuilds the card pager over the contentList
                        // that was just cleared.
                        imageBeans = JSON.parseArray(jsonObject.getString("data"), GameImageBean.class);
                        initImageViewPage();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        // On the no-data message, the base handling runs and the adapter is
                        // detached, leaving the card pager empty. Other errors leave the pager
                        // empty from the clear above.
                        if (message.equals("暂无数据")) {
                            super.onHandleError(code, message);
                            contentAdapter.notifyDataSetChanged();
                            viewPagerContent.setAdapter(null);
                        }
                    }
                });
    }


    /**
     * Pages through a list of views that were built beforehand. It holds the caller's list by
     * reference, so the caller's changes take effect after notifyDataSetChanged.
     */
    class VpAdapter extends PagerAdapter {
        List<View> list;

        public VpAdapter(List<View> list) {
            this.list = list;
        }

        @Override               // 返回页卡的数量
        public int getCount() {
            return list.size();
        }

        @Override           // 判断是否由对象生成界面
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, the same object that instantiateItem
            // returns.
            return view == object;
        }

        @Override           // 初始化一个页卡
        public Object instantiateItem(ViewGroup container, int position) {
            View view = list.get(position);
            container.addView(view);
            return view;
        }

        @Override           // 销毁一个页卡
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After removals the list no longer matches the positions ViewPager passes in, so the
            // page it drops is the one removed.
            container.removeView((View) object);
        }

        //刷新控件
        private int mChildCount = 0;

        /**
         * Records the page count before the base call. The base call makes ViewPager ask
         * getItemPosition about its pages, and this count sets how many of those answers are
         * POSITION_NONE.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page no longer in the list, such as a dismissed card, is always dropped. The
            // next getCount() calls return POSITION_NONE, so ViewPager drops and re-instantiates
            // every other page instead of keeping stale views. For example, with 5 pages the next
            // 5 calls return NONE and later calls fall back to the default.
            if (!list.contains(object)) {
                return POSITION_NONE;
            }
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

}
