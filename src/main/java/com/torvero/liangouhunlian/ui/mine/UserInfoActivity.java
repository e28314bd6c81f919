/*
 * Shows a member's profile and, when the viewed uid matches the signed-in user, lets that user
 * edit and save it. initData picks a mode: editable mode builds the picker lists, starts province
 * parsing through mHandler and fills the views from the cached userBean, while read-only mode
 * hides private rows and strips the row arrows. Both modes then fetch fresh data with member_home
 * and refill the views. Picker rows store the open field in the shared type field, and the three
 * picker callbacks read it to choose the target view and then reset it to 0. Saving reads every
 * TextView back, turns labels into codes, posts them with member_edit, updates the RongIM user
 * cache and finishes.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.contrarywind.interfaces.IPickerViewData;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.JsonBean;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.retrofit.NetWorkUtils;
import com.torvero.liangouhunlian.ui.mine.userinfo.EditNameActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.GetJsonDataUtil;
import com.torvero.liangouhunlian.utils.MediaUtil;
import com.torvero.liangouhunlian.utils.OptionsPickerViewUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.TintImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the OptionsPickerViewUtils listener, so every picker result arrives in
 * onOptionsCallback, onOptionsCityCallback or onOptionsTimeCallback below.
 */
public class UserInfoActivity extends BaseActivity implements OptionsPickerViewUtils.onCallbackListener {

    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_true_name)
    LinearLayout ll_true_name;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_name)
    LinearLayout llName;
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    @BindView(R.id.ll_date)
    LinearLayout llDate;
    @BindView(R.id.ll_hometown)
    LinearLayout llHometown;
    @BindView(R.id.ll_faith)
    LinearLayout llFaith;
    @BindView(R.id.ll_church)
    LinearLayout llChurch;
    @BindView(R.id.ll_marriage)
    LinearLayout llMarriage;
    @BindView(R.id.ll_children)
    LinearLayout llChildren;
    @BindView(R.id.ll_faith_time)
    LinearLayout llFaithTime;
    @BindView(R.id.ll_Be_baptized)
    LinearLayout llBeBaptized;
    @BindView(R.id.ll_job)
    LinearLayout llJob;
    @BindView(R.id.ll_height)
    LinearLayout llHeight;
    @BindView(R.id.ll_education)
    LinearLayout llEducation;
    @BindView(R.id.ll_income)
    LinearLayout llIncome;
    /**
     * Hidden section that the tv_data click reveals.
     */
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.et_intro)
    EditText etIntro;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_true_name)
    TextView tvTrueName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_faith)
    TextView tvFaith;
    @BindView(R.id.tv_church)
    TextView tvChurch;
    @BindView(R.id.tv_marriage)
    TextView tvMarriage;
    @BindView(R.id.tv_children)
    TextView tvChildren;
    @BindView(R.id.tv_hometown)
    TextView tvHometown;
    @BindView(R.id.tv_faith_time)
    TextView tvFaithTime;
    @BindView(R.id.tv_Be_baptized)
    TextView tvBeBaptized;
    @BindView(R.id.tv_job)
    TextView tvJob;
    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.tv_income)
    TextView tvIncome;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    /**
     * Counter beside etIntro, shown as "length/96".
     */
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_data)
    TextView tvData;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.v_line_bottom)
    View v_line_bottom;
    @BindView(R.id.v_line)
    View vLine;


    /**
     * Marks which picker is open while a picker is shown. TYPE_SEX is also the request code for
     * every EditNameActivity launch, and onActivityResult tells those launches apart by the "type"
     * extra instead.
     */
    public static final int TYPE_SEX = 10001;
    public static final int TYPE_DATE = 10002;
    public static final int TYPE_HOMETOWN = 10003;
    public static final int TYPE_FAITH = 10004;
    public static final int TYPE_MARRIAGE = 10005;
    public static final int TYPE_CHILDREN = 10006;
    public static final int TYPE_HEIGHT = 10007;
    public static final int TYPE_EDUCATION = 10008;
    public static final int TYPE_JOB = 10009;
    public static final int TYPE_FAITH_TIME = 10010;
    public static final int TYPE_BE_BAPTIZED = 10011;

    /**
     * Message codes handled by mHandler. Load-data starts the parsing thread, and success or
     * failure dismisses the progress dialog.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;


    /**
     * Avatar picked last, set only after its upload succeeds.
     */
    public LocalMedia media;
    /**
     * Which TYPE_* picker is open, or 0 when none is. Each picker callback clears it back to 0
     * after use.
     */
    private int type;
    /**
     * Fixed picker choices, built by setOptionsData only in editable mode.
     */
    private List<DataBean> sexOptionsList;
    private List<DataBean> faithOptionsList;
    private List<DataBean> marriageOptionsList;
    private List<DataBean> childrenOptionsList;
    private List<DataBean> heightOptionsList;
    private List<DataBean> educationOptionsList;
    private List<DataBean> hometownOptionsList;
    /**
     * Passed to the gallery as the current selection and refilled after a successful upload.
     */
    public List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Province entries parsed from province.json. initJsonData replaces the whole list on the
     * worker thread.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    /**
     * City names per province, aligned by index: options2Items.get(i) holds the cities of
     * options1Items.get(i).
     */
    private List<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Parsing thread, created at most once by MSG_LOAD_DATA and joined by waitForProvinces.
     */
    private Thread thread;
    /**
     * Exists only in editable mode, and every picker case in onViewClick depends on it.
     */
    OptionsPickerViewUtils pickerViewUtils;
    /**
     * Relative photo path sent as "photo" on save. The fixed host prefix is added for display and
     * for RongIM.
     */
    private String headUrl;
    /**
     * Id of the profile being shown, read from the launch bundle in initData.
     */
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        // ButterKnife.bind must come after setContentView, because it looks the @BindView ids up
        // in the inflated layout.
        setContentView(R.layout.act_userinfo);
        ButterKnife.bind(this);

    }

    @Override
    public void initView() {
        hideHeader();
        headVLeft.setOnClickListener(this);

        // Keeps the counter in step with the intro text. For example, 12 characters gives "12/96",
        // and null or empty text gives "0/96".
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    int num = s.length();
                    tvNum.setText(num + "/96");
                } else {
                    tvNum.setText("0/96");
                }
            }
        });

    }

    @Override
    public void initData() {
        uid = getBundle().getString("uid");
        // userBean is the signed-in user inherited from BaseActivity. Editing is allowed only when
        // it exists and its id equals uid.
        if (userBean != null && uid.equals(userBean.getId())) {

            // The picker helper is created only here, and the guard in onViewClick keeps picker
            // cases from running in read-only mode.
            pickerViewUtils = new OptionsPickerViewUtils(context, this);
            // Starts parsing province.json on a worker thread. The hometown and job pickers wait
            // for it to finish, so they get options1Items and options2Items whole.
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            // Builds the option lists before any picker row can be tapped.
            setOptionsData();
            // Fills the views from the cached bean at once, so the screen is not blank while
            // member_home runs. getUserInfoData fills them again later.
            initViewData(userBean);
        } else {
            // Read-only mode disables the intro box and hides the true-name, phone and church rows
            // and the save button. Clearing each row's compound drawables removes the arrow cue.
            etIntro.setEnabled(false);
            ll_true_name.setVisibility(View.GONE);
            ll_phone.setVisibility(View.GONE);
            v_line_bottom.setVisibility(View.GONE);
            llChurch.setVisibility(View.GONE);
            tvSave.setVisibility(View.GONE);
            tvTitle.setText("个人资料");
            tvData.setText("查看其他资料");
            tvTrueName.setCompoundDrawables(null, null, null, null);
            tvName.setCompoundDrawables(null, null, null, null);
            tvSex.setCompoundDrawables(null, null, null, null);
            tvDate.setCompoundDrawables(null, null, null, null);
            tvFaith.setCompoundDrawables(null, null, null, null);
            tvChurch.setCompoundDrawables(null, null, null, null);
            tvMarriage.setCompoundDrawables(null, null, null, null);
            tvChildren.setCompoundDrawables(null, null, null, null);
            tvHeight.setCompoundDrawables(null, null, null, null);
            tvEducation.setCompoundDrawables(null, null, null, null);
            tvIncome.setCompoundDrawables(null, null, null, null);
            tvHometown.setCompoundDrawables(null, null, null, null);
            tvFaithTime.setCompoundDrawables(null, null, null, null);
            tvBeBaptized.setCompoundDrawables(null, null, null, null);
            tvJob.setCompoundDrawables(null, null, null, null);
            etIntro.setHint("暂无介绍");
            tvNum.setVisibility(View.GONE);

        }
        // Runs in both modes. The second argument is the signed-in id, or an empty string when
        // nobody is signed in.
        getUserInfoData();
    }

    /**
     * Each field overwrites its view and clears its arrow only when the value is present (a
     * non-empty string or a nonzero code). Missing fields keep the layout's placeholder. Both the
     * cached bean and the fetched bean pass through here.
     */
    private void initViewData(UserBean userBean) {
        tvIntegral.setText("信誉分：" + userBean.getCredit());
        // Photo paths are relative, so the fixed host is prepended. default_3 is the placeholder
        // image.
        ComUtil.displayHead(ivHead, "http://api.app.example/" + userBean.getPhoto(), R.mipmap.default_3);
        headUrl = userBean.getPhoto();
        if (AppUtil.isNoEmpty(userBean.getTrue_name())) {
            tvTrueName.setText(userBean.getTrue_name());
            tvTrueName.setCompoundDrawables(null, null, null, null);
        }
        if (AppUtil.isNoEmpty(userBean.getNickname())) {
            tvName.setText(userBean.getNickname());
            tvName.setCompoundDrawables(null, null, null, null);
        }
        // A sex of 0 means unset. Code 1 shows 男 and any other nonzero code shows 女.
        if (userBean.getSex() != 0) {
            tvSex.setCompoundDrawables(null, null, null, null);

            if (userBean.getSex() == 1) {
                tvSex.setText("男");
            } else {
                tvSex.setText("女");
            }
        }

        if (AppUtil.isNoEmpty(userBean.getBirthday())) {
            // Expects "yyyy-MM-dd". For example, "1990-05-03" splits into three parts and shows as
            // "1990年05月03日", the format the save branch parses back.
            String[] str = userBean.getBirthday().split("-");

            tvDate.setText(str[0] + "年" + str[1] + "月" + str[2] + "日");
            tvDate.setCompoundDrawables(null, null, null, null);
        }
        if (userBean.getFaith() != 0) {
            // The code is shown as a label, and saving maps that label back to codes 1 to 4. Both
            // therefore depend on the exact strings in faithOptionsList.
            tvFaith.setText(ComUtil.getFaithString(userBean.getFaith()));
            tvFaith.setCompoundDrawables(null, null, null, null);
        }

        if (AppUtil.isNoEmpty(userBean.getChurch())) {
            tvChurch.setText(userBean.getChurch());
            tvChurch.setCompoundDrawables(null, null, null, null);
        }
        if (userBean.getMarriage() != 0) {
            tvMarriage.setText(ComUtil.getMarriage(userBean.getMarriage()));
            tvMarriage.setCompoundDrawables(null, null, null, null);
        }

        // Code 1 shows 有 and any other nonzero code shows 无. On save, 有 sends "1" and anything
        // else sends "2".
        if (userBean.getChild() != 0) {

            if (userBean.getChild() == 1) {
                tvChildren.setText("有");
            } else {
                tvChildren.setText("无");
            }
            tvChildren.setCompoundDrawables(null, null, null, null);
        }

        if (AppUtil.isNoEmpty(userBean.getHeight())) {
            tvHeight.setText(userBean.getHeight());
            tvHeight.setCompoundDrawables(null, null, null, null);
        }
        if (userBean.getEducation() != 0) {
            tvEducation.setText(ComUtil.getEducation(userBean.getEducation()));
            tvEducation.setCompoundDrawables(null, null, null, null);
        }

        if (AppUtil.isNoEmpty(userBean.getIncome())) {
            tvIncome.setText(userBean.getIncome());
            tvIncome.setCompoundDrawables(null, null, null, null);
        }
        if (AppUtil.isNoEmpty(userBean.getHometown())) {
            // Joins both hometown parts with a space. Saving turns spaces into commas, so "A B" is
            // sent as "A,B".
            tvHometown.setText(userBean.getHometown() + " " + userBean.getHometown2());
            tvHometown.setCompoundDrawables(null, null, null, null);
        }
        if (AppUtil.isNoEmpty(userBean.getBelieving_time())) {
            tvFaithTime.setText(userBean.getBelieving_time());
            tvFaithTime.setCompoundDrawables(null, null, null, null);
        }

        if (AppUtil.isNoEmpty(userBean.getBaptized_time())) {
            tvBeBaptized.setText(userBean.getBaptized_time());
            tvBeBaptized.setCompoundDrawables(null, null, null, null);
        }
        if (AppUtil.isNoEmpty(userBean.getWork_address())) {
            tvJob.setText(userBean.getWork_address());
            tvJob.setCompoundDrawables(null, null, null, null);
        }

        if (AppUtil.isNoEmpty(userBean.getDescription())) {
            etIntro.setText(userBean.getDescription());
            tvNum.setText(userBean.getDescription().length() + "/96");
        }
        // The phone is set unconditionally and is not part of the save map.
        tvPhone.setText(userBean.getPhone());
    }

    private void getUserInfoData() {
        String id = "";
        if (userBean != null) {
            id = userBean.getId();
        }
        ApiUtil.getApiService().member_home(uid, id)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        // Only the user's own profile is written to the USER_DATA cache, so
                        // viewing someone else never overwrites the stored user.
                        if (userBean!= null && userBean.getId().equals(uid)) {
                            myShare.putString("USER_DATA", jsonObject.toJSONString());
                        }
                        // This local shadows the field. The fetched bean is used only for display,
                        // and the field keeps the cached bean whose id later goes into the save
                        // request.
                        UserBean userBean = JSON.parseObject(jsonObject.toJSONString(), UserBean.class);
                        initViewData(userBean);
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        // tv_data works in both modes. Every other click is ignored unless the user is on their
        // own profile.
        if(v.getId() == R.id.tv_data || (userBean != null && userBean.getId().equals(uid))){
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.iv_head:
                    choosePic();
                    break;
                // Required fields are checked in this order: true name, nickname, sex, birthday,
                // faith, church, marriage, children. The first empty one shows a toast and returns
                // without a request. Later fields are optional and are added only when non-empty.
                case R.id.tv_save:
                    Map<String, String> map = new HashMap<>();
                    map.put("id", userBean.getId());
                    // headUrl holds the cached path, or the new server path if an avatar upload
                    // succeeded.
                    map.put("photo", headUrl);
                    String true_name = tvTrueName.getText().toString();
                    if (AppUtil.isEmpty(true_name)) {
                        MyToast.show(context, "请输入真实姓名");
                        return;
                    }
                    map.put("true_name", true_name);
                    String nickName = tvName.getText().toString();
                    if (AppUtil.isEmpty(nickName)) {
                        MyToast.show(context, "请输入昵称");
                        return;
                    }
                    map.put("nickname", nickName);
                    String sex = tvSex.getText().toString();
                    if (AppUtil.isEmpty(sex)) {
                        MyToast.show(context, "请选择性别");
                        return;
                    }
                    // Any sex text other than 男 is sent as "2".
                    if (sex.equals("男")) {
                        map.put("sex", "1");
                    } else {
                        map.put("sex", "2");
                    }
                    String birthday = tvDate.getText().toString();
                    if (AppUtil.isEmpty(birthday)) {
                        MyToast.show(context, "请选择出生日期");
                        return;
                    }
                    // Reverses the display format. For example, "1990年05月03日" becomes the Date and
                    // then "1990-05-03".
                    Date date = AppUtil.stringToDateTime(birthday, "yyyy年MM月dd日");
                    birthday = AppUtil.getDateTime(date.getTime(), "yyyy-MM-dd");
                    map.put("birthday", birthday);
                    String faith = tvFaith.getText().toString();
                    if (AppUtil.isEmpty(faith)) {
                        MyToast.show(context, "请选择信仰状态");
                        return;
                    }
                    // Labels must equal the faithOptionsList strings exactly. A label that matches
                    // none sends no "faith" key at all.
                    if (faith.equals("信主受洗")) {
                        map.put("faith", "1");
                    } else if (faith.equals("信主未受洗")) {
                        map.put("faith", "2");
                    } else if (faith.equals("慕道友")) {
                        map.put("faith", "3");
                    } else if (faith.equals("未信")) {
                        map.put("faith", "4");
                    }
                    String church = tvChurch.getText().toString();
                    if (AppUtil.isEmpty(church)) {
                        MyToast.show(context, "请输入委身教会");
                        return;
                    }
                    map.put("church", church);
                    String marriage = tvMarriage.getText().toString();
                    if (AppUtil.isEmpty(marriage)) {
                        MyToast.show(context, "请选择婚姻状况");
                        return;
                    }
                    // The codes 1 to 5 follow the order of marriageOptionsList. An unmatched label
                    // omits the key.
                    if (marriage.equals("单身")) {
                        map.put("marriage", "1");
                    } else if (marriage.equals("恋爱中")) {
                        map.put("marriage", "2");
                    } else if (marriage.equals("已婚")) {
                        map.put("marriage", "3");
                    } else if (marriage.equals("离婚")) {
                        map.put("marriage", "4");
                    } else if (marriage.equals("丧偶")) {
                        map.put("marriage", "5");
                    }

                    String child = tvChildren.getText().toString();
                    if (AppUtil.isEmpty(child)) {
                        MyToast.show(context, "请选择有无孩子");
                        return;
                    }
                    if (child.equals("有")) {
                        map.put("child", "1");
                    } else {
                        map.put("child", "2");
                    }
                    String height = tvHeight.getText().toString();
                    // Height is sent as the displayed label, for example "160cm－165cm", not as a
                    // number.
                    if (AppUtil.isNoEmpty(height)) {
                        map.put("height", height);
                    }

                    String education = tvEducation.getText().toString();
                    if (AppUtil.isNoEmpty(education)) {
                        // The codes 1 to 7 follow the order of educationOptionsList.
                        if (education.equals("小学")) {
                            map.put("education", "1");
                        } else if (education.equals("初中")) {
                            map.put("education", "2");
                        } else if (education.equals("高中")) {
                            map.put("education", "3");
                        } else if (education.equals("大专")) {
                            map.put("education", "4");
                        } else if (education.equals("本科")) {
                            map.put("education", "5");
                        } else if (education.equals("硕士")) {
                            map.put("education", "6");
                        } else if (education.equals("博士")) {
                            map.put("education", "7");
                        }
                    }

                    String income = tvIncome.getText().toString();
                    if (AppUtil.isNoEmpty(income)) {
                        map.put("income", income);
                    }
                    String hometown = tvHometown.getText().toString();
                    if (AppUtil.isNoEmpty(hometown)) {
                        hometown = hometown.replace(" ", ",");
                        map.put("hometown", hometown);
                    }

                    String believing_time = tvFaithTime.getText().toString();
                    if (AppUtil.isNoEmpty(believing_time)) {
                        map.put("believing_time", believing_time);
                    }
                    String baptized_time = tvBeBaptized.getText().toString();
                    if (AppUtil.isNoEmpty(baptized_time)) {
                        map.put("baptized_time", baptized_time);
                    }
                    String work_address = tvJob.getText().toString();
                    if (AppUtil.isNoEmpty(work_address)) {
                        map.put("work_address", work_address);
                    }
                    String description = etIntro.getText().toString();
                    if (AppUtil.isNoEmpty(description)) {
                        map.put("description", description);
                    }

                    // finish() runs only inside onHandleSuccess, so the screen stays open with its
                    // edits if the request does not succeed.
                    ApiUtil.getApiService().member_edit(map)
                            .compose(compose())
                            .subscribe(new BaseObserver<String>(context) {
                                @Override
                                public void onHandleSuccess(String s, String msg) {
                                    MyToast.show(UserInfoActivity.this.context, msg);
                                    // Pushes the new nickname and the full avatar URI into both
                                    // the RongIM cache and the current user, so chat views show
                                    // the saved values.
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.getId(),
                                            nickName, Uri.parse("http://api.app.example/" + headUrl)));
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.getId(),
                                            nickName, Uri.parse("http://api.app.example/" + headUrl)));
                                    getApp().putValue("refresh_data", true);
                                    finish();
                                }
                            });
                    break;
                // Every picker case sets type before showing the picker, so the callback knows
                // which view to write.
                case R.id.ll_sex:
                    type = TYPE_SEX;
                    pickerViewUtils.initCustomOptionPicker("性别", sexOptionsList);
                    break;
                // Text rows open EditNameActivity with a title, a hint and the current content.
                // The type value (0 true name, 1 nickname, 2 church, 3 income) comes back in the
                // result to pick the field.
                case R.id.ll_true_name:
                    bundle.putString("title","真实姓名");
                    bundle.putString("hint","请输入真实姓名");
                    bundle.putString("content",tvTrueName.getText().toString());
                    bundle.putInt("type",0);
                    Intent intent = new Intent(this, EditNameActivity.class);
                    intent.putExtra("TAG_BUNDLE",bundle);
                    startActivityForResult(intent,TYPE_SEX);
                    break;
                case R.id.ll_name:
                    bundle.putString("title","昵称");
                    bundle.putString("hint","请输入昵称");
                    bundle.putString("content",tvName.getText().toString());
                    bundle.putInt("type",1);
                     intent = new Intent(this, EditNameActivity.class);
                    intent.putExtra("TAG_BUNDLE",bundle);
                    startActivityForResult(intent,TYPE_SEX);
                    break;
                // Calendar months are 0-based, so 0 is January. The range runs from 1900-01-01 to
                // now, and the picker starts on 1980-01-01.
                case R.id.ll_date:
                    type = TYPE_DATE;
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(1980, 0, 1);
                    Calendar startDate = Calendar.getInstance();
                    startDate.set(1900, 0, 1);
                    Calendar endDate = Calendar.getInstance();
                    pickerViewUtils.initCustomTimePicker("选择日期", startDate, endDate, selectedDate, true, true, true);
                    break;
                case R.id.ll_faith:
                    type = TYPE_FAITH;
                    pickerViewUtils.initCustomOptionPicker("信仰状况", faithOptionsList);
                    break;
                case R.id.ll_church:
                    bundle.putString("title","教会名称");
                    bundle.putString("hint","请输入教会名称");
                    bundle.putString("content",tvChurch.getText().toString());
                    bundle.putInt("type",2);
                     intent = new Intent(this, EditNameActivity.class);
                    intent.putExtra("TAG_BUNDLE",bundle);
                    startActivityForResult(intent,TYPE_SEX);
                    break;
                case R.id.ll_marriage:
                    type = TYPE_MARRIAGE;
                    pickerViewUtils.initCustomOptionPicker("婚姻状况", marriageOptionsList);
                    break;
                case R.id.ll_children:
                    type = TYPE_CHILDREN;
                    pickerViewUtils.initCustomOptionPicker("有无孩子", childrenOptionsList);
                    break;
                // Reveals the extra section and hides its own link, so it fires once per screen.
                case R.id.tv_data:
                    tvData.setVisibility(View.GONE);
                    llBottom.setVisibility(View.VISIBLE);
                    break;
                case R.id.ll_height:
                    type = TYPE_HEIGHT;
                    pickerViewUtils.initCustomOptionPicker("选择身高", heightOptionsList);
                    break;
                case R.id.ll_education:
                    type = TYPE_EDUCATION;
                    pickerViewUtils.initCustomOptionPicker("选择学历", educationOptionsList);
                    break;
                case R.id.ll_income:
                    bundle.putString("title","年收入");
                    bundle.putString("hint","请输入年收入");
                    bundle.putString("content",tvIncome.getText().toString());
                    bundle.putInt("type",3);
                     intent = new Intent(this, EditNameActivity.class);
                    intent.putExtra("TAG_BUNDLE",bundle);
                    startActivityForResult(intent,TYPE_SEX);
                    break;
                // Blocks until the parsing thread has finished, so the picker receives both full
                // province and city levels.
                case R.id.ll_hometown:
                    type = TYPE_HOMETOWN;
                    waitForProvinces();
                    pickerViewUtils.initOptionPicker("家乡", options1Items, options2Items);
                    break;
                // Same range as the birthday picker but with the last two flags false.
                // onOptionsTimeCallback formats this result as a year only.
                case R.id.ll_faith_time:
                    type = TYPE_FAITH_TIME;
                    Calendar selectedDate1 = Calendar.getInstance();
                    selectedDate1.set(1980, 0, 1);
                    Calendar startDate1 = Calendar.getInstance();
                    startDate1.set(1900, 0, 1);
                    Calendar endDate1 = Calendar.getInstance();
                    pickerViewUtils.initCustomTimePicker("选择时间", startDate1, endDate1, selectedDate1, true, false, false);
                    break;
                // Shares the faith-time picker setup and also stores a year only.
                case R.id.ll_Be_baptized:
                    type = TYPE_BE_BAPTIZED;
                    Calendar selectedDate2 = Calendar.getInstance();
                    selectedDate2.set(1980, 0, 1);
                    Calendar startDate2 = Calendar.getInstance();
                    startDate2.set(1900, 0, 1);
                    Calendar endDate2= Calendar.getInstance();
                    pickerViewUtils.initCustomTimePicker("选择时间", startDate2, endDate2, selectedDate2, true, false, false);
                    break;
                // Uses the same province data as hometown, but the result goes to tvJob and is
                // saved with its space kept.
                case R.id.ll_job:
                    type = TYPE_JOB;
                    waitForProvinces();
                    pickerViewUtils.initOptionPicker("工作地点", options1Items, options2Items);
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so the fields keep their previous values.
        if (resultCode == RESULT_OK) {
            if (requestCode == TYPE_SEX) {
                // A missing "type" extra reads as -1, which matches no branch and changes nothing.
                int type = data.getIntExtra("type",-1);
                String content = data.getStringExtra("content");
                if (type == 0) {
                    tvTrueName.setText(content);
                    tvTrueName.setCompoundDrawables(null, null, null, null);
                } else if(type == 1){
                    tvName.setText(content);
                    tvName.setCompoundDrawables(null, null, null, null);
                }else if(type == 2){
                    tvChurch.setText(content);
                    tvChurch.setCompoundDrawables(null, null, null, null);
                }else if(type == 3){
                    tvIncome.setText(content);
                    tvIncome.setCompoundDrawables(null, null, null, null);
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Uploads the compressed file of the first selected item. On success the server
                // JSON "path" replaces headUrl and the local file is previewed. The profile uses
                // the new photo only after tv_save sends headUrl.
                List<LocalMedia> listMedia = PictureSelector.obtainMultipleResult(data);
                new NetWorkUtils().updatePic(new File(listMedia.get(0).getCompressPath()), new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        JSONObject json = JSON.parseObject(s);
                        headUrl = json.getString("path");

                        selectList.clear();
                        selectList.addAll(PictureSelector.obtainMultipleResult(data));
                        media = selectList.get(0);
                        ComUtil.displayHead(ivHead, media.getPath(), R.mipmap.default_3);
                    }
                }, this);
            }
        }
    }

    /**
     * Bottom sheet offering camera, album or cancel. Each button dismisses the sheet before
     * acting.
     */
    private void choosePic() {
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View layout = getLayoutInflater().inflate(R.layout.choose_pic, null);
        layout.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                MediaUtil.openCamera(UserInfoActivity.this);
            }
        });
        layout.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // The gallery is limited to one image in single-select mode, with selectList
                // passed as the current selection.
                MediaUtil.openGallery(UserInfoActivity.this, 1, PictureConfig.SINGLE, selectList, false);
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(layout);
        // Layout params are read after setContentView, which attaches the view and gives it
        // params. Widening them to the screen width makes the sheet span the full bottom edge.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
