/*
 * Shows the signed-in user's own profile summary (head image, nickname, verification status) and a
 * menu of entries that each open another screen. The user is taken first from the host activity
 * and otherwise from the JSON cached under "USER_DATA". Each resume sends a member-info request
 * with that user's id. On success the reply replaces the cache and the view is redrawn from the
 * cache. The userBean field is shared by initView, the refresh, its callback and the click
 * handler.
 */
package com.torvero.liangouhunlian.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseFragment;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.ui.mine.MineCollectActivity;
import com.torvero.liangouhunlian.ui.mine.MineFriendsActivity;
import com.torvero.liangouhunlian.ui.mine.MineIntegralActivity;
import com.torvero.liangouhunlian.ui.mine.MineMessageActivity;
import com.torvero.liangouhunlian.ui.mine.MineOrderActivity;
import com.torvero.liangouhunlian.ui.mine.ReputationActivity;
import com.torvero.liangouhunlian.ui.mine.SettingActivity;
import com.torvero.liangouhunlian.ui.mine.VerifyActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class FourthlyFragment extends BaseFragment {

    /**
     * ButterKnife fills these view fields in onInitView; they stay valid until the unbinder is
     * released in onDestroyView.
     */
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_auth)
    TextView tv_auth;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.ll_collection)
    LinearLayout llCollection;
    @BindView(R.id.ll_verify)
    LinearLayout llVerify;
    @BindView(R.id.ll_message)
    LinearLayout llMessage;
    @BindView(R.id.ll_friends)
    LinearLayout llFriends;
    @BindView(R.id.ll_reputation)
    LinearLayout llReputation;
    @BindView(R.id.ll_kefu)
    LinearLayout llKefu;
    @BindView(R.id.ll_integral)
    LinearLayout llIntegral;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    /**
     * Set by ButterKnife.bind in onInitView and released in onDestroyView, so each inflated view
     * gets one binding.
     */
    Unbinder unbinder;

    /**
     * May still be null if the host activity had no user and nothing is cached; the refresh then
     * does nothing.
     */
    private UserBean userBean;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flg_fourthly, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void initView() {
        // Takes the host activity's user as the starting value, so the first refresh can run
        // without reading the cache.
        userBean = ((BaseActivity)context).userBean;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume lets changes made in the screens this fragment opens show up
        // when the user comes back.
        getFourthlyData();
    }

    // 显示缓存的用户数据
    private void initViewData() {
        // Reads the cache back rather than the reply object, so the view always matches what was
        // last stored.
        userBean = JSON.parseObject(myShare.getString("USER_DATA"), UserBean.class);
        if (userBean != null) {
            // The photo value is treated as a path and appended to a fixed host prefix; the
            // default image is passed to displayHead along with the URL.
            ComUtil.displayHead(ivHead, "http://api.host.example/" + userBean.getPhoto(), R.mipmap.default_3);
            tvName.setText(userBean.getNickname());
            tv_auth.setText(ComUtil.getAuth(userBean.getAuth_status()));
        }
    }

    @Override
    public void initData() {

    }

    private void getFourthlyData() {
        // isVisible is false unless the fragment is added, not hidden and its view is attached, so
        // no request is sent for a hidden tab.
        if (isVisible()) {
            if (userBean == null) {
                // With neither an activity user nor a cached string, there is no id to send, so
                // the method returns early.
                if (AppUtil.isNoEmpty(myShare.getString("USER_DATA"))) {
                    userBean = JSON.parseObject(myShare.getString("USER_DATA"), UserBean.class);
                } else {
                    return;
                }
            }
            // Both arguments are the same id, so the request asks for the current user's own
            // member info.
            String uid = userBean.getId();
            String tid = userBean.getId();
            ApiUtil.getApiService().member_info(uid, tid)
                    .compose(((BaseActivity) context).compose())
                    .subscribe(new BaseObserver<JSONObject>(context) {
                        @Override
                        public void onHandleSuccess(JSONObject jsonObject, String msg) {
                            // The reply becomes the new userBean, and its JSON text becomes the
                            // cache that later screens and initViewData read.
                            userBean = JSON.parseObject(jsonObject.toJSONString(), UserBean.class);
                            myShare.putString("USER_DATA", jsonObject.toJSONString());
                            // Must run after putString, since it parses the value just written.
                            initViewData();
                        }
                    });
        }
    }

    @Override
    @OnClick({R.id.ll_collection, R.id.tv_name, R.id.iv_head, R.id.ll_integral, R.id.ll_verify, R.id.ll_setting,
            R.id.ll_message, R.id.ll_friends, R.id.ll_reputation, R.id.ll_order, R.id.ll_kefu})
    public void onViewClick(View view){
        Bundle bundle = new Bundle();

        switch (view.getId()){
            // Name and head fall through to one case; both open the home page with the current
            // user's id passed as "uid".
            case R.id.tv_name:
            case R.id.iv_head:
                bundle.putString("uid", userBean.getId());
                startAct(UserHomePageActivity.class, bundle);
                break;
            case R.id.ll_collection:
                startAct(MineCollectActivity.class);
                break;
            case R.id.ll_verify:
                startAct(VerifyActivity.class);
                break;
            case R.id.ll_message:
                startAct(MineMessageActivity.class);
                break;
            case R.id.ll_friends:
                startAct(MineFriendsActivity.class);
                break;
            case R.id.ll_reputation:
                startAct(ReputationActivity.class);
                break;
            case R.id.ll_kefu:
                // The support entry opens an in-app web page with a fixed URL and the title shown
                // on that screen.
                bundle.putString("url", "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2");
                bundle.putString("title","联系客服");
                startAct(WebActivity.class, bundle);
                break;
            case R.id.ll_integral:
                startAct(MineIntegralActivity.class);
                break;
            case R.id.ll_order:
                startAct(MineOrderActivity.class);
                break;
            case R.id.ll_setting:
                startAct(SettingActivity.class);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views once the view is destroyed, so the fragment keeps no references
        // to a dead layout.
        unbinder.unbind();
    }
}
