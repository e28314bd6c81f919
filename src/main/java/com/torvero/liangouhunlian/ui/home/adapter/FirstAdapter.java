/*
 * Lists FriendsBean rows with the adapter_newaction layout, where only the tv_action view is
 * wired. Tapping it passes the row's position to an optional onSwipeListener, which the host
 * registers through setOnListener.
 */
package com.torvero.liangouhunlian.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;

public class FirstAdapter extends ListBaseAdapter<FriendsBean> {
    public FirstAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_newaction;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tv_action = holder.getView(R.id.tv_action);
        // A new listener is attached on every bind, replacing the one from the row's previous
        // item, so the click always reports the position last bound to this holder.
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the click is silently ignored.
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onItem(position);
            }
        });
    }


    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    public interface onSwipeListener {
        void onItem(int position);
    }

}
