/*
 * Runs the screen for filing a complaint about another user, whose data arrives as JSON in the
 * launch bundle and fills the header photo and nickname. The reason options come from the server
 * and show as a three-column checkbox grid; each checkbox writes its state onto its bean. Pictures
 * are picked by camera or album, uploaded at once, and their returned URLs are kept in urlList at
 * the same indexes as the media in selectList, while list holds what the picture grid shows.
 * choosePic sets module before launching a picker, and onActivityResult reads it to decide whether
 * a new batch replaces or extends the pictures. Submitting joins the checked reason ids and the
 * URLs into comma-separated strings and posts them with the typed text.
 */
package com.torvero.liangouhunlian.ui.contact;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.ComplaintBean;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.retrofit.NetWorkUtils;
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
 * context, userBean, compose(), getCompositeDisposable() and the progress dialog helpers are used
 * here without being declared, so they come from BaseActivity.
 */
public class ComplaintActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.r_list)
    RecyclerView rList;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_complaint)
    TextView tvComplaint;
    @BindView(R.id.r_list_pic)
    RecyclerView rListPic;

    /**
     * Shows the reason options; the check flag on each bean is what onViewClick reads at submit
     * time.
     */
    private ListBaseAdapter<ComplaintBean> adapter;
    /**
     * Its rows are the chosen media plus, while there is room, one empty LocalMedia that acts as
     * the add button.
     */
    private ListBaseAdapter<LocalMedia> picAdapter;
    private UserBean conversation_user;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_complaint);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("投诉");
        setHeaderLeft(R.mipmap.btn_back);

        // The bundle must carry this key, because the next two lines dereference the parsed user
        // straight away.
        conversation_user = JSON.parseObject(getBundle().getString("conversation_user"), UserBean.class);
        ComUtil.displayHead(ivHead, "http://api.service.example/" + conversation_user.getPhoto(), R.mipmap.default_3);
        tvName.setText(conversation_user.getNickname());

        picAdapter = new ListBaseAdapter<LocalMedia>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_pic;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                LocalMedia bean = getDataList().get(position);
                ImageView del = holder.getView(R.id.iv_delete);
                ImageView iv = holder.getView(R.id.iv_icon);
                getWindowManager().getDefaultDisplay().getWidth();
                FrameLayout fl_main = holder.getView(R.id.fl_main);
                // Every cell gets 12dp side margins and a 24dp top margin, whichever column
                // position % 3 puts it in.
                RecyclerView.LayoutParams l = (RecyclerView.LayoutParams) fl_main.getLayoutParams();
                if (position % 3 == 2) {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                } else if (position % 3 == 1) {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                } else {
                    l.setMargins(AppUtil.dip2px(context, 12), AppUtil.dip2px(context, 24), AppUtil.dip2px(context, 12), 0);
                }
                fl_main.setLayoutParams(l);

                // 图片
                String path;
                // A cropped but uncompressed picture shows its crop, any compressed one shows its
                // compressed file, and anything else shows its raw path; a cropped and compressed
                // item therefore takes the second branch.
                if (bean.isCut() && !bean.isCompressed()) {
                    path = bean.getCutPath();
                } else if (bean.isCompressed() || (bean.isCut() && bean.isCompressed())) {
                    path = bean.getCompressPath();
                } else {
                    path = bean.getPath();
                }

                // Only the placeholder has no path, so it shows the add icon and hides the delete
                // button.
                if (AppUtil.isEmpty(path)) {
                    del.setVisibility(View.GONE);
                    ComUtil.displayRounded(iv, "", R.mipmap.ic_tianjia);
                } else {
                    del.setVisibility(View.VISIBLE);
                    ComUtil.displayRounded(iv, path);
                }

                // position is the bound index captured when the row was bound, and the same index
                // is dropped from the adapter, selectList and urlList so the media and URLs stay
                // paired.
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picAdapter.remove(position);
                        if (selectList.size() >= 1) {
                            selectList.remove(position);
                            urlList.remove(position);
                        }
                        // With six pictures the grid has no add cell; deleting one leaves five, so
                        // the grid is rebuilt with a placeholder at the end, giving five pictures
                        // and one add cell.
                        if (selectList.size() == 5) {
                            list = new ArrayList<>();
                            list.addAll(selectList);
                            list.add(new LocalMedia());
                            picAdapter.setDataList(list);
                        }
                    }
                });
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A path marks a real picture, which is previewed; the placeholder instead
                        // leads to the picker.
                        String img = picAdapter.getDataList().get(position).getPath();
                        if (AppUtil.isNoEmpty(img)) {
                            LocalMedia media = null;
                            if (selectList.size() > 0) {
                                media = selectList.get(position);
                            }

                            assert media != null;
                            String pictureType = media.getPictureType();
                            int mediaType = PictureMimeType.pictureToVideo(pictureType);
                            // The cases follow the picker library's media kinds: 1 previews images
                            // starting at position across the whole selection, 2 plays a video and
                            // 3 plays audio by path.
                            switch (mediaType) {
                                case 1:
                                    // 预览图片
                                    PictureSelector.create(ComplaintActivity.this).externalPicturePreview(position, selectList);
                                    break;
                                case 2:
                                    // 预览视频
                                    PictureSelector.create(ComplaintActivity.this).externalPictureVideo(media.getPath());
                                    break;
                                case 3:
                                    PictureSelector.create(ComplaintActivity.this).externalPictureAudio(media.getPath());
                                    break;
                            }
                        } else {
                            // When this returns false the chooser is opened later by the 2001
                            // branch of onRequestPermissionsResult, once the camera permission is
                            // granted.
                            if (ComUtil.requestCameraPermission(ComplaintActivity.this)) {
                                choosePic();
                            }
                        }
                    }
                });
            }
        };
        rListPic.setLayoutManager(new GridLayoutManager(context, 3));
        rListPic.setAdapter(picAdapter);

        adapter = new ListBaseAdapter<ComplaintBean>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_complaint;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                // bean is final so the click listener below can set its check flag.
                final ComplaintBean bean = getDataList().get(position);
                LinearLayout ll_main = holder.getView(R.id.ll_main);
                final CheckBox cb = holder.getView(R.id.checkbox);
                cb.setText(bean.getTitle());
                RecyclerView.LayoutParams l = (RecyclerView.LayoutParams) ll_main.getLayoutParams();
                // position % 3 gives the column: for example position 5 gives 2, the right column,
                // which gets an 18dp right margin and right gravity; column 1 is centred and
                // column 0 gets an 18dp left margin with left gravity.
                if (position % 3 == 2) {
                    l.setMargins(0, AppUtil.dip2px(context, 18), AppUtil.dip2px(context, 18), 0);
                    ll_main.setGravity(Gravity.RIGHT);
                } else if (position % 3 == 1) {
                    l.setMargins(0, AppUtil.dip2px(context, 18), 0, 0);
                    ll_main.setGravity(Gravity.CENTER);
                } else {
                    l.setMargins(AppUtil.dip2px(context, 18), AppUtil.dip2px(context, 18), 0, 0);
                    ll_main.setGravity(Gravity.LEFT);
                }
                ll_main.setLayoutParams(l);

                // The checked state is stored on the bean, not read back from the view, and the
                // beans are what the submit loop scans.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cb.isChecked()) {
                            bean.check = true;
                        } else {
                            bean.check = false;
                        }
                    }
                });
            }
        };
        rList.setLayoutManager(new GridLayoutManager(context, 3));
        rList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The grid starts as a single add cell; this uses picAdapter, so it needs initView to have
        // built the adapters first.
        itemList = new ArrayList<>();
        list = new ArrayList<>();
        urlList = new ArrayList<>();
        list.add(new LocalMedia());
        picAdapter.setDataList(list);
        getOptionData();
    }

    /**
     * Server URLs of uploaded pictures, one per entry of selectList and in the same order.
     */
    private List<String> urlList;
    /**
     * Chosen media; also handed to the album so earlier picks show as selected.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * The grid's rows: a copy of selectList plus the placeholder while fewer than six pictures are
     * chosen.
     */
    private List<LocalMedia> list = new ArrayList<>();

    /**
     * Asks for the options with the signed-in user's id and shows the parsed JSON array as the
     * reason grid.
     */
    private void getOptionData() {
        ApiUtil.getApiService()
                .complaints_option(userBean.getId())
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        itemList = JSON.parseArray(s, ComplaintBean.class);
                        adapter.setDataList(itemList);
                    }
                });
    }

    private List<ComplaintBean> itemList = new ArrayList<>();

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complaint:
                // The reasons are checked before the text, so with neither given only the reason
                // toast appears.
                String content = etContent.getText().toString();
                String reasonIds = "";
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    ComplaintBean bean = adapter.getDataList().get(i);
                    if (bean.check) {
                        reasonIds += (bean.getId() + ",");
                    }
                }
                if (AppUtil.isEmpty(reasonIds)) {
                    MyToast.show(context, "请选择要投诉的原因");
                    return;
                }

                // reasonIds is not empty here, so dropping its last character removes only the
                // trailing comma: ids 3 and 7 give "3,7," and then "3,7".
                reasonIds = reasonIds.substring(0, reasonIds.length() - 1);
                if (AppUtil.isEmpty(content)) {
                    MyToast.show(context, "详细原因不能为空");
                    return;
                }

                // Without pictures url stays an empty string; two URLs a and b become "a,b" the
                // same way.
                String url = "";
                if (urlList.size() != 0) {
                    for (String s : urlList) {
                        url += (s + ",");
                    }
                    url = url.substring(0, url.length() - 1);
                }


                // On success the server message is shown and the screen closes.
                ApiUtil.getApiService()
                        .complaints_add(content, reasonIds, url)
                        .compose(compose())
                        .subscribe(new BaseObserver<String>(context) {
                            @Override
                            public void onHandleSuccess(String s, String msg) {
                                MyToast.show(context, msg);
                                finish();
                            }
                        });
                break;
        }
    }

    /**
     * Kept so onError and onComplete can take the finished upload out of the composite disposable.
     */
    private Disposable imgDisposable;

    /**
     * 0 after the camera button, 1 after the album button; onNext reads it.
     */
    private int module;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                final List<LocalMedia> listMedia = PictureSelector.obtainMultipleResult(data);
                // The picked media are uploaded before anything changes on screen; the dialog
                // shown in onSubscribe stays up until onError or onComplete.
                new NetWorkUtils().updatePics(listMedia, new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        imgDisposable = d;
                        getCompositeDisposable().add(d);
                        buildProgressDialog(true).show();
                    }

                    @Override
                    public void onNext(List<String> s) {
                        // The album answers with the whole selection, which replaces the old one.
                        if (module == 1) {
                            selectList.clear();
                            urlList.clear();
                        }
                        // URLs and media are appended in the same order so each index keeps
                        // pointing at one picture in both lists; a camera shot, with module 0, is
                        // added after the earlier ones.
                        urlList.addAll(s);
                        selectList.addAll(listMedia);
                        list = new ArrayList<>();
                        list.addAll(selectList);
                        // At six pictures no add cell is appended, which matches the limit of six
                        // given to the album.
                        if (list.size() < 6) {
                            list.add(new LocalMedia());
                        }
                        picAdapter.setDataList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The upload has ended either way, so its disposable leaves the composite
                        // and the dialog closes.
                        getCompositeDisposable().remove(imgDisposable);
                        cancelProgressDialog();
                        MyLog.e(e.toString());
                        // The pictures stay as they were; the user may pick them again.
                        MyToast.show(context, "图片上传失败");
                    }

                    @Override
                    public void onComplete() {
                        getCompositeDisposable().remove(imgDisposable);
                        cancelProgressDialog();
                    }
                });
            }
        }
    }

    private void choosePic() {
        // A centred dialog offering camera or album; each button closes it and records its choice
        // in module before launching.
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View layout = getLayoutInflater().inflate(R.layout.choose_pic2, null);
        layout.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                module = 0;
                MediaUtil.openCamera(ComplaintActivity.this);
            }
        });
        layout.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                module = 1;
                // Allows up to six pictures in multiple-choice mode, starting from the current
                // selection, which is why onNext replaces the old selection for album results.
                MediaUtil.openGallery(ComplaintActivity.this, 6, PictureConfig.MULTIPLE, ComplaintActivity.this.selectList, false);
            }
        });

        bottomDialog.setContentView(layout);
        // The inflated view has no layout params until setContentView attaches it, so this read
        // must come after that call; the width is then fixed at 259dp with wrapping height.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = AppUtil.dip2px(context, 259);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        bottomDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2001:
                // The permission is checked again rather than read from grantResults, and the
                // chooser opens only when the camera permission is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取文件写权限成功");
                    choosePic();
                }
                break;
        }
    }
}
