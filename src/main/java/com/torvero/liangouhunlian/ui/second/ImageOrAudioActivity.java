/*
 * Shows one content item from the JSON string passed as "data": thumbnail, title, up to four
 * comma-separated tags and an HTML body in a web view. It can also play the item's voice track.
 * initView parses the JSON and fills the views, and initData decides whether the play row appears.
 * When it does, a throwaway MediaPlayer reads the track's duration on an IO thread. Tapping play
 * toggles the shared player, which is prepared asynchronously on the first tap. A Timer then moves
 * the seek bar and counts down the remaining time every second. Lifecycle callbacks pause, resume
 * and release the player. The header's right button opens a share dialog, and back can lead to
 * LoreDetailsActivity.
 */
package com.torvero.liangouhunlian.ui.second;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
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

/**
 * 内容详情
 */
public class ImageOrAudioActivity extends BaseActivity {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tag_1)
    TextView tvTag1;
    @BindView(R.id.tv_tag_2)
    TextView tvTag2;
    @BindView(R.id.tv_tag_3)
    TextView tvTag3;
    @BindView(R.id.tv_tag_4)
    TextView tvTag4;

    @BindView(R.id.bridge_webview)
    MyWebView    webView;
    @BindView(R.id.seekbar)
    SeekBar      seekbar;
    @BindView(R.id.tv_time)
    TextView     tvTime;
    @BindView(R.id.ll_play)
    LinearLayout llPlay;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Set in initView and read by initData, play, onRightClick and onBack, so all of those depend
     * on initView having already run.
     */
    private JSONObject jsonObject;
    private TimerTask mTimerTask;
    private Timer     mTimer;

    /**
     * The one player used for playback. ifplay records whether the user last chose play, iffirst
     * whether the track has been prepared, and the timer task skips its updates while isChanging
     * is true.
     */
    private MediaPlayer player  = null;
    private boolean     ifplay  = false;
    private boolean     iffirst = false;
    private boolean isChanging = false;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_imageoraudio);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
        setTitle("内容详情");
        setHeaderRight(R.mipmap.c_6_btn_1);
        getHeaderRight().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13),
                getResources().getDimensionPixelSize(R.dimen.dp_13));
        // Returning true consumes every touch, so the seek bar cannot be dragged and only displays
        // progress.
        seekbar.setOnTouchListener((v, event) -> true);
        player = new MediaPlayer();
        jsonObject = JSON.parseObject(getBundle().getString("data"));
        ComUtil.displayImage(ivIcon, "http://api.lovematch.example/" + jsonObject.getString("thumb"));
        tvTitle.setText(jsonObject.getString("title"));
        // All four tag views are hidden first, then the first n are filled and shown for n from 1
        // to 4. For example, "a,b" shows two tags, and a string with five or more parts leaves all
        // four hidden.
        if (AppUtil.isNoEmpty(jsonObject.getString("tag"))) {
            tvTag1.setVisibility(View.GONE);
            tvTag2.setVisibility(View.GONE);
            tvTag3.setVisibility(View.GONE);
            tvTag4.setVisibility(View.GONE);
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
        webView.initWebView();

        // The HTML under the key "deatil" is loaded with a null base URL, and only when it is
        // non-empty.
        if (!TextUtils.isEmpty(jsonObject.getString("deatil"))) {
            webView.getSettings().setDefaultTextEncodingName("UTF -8");
            webView.loadDataWithBaseURL(null, jsonObject.getString("deatil"), "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public void initData() {
        // Type 2 hides the play row even when the item has audio.
        if (getBundle().getInt("type") == 2) {
            llPlay.setVisibility(View.GONE);
        } else {
            //判断是否有音频播放
            if (AppUtil.isNoEmpty(jsonObject.getString("detail_voice"))) {
                llPlay.setVisibility(View.VISIBLE);
                initAudio();
            } else {
                llPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses a separate MediaPlayer only to show the duration before playback. Its blocking
     * prepare() runs inside map on the IO scheduler, the label is set on the main thread, and that
     * player is released on both success and error. The main player is left unprepared, so play()
     * still has to prepare it.
     */
    private void initAudio() {
        final MediaPlayer players = new MediaPlayer();
        Uri uri = Uri.parse("http://api.lovematch.example/" + jsonObject.getString("detail_voice"));
        Observable.fromArray(uri).map(
                uri1 -> {
                    players.setDataSource(context, uri1);
                    players.prepare();
                    return players.getDuration();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    tvTime.setText(LoreDetailsActivity.generateTime(integer));
                    players.release();
                }, e -> players.release());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_play:
                // When this returns false, nothing plays yet. onRequestPermissionsResult calls
                // play for request code 2005 once RECORD_AUDIO is granted.
                if (ComUtil.requestRecordAudioPermission(this)) {
                    play();
                }
                break;
        }
    }

    private void play() {
        Uri uri = Uri.parse("http://api.lovematch.example/" + jsonObject.getString("detail_voice"));
        // When the player is not marked as playing, it is started or first prepared; otherwise it
        // is paused. ifplay turns true right after prepareAsync, so a second tap before
        // preparation finishes takes the pause branch.
        if (player != null && ! ifplay) {
            // iffirst stays false until the first onPrepared runs, so the data source is set and
            // prepared only on the first tap, and onPrepared starts it. Later taps just resume.
            if (! iffirst) {
                player.reset();
                try {
                    player.setDataSource(context, uri);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek bar's maximum is the duration in milliseconds, so the timer
                            // can pass the current position straight to setProgress.
                            seekbar.setMax(player.getDuration());
                            tvTime.setText(LoreDetailsActivity.generateTime(player.getDuration()));
                            mTimer = new Timer();
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    //判断是否被销毁
                                    if (! isChanging && ! isFinishing()) {
                                        // This runs on the Timer's own thread, and the label
                                        // change is posted to the UI thread. The label shows the
                                        // remaining time: with a duration of 90000 ms and a
                                        // position of 30000 ms, 60000 is formatted.
                                        seekbar.setProgress(player.getCurrentPosition());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvTime.setText(LoreDetailsActivity.generateTime(player.getDuration() - player.getCurrentPosition()));
                                            }
                                        });
                                    }
                                }
                            };
                            // The first tick runs at once and then repeats every 1000 ms for as
                            // long as the timer lives.
                            mTimer.schedule(mTimerTask, 0, 1000);
                            iffirst = true;
                            player.start();
                        }
                    });
                } catch (Exception e) {
                    // Failures from setDataSource or prepareAsync are only printed, and ifplay is
                    // still set to true afterwards.
                    e.printStackTrace();
                }
            } else {
                player.start();
            }
            ifplay = true;
        } else {
            player.pause();
            ifplay = false;
        }
    }

    @Override
    public void onRightClick(View v) {
        // With no user bean, uid stays empty and the shared path ends in "/uid/".
        String uid = "";
        if (userBean != null) {
            uid = userBean.getId();
        }
        ShareDialog dialog = new ShareDialog(context);
        dialog.setIntro(jsonObject.getString("title"));
        dialog.setUrl("index/knowledge/detail/id/" + jsonObject.getString("id") + "/uid/" + uid);
        dialog.setImgUrl(jsonObject.getString("thumb"));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if it is playing, then released. The task and timer are
        // cancelled afterwards, so no later tick runs after this cleanup.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // ifplay is left unchanged here, so onResume can tell that the audio was playing before
        // the pause.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only audio that was playing when the screen paused starts again.
        if (player != null && iffirst && ifplay && ! player.isPlaying()) {
            player.start();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2005:
                // Checks the permission again directly rather than reading grantResults.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取权限成功");
                    play();
                } else {
                    MyToast.show(context, "您没有音频播放权限，请去权限管理中心开启");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onLeftClick() {
        onBack();
    }

    private void onBack() {
        // When the caller set "goToDetails", LoreDetailsActivity is opened with this item's id
        // before this screen closes. Both the system back key and the header's back button come
        // here.
        if (getBundle() != null && getBundle().getBoolean("goToDetails", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", jsonObject.getString("id"));
            startAct(LoreDetailsActivity.class, bundle);
            finish();
        } else {
            finish();
        }
    }

}
