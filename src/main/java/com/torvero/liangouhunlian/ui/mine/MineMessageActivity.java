/*
 * Shows a message screen with three pages (friend, comment and system messages) in a tab strip
 * linked to a pager. onCreate inflates the layout and binds the annotated views, initView sets the
 * header, and initData builds the fragment list and titles that the inner adapter reads by
 * position. The two collections must therefore match in count and order.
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
import com.torvero.liangouhunlian.ui.mine.message.CommentMessageFragment;
import com.torvero.liangouhunlian.ui.mine.message.FriendsMessageFrament;
import com.torvero.liangouhunlian.ui.mine.message.SystemMessageFragment;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.view.NoSrcollViewPage;

import java.util.ArrayList;
import java.util.List;

public class MineMessageActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.main_flyContainer)
    NoSrcollViewPage viewpager;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    /**
     * Built once in initData and reused after that; the adapter indexes it directly, so 0 is
     * friends, 1 is comments and 2 is system messages.
     */
    private List<BaseFragment> fragments;
    /**
     * Parallel to fragments: getPageTitle reads titles[position], so a title array shorter than
     * the fragment list would throw for the extra pages.
     */
    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_minemessage);
        // Binding has to follow setContentView, because ButterKnife finds the ids in the inflated
        // content.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("我的消息");
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        // The null check keeps the same fragment instances if initData runs again, while titles
        // and tabs are still rebuilt each time.
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
            fragments.add(new FriendsMessageFrament());
            fragments.add(new CommentMessageFragment());
            fragments.add(new SystemMessageFragment());
        }
        titles = new String[]{"好友消息", "评论消息","消息通知"};
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // setupWithViewPager links the strip to the pager and rebuilds the tabs from the adapter's
        // page titles, so the titles array decides the final tab text.
        tabLayout.setupWithViewPager(viewpager);
        AppUtil.setIndicator(tabLayout, 31, 31);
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
        // Tabs and pages share indices, so the tab's position is the page to scroll to smoothly.
        viewpager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
