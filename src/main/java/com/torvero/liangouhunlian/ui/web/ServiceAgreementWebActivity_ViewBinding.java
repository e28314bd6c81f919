/*
 * Binds the activity's web view field by resource id and clears it again on unbind.
 */
package com.torvero.liangouhunlian.ui.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;

public class ServiceAgreementWebActivity_ViewBinding implements Unbinder {
  private ServiceAgreementWebActivity target;

  @UiThread
  public ServiceAgreementWebActivity_ViewBinding(ServiceAgreementWebActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceAgreementWebActivity_ViewBinding(ServiceAgreementWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.bridge_webview, "field 'webView'", MyWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceAgreementWebActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
