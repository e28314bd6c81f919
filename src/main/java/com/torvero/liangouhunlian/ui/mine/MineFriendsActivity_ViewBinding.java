/*
 * Connects MineFriendsActivity's four view fields to views found by id, searching the window's
 * decor view or a given root. The pager is checked against NoSrcollViewPage, so the layout must
 * use that class for main_flyContainer, or the lookup fails with a message naming the field.
 * unbind clears the target reference and then each field.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.view.NoSrcollViewPage;
import com.torvero.liangouhunlian.view.TintImageView;

public class MineFriendsActivity_ViewBinding implements Unbinder {
  private MineFriendsActivity target;

  @UiThread
  public MineFriendsActivity_ViewBinding(MineFriendsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineFriendsActivity_ViewBinding(MineFriendsActivity target, View source) {
    this.target = target;

    target.headVLeft = Utils.findRequiredViewAsType(source, R.id.head_vLeft, "field 'headVLeft'", TintImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.flTab = Utils.findRequiredViewAsType(source, R.id.fl_tab, "field 'flTab'", FrameLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.main_flyContainer, "field 'viewpager'", NoSrcollViewPage.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFriendsActivity target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headVLeft = null;
    target.tabLayout = null;
    target.flTab = null;
    target.viewpager = null;
  }
}
