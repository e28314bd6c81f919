/*
 * Binds the four annotated fields of MineOrderActivity to views found by id, and clears them again
 * on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType fails when an id is missing or the view has another type, and it puts the
 * quoted field name in its error.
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

public class MineOrderActivity_ViewBinding implements Unbinder {
  private MineOrderActivity target;

  @UiThread
  public MineOrderActivity_ViewBinding(MineOrderActivity target) {
    // The decor view holds the whole window, so every id in the activity's layout can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineOrderActivity_ViewBinding(MineOrderActivity target, View source) {
    this.target = target;

    target.headVLeft = Utils.findRequiredViewAsType(source, R.id.head_vLeft, "field 'headVLeft'", TintImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.flTab = Utils.findRequiredViewAsType(source, R.id.fl_tab, "field 'flTab'", FrameLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.main_flyContainer, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineOrderActivity target = this.target;
    // Nulling target before clearing makes a second unbind call throw here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headVLeft = null;
    target.tabLayout = null;
    target.flTab = null;
    target.viewpager = null;
  }
}
