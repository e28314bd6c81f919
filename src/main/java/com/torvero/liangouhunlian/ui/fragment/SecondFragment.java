/*
 * Hosts two child pages, LoreFragment and TopicFragment, in a ViewPager tied to a tab strip, with
 * a search row above them. initData creates the pages once, adds the tabs and attaches MyAdapter,
 * and setupWithViewPager keeps swipes and tab taps in step. The selected tab sets type, which is
 * passed to SearchActivity.
 */
package com.torvero.liangouhunlian.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.ui.home.SearchActivity;
import com.torvero.liangouhunlian.ui.second.fragment.LoreFragment;
import com.torvero.liangouhunlian.ui.second.fragment.TopicFragment;
import com.torvero.liangouhunlian.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class SecondFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.main_flyContainer)
    ViewPager viewpager;

    @BindView(R.id.ll_search)
    LinearLayout ll_search;

    Unbinder unbinder;
    private List<BaseFragment> fragments;
    private String titles[];
    /**
     * Tab position plus 2, so 2 for the content tab and 3 for the topic tab; starts at 2 to match
     * the first tab.
     */
    private int type = 2;


    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_second, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void initView() {
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void initData() {
        // The page fragments survive view recreation and are built only once.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new LoreFragment());
            fragments.add(new TopicFragment());
        }
        titles = new String[]{"内容", "话题"};
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
        // setupWithViewPager fills the tab strip from MyAdapter's page titles, which come from the
        // same titles array, so the labels stay the same two.
        tabLayout.setupWithViewPager(viewpager);
        AppUtil.setIndicator(tabLayout, 20, 20);
    }

    @OnClick(R.id.ll_search)
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                startAct(SearchActivity.class, bundle);
                break;
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 gives type 2 and position 1 gives type 3; the pager then scrolls smoothly to
        // the page.
        type = tab.getPosition() + 2;
        viewpager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Serves pages and titles by position from fragments and titles, so both must have the same
     * length, here 2.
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
