package com.torvero.liangouhunlian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.ui.fragment.FourthlyFragment;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.fragment.SecondFragment;
import com.torvero.liangouhunlian.ui.fragment.ThirdlyFragment;

/**
 * The main screen: four tabs (home, courses and topics, chat/circle/games, mine) switched from the
 * bottom bar. A tab is added the first time it is chosen and shown or hidden after that. The chat
 * and mine tabs need a logged-in user: a visitor gets the login dialog and stays on the tab.
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_HOME = 0;
    private static final int TAB_SECOND = 1;
    private static final int TAB_THIRDLY = 2;
    private static final int TAB_FOURTHLY = 3;

    private TextView[] tabViews;
    private int current = -1;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_main);
    }

    @Override
    public void initView() {
        hideHeader();
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_second),
                (TextView) findViewById(R.id.main_tab_thirdly),
                (TextView) findViewById(R.id.main_tab_fourthly)};
    }

    @Override
    public void initData() {
        showTab(TAB_HOME);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.main_tab_second:
                selectTab(TAB_SECOND);
                break;
            case R.id.main_tab_thirdly:
                selectTab(TAB_THIRDLY);
                break;
            case R.id.main_tab_fourthly:
                selectTab(TAB_FOURTHLY);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the pay screens before they come back here: the screens of that flow that are
        // still open are closed, so this screen is the only one left.
        Object payBack = getApp().getValue("pay_back");
        if (payBack != null) {
            getApp().removeValue("pay_back");
            if ((Boolean) payBack) {
                for (Activity act : getApp().acts) {
                    if (act != this) {
                        act.finish();
                    }
                }
            }
        }
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        if ((index == TAB_THIRDLY || index == TAB_FOURTHLY) && HomeFragment.needsLogin(context)) {
            return;
        }
        showTab(index);
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabViews.length; i++) {
            Fragment other = manager.findFragmentByTag(tagOf(i));
            if (i != index && other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(tagOf(index));
        boolean existed = fragment != null;
        if (fragment == null) {
            fragment = newTab(index);
            transaction.add(R.id.main_flyContainer, fragment, tagOf(index));
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.core_tab_selected : R.color.core_tab_normal));
        }
        // A tab made just now loads in its own initData; one shown again is asked to refresh.
        if (existed && fragment.getView() != null) {
            fragment.onStartData();
        }
    }

    private BaseFragment newTab(int index) {
        switch (index) {
            case TAB_SECOND:
                return new SecondFragment();
            case TAB_THIRDLY:
                return new ThirdlyFragment();
            case TAB_FOURTHLY:
                return new FourthlyFragment();
            default:
                return new HomeFragment();
        }
    }

    private String tagOf(int index) {
        return "main_tab_" + index;
    }
}
