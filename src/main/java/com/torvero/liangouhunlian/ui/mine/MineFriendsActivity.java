/*
 * Shows two friend lists as pages under a two-tab bar. Both come from FriendsListFragment, one
 * created with argument 1 and one with 2. initData fills the fragment list and the titles in
 * matching order, the inner adapter serves them by index, and setupWithViewPager links tabs to
 * pages. The header is hidden and the layout's back icon reports clicks to this activity.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.ui.mine.friends.FriendsListFragment;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.view.NoSrcollViewPage;
import com.torvero.liangouhunlian.view.TintImageView;

import java.util.ArrayList;
import java.util.List;

public class MineFriendsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{

    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    @BindView(R.id.main_flyContainer)
    NoSrcollViewPage viewpager;

    private List<BaseFragment> fragments;
    private String[] titles;
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_minefriend);
        ButterKnife.bind(this);
    }
    @Override
    public void initView() {
        hideHeader();
        headVLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Built once per activity instance. Position 0 is the fragment made with 1 and gets the
        // first title; position 1 is the one made with 2.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(FriendsListFragment.newInstance(1));
            fragments.add(FriendsListFragment.newInstance(2));
        }

        titles = new String[]{"我的好友", "亲友团"};

        // setupWithViewPager below clears these tabs and rebuilds them from getPageTitle, so the
        // labels come from titles through the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewpager);

        AppUtil.setIndicator(tabLayout, 12, 12);
    }

    @Override
    public void onViewClick(View v) {

    }


    /**
     * Unlike MineCollectActivity, nothing in this class registers this method with tabLayout. Tab
     * taps change pages through the listener that setupWithViewPager adds.
     */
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

    /**
     * Returns the stored fragments by position, so fragments and titles must stay in the same
     * order and titles must be at least as long.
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
}
