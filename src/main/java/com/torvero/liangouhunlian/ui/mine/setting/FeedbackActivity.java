/*
 * Collects free-text feedback and keeps a live character count beside the input. On submit it
 * sends the text to the feedback endpoint and closes the screen once the server reports success.
 */
package com.torvero.liangouhunlian.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

public class FeedbackActivity extends BaseActivity {


    @BindView(R.id.et_feedback)
    EditText etFeedback;
    @BindView(R.id.tv_num)
    TextView tvNum;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_feedback);
        // Must follow setContentView so that etFeedback and tvNum exist before initView attaches
        // the watcher.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("意见反馈");
        setHeaderLeft(R.mipmap.btn_back);

        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 200, e.g. 37 characters display "37/200"; the
                // count is only displayed here and is not enforced.
                if(editable!=null){
                    tvNum.setText(editable.length()+"/200");
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Checks with AppUtil.isEmpty before any request is made; the text passed on is
                // the raw field content.
                if(AppUtil.isEmpty(etFeedback.getText().toString())){
                    MyToast.show(context,"请输入要反馈的内容");
                    return;
                }
                feedBack(etFeedback.getText().toString());
                break;
        }
    }
    /**
     * finish runs only in the success callback; error handling is left to BaseObserver.
     */
    private void feedBack(String content){
        ApiUtil.getApiService().feedback(content).compose(compose()).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onHandleSuccess(String s, String msg) {
                MyToast.show(context,"提交成功");
                finish();
            }
        });
    }
}
