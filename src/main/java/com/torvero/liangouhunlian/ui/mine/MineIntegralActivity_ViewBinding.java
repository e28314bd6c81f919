/*
 * Fills MineIntegralActivity's six view fields from the window's decor view, or from a given root,
 * and clears them in unbind. The two divider fields use findRequiredView and are kept as plain
 * View, while the others are checked against their declared type. A missing id or a wrong type
 * makes the lookup fail with a message naming the field. unbind drops the target first, so a
 * second call throws IllegalStateException.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;

public class MineIntegralActivity_ViewBinding implements Unbinder {
  private MineIntegralActivity target;

  @UiThread
  public MineIntegralActivity_ViewBinding(MineIntegralActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineIntegralActivity_ViewBinding(MineIntegralActivity target, View source) {
    this.target = target;

    target.tvIntegral = Utils.findRequiredViewAsType(source, R.id.tv_integral, "field 'tvIntegral'", TextView.class);
    target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
    target.llRule = Utils.findRequiredViewAsType(source, R.id.ll_rule, "field 'llRule'", LinearLayout.class);
    target.llDetails = Utils.findRequiredViewAsType(source, R.id.ll_details, "field 'llDetails'", LinearLayout.class);
    target.vLine1 = Utils.findRequiredView(source, R.id.v_line1, "field 'vLine1'");
    target.llTask = Utils.findRequiredViewAsType(source, R.id.ll_task, "field 'llTask'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineIntegralActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIntegral = null;
    target.vLine = null;
    target.llRule = null;
    target.llDetails = null;
    target.vLine1 = null;
    target.llTask = null;
  }
}
