/*
 * A banner that shows one page per item in a ViewPager, with a row of dots near the bottom edge.
 * setPages copies the items, builds a fresh adapter whose pages come from the creator's holders,
 * and rebuilds the dots. A page-change listener recolours the dots on every page change. start()
 * and pause() switch a main-thread Runnable that moves to the next page and posts itself again.
 * That Runnable runs only while auto-play is on and there are at least two items.
 */
package com.torvero.liangouhunlian.view.mzbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvero.liangouhunlian.view.mzbanner.holder.MZHolderCreator;
import com.torvero.liangouhunlian.view.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a pager whose pages are made by the holders of an MZHolderCreator, with a row of dots
 * under it. Between start() and pause() it turns to the next page every few seconds.
 */
public class MZBannerView extends RelativeLayout {

    /**
     * Milliseconds before the first turn after start or setPages, and between later turns.
     */
    private static final int DELAY_MILLIS = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    private final List<View> mIndicators = new ArrayList<>();
    private List<String> mDatas = new ArrayList<>();
    private BannerPageClickListener mBannerPageClickListener;
    private boolean mIsAutoPlay = false;
    /**
     * Bound to the main looper, so the loop touches the pager on the UI thread, and every
     * removeCallbacks call clears the same queue it was posted to.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own when paused or with fewer than two items, because it is not
            // posted again; start or setPages posts it anew.
            if (mIsAutoPlay && mDatas.size() > 1) {
                // Wraps to the first page: with 3 items on index 2, (2 + 1) % 3 gives 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size(), true);
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The dot row is added after the pager, so it is drawn on top of it, centred and 8 dp above
     * the bottom.
     */
    private void init() {
        mViewPager = new ViewPager(getContext());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorContainer = new LinearLayout(getContext());
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicatorContainer, lp);

        // Runs for both swipes and automatic turns, so the dots always follow the page shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });
    }

    /**
     * Shows the pages: one per item, each made by a holder from the creator. The list is copied,
     * so the caller may change its own list afterwards.
     */
    public void setPages(List<String> datas, final MZHolderCreator<? extends MZViewHolder<String>> creator) {
        // Drops any pending turn so it cannot fire against the old list; a turn is posted again
        // below if auto-play is on.
        mHandler.removeCallbacks(mLoopRunnable);
        // A null list becomes empty; the copy keeps later changes to the caller's list away from
        // the adapter.
        mDatas = datas == null ? new ArrayList<String>() : new ArrayList<>(datas);
        mViewPager.setAdapter(new BannerPagerAdapter(mDatas, creator));
        initIndicators();
        if (mIsAutoPlay) {
            mHandler.postDelayed(mLoopRunnable, DELAY_MILLIS);
        }
    }

    /**
     * Shows (true) or hides (false) the row of dots.
     */
    public void setIndicatorVisible(boolean visible) {
        mIndicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener bannerPageClickListener) {
        mBannerPageClickListener = bannerPageClickListener;
    }

    /**
     * Starts turning the pages. May be called before any page is set: the turning then begins with
     * setPages.
     */
    public void start() {
        mIsAutoPlay = true;
        // Removing the pending turn first keeps only one turn queued, even when start is called
        // twice.
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, DELAY_MILLIS);
    }

    /**
     * Stops turning the pages.
     */
    public void pause() {
        mIsAutoPlay = false;
        mHandler.removeCallbacks(mLoopRunnable);
    }

    private void initIndicators() {
        mIndicatorContainer.removeAllViews();
        mIndicators.clear();
        // With one item or none there is no dot row.
        if (mDatas.size() < 2) {
            return;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mIndicatorContainer.addView(dot, lp);
            mIndicators.add(dot);
        }
        // Colours the dots for the page the pager already shows.
        updateIndicators(mViewPager.getCurrentItem());
    }

    private void updateIndicators(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            // Each dot gets a new oval drawable: white for the selected one, #80FFFFFF for the
            // others.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            mIndicators.get(i).setBackground(drawable);
        }
    }

    private int dp(int value) {
        // Rounds dp to pixels: with density 2, 6 dp gives 6 * 2 + 0.5 = 12.5, so 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Told of a tap on a page, with the index of its item.
     */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * Serves the list it was given; setPages replaces the whole adapter rather than changing this
     * list.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private final List<String> datas;
        private final MZHolderCreator<? extends MZViewHolder<String>> creator;

        BannerPagerAdapter(List<String> datas, MZHolderCreator<? extends MZViewHolder<String>> creator) {
            this.datas = datas;
            this.creator = creator;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's view is its own key object, so ViewPager matches pages by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new holder is made each time a page is created, so holders are not shared between
            // pages.
            MZViewHolder<String> holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, datas.get(position));
            // The final position reports the index of the item behind the page; the listener is
            // read at tap time, so it may be set after setPages.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerPageClickListener != null) {
                        mBannerPageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
