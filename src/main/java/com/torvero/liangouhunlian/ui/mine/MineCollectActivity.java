/*
 * Shows two collection lists as swipeable pages under a two-tab bar; the header is hidden and the
 * layout's own back icon reports clicks to this activity. initData builds the fragment list and
 * the title array, and the inner adapter reads both by position. Index 0 of each therefore belongs
 * to the first page and index 1 to the second. setupWithViewPager ties the tab bar to the pager,
 * and onTabSelected also moves the pager to the tapped tab's position.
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
import com.torvero.liangouhunlian.ui.mine.collect.CollectFragment;
import com.torvero.liangouhunlian.ui.mine.collect.CollectLoreFragment;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.view.TintImageView;

import java.util.ArrayList;
import java.util.List;

public class MineCollectActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{

    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    @BindView(R.id.main_flyContainer)
    ViewPager viewpager;

    private List<BaseFragment> fragments;
    private String[] titles;
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_minecollect);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        hideHeader();

        tabLayout.addOnTabSelectedListener(this);
        headVLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The null check keeps the same fragment instances if initData runs again on this
        // activity.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new CollectFragment());
            fragments.add(new CollectLoreFragment());
        }

        titles = new String[]{"收藏活动", "收藏内容"};

        // setupWithViewPager below removes these tabs and rebuilds them from the adapter's
        // getPageTitle, so the labels that end up shown come from titles through the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // Must follow setAdapter, because the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewpager);

        AppUtil.setIndicator(tabLayout, 13, 13);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Smooth-scrolls to the page whose index matches the tab's position.
        viewpager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Returns the prebuilt fragments from the outer list. getCount follows fragments.size() and
     * getPageTitle indexes titles, so titles needs at least as many entries as fragments.
     */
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
    public void onViewClick(View v) {


    }
}
