/*
 * Binds MessageDetailsActivity's webView field to the view with id bridge_webview and clears it on
 * unbind. The one-argument constructor searches the activity's decor view. unbind works once: a
 * second call throws IllegalStateException because target is already null.
 */
package com.torvero.liangouhunlian.ui.mine.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.web.MyWebView;

public class MessageDetailsActivity_ViewBinding implements Unbinder {
  private MessageDetailsActivity target;

  @UiThread
  public MessageDetailsActivity_ViewBinding(MessageDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageDetailsActivity_ViewBinding(MessageDetailsActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.bridge_webview, "field 'webView'", MyWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
