/*
 * Binds a list of strings into rows that switch between two child layouts by position parity, and
 * passes row taps to one registered listener. Each bind hides one child, shows the other and
 * attaches a click handler that reports the bound position. The string data itself is never read
 * here. Every handler checks the listener for null, so taps before setOnListener is called do
 * nothing.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;

public class SecondSearchResultAdapter extends ListBaseAdapter<String> {

    /**
     * Callback target. It stays null until setOnListener is called, and until then every click
     * handler returns without effect.
     */
    private onSwipeListener mOnSwipeListener;

    public SecondSearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_secondsearchresult;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        View adapter_1 = holder.getView(R.id.adapter_1);
        View adapter_2 = holder.getView(R.id.adapter_2);

        // even rows show the topic layout, odd rows the lore layout
        if(position%2 == 0) {
            adapter_1.setVisibility(View.GONE);
            adapter_2.setVisibility(View.VISIBLE);
            adapter_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItemTopic(position);
                    }
                }
            });
        }else{
            adapter_2.setVisibility(View.GONE);
            adapter_1.setVisibility(View.VISIBLE);
            adapter_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItemLore(position);
                    }
                }
            });

            // The praise handler is attached only in this odd-row branch, so onPraise is reported
            // only for odd positions.
            holder.getView(R.id.ll_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onPraise(position);
                    }
                }
            });
        }


    }

    /**
     * Replaces any earlier listener. Handlers read the field at click time, so rows that were
     * bound earlier also report to the new listener.
     */
    public void setOnListener(SecondSearchResultAdapter.onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    public interface onSwipeListener {
        void onItemTopic(int pos);
        void onItemLore(int pos);
        void onPraise(int pos);
    }

}
