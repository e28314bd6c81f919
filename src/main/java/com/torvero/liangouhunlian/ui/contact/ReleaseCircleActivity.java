/*
 * Composes a circle post made of text and pictures. Pictures taken with the camera or picked from
 * the gallery are uploaded right away through NetWorkUtils.updatePics. The returned URLs go into
 * urlList, kept index for index with the local media in selectList. The 3-column grid shows
 * selectList plus a trailing empty LocalMedia that acts as the add tile. The header's right button
 * sends the text and the comma-joined URLs to circle_add. Back and the left header button ask for
 * confirmation once any text or picture has been entered.
 */
package com.torvero.liangouhunlian.ui.contact;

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

/**
 * @describe 圈子发布
 */
public class ReleaseCircleActivity extends BaseActivity {
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_edit)
    TextView tvEdit;

    private Disposable imgDisposable;

    /**
     * Set to 0 when the camera is chosen and 1 for the gallery; onNext uses it to decide whether
     * the previous selection is replaced or appended to.
     */
    private int module;//1相册
    /**
     * Local media whose upload succeeded; entry i belongs with urlList entry i, and deletes remove
     * from both by the same index.
     */
    public List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Data last handed to the adapter: a copy of selectList, plus an empty LocalMedia placeholder
     * when an add tile is shown.
     */
    public List<LocalMedia> list;
    ListBaseAdapter<LocalMedia> adapter;
    /**
     * Uploaded picture URLs, created in initData, so initData must run before any picker result or
     * delete touches it.
     */
    private List<String> urlList;

    @Override
    public void onCreate(Bundle savedInstanceState, final Intent intent) {
        setContentView(R.layout.act_updateaction);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("发布圈子");
        setHeaderLeft(R.mipmap.btn_back);
        setHeaderRightTxt(R.string.update_action_right);
        TextView tv = (TextView) getHeaderRight();
        tv.setTextColor(Color.parseColor("#FC5C7D"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) tv.getLayoutParams();
        layoutParams.setMargins(0, 0, 5, 0);
        tv.setLayoutParams(layoutParams);

        // Cells whose media has an empty path are the add tile; all other cells show a thumbnail
        // with a delete button.
        adapter = new ListBaseAdapter<LocalMedia>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_pic;

            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                LocalMedia media = getDataList().get(position);
                ImageView del = holder.getView(R.id.iv_delete);
                ImageView iv = holder.getView(R.id.iv_icon);

                getWindowManager().getDefaultDisplay().getWidth();
                FrameLayout fl_main = holder.getView(R.id.fl_main);

                RecyclerView.LayoutParams l = (RecyclerView.LayoutParams) fl_main.getLayoutParams();
                // Every column gets 12dp side margins and a 24dp top margin.
                if (position % 3 == 2) {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                } else if (position % 3 == 1) {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                } else {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                }

                fl_main.setLayoutParams(l);
                String path;
                // A cut but uncompressed picture shows its cut path, and any compressed picture
                // shows its compressed path. For example, isCut=true with isCompressed=true falls
                // to the second branch and uses getCompressPath.
                if (media.isCut() && !media.isCompressed()) {
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    path = media.getCompressPath();
                } else {
                    path = media.getPath();
                }
                // Only the placeholder has an empty path, so it hides the delete icon and shows
                // the add icon.
                if (AppUtil.isEmpty(path)) {
                    del.setVisibility(View.GONE);
                    ComUtil.displayRounded(iv, "", R.mipmap.ic_tianjia);
                } else {
                    del.setVisibility(View.VISIBLE);
                    ComUtil.displayRounded(iv, path);
                }
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured at bind time and the adapter item is dropped
                        // first; selectList and urlList then lose the same index.
                        adapter.remove(position);

                        // The placeholder's delete button is hidden, so a delete normally comes
                        // from a real picture at the same index in selectList.
                        if (selectList.size() >= 1) {
                            selectList.remove(position);
                            urlList.remove(position);
                        }
                        // Reaching 8 after a delete means the grid held nine pictures and no add
                        // tile, so the list is rebuilt with a placeholder. For example, nine
                        // pictures minus one gives eight cells plus the add tile.
                        if (selectList.size() == 8) {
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
                        // A real picture opens a preview chosen by its media type, read from
                        // selectList at the same index; the add tile opens the source dialog
                        // instead.
                        String path = adapter.getDataList().get(position).getPath();
                        if (AppUtil.isNoEmpty(path)) {
                            LocalMedia media = null;
                            if (selectList.size() > 0) {
                                media = selectList.get(position);
                            }
                            assert media != null;
                            String pictureType = media.getPictureType();
                            // The cases handled are 1, 2 and 3; any other value does nothing.
                            int mediaType = PictureMimeType.pictureToVideo(pictureType);
                            switch (mediaType) {
                                case 1:
                                    // 预览图片
                                    PictureSelector.create(ReleaseCircleActivity.this).externalPicturePreview(position, selectList);
                                    break;
                                case 2:
                                    // 预览视频
                                    PictureSelector.create(ReleaseCircleActivity.this).externalPictureVideo(media.getPath());
                                    break;
                                case 3:
                                    // 预览音频
                                    PictureSelector.create(ReleaseCircleActivity.this).externalPictureAudio(media.getPath());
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
        // Keeps the label showing the current character count, with 0 when the Editable is null.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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

        // Starts with only the add tile, so an empty grid still offers a way to pick pictures.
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
     * Finishes at once when there is neither text nor a picture; otherwise the ConfirmDialog's
     * cancel callback is what finishes the activity.
     */
    private void exitThis() {
        String content = etContent.getText().toString();
        if (AppUtil.isEmpty(content) && selectList.size() == 0) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(context, "退出此次编辑", "退出", "取消");
            dialog.setCancelListener(new BaseDialog.ICancelListener() {
                @Override
                public void onDlgCancel(BaseDialog dlg) {

                    finish();
                }
            });

            dialog.show();
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        // A centered dialog 259dp wide, with height fitting its content; tapping outside it
        // dismisses it.
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        final View contentView = getLayoutInflater().inflate(R.layout.choose_pic2, null);
        contentView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                bottomDialog.dismiss();
                // Camera results are appended to the existing selection in onNext.
                module = 0;
                MediaUtil.openCamera(ReleaseCircleActivity.this);
            }
        });
        contentView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                bottomDialog.dismiss();
                module = 1;
                // Allows at most 9 in multiple mode and passes selectList as the current
                // selection. That is why onNext clears both lists for module 1 before adding the
                // returned set.
                MediaUtil.openGallery(ReleaseCircleActivity.this, 9, PictureConfig.MULTIPLE,
                        selectList, false);
            }
        });
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = AppUtil.dip2px(context, 259);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picker results are handled; the grid changes only after the upload
        // returns URLs.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择
            final List<LocalMedia> listMedia = PictureSelector.obtainMultipleResult(data);
            new NetWorkUtils().updatePics(listMedia, new Observer<List<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so the same subscription can be taken out of the composite on error or
                    // completion; the progress dialog stays up until then.
                    imgDisposable = d;
                    getCompositeDisposable().add(d);
                    buildProgressDialog(true).show();
                }

                @Override
                public void onNext(List<String> strings) {
                    // Gallery results replace the old selection and its URLs; camera results keep
                    // them.
                    if (module == 1) {
                        selectList.clear();
                        urlList.clear();
                    }
                    // URLs and media are appended in the same step, so indices stay paired as long
                    // as the upload returns one URL per picture, in order.
                    urlList.addAll(strings);

                    selectList.addAll(listMedia);
                    list = new ArrayList<>();
                    list.addAll(selectList);
                    // The add tile is appended only below nine items. Nine pictures fill the grid,
                    // and the delete handler restores the tile.
                    if (list.size() < 9) {
                        list.add(new LocalMedia());
                    }
                    adapter.setDataList(list);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the lists and grid stay unchanged, and the progress dialog is
                    // closed.
                    getCompositeDisposable().remove(imgDisposable);
                    cancelProgressDialog();
                    MyLog.e(e.toString());
                    // The pictures stay as they were; the user may pick them again.
                    MyToast.show(context, "图片上传失败");
                }

                @Override
                public void onComplete() {
                    // Removing the finished subscription keeps the composite from holding
                    // completed uploads.
                    getCompositeDisposable().remove(imgDisposable);
                    cancelProgressDialog();
                }
            });


        }
    }

    @Override
    public void onRightClick(View v) {
        String content = etContent.getText().toString();
        // The text is required; pictures are optional.
        if (AppUtil.isEmpty(content)) {
            MyToast.show(context, "请填写活动精彩内容");
            return;
        } else {
            String url = "";
            // The URLs are joined with commas and the trailing comma is cut off, so ["a","b"]
            // becomes "a,b," and then "a,b". An empty list sends "".
            if (urlList.size() != 0) {
                for (String s : urlList) {
                    url += s + ",";
                }
                url = url.substring(0, url.length() - 1);
            }

            ApiUtil.getApiService()
                    .circle_add(content, url)
                    .compose(compose())
                    .subscribe(new BaseObserver<String>(context) {
                        @Override
                        public void onHandleSuccess(String s, String msg) {
                            MyToast.show(context, msg);
                            // Sets a flag in the app's stored values under "refresh_circle_data"
                            // before closing, so the circle list can reload.
                            getApp().putValue("refresh_circle_data", true);
                            finish();
                        }
                    });

        }
    }
}
