/*
 * Screens subclass this to get a shared header, a content frame under it, the logged-in member and
 * request plumbing. onCreate registers the screen in the app's acts list, reads the stored member,
 * installs the base layout and only then calls the subclass hooks, so those hooks can call
 * setContentView and find header views. Clicks on any view that uses this activity as its listener
 * are routed to onLeftClick, onRightClick or onViewClick. Requests use compose() to switch threads
 * and are added to the composite disposable. On destroy, the open dialog is dismissed and those
 * subscriptions are cleared.
 */
package com.torvero.liangouhunlian.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.interf.IBaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of every screen: a header bar (a Toolbar) above the content, the logged-in user, the
 * launching Bundle, one progress dialog, the subscriptions to dispose and click routing.
 * onCreate(Bundle) runs onCreate(savedInstanceState, intent), then initView(), then initData().
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, View.OnClickListener {

    /**
     * The extra key that startAct writes and getBundle reads; both sides must use the same key.
     */
    public static final String TAG_BUNDLE = "TAG_BUNDLE";

    protected Context context;
    /**
     * Public, so fragments and helpers can read the member directly; it is null whenever parsing
     * the stored JSON yields no object.
     */
    public UserBean userBean;
    protected MyApplication.MyShare myShare;

    private Toolbar headerBar;
    private ImageView headerLeft;
    private TextView headerTitle;
    private TextView headerRight;
    private FrameLayout contentView;

    private Bundle bundle;
    private Dialog progressDialog;
    /**
     * Created in onCreate and cleared in onDestroy; subscriptions added to it are disposed
     * together.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        myShare = MyApplication.myShare;
        // Added here and removed both in finish and in onDestroy, so a screen closed by either
        // path leaves the list.
        getApp().acts.add(this);
        compositeDisposable = new CompositeDisposable();
        // Read once per screen creation, so a profile change saved later is seen only by screens
        // created afterwards.
        userBean = JSON.parseObject(myShare.getString("USER_DATA"), UserBean.class);

        // Calls the superclass directly because the override below uses contentView, which is
        // still null at this point.
        super.setContentView(R.layout.act_base);
        headerBar = findViewById(R.id.base_header);
        headerLeft = findViewById(R.id.base_header_left);
        headerTitle = findViewById(R.id.base_header_title);
        headerRight = findViewById(R.id.base_header_right);
        contentView = findViewById(R.id.base_content);
        // Both header views report to onClick, which sends them on to onLeftClick and
        // onRightClick.
        headerLeft.setOnClickListener(this);
        headerRight.setOnClickListener(this);

        // The subclass hooks run only after the header and frame exist, so a setContentView call
        // inside them lands in the frame under the header.
        onCreate(savedInstanceState, getIntent());
        initView();
        initData();
    }

    /**
     * Puts the layout under the header bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Clears the frame first, so a second call replaces the layout rather than stacking on it.
        contentView.removeAllViews();
        // Passing true as the last argument adds the inflated views straight into the frame.
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
    }

    @Override
    public void onStartData() {
    }

    @Override
    public void onLeftClick() {
        // By default the back arrow closes the screen; subclasses override onLeftClick to change
        // that.
        finish();
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids from the base header and the head_vLeft and head_vRight ids used by other layouts
        // lead to the same handlers. For example, a view with id base_header_right calls
        // onRightClick(v), and any other id goes to onViewClick.
        if (id == R.id.base_header_left || id == R.id.head_vLeft) {
            onLeftClick();
        } else if (id == R.id.base_header_right || id == R.id.head_vRight) {
            onRightClick(v);
        } else {
            onViewClick(v);
        }
    }

    public MyApplication getApp() {
        return MyApplication.getApp();
    }

    public void hideHeader() {
        headerBar.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        headerTitle.setText(title);
    }

    public void setHeaderLeft(int resId) {
        headerLeft.setImageResource(resId);
        headerLeft.setVisibility(View.VISIBLE);
    }

    public void setHeaderRight(int resId) {
        // Clears the text so only the icon shows; setHeaderRightTxt does the reverse, so whichever
        // one runs last decides the look.
        headerRight.setText("");
        headerRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        headerRight.setVisibility(View.VISIBLE);
    }

    public void setHeaderRightTxt(int stringId) {
        headerRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        headerRight.setText(stringId);
        headerRight.setVisibility(View.VISIBLE);
    }

    /**
     * The header's right view, a TextView whose LayoutParams are Toolbar.LayoutParams.
     */
    public View getHeaderRight() {
        return headerRight;
    }

    public <T extends View> T getView(int id) {
        // The cast is unchecked, so a view of the wrong type throws ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(id);
    }

    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public <T extends View> T getViewAndClick(View parent, int id) {
        T view = getView(parent, id);
        // The listener is this activity, so the click reaches onClick and then onViewClick unless
        // the id is one of the header ids.
        view.setOnClickListener(this);
        return view;
    }

    /**
     * The Bundle the activity was started with (Intent extra "TAG_BUNDLE"), the same object on
     * every call; null when none was given.
     */
    public Bundle getBundle() {
        // Only a non-null Bundle is cached; when the extra is absent, each call reads the intent
        // again and gets null.
        if (bundle == null) {
            bundle = getIntent().getBundleExtra(TAG_BUNDLE);
        }
        return bundle;
    }

    public void startAct(Class<?> cls) {
        startAct(cls, null);
    }

    public void startAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle no extra is written, so the started screen's getBundle returns null.
        if (bundle != null) {
            intent.putExtra(TAG_BUNDLE, bundle);
        }
        startActivity(intent);
    }

    /**
     * Runs the request on the io thread and delivers on the main thread.
     */
    public ObservableTransformer compose() {
        // Builds a new stateless transformer on each call. It uses raw types, so the caller's
        // result type is unchecked.
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * The activity's one progress dialog.
     */
    public Dialog buildProgressDialog(boolean cancelable) {
        // Built once per activity; later calls only change cancelable, and the message stays the
        // one set at first build.
        if (progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.core_loading));
            progressDialog = dialog;
        }
        progressDialog.setCancelable(cancelable);
        // A touch outside never closes the dialog, even when cancelable is true; only the back key
        // follows cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public void cancelProgressDialog() {
        // Does nothing when no dialog was built or none is showing, so it can be called from any
        // path.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public void finish() {
        // Leaves the acts list as soon as finishing starts, before onDestroy runs.
        getApp().acts.remove(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        getApp().acts.remove(this);
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        cancelProgressDialog();
        // clear disposes every added subscription but leaves the container usable, so results that
        // arrive later are not delivered to this screen.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
