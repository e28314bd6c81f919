/*
 * Shows the user's point total and three rows, each opening another screen: a rules page in the
 * shared web agreement activity, a details list and a task list. initView sets the header title
 * and back icon. initData fills the total from userBean, and onViewClick maps each row id to its
 * target activity.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.mine.integral.IntegralDetailsActivity;
import com.torvero.liangouhunlian.ui.mine.integral.IntegralTaskActivity;
import com.torvero.liangouhunlian.ui.web.ServiceAgreementWebActivity;

public class MineIntegralActivity extends BaseActivity {

    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.ll_rule)
    LinearLayout llRule;
    @BindView(R.id.ll_details)
    LinearLayout llDetails;
    @BindView(R.id.v_line1)
    View vLine1;
    @BindView(R.id.ll_task)
    LinearLayout llTask;
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_mineintegral);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("我的积分");
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        // Concatenating with "" turns the value into a String, so setText shows it as text; an int
        // passed alone would be read as a string resource id.
        tvIntegral.setText(""+userBean.getIntegral());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.ll_rule:{
                Bundle bundle=new Bundle();
                bundle.putString("title","积分规则");
                // Sends "2" in the SERVICE_AGREEMENT extra, where RegisterActivity sends "1" to
                // the same activity.
                bundle.putString("SERVICE_AGREEMENT","2");
                startAct(ServiceAgreementWebActivity.class,bundle);
            }
            break;
            case R.id.ll_details:{
                startAct(IntegralDetailsActivity.class);
            }
            break;
            case R.id.ll_task:{
                startAct(IntegralTaskActivity.class);
            }
            break;
        }
    }
}