//        设置弹出的动画效果
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    @Override
    public void onOptionsCallback(int pos) {
        switch (type) {
            case TYPE_SEX:
                tvSex.setText(sexOptionsList.get(pos).getPickerViewText());
                tvSex.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_FAITH:
                tvFaith.setText(faithOptionsList.get(pos).getPickerViewText());
                tvFaith.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_MARRIAGE:
                tvMarriage.setText(marriageOptionsList.get(pos).getPickerViewText());
                tvMarriage.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_CHILDREN:
                tvChildren.setText(childrenOptionsList.get(pos).getPickerViewText());
                tvChildren.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_HEIGHT:
                tvHeight.setText(heightOptionsList.get(pos).getPickerViewText());
                tvHeight.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_EDUCATION:
                tvEducation.setText(educationOptionsList.get(pos).getPickerViewText());
                tvEducation.setCompoundDrawables(null, null, null, null);
                break;


        }
        type = 0;
    }

    @Override
    public void onOptionsCityCallback(int options1, int options2) {
        switch (type) {

            case TYPE_HOMETOWN:
                tvHometown.setText(options1Items.get(options1).getPickerViewText() + " " + options2Items.get(options1).get(options2));
                tvHometown.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_JOB:
                tvJob.setText(options1Items.get(options1).getPickerViewText() + " " + options2Items.get(options1).get(options2));
                tvJob.setCompoundDrawables(null, null, null, null);
                break;
        }
        type = 0;
    }

    @Override
    public void onOptionsTimeCallback(Date date) {
        switch (type) {
            case TYPE_DATE:
                tvDate.setText(AppUtil.getDateTime(date.getTime(), "yyyy年MM月dd日"));
                tvDate.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_FAITH_TIME:
                tvFaithTime.setText(AppUtil.getDateTime(date.getTime(), "yyyy年"));
                tvFaithTime.setCompoundDrawables(null, null, null, null);
                break;
            case TYPE_BE_BAPTIZED:
                tvBeBaptized.setText(AppUtil.getDateTime(date.getTime(), "yyyy年"));
                tvBeBaptized.setCompoundDrawables(null, null, null, null);
                break;
        }
        type = 0;
    }

    /**
     * The labels here are matched literally by the save branch and by initViewData's display text.
     * For faith, marriage and education, the label's index plus one is the code that is sent.
     */
    private void setOptionsData() {
        sexOptionsList = new ArrayList<>();
        sexOptionsList.add(new DataBean("男"));
        sexOptionsList.add(new DataBean("女"));

        faithOptionsList = new ArrayList<>();
        faithOptionsList.add(new DataBean("信主受洗"));
        faithOptionsList.add(new DataBean("信主未受洗"));
        faithOptionsList.add(new DataBean("慕道友"));
        faithOptionsList.add(new DataBean("未信"));

        marriageOptionsList = new ArrayList<>();
        marriageOptionsList.add(new DataBean("单身"));
        marriageOptionsList.add(new DataBean("恋爱中"));
        marriageOptionsList.add(new DataBean("已婚"));
        marriageOptionsList.add(new DataBean("离婚"));
        marriageOptionsList.add(new DataBean("丧偶"));


        childrenOptionsList = new ArrayList<>();
        childrenOptionsList.add(new DataBean("有"));
        childrenOptionsList.add(new DataBean("无"));


        heightOptionsList = new ArrayList<>();
        heightOptionsList.add(new DataBean("150cm以下"));
        heightOptionsList.add(new DataBean("150cm－155cm"));
        heightOptionsList.add(new DataBean("155cm－160cm"));
        heightOptionsList.add(new DataBean("160cm－165cm"));
        heightOptionsList.add(new DataBean("165cm－170cm"));
        heightOptionsList.add(new DataBean("170cm－175cm"));
        heightOptionsList.add(new DataBean("175cm－180cm"));
        heightOptionsList.add(new DataBean("180cm－185cm"));
        heightOptionsList.add(new DataBean("185cm以上"));

        educationOptionsList = new ArrayList<>();
        educationOptionsList.add(new DataBean("小学"));
        educationOptionsList.add(new DataBean("初中"));
        educationOptionsList.add(new DataBean("高中"));
        educationOptionsList.add(new DataBean("大专"));
        educationOptionsList.add(new DataBean("本科"));
        educationOptionsList.add(new DataBean("硕士"));
        educationOptionsList.add(new DataBean("博士"));

    }

    /**
     * Runs on the worker thread. It parses the assets array into JsonBean, then builds
     * options2Items in the same index order as the provinces.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据


        List<JsonBean> jsonBean = JSON.parseArray(JsonData, JsonBean.class); //转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildren().get(c).getName();
                CityList.add(CityName);//添加城市
            }
            options2Items.add(CityList);
        }

        // Posts back to the main thread, where mHandler dismisses the progress dialog.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Waits on the main thread until the worker thread has parsed the provinces, started by
     * MSG_LOAD_DATA before any tap, so a picker never reads the lists half filled.
     */
    private void waitForProvinces() {
        // The UI thread waits here. If interrupted, it restores the interrupt flag and continues,
        // so the picker opens with whatever has been filled.
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wraps one label for the picker. getPickerViewText returns the same text the save branch
     * later matches.
     */
    public class DataBean implements IPickerViewData {
        String name;

        public DataBean(String name) {
            this.name = name;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * A Handler built on the main thread uses the main looper, so the progress-dialog calls run on
     * the UI thread even when the worker sends the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Only the first MSG_LOAD_DATA creates and starts the thread, so initJsonData
                    // runs once and options2Items is filled only once.
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:

                    // Success and failure both only dismiss the dialog here and change no field.
                    cancelProgressDialog();
                    break;

                case MSG_LOAD_FAILED:

                    cancelProgressDialog();
                    break;
            }
        }
    };


}
