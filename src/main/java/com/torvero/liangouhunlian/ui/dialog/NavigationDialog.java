/*
 * Shows a bottom sheet that opens driving directions to one destination in one of three external
 * map apps, or closes without doing anything. The destination comes in as latitude and longitude
 * strings, plus a title that is used as the place name. On every click, onViewClick first parses
 * the coordinates and converts them with bd09ToGcj02, then builds an app-specific intent. The
 * baidu button sends the original coordinates, while gaode and tengxun send the converted pair.
 */
package com.torvero.liangouhunlian.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.JZLocationConverter;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import java.net.URISyntaxException;

public class NavigationDialog extends BaseDialog {

    private String latitude;
    private String longitude;
    String title = "活动详情";
    private Button gaode;
    private Button baidu;

    /**
     * The coordinates are stored as strings and only parsed when a button is tapped.
     */
    public NavigationDialog(Context context, String title, String latitude, String longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_navigation;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // 设置点击外围可消失
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView() {

        gaode = getViewAndClick(R.id.gaode);

        baidu = getViewAndClick(R.id.baidu);

        // tengxun and cancel are wired for clicks without keeping a view reference, unlike gaode
        // and baidu.
        setOnClickListener(R.id.tengxun);

        setOnClickListener(R.id.cancel);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        // Parsing runs before the switch, so every button, including cancel, needs latitude and
        // longitude to be valid decimal strings; otherwise Double.valueOf throws
        // NumberFormatException.
        final JZLocationConverter.LatLng latLng =new JZLocationConverter.LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
        // 百度坐标转为高德、腾讯使用的火星坐标
        JZLocationConverter.LatLng gcj = JZLocationConverter.bd09ToGcj02(latLng);
        String gDeLat = String.valueOf(gcj.getLatitude());
        String gDeLon = String.valueOf(gcj.getLongitude());
        MyLog.d(gDeLat+"  "+gDeLon);
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();

                break;
            case R.id.baidu:
                // The dialog closes only after a successful launch. When the package check fails,
                // a toast is shown and the dialog stays open so another app can be picked.
                boolean baidu = AppUtil.checkPackage(getContext(), "com.baidu.BaiduMap");

                if (baidu) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri("intent://map/direction?destination="+"latlng:"
                                + latitude + "," + longitude + "|name:" +title+"&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    getContext().startActivity(intent);
                    dismiss();

                } else {
                    //目标应用不在设备上，进行提示
                    MyToast.show(getContext(),"未检测到百度地图！");
                }

                break;

            case R.id.gaode:
                boolean amap = AppUtil.checkPackage(getContext(), "com.autonavi.minimap");

                if (amap) {
                    Intent intent = null;
                    // The destination is the converted pair; for example, gcj values 31.23 and
                    // 121.47 give dlat=31.23&dlon=121.47. The start parameters are sent empty, and
                    // setPackage below pins the intent to the checked package.
                    String uri= "amapuri://route/plan/?sid=BGVIS1&slat=&slon=&sname=&did=BGVIS2&dlat="+gDeLat+"&dlon=" + gDeLon+
                            "&dname="+title+"&dev=1&t=0";


                    try {
                        intent = Intent.parseUri(uri,Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    intent.setPackage("com.autonavi.minimap");
                    getContext().startActivity(intent);
                    dismiss();


                } else {
                    //目标应用不在设备上，进行提示
                    MyToast.show(getContext(),"未检测到高德地图！");
                }
                break;

            case R.id.tengxun:
                // Unlike the other two buttons, this one skips the installed-app check. If
                // startActivity fails, for example with ActivityNotFoundException when the package
                // is absent, the error is caught and a toast is shown. The dialog is dismissed
                // either way.
                String url = "qqmap://map/routeplan?type=drive&to="+title+"&tocoord="+gDeLat+","
                        +gDeLon
                        +"&policy=0&referer=myapp";

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.tencent.map");
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.show(getContext(),"您尚未安装腾讯地图软件或无权限调用.");
                }

                dismiss();
                break;

        }
    }
}
