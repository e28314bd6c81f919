/*
 * Shows an order screen with two pages, activity orders and content orders, in a tab strip linked
 * to a pager. The default header is hidden, and a back image from the layout takes its place.
 * initView registers this activity as the tab listener and as the click listener of that image.
 * initData then fills the fragment list and titles that the inner adapter reads by position.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.ui.mine.order.ActionOrderFragment;
import com.torvero.liangouhunlian.ui.mine.order.LoreOrderFragment;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.view.TintImageView;

import java.util.ArrayList;
import java.util.List;

public class MineOrderActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.main_flyContainer)
    ViewPager viewpager;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    /**
     * Created once and kept across repeated initData calls; index 0 is activity orders and 1 is
     * content orders.
     */
    private List<BaseFragment> fragments;
    /**
     * Parallel to fragments; getPageTitle indexes it directly, so both need the same length.
     */
    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_minecollect);
        // Must come after setContentView, since binding looks the ids up in the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        hideHeader();
        // With this listener, picking a tab calls onTabSelected, which moves the pager to the
        // matching page.
        tabLayout.addOnTabSelectedListener(this);
        headVLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
            fragments.add(new ActionOrderFragment());
            fragments.add(new LoreOrderFragment());
        }
        titles = new String[]{"活动订单", "内容订单"};
        // The first tab is added already selected, and the loop adds the rest from index 1
        // unselected.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // Links the strip to the pager and rebuilds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewpager);
        AppUtil.setIndicator(tabLayout, 13, 13);
    }

    @Override
    public void onViewClick(View v) {
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
