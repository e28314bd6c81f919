/*
 * Search entry screen. It loads suggested tags from search_index and shows them in a flow layout.
 * Tapping a tag or pressing search opens a result screen chosen by the incoming bundle's "type": 1
 * goes to SearchResultActivity, and anything else goes to SecondSearchResultActivity. Both results
 * receive the type and the search text. Each tag arrives as a JSON object string whose "title" is
 * read both when the tag is drawn and when it is tapped.
 */
package com.torvero.liangouhunlian.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.second.SecondSearchResultActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.TintImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    @BindView(R.id.head_vLeft)
    TintImageView headVLeft;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.id_flowlayout)
    TagFlowLayout mFlowLayout;
    @BindView(R.id.ll_top)
    LinearLayout llTop;

    TagAdapter<String> adapter;
    /**
     * Holds the raw JSON strings for the tags. It starts as an empty list and is replaced when the
     * tag list loads, and the adapter is built from that same replacement list.
     */
    List<String>  mVals ;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_search);
        ButterKnife.bind(this);


    }

    @Override
    public void initView() {
        // With the shared header hidden, the layout's own back view is registered with this
        // activity as its click listener.
        hideHeader();
        headVLeft.setOnClickListener(this);

    }


    @Override
    public void initData() {

        mVals = new ArrayList<>();

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes mVals, the same list the adapter was built from, so the tapped
                // view and the parsed entry always match.
                JSONObject json = JSON.parseObject(mVals.get(position));

                Bundle bundle = new Bundle();
                // getInt returns 0 when "type" is absent, which sends the search to
                // SecondSearchResultActivity.
                int type = getBundle().getInt("type");
                bundle.putInt("type", type);
                bundle.putString("content", json.getString("title"));
                if(type == 1){
                    startAct(SearchResultActivity.class, bundle);
                }else{
                    startAct(SecondSearchResultActivity.class, bundle);
                }
                // Copies the tapped title into the search box after launching, so the box shows
                // what was searched.
                etSearch.setText(json.getString("title"));
                // Returning true marks the tap as handled.
                return true;
            }
        });

        getTagList();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                String content = etSearch.getText().toString();
                // Blocks a search with no text and shows a toast instead of opening a result
                // screen.
                if(AppUtil.isEmpty(content)){
                    MyToast.show(context, "搜索的内容不能为空！");
                    return;
                }
                Bundle bundle = new Bundle();
                int type = getBundle().getInt("type");
                bundle.putInt("type", type);
                bundle.putString("content", content);
                if(type == 1){
                    startAct(SearchResultActivity.class, bundle);
                }else{
                    startAct(SecondSearchResultActivity.class, bundle);
                }

                break;


        }
    }

    public void getTagList() {
        ApiUtil.getApiService().search_index(1)
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {

                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        // The response data is a JSON array whose elements are kept as strings;
                        // each one is itself an object that is parsed again in getView and in the
                        // tap listener.
                        mVals = JSON.parseArray(s, String.class);
                        adapter =new TagAdapter<String>(mVals)
                        {
                            @Override
                            public View getView(FlowLayout parent, final int position, String opt)
                            {
                                JSONObject json = JSON.parseObject(opt);

                                // The view is inflated with the flow layout as parent but not
                                // attached, because the flow layout adds each returned view
                                // itself.
                                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.act_search_tv,
                                        mFlowLayout, false);
                                tv.setText(json.getString("title"));
                                return tv;
                            }
                        };
                        // A new adapter is set on each successful load, replacing any tags shown
                        // before.
                        mFlowLayout.setAdapter(adapter);
                    }
                });
    }
}
