/*
 * Shows a feed of FriendsBean posts in a RecyclerView, one adapter_friends row each, with avatar,
 * nickname, text, time, and either a nine-image grid or a single rounded picture built from a
 * comma-separated photo string. The type given at construction decides which action controls a row
 * shows and how they are wired; the view holder sets this up once when it is created. bind then
 * refreshes the content and stores the row position in view tags that the click handlers read
 * back. Action clicks go to one shared onSwipeListener, while header clicks open
 * UserHomePageActivity directly.
 */
package com.torvero.liangouhunlian.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.view.ninegridimageview.GridImageView;
import com.torvero.liangouhunlian.view.ninegridimageview.NineGridImageView;
import com.torvero.liangouhunlian.view.ninegridimageview.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FourthAdapter extends RecyclerView.Adapter<FourthAdapter.PostViewHolder> {
    /**
     * The caller's list, held by reference; getItemCount, bind and every click handler read it
     * live, so the caller must notify the adapter after changing it.
     */
    private List<FriendsBean> mPostList;
    /**
     * Used to start activities and, cast to Activity, to open picture previews, so the adapter
     * must be built with an Activity context or image clicks throw ClassCastException.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Row mode: 0 and 3 show the comment count and report message clicks, 1 turns iv_message into
     * a like button showing the like count, and 2 shows both counts with separate message and
     * praise areas. Mode 3 also stops header clicks from opening the user's home page. Other
     * values wire no action clicks and leave the counts unset.
     */
    int type;

    public FourthAdapter(Context context, List<FriendsBean> postList) {
        // Defaults to mode 0, comment count with message clicks.
        this(context, 0, postList);
    }

    public FourthAdapter(Context context, int type, List<FriendsBean> postList) {
        this.type = type;
        mContext = context;
        mPostList = postList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        return new PostViewHolder(mInflater.inflate(R.layout.adapter_friends, parent, false));
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mPostList.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_top;//头部
        TextView tv_praise;//点赞
        ImageView iv_praise;
        LinearLayout ll_praise;//点赞
        ImageView iv_content;//图片
        TextView tv_title;//标题
        TextView tv_time;//时间
        TextView tv_name;//用户名
        TextView tv_content;//内容
        TextView tv_num;//统计
        ImageView iv_message;//信息图标
        ImageView iv_icon;//头像
        LinearLayout ll_main;

        /**
         * Visibility and listeners depend only on type, which does not change after construction,
         * so they are set once per holder here rather than on each bind.
         */
        public PostViewHolder(View itemView) {
            super(itemView);
            ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
            tv_praise = itemView.findViewById(R.id.tv_praise);
            iv_praise = itemView.findViewById(R.id.iv_praise);
            ll_praise = itemView.findViewById(R.id.ll_praise);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_num = itemView.findViewById(R.id.tv_num);
            iv_message = itemView.findViewById(R.id.iv_message);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            ll_main = itemView.findViewById(R.id.ll_main);

            mNglContent = itemView.findViewById(R.id.gridview);
            // Grid entries are relative paths; each is prefixed with the fixed server base URL
            // both for display and for the preview.
            mNglContent.setAdapter(new NineGridImageViewAdapter<String>() {
                @Override
                protected void onDisplayImage(Context context, ImageView imageView, String s) {
                    ComUtil.displayRounded(imageView, "http://api.app.example/" + s);
                }

                @Override
                protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                    // Every grid image goes into the preview list and index opens it on the tapped
                    // one, so the user can swipe through the whole post.
                    List<LocalMedia> selectList = new ArrayList<>();
                    for (String path : list) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath("http://api.app.example/" + path);
                        selectList.add(localMedia);
                    }
                    PictureSelector.create((Activity) mContext).externalPicturePreview(index, selectList);
                }

                @Override
                protected ImageView generateImageView(Context context) {
                    GridImageView imageView = new GridImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return imageView;
                }
            });

            ll_top.setOnClickListener(v -> {
                // The position comes from the tag that bind stores, so a recycled header opens the
                // profile of the item it currently shows.
                if (FourthAdapter.this.type != 3) {
                    int position = (int) v.getTag();
                    FriendsBean bean = mPostList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", bean.getUid());
                    Intent intent = new Intent(mContext, UserHomePageActivity.class);
                    intent.putExtra("TAG_BUNDLE", bundle);
                    mContext.startActivity(intent);
                }
            });
            // A tap anywhere on the row is reported as a message action, the same callback used by
            // the message area.
            ll_main.setOnClickListener(v -> {
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onMessage((int) v.getTag());
            });


            // Must be looked up before the mode branch below, which attaches listeners to it.
            ll_message = (LinearLayout) itemView.findViewById(R.id.ll_message);
            if (type == 0 || type == 3) {
                ll_praise.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                tv_time.setVisibility(View.VISIBLE);

                // Modes 0 and 3 report message taps; the praise area is hidden.
                ll_message.setOnClickListener(v -> {
                    if (mOnSwipeListener != null)
                        mOnSwipeListener.onMessage((int) v.getTag());
                });
            } else {
                if (type == 1) {
                    ll_praise.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    tv_time.setVisibility(View.GONE);

                    // In mode 1 the message icon acts as the like button, so its taps report
                    // onPraise, and the message area gets no listener of its own.
                    iv_message.setOnClickListener(v -> {
                        if (mOnSwipeListener != null)
                            mOnSwipeListener.onPraise((int) v.getTag());
                    });

                } else if (type == 2) {
                    // Mode 2 shows both areas, each with its own callback.
                    tv_title.setVisibility(View.GONE);
                    tv_time.setVisibility(View.VISIBLE);

                    ll_message.setOnClickListener(v -> {
                        if (mOnSwipeListener != null)
                            mOnSwipeListener.onMessage((int) v.getTag());
                    });
                    //点赞
                    ll_praise.setVisibility(View.VISIBLE);
                    ll_praise.setOnClickListener(v -> {
                        if (mOnSwipeListener != null)
                            mOnSwipeListener.onPraise((int) v.getTag());
                    });
                }
            }
        }

        /**
         * Declared after the constructor but assigned inside it, before any bind runs.
         */
        private NineGridImageView<String> mNglContent;
        LinearLayout ll_message;


        /**
         * Fills the row for one position. It sets margins, content and tags, chooses between grid,
         * single image or no image, and sets counts and like icons for the current mode.
         */
        public void bind(final int position) {
            final FriendsBean bean = mPostList.get(position);
            // A null entry skips all updates, so the recycled row keeps showing whatever it last
            // displayed.
            if (bean != null) {
                // The cast works only because ll_main is the row's root view: only direct children
                // of a RecyclerView carry RecyclerView.LayoutParams.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ll_main.getLayoutParams();
                // The first row gets a 12dp top margin and every later row 20dp, so the list
                // starts closer to the top than the gaps between posts.
                if (position == 0) {
                    layoutParams.setMargins(0, AppUtil.dip2px(mContext, 12), 0, 0);
                } else {
                    layoutParams.setMargins(0, AppUtil.dip2px(mContext, 20), 0, 0);
                }
                ll_main.setLayoutParams(layoutParams);
                // Positions live in view tags because the listeners were created once per holder
                // and must read which item the holder shows now.
                ll_main.setTag(position);
                ll_top.setTag(position);
                // Uses R.mipmap.default_3 as the avatar fallback.
                ComUtil.displayHead(iv_icon, "http://api.app.example/" + bean.getUser_photo(), R.mipmap.default_3);
                tv_name.setText(bean.getUser_nickname());

                tv_content.setText(bean.getContent());

                tv_time.setText(AppUtil.getDateTime(bean.getCreate_time(), "yyyy-MM-dd  HH:mm"));

                //列表图片
                if (AppUtil.isNoEmpty(bean.getPhoto())) {
                    final String[] img = bean.getPhoto().split(",");
                    if (img != null && img.length > 1) {
                        mNglContent.setVisibility(View.VISIBLE);
                        iv_content.setVisibility(View.GONE);
                        mNglContent.setImagesData(Arrays.asList(img));
                    } else if (img != null && img.length == 1) {
                        iv_content.setVisibility(View.VISIBLE);
                        mNglContent.setVisibility(View.GONE);

                        // The image is loaded as a bitmap without a fade, and setResource wraps it
                        // in a drawable with 20-pixel rounded corners before showing it.
                        Glide.with(iv_content.getContext()).load("http://api.app.example/" + img[0]).asBitmap().dontAnimate().into(new BitmapImageViewTarget(iv_content) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(iv_content.getContext().getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(20);
                                iv_content.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                        // The list is read again at click time through the captured position, and
                        // only the first path is previewed.
                        iv_content.setOnClickListener(v -> {
                            FriendsBean friendsBean = mPostList.get(position);
                            String[] imgs = friendsBean.getPhoto().split(",");
                            List<LocalMedia> selectList = new ArrayList<>();
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath("http://api.app.example/" + imgs[0]);
                            selectList.add(localMedia);
                            PictureSelector.create((Activity) mContext).externalPicturePreview(0, selectList);
                        });
                    }
                } else {
                    // With no photos, both image views are hidden so a recycled row does not keep
                    // the previous post's pictures.
                    mNglContent.setVisibility(View.GONE);
                    iv_content.setVisibility(View.GONE);
                }

                // Set on every bind whatever the mode, since the mode-specific listeners attached
                // in the constructor read these tags.
                iv_message.setTag(position);
                ll_message.setTag(position);
                ll_praise.setTag(position);


                if (type == 0 || type == 3) {
                    iv_message.setImageResource(R.mipmap.c_1_2_);
                    // Concatenating with an empty string passes a String, so the number is shown
                    // as text and never taken as a resource id.
                    tv_num.setText("" + bean.getComment_count());
                } else {
                    if (type == 1) {
                        tv_num.setText("" + bean.getLike_count());
                        // Only is_like equal to 1 shows the pressed icon; any other value shows
                        // the normal one.
                        if (bean.getIs_like() == 1) {
                            iv_message.setImageResource(R.mipmap.c_1_1_pressed);
                        } else {
                            iv_message.setImageResource(R.mipmap.c_1_1_normal);
                        }

                    } else if (type == 2) {
                        iv_message.setImageResource(R.mipmap.c_1_2_);

                        tv_num.setText("" + bean.getComment_count());

                        tv_praise.setText("" + bean.getLike_count());
                        if (bean.getIs_like() == 1) {
                            iv_praise.setImageResource(R.mipmap.c_1_1_pressed);
                        } else {
                            iv_praise.setImageResource(R.mipmap.c_1_1_normal);
                        }
                    }
                }
            }
        }
    }


    /**
     * One listener is shared by all rows and every mode; while it is null, action clicks do
     * nothing.
     */
    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    /**
     * onMessage receives row and message-area taps, and onPraise receives like taps; both get the
     * adapter position read from the tapped view's tag.
     */
    public interface onSwipeListener {
        void onMessage(int position);

        void onPraise(int position);
    }
}
