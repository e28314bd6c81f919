/*
 * Shows three child screens behind a three-tab strip and swaps the matching one into a single
 * container whenever a tab is selected. The tab position is used directly as an index into the
 * child list, so the list order must match the title order. The current position is kept in index,
 * which onStartData reads to forward that call only while the first child is showing.
 */
package com.torvero.liangouhunlian.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.ui.contact.fragment.ChatListFragment;
import com.torvero.liangouhunlian.ui.contact.fragment.CircleFragment;
import com.torvero.liangouhunlian.ui.contact.fragment.GameFragment;
import com.torvero.liangouhunlian.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ThirdlyFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {


    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    /**
     * Built once and then reused, so each child fragment keeps one instance for the life of this
     * fragment; position 0, 1 and 2 match the three titles.
     */
    private List<BaseFragment> fragments;
    @BindView(R.id.fl_tab)
    FrameLayout flTab;
    private String[] titles;

    /**
     * Set in onInitView and released in onDestroyView, so the bound views are only valid between
     * those two calls.
     */
    Unbinder unbinder;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flg_thirdly, container, false);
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
        // The null check stops new child instances from being created if initData runs again, so a
        // child keeps its state across calls.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new ChatListFragment());
            fragments.add(new CircleFragment());
            fragments.add(new GameFragment());
        }

        titles = new String[]{"聊天", "圈子", "游戏"};
        // Only the first tab is added as selected, so it starts highlighted; the loop adds the
        // rest unselected, starting at position 1.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        for (int i = 1; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        AppUtil.setIndicator(tabLayout, 17, 17);

        // Shows the first child explicitly so the container is filled even without a tab selection
        // callback.
        replaceFragment(fragments.get(0));
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onStartData(){
        // Forwards only when the first tab is current; the null check covers a call before
        // initData has built the list.
        if (index==0 && fragments != null){
            fragments.get(index).onStartData();
        }
    }

    /**
     * Defaults to 0, matching the first tab, and is updated only in onTabSelected.
     */
    private int index = 0;

    /**
     * replace removes whatever occupies the container before adding the new child.
     * commitAllowingStateLoss lets the switch go through even after state has been saved, but that
     * switch is then missing from the saved state.
     */
    private void replaceFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_flyContainer, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // For example, tapping the third tab gives position 2, so the last child is shown; the tab
        // count must not exceed the list size.
        index = tab.getPosition();
        replaceFragment(fragments.get(index));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
