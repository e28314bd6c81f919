/*
 * Connects MineCollectActivity's four view fields to views found by id, and clears them again. The
 * one-argument constructor searches the window's decor view, while the two-argument one searches
 * the root it is given. Each lookup must find a view of the stated type, or it fails with a
 * message naming the field. unbind nulls the target reference before clearing the fields, so a
 * second call throws IllegalStateException.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.view.TintImageView;

public class MineCollectActivity_ViewBinding implements Unbinder {
  private MineCollectActivity target;

  @UiThread
  public MineCollectActivity_ViewBinding(MineCollectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineCollectActivity_ViewBinding(MineCollectActivity target, View source) {
    this.target = target;

    target.headVLeft = Utils.findRequiredViewAsType(source, R.id.head_vLeft, "field 'headVLeft'", TintImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.flTab = Utils.findRequiredViewAsType(source, R.id.fl_tab, "field 'flTab'", FrameLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.main_flyContainer, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCollectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headVLeft = null;
    target.tabLayout = null;
    target.flTab = null;
    target.viewpager = null;
  }
}
