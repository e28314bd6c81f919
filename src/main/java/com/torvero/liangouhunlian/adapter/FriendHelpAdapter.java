/*
 * Binds each friend who helped to one row of a recycled list: an avatar with a default
 * placeholder, the nickname, the credits gained with a leading plus, and the time of the help.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.FriendBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class FriendHelpAdapter extends ListBaseAdapter<FriendBean> {

    public FriendHelpAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_friendhelp;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        FriendBean friendBean = getDataList().get(position);
        // A null entry leaves the row's views as they were last set.
        if (friendBean != null) {
            ImageView iv = (ImageView) holder.getView(R.id.iv_icon);
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_num = (TextView) holder.getView(R.id.tv_num);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);

            ComUtil.displayHead(iv, "http://api.dating-app.example/" + friendBean.getPhoto(), R.mipmap.default_3);
            tv_name.setText(friendBean.getNickname());
            // The plus prefix makes 5 credits read +5.
            tv_num.setText("+" + friendBean.getHelp_credits());
            // Produces output like 08-13    14:05, with four spaces between date and time.
            tv_time.setText(AppUtil.getDateTime(friendBean.getCreate_time(), "MM-dd    HH:mm"));
        }
    }
}
