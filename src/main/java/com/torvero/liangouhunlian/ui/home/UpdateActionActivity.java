/*
 * Lets the user write text and attach up to nine media items for an activity, then submits them.
 * Media picked through a camera-or-album dialog are uploaded first. The returned URLs go into
 * urlList and the matching LocalMedia into selectList at the same positions. The grid is then
 * rebuilt from selectList, plus an empty LocalMedia that serves as the add tile while fewer than
 * nine are held. The header's right button posts the text, the comma-joined URLs and the bundle's
 * id, flags refresh_data and closes. Leaving with any text or media asks for confirmation first.
 */
package com.torvero.liangouhunlian.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.retrofit.NetWorkUtils;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.MediaUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UpdateActionActivity extends BaseActivity {
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.r_list)
    RecyclerView rList;
    /**
     * Shows the contents of list; every rebuild replaces its data list with a fresh copy.
     */
    ListBaseAdapter<LocalMedia> adapter;
    /**
     * Media that were picked and uploaded, with index i matching urlList index i and grid position
     * i. It is also handed to the album picker as the current selection.
     */
    public List<LocalMedia> selectList = new ArrayList<>();
    /**
     * What the grid shows: a copy of selectList, plus one empty LocalMedia as the add tile when
     * fewer than nine media are held.
     */
    public List<LocalMedia> list;
    /**
     * URLs returned by the upload, in selectList order; they are comma-joined when the form is
     * submitted.
     */
    private List<String> urlList;
    /**
     * Records which chooser button started the last pick, 0 for camera and 1 for album. onNext
     * reads it to decide between replacing and appending.
     */
    private int module;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_updateaction);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("上传活动精彩");
        setHeaderLeft(R.mipmap.btn_back);
        setHeaderRightTxt(R.string.update_action_right);
        TextView tv = (TextView) getHeaderRight();
        tv.setTextColor(Color.parseColor("#FC5C7D"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Toolbar.LayoutParams lay = (Toolbar.LayoutParams) tv.getLayoutParams();
        lay.setMargins(0, 0, 5, 0);
        tv.setLayoutParams(lay);
        adapter = new ListBaseAdapter<LocalMedia>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_pic;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                LocalMedia item = getDataList().get(position);
                ImageView del = holder.getView(R.id.iv_delete);
                ImageView iv = holder.getView(R.id.iv_icon);
                int width = getWindowManager().getDefaultDisplay().getWidth();
                FrameLayout fl_main = holder.getView(R.id.fl_main);
                RecyclerView.LayoutParams lp =
                        (RecyclerView.LayoutParams) fl_main.getLayoutParams();
                // Whichever branch runs, each column gets 12dp left and right margins and a 24dp
                // top margin.
                if (position % 3 == 2) {
                    lp.setMargins(AppUtil.dip2px(context, 12),
                            AppUtil.dip2px(context, 24),
                            AppUtil.dip2px(context, 12), 0);
                } else if (position % 3 == 1) {
                    lp.setMargins(AppUtil.dip2px(context, 12),
                            AppUtil.dip2px(context, 24),
                            AppUtil.dip2px(context, 12), 0);
                } else {
                    lp.setMargins(AppUtil.dip2px(context, 12),
                            AppUtil.dip2px(context, 24),
                            AppUtil.dip2px(context, 12), 0);
                }
                fl_main.setLayoutParams(lp);
                // Uses the compressed file whenever compression happened, else the cropped file,
                // else the original path.
                String path;
                if (item.isCut() && !item.isCompressed()) {
                    path = item.getCutPath();
                } else if (item.isCompressed() ||
                        (item.isCut() && item.isCompressed())) {
                    path = item.getCompressPath();
                } else {
                    path = item.getPath();
                }
                // An empty path marks the add tile, so the delete button is hidden and the add
                // icon is drawn instead of a picture.
                if (AppUtil.isEmpty(path)) {
                    del.setVisibility(View.GONE);
                    ComUtil.displayRounded(iv, "",
                            R.mipmap.ic_tianjia);
                } else {
                    del.setVisibility(View.VISIBLE);
                    ComUtil.displayRounded(iv, path);
                }
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid, selectList and urlList share positions, so the same index is
                        // removed from all three. The placeholder has no delete button, so it is
                        // never removed here.
                        adapter.remove(position);
                        if (selectList.size() >= 1) {
                            selectList.remove(position);
                            urlList.remove(position);
                        }
                        // A full grid of nine has no add tile. When a delete brings the count down
                        // to eight, the grid is rebuilt so the add tile returns. For example, nine
                        // images and one delete give eight images plus the placeholder.
                        if (selectList.size()==8){
                            list = new ArrayList<>();
                            list.addAll(selectList);
                            list.add(new LocalMedia());
                            adapter.setDataList(list);
                        }
                    }
                });
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty path means a real media tile, which is previewed; an empty
                        // one is the add tile and opens the chooser.
                        String path = adapter.getDataList().get(position).getPath();
                        if (AppUtil.isNoEmpty(path)) {
                            LocalMedia media = null;
                            if (selectList.size() > 0) {
                                media = selectList.get(position);
                            }
                            assert media != null;
                            String pictureType = media.getPictureType();
                            // The type returned by pictureToVideo selects the preview. Images open
                            // a gallery of the whole selection starting at this position, while
                            // video and audio play only this item. Any other value shows nothing.
                            int mediaType = PictureMimeType.pictureToVideo(pictureType);
                            switch (mediaType) {
                                case 1:
                                    // 预览图片
                                    PictureSelector.create(UpdateActionActivity.this).externalPicturePreview(position, selectList);
                                    break;
                                case 2:
                                    // 预览视频
                                    PictureSelector.create(UpdateActionActivity.this).externalPictureVideo(media.getPath());
                                    break;
                                case 3:
                                    // 预览音频
                                    PictureSelector.create(UpdateActionActivity.this).externalPictureAudio(media.getPath());
                                    break;
                            }
                        } else {
                            choosePic();
                        }
                    }
                });
            }
        };
        rList.setLayoutManager(new GridLayoutManager(context, 3));
        rList.setAdapter(adapter);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters of the current text, falling back to 0 when no Editable is
                // passed.
                int num = 0;
                if (s != null) {
                    num = s.length();
                }
                tvEdit.setText("已编辑文字    " + num);
            }
        });
    }

    @Override
    public void initData() {
        // Starts with no URLs and a grid holding only the add tile. The adapter must already have
        // been created by initView.
        urlList = new ArrayList<>();
        list = new ArrayList<>();
        list.add(new LocalMedia());
        adapter.setDataList(list);
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onLeftClick() {
        exitThis();
    }

    @Override
    public void onBackPressed() {
        exitThis();
    }

    /**
     * Closes at once when there is neither text nor any selected media. Otherwise finish is called
     * only from the confirmation dialog's cancel callback.
     */
    private void exitThis() {
        String content = etContent.getText().toString();
        if (AppUtil.isEmpty(content) && selectList.size() == 0) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(context,
                    "退出此次编辑",
                    "退出", "取消");
            dialog.setCancelListener(new BaseDialog.ICancelListener() {
                @Override
                public void onDlgCancel(BaseDialog dlg) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void choosePic() {
        // Small centred chooser offering camera or album; both buttons dismiss it before launching
        // the picker.
        Dialog bottomDialog = new Dialog(UpdateActionActivity.this, R.style.BottomDialog);
        View contentView = getLayoutInflater().inflate(R.layout.choose_pic2, null);
        contentView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                // The camera result is appended to the current selection in onNext.
                module = 0;
                MediaUtil.openCamera(UpdateActionActivity.this);
            }
        });
        contentView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                module = 1;
                // The album allows up to nine items in multiple mode and is given selectList as
                // its preselection. Because its result is the whole new selection, onNext clears
                // both lists before adding it.
                MediaUtil.openGallery(UpdateActionActivity.this, 9, PictureConfig.MULTIPLE,
                        selectList, false);
            }
        });
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Fixed width of 259dp; the height follows the content.
        layoutParams.width = AppUtil.dip2px(context, 259);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker left without a choice changes nothing.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // The picked items are uploaded before anything is shown, so the grid only ever holds
            // media that have URLs.
            List<LocalMedia> listMedia = PictureSelector.obtainMultipleResult(data);
            new NetWorkUtils().updatePics(listMedia, new Observer<List<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so onError and onComplete can take this subscription back out of the
                    // shared composite. The progress dialog stays up until one of them runs.
                    imgDisposable = d;
                    getCompositeDisposable().add(d);
                    buildProgressDialog(true).show();
                }

                @Override
                public void onNext(List<String> strings) {
                    // URLs and media are appended only after the upload returns, so a failed
                    // upload leaves both lists unchanged. Album results replace the whole
                    // selection, so both lists are cleared first. Camera results (module 0) are
                    // added to what is already there.
                    if (module == 1) {
                        urlList.clear();
                        selectList.clear();
                    }
                    urlList.addAll(strings);
                    selectList.addAll(listMedia);
                    // The rebuild follows the same rule as initData and delete. For example, three
                    // held items plus two from the camera give five media and a sixth add tile;
                    // nine media leave no add tile.
                    list = new ArrayList<>();
                    list.addAll(selectList);
                    if (list.size() < 9){
                        list.add(new LocalMedia());
                    }
                    adapter.setDataList(list);
                }

                @Override
                public void onError(Throwable e) {
                    // Both end paths remove the subscription and hide the progress dialog; an
                    // error only logs, and the lists stay as they were.
                    getCompositeDisposable().remove(imgDisposable);
                    cancelProgressDialog();
                    MyLog.e(e.toString());
                }

                @Override
                public void onComplete() {
                    getCompositeDisposable().remove(imgDisposable);
                    cancelProgressDialog();
                }
            });
        }
    }

    /**
     * The current upload's subscription, set in onSubscribe and read by onError and onComplete.
     */
    private Disposable imgDisposable;

    @Override
    public void onRightClick(View v) {
        // Text is required; media are optional, and with no URLs an empty string is sent.
        String content = etContent.getText().toString();
        if (AppUtil.isEmpty(content)) {
            MyToast.show(context, "请填写活动精彩内容");
        } else {
            String url = "";
            // Each URL is followed by a comma, and the trailing comma is then cut off. For
            // example, ["a","b"] builds "a,b," and sends "a,b". The size check keeps substring
            // from running on an empty string.
            if(urlList.size()!=0){
                for (String s : urlList) {
                    url = url + s + ",";
                }
                url = url.substring(0, url.length() - 1);
            }
            // Posts the activity id taken from the launching bundle, the text and the joined URLs.
            ApiUtil.getApiService()
                    .add_ful(getBundle().getString("id"), content, url)
                    .compose(compose())
                    .subscribe(new BaseObserver<String>(context) {
                        @Override
                        public void onHandleSuccess(String info, String msg) {
                            MyToast.show(context, msg);
                            // Stores a refresh_data flag in the app-wide values before closing, so
                            // a screen that reads it can reload.
                            getApp().putValue("refresh_data", true);
                            finish();
                        }
                    });
        }
    }
}
