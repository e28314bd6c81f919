/*
 * Lets the user submit two ID-card photos for checking or, when userBean's auth_status is 0 or 1,
 * shows the photos already on file instead. Tapping a slot records which slot (type 1 or 2) and
 * opens a bottom sheet for camera or gallery, and onActivityResult puts the picked image into
 * media1 or media2. Submitting uploads both files through NetWorkUtils, and the handler then sends
 * the two returned URLs to member_auth. The handler also loads the HTML text from
 * platform_index("3") into the web view, either alone (MSG_GET_WEB) or chained before
 * member_auth_detail (MSG_GET_VERIFIED).
 */
package com.torvero.liangouhunlian.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.retrofit.NetWorkUtils;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.MediaUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class VerifyActivity extends BaseActivity {

    @BindView(R.id.bridge_webview)
    MyWebView webView;

    @BindView(R.id.ll_verify_1)
    ConstraintLayout llVerify1;
    @BindView(R.id.ll_verify_2)
    ConstraintLayout llVerify2;
    @BindView(R.id.iv_1)
    ImageView iv1;
    @BindView(R.id.iv_2)
    ImageView iv2;
    @BindView(R.id.iv_icon_1)
    ImageView ivIcon1;
    @BindView(R.id.iv_icon_2)
    ImageView ivIcon2;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;


    /**
     * Which photo slot the next picker result fills: 1 means media1 and ivIcon1, 2 means media2
     * and ivIcon2. onViewClick sets it just before calling choosePic. Any other value, such as 0
     * before the first tap, makes onActivityResult ignore the result.
     */
    int type = 0;
    /**
     * Holds the picker's last result. It is also handed to openGallery as the current selection,
     * and onActivityResult clears and refills it before reading index 0.
     */
    public List<LocalMedia> selectList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_verify);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("资料认证");
        setHeaderLeft(R.mipmap.btn_back);
        // Both slots start with the default image, drawn with a rounding of 15.
        ComUtil.displayRounded(iv1, R.mipmap.default_2, R.mipmap.default_1, 15);
        ComUtil.displayRounded(iv2, R.mipmap.default_2, R.mipmap.default_1, 15);
    }

    @Override
    public void initData() {
        webView.initWebView();
        // Status 0 or 1 counts as already submitted: the upload controls are hidden, the two image
        // views are shown, and isAuthed stops choosePic, so the stored photos can't be replaced.
        // Any other status takes the upload path and only loads the web text.
        if (1 == userBean.getAuth_status() || 0 == userBean.getAuth_status()) {
            isAuthed = true;
            tvSubmit.setVisibility(View.GONE);
            llVerify1.setVisibility(View.GONE);
            llVerify2.setVisibility(View.GONE);

            ivIcon1.setVisibility(View.VISIBLE);
            ivIcon2.setVisibility(View.VISIBLE);

            // Both startup requests run from the handler after a short delay (600 ms here, 300 ms
            // below), so onDestroy can still drop them while they wait.
            handler.sendEmptyMessageDelayed(MSG_GET_VERIFIED, 600);
        } else {
            handler.sendEmptyMessageDelayed(MSG_GET_WEB, 300);
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Both slots must be filled, because uploadPic puts exactly two entries in
                // picList, in slot order.
                if (null == media1 || null == media2) {
                    MyToast.show(context, "请设置上传的图片");
                } else {
                    uploadPic();
                }
                break;
            case R.id.ll_verify_1:
            case R.id.iv_icon_1:
                type = 1;
                choosePic();
                break;
            case R.id.ll_verify_2:
            case R.id.iv_icon_2:
                type = 2;
                choosePic();
                break;
        }
    }

    /**
     * Picked images for slot 1 and slot 2. They stay null until onActivityResult fills them, and
     * submit is refused while either one is null.
     */
    public LocalMedia media1;
    public LocalMedia media2;
    /**
     * Kept so the callbacks can take this upload's subscription back out of the composite
     * disposable when it ends or fails.
     */
    private Disposable imgDisposable;

    private void uploadPic() {
        // picList is reused between submits, so it is cleared first. Its order, media1 then
        // media2, decides which returned URL becomes url1 and which becomes url2.
        picList.clear();
        picList.add(media1);
        picList.add(media2);
        new NetWorkUtils().updatePics(picList, new Observer<List<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                imgDisposable = d;
                getCompositeDisposable().add(d);
                buildProgressDialog(true).show();
            }

            @Override
            public void onNext(List<String> strings) {
                // Reads indexes 0 and 1, so the result must hold at least two URLs, in picList
                // order. The member_auth call is then made from the handler 300 ms later, not
                // directly here.
                url1 = strings.get(0);
                url2 = strings.get(1);
                handler.sendEmptyMessageDelayed(MSG_UPLOAD, 300);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the subscription is removed and the progress dialog closed. The error
                // is only logged, so the user sees no message from here.
                getCompositeDisposable().remove(imgDisposable);
                cancelProgressDialog();
                MyLog.e(e.toString());
            }

            @Override
            public void onComplete() {
                getCompositeDisposable().remove(imgDisposable);
            }
        });
    }

    /**
     * Sends the two uploaded image URLs to member_auth. A successful response shows a toast and
     * closes the screen, and no error handling is added here beyond what BaseObserver does.
     */
    private void uploadPicUrl(String url_1, String url_2) {
        ApiUtil.getApiService().member_auth(url_1, url_2)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        MyToast.show(context, "上传成功");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful CHOOSE_REQUEST result is used; other request codes or a cancelled
        // picker leave both slots unchanged.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList.clear();
                selectList.addAll(PictureSelector.obtainMultipleResult(data));
                // Only the first selected item is used, which matches the single-choice gallery
                // mode.
                LocalMedia media = selectList.get(0);
                // The chosen slot's placeholder layout is hidden and its icon view shows the
                // picked image, rounded by 15. The media is kept for upload.
                if (type == 1) {
                    llVerify1.setVisibility(View.GONE);
                    ivIcon1.setVisibility(View.VISIBLE);
                    ComUtil.displayRounded(ivIcon1, media.getPath(), R.mipmap.default_1, 15);
                    media1 = media;
                } else if (type == 2) {
                    llVerify2.setVisibility(View.GONE);
                    ivIcon2.setVisibility(View.VISIBLE);
                    ComUtil.displayRounded(ivIcon2, media.getPath(), R.mipmap.default_1, 15);
                    media2 = media;
                }
            }
        }
    }

    /**
     * Builds a bottom-sheet dialog with camera, album and cancel actions, and each action
     * dismisses the sheet first. Returns at once while isAuthed is set, so a user whose status is
     * 0 or 1 can't pick new photos.
     */
    private void choosePic() {
        if (isAuthed) {
            return;
        }
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.choose_pic, null);
        //拍照和从相册选择

        contentView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                MediaUtil.openCamera(VerifyActivity.this);
            }
        });
        contentView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // Opens the gallery in single-select mode with a maximum of 1, passing selectList
                // as the current selection.
                MediaUtil.openGallery(VerifyActivity.this, 1, PictureConfig.SINGLE, selectList, false);
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Widening the content view to the screen width makes the sheet span the whole display,
        // and BOTTOM gravity pins it to the lower edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    /**
     * Server URLs of the two uploaded images. onNext writes them and the MSG_UPLOAD case reads
     * them.
     */
    String url1, url2;
    List<LocalMedia> picList = new ArrayList<>();
    /**
     * Handler message codes. MSG_UPLOAD sends the stored URLs to member_auth, MSG_GET_WEB loads
     * only the page text, and MSG_GET_VERIFIED loads the page text and the stored photos.
     */
    private final int MSG_UPLOAD = 1;
    private final int MSG_GET_WEB = 2;
    private final int MSG_GET_VERIFIED = 3;
    /**
     * Set in initData for status 0 or 1. While it is true, choosePic does nothing.
     */
    boolean isAuthed = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD:
                    uploadPicUrl(url1, url2);
                    break;
                case MSG_GET_WEB:
                    ApiUtil.getApiService().platform_index("3")
                            .compose(compose())
                            .subscribe(new BaseObserver<JSONObject>(context) {
                                @Override
                                public void onHandleSuccess(JSONObject jsonObject, String msg) {
                                    Log.e("web_http", jsonObject.toJSONString());
                                    // Only a non-empty "content" field is loaded. It is rendered
                                    // as inline HTML with no base URL.
                                    if (!TextUtils.isEmpty(jsonObject.getString("content"))) {
                                        Log.e("web_http", jsonObject.getString("content"));
                                        webView.getSettings().setDefaultTextEncodingName("UTF -8");
                                        webView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html; charset=UTF-8", null, null);
                                    }

                                }
                            });
                    break;
                case MSG_GET_VERIFIED:

                    // Chains two requests. The platform_index answer is kept in webJson only when
                    // its status is 1, and then member_auth_detail runs. Any other status becomes
                    // an error carrying the server message, so the detail request is never made.
                    ApiUtil.getApiService().platform_index("3")
                            .flatMap(new Function<BaseEntity<JSONObject>, ObservableSource<BaseEntity<JSONObject>>>() {
                                @Override
                                public ObservableSource<BaseEntity<JSONObject>> apply(@NonNull BaseEntity<JSONObject> jsonObjectBaseEntity) throws Exception {
                                    Observable<BaseEntity<JSONObject>> observable;
                                    if (jsonObjectBaseEntity.getStatus() == 1) {
                                        webJson = jsonObjectBaseEntity.getData();
                                        observable = ApiUtil.getApiService().member_auth_detail();
                                    } else {
                                        observable = Observable.error(new Throwable(jsonObjectBaseEntity.getMsg()));
                                    }
                                    return observable;
                                }
                            })
                            .compose(compose())
                            .subscribe(new BaseObserver<JSONObject>(context) {
                                @Override
                                public void onHandleSuccess(JSONObject jsonObject, String msg) {
                                    // The stored card image paths come back relative. Each one is
                                    // joined to the fixed host prefix before it is loaded into its
                                    // icon view.
                                    ComUtil.displayRounded(ivIcon1, "https://api.app-host.example" + jsonObject.getString("card_positive"), R.mipmap.default_1, 15);
                                    ComUtil.displayRounded(ivIcon2, "https://api.app-host.example" + jsonObject.getString("card_reverse"), R.mipmap.default_1, 15);

                                    // webJson was set in the flatMap step, which only goes on
                                    // after a status of 1, so it holds that response here.
                                    Log.e("web_http", webJson.toJSONString());
                                    if (!TextUtils.isEmpty(webJson.getString("content"))) {
                                        Log.e("web_http", webJson.getString("content"));
                                        webView.getSettings().setDefaultTextEncodingName("UTF -8");
                                        webView.loadDataWithBaseURL(null, webJson.getString("content"), "text/html; charset=UTF-8", null, null);
                                    }

                                }

                                @Override
                                public void onHandleError(int code, String message) {
                                    super.onHandleError(code, message);
                                }
                            });
                    break;
            }
        }
    };
    /**
     * Page data from platform_index, carried from the flatMap step to the success callback of
     * MSG_GET_VERIFIED.
     */
    private JSONObject webJson;

    @Override
    protected void onDestroy() {
        // Delayed messages still waiting would send their requests for the closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
