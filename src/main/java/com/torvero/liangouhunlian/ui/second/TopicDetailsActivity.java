/*
 * Shows one topic: its HTML body in a web view, its creation time and comment count, and a paged
 * list of comments with nested replies. On start and on pull-to-refresh, the topic detail and the
 * first comment page are fetched together and merged into one result, while load-more fetches only
 * further comment pages. One EditText serves three send modes kept in commentType together with
 * the selected comment or reply: tapping the box picks topic comment, the adapter callbacks pick a
 * reply mode, and hiding the keyboard drops the selection. After a successful like, comment, reply
 * or delete, the loaded rows are patched in place instead of reloaded.
 */
package com.torvero.liangouhunlian.ui.second;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.adapter.TopicAdapter;
import com.torvero.liangouhunlian.bean.CommentBean;
import com.torvero.liangouhunlian.bean.TopicDetailsBus;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.RefreshUtils;
import com.torvero.liangouhunlian.utils.SoftKeyBoardListener;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observable;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailsActivity extends BaseActivity{

    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.bridge_webview)
    MyWebView webView;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.et_comment)
    EditText etComment;

    private TopicAdapter adapter;
    /**
     * Topic id read from the launch bundle; every request in this screen uses it.
     */
    private String id;
    private List<CommentBean> list;
    private JSONObject detailJson;//话题详情
    /**
     * Comment page number: refresh resets it to 1, load-more raises it before the request and
     * getData lowers it again on failure.
     */
    private int page = 1;
    private boolean isKeyBoardShow;//软键盘是否弹出
    private int commentType = 0;//评论类型 0 话题评论  1列表评论回复 2子列表评论回复
    /**
     * Selection for reply modes: commentBean for mode 1, replysBean for mode 2, both cleared when
     * the keyboard hides.
     */
    private CommentBean commentBean;
    private CommentBean.ReplysBean replysBean;
    /**
     * commentPos is the adapter row of the top-level comment, and replyPos is the index inside
     * that comment's replys list; topicReply uses commentPos to know which row gets the new reply.
     */
    private int commentPos;
    private int replyPos;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_topic);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        setTitle("话题详情");
        setHeaderLeft(R.mipmap.btn_back);
        setHeaderRight(R.mipmap.c_6_btn_1);
        getHeaderRight().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_13),getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13),getResources().getDimensionPixelSize(R.dimen.dp_13));

        id = getBundle().getString("id");
        rList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TopicAdapter(context);
        rList.setAdapter(adapter);
        adapter.setOnListener(new TopicAdapter.onSwipeListener() {
            @Override
            public void onPraise(int pos) {
                // Only runs when HomeFragment.needsLogin returns false. The same guard sits before
                // sending and before deleting.
                if(!HomeFragment.needsLogin(context)){
                    CommentBean bean = adapter.getDataList().get(pos);
                    // is_like 1 means already liked, so the tap sends the unlike request; any
                    // other value sends like. The bean changes only after the server answers.
                    if(bean.getIs_like()==1){
                        onCancelPraises(pos,bean);
                    }else {
                        onPraises(pos,bean);
                    }
                }
            }

            @Override
            public void onComment(int pos) {
                // The row is remembered so a later send in mode 1 can attach the reply to it.
                commentPos = pos;
                commentBean = adapter.getDataList().get(pos);
                commentType = 1;
                initEdit("评论");
            }

            @Override
            public void onReply(int commentPos, int replyPos) {
                replysBean = adapter.getDataList().get(commentPos).getReplys().get(replyPos);
                // Tapping one's own reply does nothing. Only other users' replies open the box in
                // reply mode; a visitor gets the login dialog.
                if(!HomeFragment.needsLogin(context) && !replysBean.getUid().equals(userBean.getId())){
                    // Mode 2 replies under the same top-level comment (the reply's comment_id) and
                    // targets the reply's author through reply_uid.
                    commentType = 2;
                    TopicDetailsActivity.this.commentPos = commentPos;
                    TopicDetailsActivity.this.replyPos = replyPos;
                    // Index 3 is just past the three characters of "回复@", so the span colours only
                    // the nickname; for "回复@Ann" (length 6) it covers 3 to 6. The hint is coloured
                    // only when reply_nickname is non-empty.
                    if(AppUtil.isNoEmpty(replysBean.getReply_nickname())){
                        String content = "回复@" + replysBean.getUser_nickname();
                        SpannableStringBuilder spannable =   new SpannableStringBuilder(content);
                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#007CFC")), 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        initEdit(spannable);
                    }else {
                        String content = "回复@" + replysBean.getUser_nickname();
                        initEdit(content);
                    }
                }
            }

            @Override
            public void onLongClick(int commentPos,int replyPos) {
                if(!HomeFragment.needsLogin(context)){
                    CommentBean.ReplysBean replysBean = adapter.getDataList().get(commentPos).getReplys().get(replyPos);
                    // Only the user's own replies offer deletion; long-pressing anyone else's does
                    // nothing.
                    if(replysBean.getUid().equals(userBean.getId())){
                        ConfirmDialog dialog = new ConfirmDialog(context,"你确定要删除该评论","确认","取消");
                        dialog.setCancelListener(new BaseDialog.ICancelListener(){

                            @Override
                            public void onDlgCancel(BaseDialog dlg) {
                                // Deletion runs from the dialog's ICancelListener callback and
                                // uses the positions captured at the long press.
                                replysDel(commentPos,replyPos,replysBean.getId(),replysBean.getUid());
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // Showing the keyboard makes the cursor visible. Hiding it clears the text, resets the
        // hint and drops the selected comment or reply, but leaves commentType as it was. A send
        // in mode 1 or 2 is then ignored until a new selection is made, or until a tap on the box
        // sets mode 0.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                isKeyBoardShow = true;
                etComment.setCursorVisible(true);
            }
            @Override
            public void keyBoardHide(int height) {
                isKeyBoardShow = false;
                commentBean = null;
                replysBean = null;
                if(etComment!=null){
                    etComment.setText("");
                    etComment.setHint("评论");
                    etComment.setCursorVisible(false);
                }
            }
        });

        RefreshUtils.initRefresh(refreshLayout,context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the rows, then reloads the detail together with page 1 so the header and
                // the list stay in step.
                adapter.clear();
                list.clear();
                page = 1;
                getTopicDetailsData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; the error handler in getData rolls it back.
                page++;
                getData();
            }
        });
        // Only IME_ACTION_SEND is handled. Returning false lets the editor's default action
        // handling continue.
        etComment.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            switch (actionId){
                case EditorInfo.IME_ACTION_SEND://发送
                    if(!HomeFragment.needsLogin(context)){
                        String content = etComment.getText().toString();
                        if(commentType == 0){
                            topicComment(content,id);
                        }else if(commentType == 1 && commentBean != null){
                            // Mode 1 replies to the top-level comment with an empty reply_uid.
                            topicReply(commentPos,replyPos,id,commentBean.getId(),content,"");
                        }else if(commentType == 2 && replysBean != null){
                            topicReply(commentPos,replyPos,id,replysBean.getComment_id(),content,replysBean.getUid());
                        }
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Toggles the soft keyboard and focuses the box. The prompt goes only into the hint, and any
     * text already typed is kept.
     */
    private void initEdit(CharSequence content){
        InputMethodManager imm = (InputMethodManager)etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        etComment.setHint(content);
        etComment.setFocusable(true);
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
    }

    @Override
    public void initData() {
        // Uses the adapter built in initView, so initView has to run first.
        list = new ArrayList<>();
        adapter.setDataList(list);
        webView.initWebView();
        getTopicDetailsData();
    }
    private void getTopicDetailsData(){
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        // zip waits for both requests and builds one entity holding both payloads, so BaseObserver
        // sees a single success or error. Status is the detail's when that is not 1, otherwise the
        // list's when that is not 1, otherwise 1. For example, detail 1 and list 0 give status 0
        // with the list's message.
        Observable.zip(ApiUtil.getApiService().topic_detail(id,uid),
                ApiUtil.getApiService().topic_comlist(id,uid,page), (jsonObjectBaseEntity, jsonObjectBaseEntity2) -> {
                    BaseEntity<JSONObject> entity = new BaseEntity<>();
                    JSONObject json = new JSONObject();
                    json.put("topic_detail",jsonObjectBaseEntity.getData());
                    json.put("topic_comlist",jsonObjectBaseEntity2.getData());
                    entity.setData(json);
                    if(jsonObjectBaseEntity.getStatus() != 1){
                        entity.setStatus(jsonObjectBaseEntity.getStatus());
                        entity.setMsg(jsonObjectBaseEntity.getMsg());
                    }else if(jsonObjectBaseEntity2.getStatus() != 1){
                        entity.setStatus(jsonObjectBaseEntity2.getStatus());
                        entity.setMsg(jsonObjectBaseEntity2.getMsg());
                    }else {
                        entity.setStatus(1);
                        entity.setMsg(jsonObjectBaseEntity2.getMsg());
                    }
                    return entity;
                }).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                // Sharing in onRightClick becomes possible from here on.
                detailJson = jsonObject.getJSONObject("topic_detail");
                // The web view is loaded only when the HTML content is non-empty.
                if(!TextUtils.isEmpty(detailJson.getString("content"))) {
                    webView.getSettings().setDefaultTextEncodingName("UTF -8");
                    webView.loadDataWithBaseURL(null, detailJson.getString("content"), "text/html; charset=UTF-8", null, null);
                }
                tvTime.setText(AppUtil.getDateTime(detailJson.getLongValue("create_time"),"yyyy-MM-dd  HH:mm"));
                tvNum.setText("("+detailJson.getIntValue("comment_count")+")");
                // Replaces the rows with the first page, taken from the "data" array inside
                // topic_comlist.
                list = JSON.parseArray(jsonObject.getJSONObject("topic_comlist").getString("data"),CommentBean.class);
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
        switch (v.getId()){
            case R.id.et_comment:
                commentType = 0;
                break;
        }
    }

    public void getData(){
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        ApiUtil.getApiService().topic_comlist(id,uid,page).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                    // Appends the new page to the rows; an empty page marks the list as having no
                    // more data.
                    list = JSON.parseArray(jsonObject.getString("data"),CommentBean.class);
                    adapter.addAll(list);
                    if(list.size()==0){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else {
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
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void topicReply(int commentPos,int replyPos,String id,String comment_id,String content,String reply_uid){
        ApiUtil.getApiService().topic_reply(id,comment_id,content,reply_uid).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                MyToast.show(context,msg);
                etComment.setText("");
                // The response is parsed as a ReplysBean and appended to the comment at
                // commentPos. A replys list is created if there is none, reply_count goes up by
                // one, and only that row is redrawn.
                CommentBean commentBean = adapter.getDataList().get(commentPos);
                CommentBean.ReplysBean bean = JSON.parseObject(jsonObject.toJSONString(),CommentBean.ReplysBean.class);
                if(commentBean.getReplys()==null){
                    commentBean.setReplys(new ArrayList<>());
                }
                commentBean.getReplys().add(bean);
                commentBean.setReply_count(commentBean.getReply_count()+1);
                adapter.notifyItemChanged(commentPos);
            }

        });
    }

    private void topicComment(String content,String id){
        ApiUtil.getApiService().topic_comment(id,content).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                MyToast.show(context,msg);
                etComment.setText("");
                CommentBean bean = JSON.parseObject(jsonObject.toJSONString(),CommentBean.class);
                // The new comment goes to the top of the list.
                adapter.getDataList().add(0,bean);
                adapter.notifyDataSetChanged();
                // The count is taken back from the "(n)" label: "(12)" has its last and then its
                // first character cut off to give "12", which shows as "(13)". The same count and
                // the topic id, both parsed as ints, are posted on EventBus as TopicDetailsBus.
                String num = tvNum.getText().toString();
                num = num.substring(0,num.length()-1);
                num = num.substring(1,num.length());
                tvNum.setText("("+(Integer.parseInt(num)+1)+")");
                EventBus.getDefault().post(new TopicDetailsBus(Integer.parseInt(id),Integer.parseInt(num)+1));
            }
        });
    }

    //删除回复
    private void replysDel(int commentPos,int replyPos,String id,String uid){
        ApiUtil.getApiService().topic_replydel(id,uid).compose(compose()).subscribe(new BaseObserver<JSONObject>(context) {
            @Override
            public void onHandleSuccess(JSONObject jsonObject, String msg) {
                MyToast.show(context,msg);
                // Removes by the index captured at the long press, then redraws the whole list.
                adapter.getDataList().get(commentPos).getReplys().remove(replyPos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void onPraises(int pos,CommentBean bean) {
        ApiUtil.getApiService().likes(bean.getId()+"","2").compose(compose()).subscribe(new BaseObserver<String>(context) {

            @Override
            public void onHandleSuccess(String s, String msg) {
                bean.setIs_like(1);
                // The count is adjusted locally by one, matching the new is_like, without
                // reloading.
                bean.setLike_count(bean.getLike_count()+1);
                adapter.notifyItemChanged(pos);
            }
        });
    }

    private void onCancelPraises(int pos,CommentBean bean) {
        ApiUtil.getApiService().dislike(bean.getId()+"","2").compose(compose()).subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        bean.setIs_like(0);
                        bean.setLike_count(bean.getLike_count()-1);
                        adapter.notifyItemChanged(pos);
                    }
        });
    }

    @Override
    public void onRightClick(View v) {
        // Reads thumb, title and id from detailJson, which is only set once the detail request has
        // succeeded; until then there is nothing to share.
        if(detailJson == null){
            return;
        }
        // The share link path is built from the topic id in detailJson.
        ShareDialog dialog = new ShareDialog(context)
                .setImgUrl(detailJson.getString("thumb"))
                .setTitle(detailJson.getString("title"))
                .setIntro("这个话题有意思，不聊一下睡不着觉哇。")
                .setUrl("index/index/topic/id/"+detailJson.getString("id"));
        dialog.show();
    }
}
