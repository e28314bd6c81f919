/*
 * Lets the user edit one text value and hands it back to the calling screen through setResult. The
 * caller supplies "title", "content", "hint" and "type" in the bundle, and "type" picks the input
 * rules. For types 0 to 2, every change is filtered down to ASCII letters, digits and CJK
 * ideographs and capped at 11 characters. Type 3 only switches to a numeric keyboard. Saving is
 * refused with a toast while the field is empty; otherwise the text and type are returned and the
 * screen closes.
 */
package com.torvero.liangouhunlian.ui.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EditNameActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_editname);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        // The title, starting text and hint all come from the caller's bundle, so each screen that
        // opens this one sets its own wording.
        setTitle(getBundle().getString("title"));
        setHeaderLeft(R.mipmap.btn_back);
        etName.setText(getBundle().getString("content"));
        etName.setHint(getBundle().getString("hint"));
    }

    @Override
    public void initData() {
        // Types 0, 1 and 2 get both the character filter and the length cap, type 3 gets only the
        // numeric keyboard, and any other type leaves input unrestricted.
        if (getBundle().getInt("type") == 2 || getBundle().getInt("type") == 1 || getBundle().getInt("type") == 0) {
            etName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Reads the whole field instead of only the changed span, so each keystroke or
                    // paste re-filters all of the text.
                    String str = etName.getText().toString();
                    String newStr = stringFilter(str);
                    // setText fires onTextChanged again, but on that second pass the text is
                    // already filtered, so the equality check ends the loop. Example: "ab c!"
                    // becomes "abc" and is written back once.
                    if (!str.equals(newStr)) {
                        etName.setText(newStr);
                        // Moves the caret to the end of the rewritten text, which is 3 in the
                        // "abc" example.
                        etName.setSelection(newStr.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // setFilters replaces the field's filter array, and LengthFilter counts chars, so 11
            // Chinese characters or 11 letters both fill it.
            etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (getBundle().getInt("type") == 3) {
            etName.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                String content = etName.getText().toString();
                // On empty input only the toast is shown, and the screen stays open with no result
                // set.
                if (AppUtil.isEmpty(content)) {
                    MyToast.show(context, "输入的内容不能为空");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", getBundle().getInt("type", -1));
                    intent.putExtra("content", content);
                    // "type" is echoed back so the caller knows which field was edited, and is -1
                    // if it was never passed.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Deletes every character outside a-z, A-Z, 0-9 and U+4E00 to U+9FA5, then trims. For example,
     * "Li Na_1" becomes "LiNa1", because the space and the underscore are removed.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";//只能输入汉字（中文）和字母和数字
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("").trim();
    }
}
