/*
 * Looks up the conversation list, the status bar row, and the bar's image and text views in the
 * source view by id, stores them in the MyConversationListFragment fields, and sets those fields
 * back to null on unbind.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvero.liangouhunlian.R;

public class MyConversationListFragment_ViewBinding implements Unbinder {
  private MyConversationListFragment target;

  @UiThread
  public MyConversationListFragment_ViewBinding(MyConversationListFragment target, View source) {
    this.target = target;

    // Each lookup requires the id to exist with the given view type; otherwise it throws, and the
    // message names the field.
    target.mList = Utils.findRequiredViewAsType(source, R.id.rc_list, "field 'mList'", ListView.class);
    target.mNotificationBar = Utils.findRequiredViewAsType(source, R.id.rc_status_bar, "field 'mNotificationBar'", LinearLayout.class);
    target.mNotificationBarImage = Utils.findRequiredViewAsType(source, R.id.rc_status_bar_image, "field 'mNotificationBarImage'", ImageView.class);
    target.mNotificationBarText = Utils.findRequiredViewAsType(source, R.id.rc_status_bar_text, "field 'mNotificationBarText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyConversationListFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting the fields means the fragment holds no views after unbind, so any later use must
    // check for null.
    target.mList = null;
    target.mNotificationBar = null;
    target.mNotificationBarImage = null;
    target.mNotificationBarText = null;
  }
}
