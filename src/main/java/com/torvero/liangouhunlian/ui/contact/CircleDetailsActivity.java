/*
 * Shows one circle post (text, photos, time, comment count) with its paged comment list, and lets
 * the user comment on the post, reply to comments or replies, like comments and delete their own
 * replies. initView wires the adapter callbacks, the keyboard listener, refresh and load-more, the
 * photo grid and the send action, and initData starts the first load. The callbacks and the send
 * action share commentType, the chosen target (commentBean or replysBean) and commentPos/replyPos,
 * so a tap must set these before the user presses send. Each network call goes through compose()
 * into a BaseObserver, and each success handler changes the adapter's list in place and refreshes
 * the rows.
 */
package com.torvero.liangouhunlian.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.TopicAdapter;
import com.torvero.liangouhunlian.bean.CircleBus;
import com.torvero.liangouhunlian.bean.CommentBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.SoftKeyBoardListener;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.ninegridimageview.NineGridImageView;
import com.torvero.liangouhunlian.view.ninegridimageview.NineGridImageViewAdapter;

import io.reactivex.Observable;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleDetailsActivity extends BaseActivity {
    /**
     * Prefix joined to every photo path; the post's photo field holds comma-separated relative
     * paths.
     */
    private static final String HOST = "http://api.example/";

    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.gridview)
    NineGridImageView gridview;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.et_comment)
    EditText etComment;

    /**
     * Post id read from the bundle key "id"; circleComment also parses it as an int for CircleBus,
     * so it must be numeric there.
     */
    private String circleId;
    TopicAdapter adapter;
    /**
     * Holds the first page after a refresh, but each load-more replaces it with just the newest
     * page while the adapter keeps everything.
     */
    List<CommentBean> list;
    List<String> urlList;

    /**
     * One-based page of the comment list; refresh resets it to 1 and load-more advances it.
     */
    private int page = 1;
    /**
     * Send target: 0 comments on the post, 1 replies to commentBean, 2 replies to replysBean.
     */
    private int commentType = 0;
    /**
     * Set only by a successful detail load; onViewClick reads its photo field.
     */
    private JSONObject detailJson;
    private CommentBean commentBean;
    private CommentBean.ReplysBean replysBean;
    private boolean isKeyBoardShow;
    /**
     * Adapter positions of the chosen comment and reply; circleReply uses commentPos to find where
     * to append the new reply.
     */
    private int commentPos;
    private int replyPos;


    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_circle);
        // Binding needs the content view set first, since it looks the annotated views up in that
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("圈子详情");
        setHeaderLeft(R.mipmap.btn_back);
        circleId = getBundle().getString("id");
        rList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TopicAdapter(context);
        adapter.setType(1);
        rList.setAdapter(adapter);
        adapter.setOnListener(new TopicAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Runs only when needsLogin returns false, the same condition used by the early
                // returns in onLongClick and the send action.
                if (!HomeFragment.needsLogin(context)) {
                    // An is_like of 1 marks the comment as already liked, so a second tap removes
                    // the like.
                    CommentBean bean = adapter.getDataList().get(pos);
                    if (bean.getIs_like() == 1) {
                        onCancelPraises(pos, bean);
                    } else {
                        onPraises(pos, bean);
                    }
                }
            }

            @Override
            public void onComment(int pos) {
                commentPos = pos;
                commentBean = adapter.getDataList().get(pos);
                // Type 1 later sends commentBean's id as comment_id and an empty uid.
                commentType = 1;
                initEdit("评论");
            }

            @Override
            public void onReply(int commentPos, int replyPos) {
                if (HomeFragment.needsLogin(context)) return;
                replysBean = adapter.getDataList().get(commentPos).getReplys().get(replyPos);
                // A tap on one's own reply starts no reply; own replies are handled by the long
                // press below.
                if (replysBean.getUid().equals(userBean.getId())) {
                    return;
                }
                commentType = 2;
                CircleDetailsActivity.this.commentPos = commentPos;
                CircleDetailsActivity.this.replyPos = replyPos;
                String content = "";
                if (AppUtil.isNoEmpty(replysBean.getReply_nickname())) {
                    content = "回复@" + replysBean.getUser_nickname();
                    SpannableStringBuilder style = new SpannableStringBuilder(content);
                    // The span starts at 3, the length of "回复@", so only the nickname is coloured;
                    // for nickname "Li" the text is 5 chars and the span covers 3 to 5.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#007CFC")), 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    initEdit(style);
                } else {
                    content = "回复@" + replysBean.getUser_nickname();
                    initEdit(content);
                }
            }

            @Override
            public void onLongClick(final int commentPos, final int replyPos) {
                if (HomeFragment.needsLogin(context)) return;
                // Only replies whose uid equals the current user's id get the delete dialog; other
                // long presses do nothing.
                final CommentBean.ReplysBean replysBean = adapter.getDataList().get(commentPos).getReplys().get(replyPos);
                if (replysBean.getUid().equals(userBean.getId())) {
                    ConfirmDialog dialog = new ConfirmDialog(context, "你确定要删除该评论", "确认", "取消");
                    dialog.setCancelListener(new BaseDialog.ICancelListener() {
                        @Override
                        public void onDlgCancel(BaseDialog dlg) {
                            // The captured final positions and reply are used, so the delete acts
                            // on the row chosen at long-press time.
                            replysDel(commentPos, replyPos,replysBean.getId(),replysBean.getUid());
                        }
                    });
                    dialog.show();
                }

            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                isKeyBoardShow = true;
                etComment.setCursorVisible(true);
            }

            @Override
            public void keyBoardHide(int height) {
                isKeyBoardShow = false;
                // Hiding the keyboard drops the chosen target and text; commentType is kept, so
                // with type 1 or 2 a send finds a null target and posts nothing until the input is
                // tapped again.
                commentBean = null;
                replysBean = null;
                // The callback can run when etComment is null, hence the guard.
                if (etComment != null) {
                    etComment.setText("");
                    etComment.setHint("评论");
                    etComment.setCursorVisible(false);
                }

            }
        });
        RefreshUtils.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // A pull refresh empties the adapter and reloads both the post and its first comment
            // page.
            adapter.clear();
            page = 1;
            getCircleDetailsData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // page is advanced before the request and rolled back if the request fails.
            page++;
            getData();
        });
        gridview.setAdapter(new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                // Grid cells load the relative path prefixed with HOST.
                ComUtil.displayRounded(imageView, HOST + s);
            }

            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                // Builds full-URL media for all photos so the preview opens at the tapped index
                // and can page through the rest.
                List<LocalMedia> selectList = new ArrayList<>();
                for (String s : list) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(HOST + s);
                    selectList.add(media);
                }
                PictureSelector.create(CircleDetailsActivity.this).externalPicturePreview(index, selectList);
            }
        });

        etComment.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    if (HomeFragment.needsLogin(context)) return false;
                    String content = etComment.getText().toString();
                    // Type 0 is set by tapping the input in onViewClick, so a fresh tap always
                    // posts a top-level comment.
                    if (commentType == 0) {
                        circleComment(content, circleId);
                    } else if (commentType == 1 && commentBean != null) {
                        circleReply(commentPos, replyPos, circleId, commentBean.getId(), content, "");
                    } else if (commentType == 2 && replysBean != null) {
                        // For a reply to a reply, comment_id is the parent comment's id
                        // (ci_comment_id) and uid is the author being answered.
                        circleReply(commentPos, replyPos, circleId, replysBean.getCi_comment_id(), content, replysBean.getUid());
                    }
            }
            // Returning false leaves the action unconsumed, for both send and other actions.
            return false;
        });

    }

    private void initEdit(CharSequence content) {
        InputMethodManager imm = (InputMethodManager) etComment.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard before focusing; the hint shows who the text will answer.
        // An open keyboard stays open, so its hide handler keeps the target just chosen.
        if (!isKeyBoardShow) imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        etComment.setHint(content);
        etComment.setFocusable(true);
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
    }

    @Override
    public void initData() {
        // The adapter shares this list instance until the first load replaces it.
        list = new ArrayList<>();
        urlList = new ArrayList<>();
        adapter.setDataList(list);
        getCircleDetailsData();
    }

    private void getCircleDetailsData() {
        String uid = "";
        if (userBean != null) uid = userBean.getId();
        // zip waits for both the detail and the first comment page, then folds them into one
        // BaseEntity so a single observer handles both.
        Observable.zip(ApiUtil.getApiService().circle_detail(circleId),
                ApiUtil.getApiService().circle_comlist(circleId, uid, page),
                (o1, o2) -> {
                    BaseEntity<JSONObject> entity = new BaseEntity<>();
                    JSONObject json = new JSONObject();
                    json.put("circle_detail", o1.getData());
                    json.put("circle_comlist", o2.getData());
                    entity.setData(json);
                    if (o1.getStatus() != 1) {
                        entity.setStatus(o1.getStatus());
                        entity.setMsg(o1.getMsg());
                    } else if (o2.getStatus() != 1) {
                        entity.setStatus(o2.getStatus());
                        entity.setMsg(o2.getMsg());
                    } else {
                        entity.setStatus(1);
                        entity.setMsg(o2.getMsg());
                    }
                    return entity;
                }).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject json, String msg) {
                detailJson = json.getJSONObject("circle_detail");
                tvContent.setText(detailJson.getString("content"));
                if (AppUtil.isNoEmpty(detailJson.getString("photo"))) {
                    // One path shows the single image view, several show the grid; "a.jpg,b.jpg"
                    // splits to 2 and uses the grid.
                    String[] photo = detailJson.getString("photo").split(",");
                    urlList = Arrays.asList(photo);
                    if (urlList.size() == 1) {
                        ivContent.setVisibility(View.VISIBLE);
                        ComUtil.displayRounded(ivContent, HOST + urlList.get(0));
                        gridview.setVisibility(View.GONE);
                    } else {
                        ivContent.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);
                        gridview.setImagesData(urlList);
                    }
                } else {
                    ivContent.setVisibility(View.GONE);
                    gridview.setVisibility(View.GONE);
                }
                tvTime.setText(AppUtil.getDateTime(detailJson.getLongValue("create_time"), "yyyy-MM-dd  HH:mm"));
                // The count is shown as "(n)"; circleComment parses this exact format back.
                tvNum.setText("(" + detailJson.getIntValue("comment_count") + ")");
                // The first page replaces the adapter data; getData later appends further pages.
                list = JSON.parseArray(json.getJSONObject("circle_comlist").getString("data"), CommentBean.class);
                adapter.setDataList(list);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onHandleError(int code, String message) {
                super.onHandleError(code, message);
                refreshLayout.finishRefresh();
            }

        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_content:
                // The single image view appears only when the post has exactly one photo, so the
                // first path is the one to preview.
                String img[] = detailJson.getString("photo").split(",");
                List<LocalMedia> selectList = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(HOST + img[0]);
                selectList.add(media);
                PictureSelector.create((Activity) context).externalPicturePreview(0, selectList);
                break;
            case R.id.et_comment:
                commentType = 0;
                break;
        }
    }

    public void getData() {
        String uid = "";
        if (userBean != null) uid = userBean.getId();
        ApiUtil.getApiService().circle_comlist(circleId, uid, page).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        // The page is appended to the adapter; an empty page marks the end of the
                        // list.
                        list = JSON.parseArray(json.getString("data"), CommentBean.class);
                        adapter.addAll(list);
                        if (list.size() == 0) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        // The server message "暂无数据" is taken as the end of the list rather than an
                        // error.
                        if (message.equals("暂无数据")) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    private void circleReply(int commentPos, int replyPos, String id, String comment_id, String content, String uid) {
        ApiUtil.getApiService().circle_reply(id, comment_id, content, uid).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        MyToast.show(context, msg);
                        // Clearing the text leaves the chosen target in place, so a further send
                        // answers the same comment or reply.
                        etComment.setText("");
                        CommentBean commentBean = adapter.getDataList().get(commentPos);
                        CommentBean.ReplysBean bean = JSON.parseObject(json.toJSONString(), CommentBean.ReplysBean.class);
                        // A comment with no replies yet gets an empty list before the new reply is
                        // appended.
                        if (commentBean.getReplys() == null)
                            commentBean.setReplys(new ArrayList<CommentBean.ReplysBean>());
                        commentBean.getReplys().add(bean);
                        // The reply count is stored as a string, so it is parsed and rewritten;
                        // "3" becomes "4".
                        commentBean.setCircle_reply(String.valueOf(Integer.parseInt(commentBean.getCircle_reply()) + 1));
                        adapter.notifyItemChanged(commentPos);

                    }
                });
    }

    private void circleComment(String content, String id) {
        ApiUtil.getApiService().circle_comment(id, content).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        MyToast.show(context, msg);
                        etComment.setText("");
                        CommentBean bean = JSON.parseObject(json.toJSONString(), CommentBean.class);
                        // The new comment goes at the top of the list, ahead of older ones.
                        adapter.getDataList().add(0, bean);
                        adapter.notifyDataSetChanged();
                        // strip the surrounding parentheses from the shown comment count
                        String num = tvNum.getText().toString();
                        // Strips the closing then the opening parenthesis: "(12)" becomes "(12",
                        // then "12"; the label then shows "(13)".
                        num = num.substring(0, num.length() - 1);
                        num = num.substring(1, num.length());
                        tvNum.setText("(" + (Integer.parseInt(num) + 1) + ")");
                        // Broadcasts the post id and new count (13 in the example) so other
                        // screens listening on the bus can update.
                        EventBus.getDefault().post(new CircleBus(Integer.parseInt(id), Integer.parseInt(num) + 1));

                    }
                });
    }
    private void  replysDel(int commentPos, int replyPos, String id, String uid){
        ApiUtil.getApiService().circle_replydel(id, uid).compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject json, String msg) {
                        MyToast.show(context, msg);
                        // The reply is removed by position locally only after the server confirms
                        // the delete.
                        adapter.getDataList().get(commentPos).getReplys().remove(replyPos);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void onPraises(int pos, CommentBean bean) {
        ApiUtil.getApiService().likes(bean.getId() + "", "4").compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        // Like state and count change locally only after the server call succeeds;
                        // the same "4" argument goes to dislike.
                        bean.setIs_like(1);
                        bean.setLike_count(bean.getLike_count() + 1);
                        adapter.notifyItemChanged(pos);
                    }
                });
    }

    private void onCancelPraises(int pos, CommentBean bean) {
        ApiUtil.getApiService().dislike(bean.getId() + "", "4").compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(0);
                        // Mirrors onPraises: clears the flag and lowers the count by one, e.g. 5
                        // to 4.
                        bean.setLike_count(bean.getLike_count() - 1);
                        adapter.notifyItemChanged(pos);
                    }
                });
    }

}
