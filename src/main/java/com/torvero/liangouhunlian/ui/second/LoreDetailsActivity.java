/*
 * Shows one knowledge item's detail screen. It loads the item named by the bundle "id", fills in
 * the title, intro, price, tags, HTML content and collection state from the response, and keeps
 * that response in json for the later click handlers. Taps then subscribe to a free item, buy a
 * paid one through an order screen, open bought content, toggle collection, share, or play the
 * item's voice audio. Playback uses the player field created in initView, with ifplay and iffirst
 * carrying pause state and first preparation across play(), onPause and onResume. A one-second
 * Timer drives the seek bar and the remaining-time text, and onDestroy releases the player and
 * cancels that timer.
 */
package com.torvero.liangouhunlian.ui.second;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class LoreDetailsActivity extends BaseActivity {
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.tv_tag_1)
    TextView tvTag1;
    @BindView(R.id.tv_tag_2)
    TextView tvTag2;
    @BindView(R.id.tv_tag_3)
    TextView tvTag3;
    @BindView(R.id.tv_tag_4)
    TextView tvTag4;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_free)
    TextView tvFree;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.ll_btn)
    LinearLayout llBtn;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.bridge_webview)
    MyWebView webView;
    @BindView(R.id.ll_play)
    LinearLayout llPlay;
    @BindView(R.id.ll_collection)
    LinearLayout llCollection;
    @BindView(R.id.tv_collection)
    TextView tvCollection;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_collection)
    ImageView ivCollection;
    /**
     * Playback player, created in initView; after that it is only reset, paused or started until
     * onDestroy releases it.
     */
    private MediaPlayer player = null;

    /**
     * Stays true through onPause so that onResume can restart the audio; play() sets it true as
     * soon as preparation is requested, before any sound starts.
     */
    private boolean ifplay = false;//是否播放
    /**
     * Becomes true only inside onPrepared, so until the first preparation completes every start
     * click goes down the reset-and-prepare path.
     */
    private boolean iffirst = false;//是否是第一次播放

    /**
     * Created in onPrepared; its task ticks every 1000 ms starting immediately.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * While true, the timer task skips both its seek-bar and remaining-time updates.
     */
    private boolean isChanging = false;

    /**
     * Mirrors the server's is_collect flag and decides whether an ll_collection tap calls collect
     * or uncollect.
     */
    private boolean isCollection;
    /**
     * Detail response, null until getLoreDetailsData succeeds; the purchase, collect and share
     * paths read its id and patch is_buy and is_collect locally after their calls succeed.
     */
    private JSONObject json;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_lore);
        ButterKnife.bind(this);
        // Joins the app's activity list; onDestroy takes it out again with removeThisAct.
        getApp().getAct().add(this);
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
        setTitle("内容简介");
        setHeaderRight(R.mipmap.c_6_btn_1);
        // Gives the share icon in the header 13dp of padding on every side.
        getHeaderRight().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_13)
                , getResources().getDimensionPixelSize(R.dimen.dp_13)
                , getResources().getDimensionPixelSize(R.dimen.dp_13)
                , getResources().getDimensionPixelSize(R.dimen.dp_13));
        // 进度条不响应拖动
        seekbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });
        // Created here so that play() and the lifecycle methods always find a player; its data
        // source is only set on the first start click.
        player = new MediaPlayer();
    }

    @Override
    public void initData() {
        webView.initWebView();
        // The web view is set up before the request whose success may load HTML into it.
        getLoreDetailsData();
    }

    private void getLoreDetailsData() {
        // Logged-out users send an empty uid; the item id comes from the launching bundle.
        String uid = "";
        if (null != userBean)
            uid = userBean.getId();
        ApiUtil.getApiService().knowledge_detail(uid, getBundle().getString("id"))
                .compose(this.<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String tip) {
                        json = jsonObject;
                        // A nonzero price shows the price row and the buy button; a zero price
                        // shows only the free subscribe button.
                        if (jsonObject.getFloatValue("price") != 0) {
                            tvFree.setVisibility(View.GONE);
                            llBtn.setVisibility(View.VISIBLE);
                            llPrice.setVisibility(View.VISIBLE);
                        } else {
                            tvFree.setVisibility(View.VISIBLE);
                            llBtn.setVisibility(View.GONE);
                            llPrice.setVisibility(View.GONE);
                        }
                        // A bought item overrides the price result: the free button hides and the
                        // grey button reads "立即查看", while the price row keeps whatever the price
                        // check set.
                        if (jsonObject.getIntValue("is_buy") == 1) {
                            tvFree.setVisibility(View.GONE);
                            llBtn.setVisibility(View.VISIBLE);
                            llBtn.setBackgroundColor(Color.parseColor("#9E9E9E"));
                            tvBtn.setText("立即查看");
                        }
                        // Thumb and voice arrive as relative paths and are joined to a fixed
                        // server prefix here.
                        ComUtil.displayImage(ivIcon, "http://api.app.example/" + jsonObject.getString("thumb"));
                        tvTitle.setText(jsonObject.getString("title"));
                        tvIntro.setText(jsonObject.getString("description"));
                        tvPrice.setText("￥" + jsonObject.getString("price"));
                        tvIntegral.setText("(赠送" + jsonObject.getString("integral") + "积分)");
                        // Missing or empty content leaves the web view blank.
                        if (!TextUtils.isEmpty(jsonObject.getString("content"))) {
                            webView.getSettings().setDefaultTextEncodingName("UTF -8");
                            webView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html; charset=UTF-8", null, null);
                        }
                        // Only items with a voice path show the play row and fetch the duration.
                        if (AppUtil.isNoEmpty(jsonObject.getString("voice"))) {
                            llPlay.setVisibility(View.VISIBLE);
                            initAudio();
                        } else
                            llPlay.setVisibility(View.GONE);
                        if (jsonObject.getIntValue("is_collect") == 1) {
                            isCollection = true;
                            ivCollection.setImageResource(R.mipmap.c_6_btn_3_pressed);
                            tvCollection.setText("已收藏");
                        } else {
                            isCollection = false;
                            ivCollection.setImageResource(R.mipmap.c_6_btn_3_normal);
                            tvCollection.setText("收藏");
                        }
                        // An empty tag string leaves the four tag views as the layout set them.
                        if (AppUtil.isNoEmpty(jsonObject.getString("tag"))) {
                            tvTag1.setVisibility(View.GONE);
                            tvTag2.setVisibility(View.GONE);
                            tvTag3.setVisibility(View.GONE);
                            tvTag4.setVisibility(View.GONE);
                            // Split drops trailing empty pieces, so "a,b," gives two tags while
                            // "a,,b" gives three with a blank middle one. Five or more tags show
                            // none, because all four views were hidden first.
                            String[] tag = jsonObject.getString("tag").split(",");
                            if (tag.length == 1) {
                                tvTag1.setText(tag[0]);
                                tvTag1.setVisibility(View.VISIBLE);
                            } else if (tag.length == 2) {
                                tvTag1.setText(tag[0]);
                                tvTag2.setText(tag[1]);
                                tvTag1.setVisibility(View.VISIBLE);
                                tvTag2.setVisibility(View.VISIBLE);
                            } else if (tag.length == 3) {
                                tvTag1.setText(tag[0]);
                                tvTag2.setText(tag[1]);
                                tvTag3.setText(tag[2]);
                                tvTag1.setVisibility(View.VISIBLE);
                                tvTag2.setVisibility(View.VISIBLE);
                                tvTag3.setVisibility(View.VISIBLE);
                            } else if (tag.length == 4) {
                                tvTag1.setText(tag[0]);
                                tvTag2.setText(tag[1]);
                                tvTag3.setText(tag[2]);
                                tvTag4.setText(tag[3]);
                                tvTag1.setVisibility(View.VISIBLE);
                                tvTag2.setVisibility(View.VISIBLE);
                                tvTag3.setVisibility(View.VISIBLE);
                                tvTag4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }

    // 在后台准备音频以获取时长
    private void initAudio() {
        // Uses its own throwaway player rather than the playback field, so play() still prepares
        // the source itself; the throwaway is released in both the success and the error
        // callbacks.
        MediaPlayer players = new MediaPlayer();
        Uri uri = Uri.parse("http://api.app.example/" + json.getString("voice"));
        Observable.fromArray(uri)
                .map(uri1 -> {
                    players.setDataSource(context, uri1);
                    players.prepare();
                    return players.getDuration();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(duration -> {
                    // Shows the total length before playback starts, e.g. 125000 ms as "02:05".
                    tvTime.setText(generateTime(duration));
                    players.release();
                }, e -> players.release());
    }

    @Override
    public void onViewClick(View v) {
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.tv_free:
                // Stops here when HomeFragment.needsLogin returns true.
                if (HomeFragment.needsLogin(context)) return;
                // Subscribes to a free item; on success the button switches to the bought state
                // without reloading the detail.
                ApiUtil.getApiService().knowledge_apply(json.getString("id"))
                        .compose(this.<JSONObject>compose())
                        .subscribe(new BaseObserver<JSONObject>(context) {
                            @Override
                            public void onHandleSuccess(JSONObject jsonObject, String tip) {
                                MyToast.show(LoreDetailsActivity.this.context, "订阅成功！");
                                tvFree.setVisibility(View.GONE);
                                llBtn.setVisibility(View.VISIBLE);
                                llBtn.setBackgroundColor(Color.parseColor("#9E9E9E"));
                                tvBtn.setText("立即查看");
                                // Stored as the string "1", which fastjson's getIntValue reads as
                                // 1, so the next ll_btn tap opens the content instead of creating
                                // an order.
                                json.put("is_buy", "1");
                            }
                        });
                break;
            case R.id.ll_collection:
                if (HomeFragment.needsLogin(context)) return;
                // Nothing to collect until the detail has loaded.
                if (null == json) return;
                // Target type "2" is passed unchanged to both calls.
                if (isCollection)
                    actionCancelCollect(json.getString("id"), "2");
                else
                    actionCollect(json.getString("id"), "2");
                break;
            case R.id.ll_play:
                // Playback waits until ComUtil.requestRecordAudioPermission returns true;
                // otherwise onRequestPermissionsResult can call play() later.
                if (ComUtil.requestRecordAudioPermission(this)) {
                    play();
                }
                break;
            case R.id.ll_btn:
                if (HomeFragment.needsLogin(context)) return;
                // A bought item opens ImageOrAudioActivity with the whole detail JSON. Otherwise
                // knowledge_apply creates an order, and its order_num goes to LoreOrderActivity
                // together with the detail.
                if (json.getIntValue("is_buy") == 1) {
                    b.putString("data", json.toJSONString());
                    startAct(ImageOrAudioActivity.class, b);
                } else {
                    ApiUtil.getApiService().knowledge_apply(json.getString("id"))
                            .compose(this.<JSONObject>compose())
                            .subscribe(new BaseObserver<JSONObject>(context) {
                                @Override
                                public void onHandleSuccess(JSONObject jsonObject, String tip) {
                                    Bundle b2 = new Bundle();
                                    b2.putString("order_num", jsonObject.getString("order_num"));
                                    b2.putString("data", json.toJSONString());
                                    startAct(LoreOrderActivity.class, b2);
                                }
                            });
                }
                break;
        }
    }

    private void play() {
        Uri uri = Uri.parse("http://api.app.example/" + json.getString("voice"));
        // A click while playing pauses; any other click starts playback, preparing the source
        // first if it has not been prepared yet (onPrepared then starts it).
        if (player == null || ifplay) {
            //暂停
            player.pause();
            // Cleared so that the next click takes the start branch and onResume does not restart
            // the audio.
            ifplay = false;
        } else {//非暂停
            //初始化
            if (!iffirst) {
                //重置
                player.reset();// 保证player为空闲状态
                try {
                    player.setDataSource(context, uri);
                    player.prepareAsync();// prepare之后自动播放
                    // The prepared callback sets up progress tracking and starts playback; iffirst
                    // is set there, so later clicks only call start().
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek bar range is the duration in milliseconds, the same unit
                            // getCurrentPosition reports.
                            seekbar.setMax(player.getDuration());
                            tvTime.setText(generateTime(player.getDuration()));
                            mTimer = new Timer();
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread, so the text update is posted
                                    // to the UI thread; ticks do nothing once the activity is
                                    // finishing.
                                    if (!isChanging && !isFinishing()) {
                                        seekbar.setProgress(player.getCurrentPosition());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shows the time left, e.g. duration 180000 and
                                                // position 45000 give generateTime(135000) =
                                                // "02:15".
                                                tvTime.setText(generateTime(player.getDuration() - player.getCurrentPosition()));
                                            }
                                        });
                                    }
                                }
                            };
                            mTimer.schedule(mTimerTask, 0, 1000);
                            iffirst = true;
                            player.start();
                        }
                    });
                } catch (Exception e) {
                    // If setDataSource throws, neither prepareAsync nor the listener runs, and the
                    // error is only logged.
                    e.printStackTrace();
                }

            } else {
                player.start();
            }
            // Marked as playing as soon as a start or a preparation is requested, before the
            // prepared callback runs.
            ifplay = true;

        }
    }

    private void actionCancelCollect(String target_id, String target_type) {
        ApiUtil.getApiService().action_del_collect(target_id, target_type)
                .compose(this.<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String tip) {
                        // The flag, the icon and json flip only after the server confirms the
                        // call.
                        isCollection = false;
                        ivCollection.setImageResource(R.mipmap.c_6_btn_3_normal);
                        tvCollection.setText("收藏");
                        json.put("is_collect", "0");
                    }
                });
    }

    private void actionCollect(String target_id, String target_type) {
        ApiUtil.getApiService().action_collect(target_id, target_type)
                .compose(this.<JSONObject>compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String tip) {
                        isCollection = true;
                        ivCollection.setImageResource(R.mipmap.c_6_btn_3_pressed);
                        tvCollection.setText("已收藏");
                        json.put("is_collect", "1");
                    }
                });
    }

    @Override
    public void onRightClick(View v) {
        // Nothing to share until the detail has loaded.
        if (null == json) return;
        String uid = "";
        if (null != userBean)
            uid = userBean.getId();
        ShareDialog dialog = new ShareDialog(context)
                .setTitle(json.getString("title"))
                .setIntro("我在良偶发现一个不错的内容，一起读读吧。");
        // The share path carries the item id and the uid; a logged-out user produces an empty uid
        // segment. The thumb goes in as the relative path from the response.
        dialog.setUrl("index/knowledge/detail/id/" + json.getString("id") + "/uid/" + uid);
        dialog.setImgUrl(json.getString("thumb"));
        dialog.show();
    }

    public static String generateTime(long time) {
        // Milliseconds truncate to whole seconds, and hours appear only when nonzero. For example,
        // 3725000 gives 3725 s, hours 1, minutes 62 % 60 = 2 and seconds 5, so "01:02:05"; 125000
        // gives "02:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDestroy() {
        // Stop is tried only while playing, and any state error is logged, so release still runs.
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
        }
        // Both timer objects are cancelled so that the one-second task stops touching the player
        // and the views.
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mTimer != null)
            mTimer.cancel();
        // Leaves the list it joined in onCreate before the base class finishes destruction.
        getApp().removeThisAct(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses without clearing ifplay, which lets onResume restart the same audio.
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts only audio that was playing when the screen paused. Any failure from the
        // player's current state is caught here.
        if (player != null) {
            try {
                if (iffirst && ifplay && !player.isPlaying())
                    player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Checks RECORD_AUDIO again itself rather than reading grantResults. If it is granted,
            // play() starts; otherwise a toast asks the user to turn the permission on.
            case 2005:
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取权限成功");
                    play();
                } else {
                    MyToast.show(context, "您没有音频播放权限，请去权限管理中心开启");
                }
                break;
        }
    }
}
