/*
 * Finds the four GameFragment views in the inflated layout by id and type and stores them in its
 * fields, then sets those fields back to null on unbind, which GameFragment calls from
 * onDestroyView.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.view.NoSrcollViewPage;

public class GameFragment_ViewBinding implements Unbinder {
  private GameFragment target;

  @UiThread
  public GameFragment_ViewBinding(GameFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has a different
    // type, so a layout change fails at bind time.
    target.viewPagerTitle = Utils.findRequiredViewAsType(source, R.id.viewpage_title, "field 'viewPagerTitle'", ViewPager.class);
    target.viewPagerContent = Utils.findRequiredViewAsType(source, R.id.viewpage_content, "field 'viewPagerContent'", NoSrcollViewPage.class);
    target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", FrameLayout.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, GameFragment's delayed swipe re-enable sees viewPagerContent as null
    // and skips.
    target.viewPagerTitle = null;
    target.viewPagerContent = null;
    target.rl_top = null;
    target.rl_content = null;
  }
}
