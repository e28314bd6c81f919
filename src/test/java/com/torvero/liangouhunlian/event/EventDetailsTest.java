/*
 * Robolectric tests of the event details screen for the finished event, which openFinished opens
 * from the home list through EventData.open. Tests first seed the server with AppRule.User posts:
 * moments, likes, and a joined order added through EventData.joined. They then compare the screen
 * against the same API's answers rather than fixed totals. Map and share intents are made to go
 * out by installing packages on the shadow PackageManager, and dialogs and toasts are read through
 * ShadowDialog and ShadowToast. assertLoginDialog, openFinished, field and findPager are shared by
 * the tests.
 */
package com.torvero.liangouhunlian.event;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.dialog.NavigationDialog;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    /** Opens the finished event from home: its facts, pictures, participants, stars and all its moments. */
    @Test
    public void detailsFromHomeShowEventPeopleAndPagedMoments() {
        AppRule.User joiner = new AppRule.User();
        // EventData.joined puts the paid order at the front of the orders list, so the joiner is
        // the newest participant.
        EventData.joined(joiner.id, EventData.FINISHED);
        AppRule.User star = new AppRule.User();
        star.post("api/activity/add_ful", "act_id", EventData.FINISHED, "content", "篝火边的歌", "photo", "");
        // Takes the id of page 1's first moment, which is the star's moment only if the newest
        // moment is listed first.
        String starMoment = AppRule.post("api/Activity/ful", "page", "1", "id", EventData.FINISHED, "uid", "")
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id");
        // Eleven more moments push the total past one page of ten, so paging is needed.
        for (int i = 0; i < 11; i++) {
            AppRule.User author = new AppRule.User();
            author.post("api/activity/add_ful", "act_id", EventData.FINISHED, "content", "精彩" + i, "photo", "");
            // Only the first two authors like the star's moment (type "5"). That gives it two
            // likes, enough to lead the star ranking.
            if (i < 2) {
                author.post("api/home/likes", "id", starMoment, "type", "5");
            }
        }

        ActionDetailsActivity act = openFinished(AppRule.start().get());
        TextView num = act.findViewById(R.id.tv_num);

        // Every fact of the event must appear among the texts in the screen's view tree. The
        // message names the whole list when one is missing.
        List<String> texts = AppRule.texts(act.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("秋日音乐烧烤派对",
                "2026年10月10日-2026年10月10日", "2026年10月05日", "户外派对", "1天", "广州市天河区珠江公园",
                "￥129.00", "(赠送25积分)", "翻翻他们的活动记录吧")));
        // The event's rich text is loaded into the WebView as data with a base URL, and part of it
        // is checked here.
        assertTrue(shadowOf((WebView) act.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data.contains("篝火"));

        // places taken: as many avatars as paid participants; the newest is the joiner, opening his page
        RecyclerView users = act.findViewById(R.id.r_list);
        // Lays the screen out on a tall window, so every avatar row is bound and getChildAt finds
        // them.
        EventData.layout(act);
        // The count shown is taken places over a limit of 50, and the number of avatars must equal
        // the taken places.
        assertEquals(num.getText().toString(), users.getAdapter().getItemCount() + "/50");
        // The first avatar is the newest participant, the joiner, and opens his home page with his
        // uid.
        users.getChildAt(0).findViewById(R.id.fl_main).performClick();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(joiner.id, page.getBundleExtra("TAG_BUNDLE").getString("uid"));

        // the star ranking starts with the most liked moment's author
        RecyclerView stars = act.findViewById(R.id.r_star_list);
        // The ranking's first row shows the star's nickname and opens his page.
        assertEquals(star.nickname, ((TextView) stars.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        stars.getChildAt(0).findViewById(R.id.cl_main).performClick();
        assertEquals(star.id, shadowOf(act).getNextStartedActivity().getBundleExtra("TAG_BUNDLE").getString("uid"));

        // a banner picture opens the picture viewer
        ViewPager pager = findPager(act.findViewById(R.id.banner_normal));
        // Tapping a banner picture sends an ACTION_VIEW intent carrying the picture's full URL.
        pager.getChildAt(0).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://api.host.example/uploads/activity/a4.jpg", viewer.getData().toString());

        // moments: ten a page, loaded up to all_page
        RecyclerView moments = act.findViewById(R.id.r_moment_list);
        assertEquals(10, moments.getAdapter().getItemCount());
        SmartRefreshLayout refresh = act.findViewById(R.id.refreshLayout);
        // Keeps loading more, settling after each page, until autoLoadMore returns false because
        // no pages are left.
        while (refresh.autoLoadMore()) {
            AppRule.settled(act);
        }
        int total = 0;
        // Pages the same API until its status is not 1 and adds up the moments. The adapter must
        // hold exactly that total.
        for (int p = 1; ; p++) {
            JSONObject answer = AppRule.post("api/Activity/ful", "page", "" + p, "id", EventData.FINISHED, "uid", "");
            if (answer.getIntValue("status") != 1) {
                break;
            }
            total += answer.getJSONObject("data").getJSONArray("data").size();
        }
        // Twelve moments were seeded above, so the total exceeds 11 whatever else the data set
        // holds.
        assertTrue(total > 11);
        assertEquals(total, moments.getAdapter().getItemCount());

        // a visitor who collects or likes gets the login dialog
        act.findViewById(R.id.ll_collection).performClick();
        assertLoginDialog();
        AppRule.row(moments, EventData.at(moments, "篝火边的歌")).findViewById(R.id.iv_message).performClick();
        assertLoginDialog();
        assertEquals("收藏", ((TextView) act.findViewById(R.id.tv_collection)).getText().toString());
    }

    /**
     * Checks that the latest dialog is a showing ConfirmDialog with the greeting, then dismisses
     * it. A second check therefore passes only if a new dialog appeared.
     */
    static void assertLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(AppRule.texts(dialog.getWindow().getDecorView()).contains("欢迎来到良偶"));
        dialog.dismiss();
    }

    /**
     * Opens the finished event by the title of its home row.
     */
    static ActionDetailsActivity openFinished(MainActivity main) {
        return EventData.open(main, "秋日音乐烧烤派对").get();
    }

    /** A logged-in user likes and unlikes a moment (type 5), collects and uncollects the event (type 1). */
    @Test
    public void likeMomentAndCollectEvent() {
        // Another user posts the moment before login, so the logged-in user likes someone else's
        // moment.
        new AppRule.User().post("api/activity/add_ful", "act_id", EventData.FINISHED, "content", "点赞我", "photo", "");
        AppRule.loggedIn();
        // Reads this user's id from the stored user data. Passing it as uid makes the API report
        // is_like and is_collect for this user.
        String me = JSON.parseObject(MyApplication.myShare.getString("USER_DATA")).getString("id");
        ActionDetailsActivity act = openFinished(AppRule.start().get());
        RecyclerView moments = act.findViewById(R.id.r_moment_list);
        int row = EventData.at(moments, "点赞我");

        // The first pass likes the moment (expected 1) and the second unlikes it (expected 0).
        // Each pass waits for the row's count and then checks the server's page 1. That page
        // starts with this moment because it is the newest.
        for (int liked = 1; liked >= 0; liked--) {
            AppRule.row(moments, row).findViewById(R.id.iv_message).performClick();
            final String count = "" + liked;
            AppRule.waitFor(() -> count.equals(((TextView) AppRule.row(moments, row).findViewById(R.id.tv_num)).getText().toString()));
            JSONObject moment = AppRule.post("api/Activity/ful", "page", "1", "id", EventData.FINISHED, "uid", me)
                    .getJSONObject("data").getJSONArray("data").getJSONObject(0);
            assertEquals("点赞我", moment.getString("content"));
            assertEquals(liked, moment.getIntValue("is_like"));
            assertEquals(liked, moment.getIntValue("like_count"));
        }

        TextView collect = act.findViewById(R.id.tv_collection);
        // Two taps toggle the collection: the label "已收藏" goes with is_collect 1, and "收藏" with 0.
        for (String shown : new String[]{"已收藏", "收藏"}) {
            act.findViewById(R.id.ll_collection).performClick();
            AppRule.waitFor(() -> shown.equals(collect.getText().toString()));
            int expected = shown.equals("已收藏") ? 1 : 0;
            assertEquals(expected, AppRule.post("api/activity/detail", "id", EventData.FINISHED, "uid", me)
                    .getJSONObject("data").getIntValue("is_collect"));
        }
    }

    /** The address opens NavigationDialog, also for a visitor: Baidu, Amap (GCJ-02) and Tencent Maps. */
    @Test
    public void addressOpensNavigation() {
        // Opened without login: the address works for visitors too.
        ActionDetailsActivity act = openFinished(AppRule.start().get());
        act.findViewById(R.id.ll_location).performClick();
        Dialog nav = ShadowDialog.getLatestDialog();
        assertTrue(nav instanceof NavigationDialog);
        // With neither Baidu nor Amap installed, each button only shows a toast and the dialog
        // stays open.
        nav.findViewById(R.id.baidu).performClick();
        assertEquals("未检测到百度地图！", ShadowToast.getTextOfLatestToast());
        nav.findViewById(R.id.gaode).performClick();
        assertEquals("未检测到高德地图！", ShadowToast.getTextOfLatestToast());
        assertTrue(nav.isShowing());

        // Installs both map packages on the shadow PackageManager so their buttons start intents.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(act.getPackageManager()).installPackage(info);
        }
        // Baidu gets the event's raw coordinates in its URI, and the dialog closes once the intent
        // is sent.
        nav.findViewById(R.id.baidu).performClick();
        Intent baidu = shadowOf(act).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp://map/direction?destination=latlng:23.14238,113.36721|name:广州市天河区珠江公园&mode=driving",
                baidu.getData().toString());
        assertFalse(nav.isShowing());

        act.findViewById(R.id.ll_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gaode).performClick();
        Intent amap = shadowOf(act).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // Amap gets converted coordinates: 23.14238, 113.36721 become about 23.136543, 113.360696,
        // checked to within 1e-6.
        assertEquals("amapuri", amap.getData().getScheme());
        assertEquals(23.136543, Double.parseDouble(amap.getData().getQueryParameter("dlat")), 1e-6);
        assertEquals(113.360696, Double.parseDouble(amap.getData().getQueryParameter("dlon")), 1e-6);

        act.findViewById(R.id.ll_location).performClick();
        // Tencent Maps is not installed, yet its intent is still sent, with the same converted
        // coordinates as Amap.
        ShadowDialog.getLatestDialog().findViewById(R.id.tengxun).performClick();
        Intent tencent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tencent.getAction());
        assertEquals("com.tencent.map", tencent.getPackage());
        String[] to = tencent.getData().getQueryParameter("tocoord").split(",");
        assertEquals(23.136543, Double.parseDouble(to[0]), 1e-6);
        assertEquals(113.360696, Double.parseDouble(to[1]), 1e-6);
    }

    /** Header right shares the event's page to WeChat: the WeChat app gets its title and link. */
    @Test
    public void shareEvent() throws Exception {
        ActionDetailsActivity act = openFinished(AppRule.start().get());
        // The header's right button opens ShareDialog. Its private url and imgUrl fields are read
        // by reflection.
        act.getHeaderRight().performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertEquals("index/Activity/detail/id/4/uid/", field(share, "url"));
        assertEquals("uploads/activity/a4.jpg", field(share, "imgUrl"));
        // Without WeChat installed, sharing shows a toast and closes the dialog.
        share.findViewById(R.id.ll_wechat).performClick();
        assertEquals("没有安装相应的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(act.getPackageManager()).installPackage(wechat);
        // With WeChat installed, an ACTION_SEND goes to it with the title as subject, and the text
        // ends with the dialog's url field appended to the API base.
        act.getHeaderRight().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals("分享成功了！", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("秋日音乐烧烤派对", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://api.dating-app.example/index/Activity/detail/id/4/uid/"));

        // details that have not come (here: failed) give nothing to share
        android.os.Bundle event = new android.os.Bundle();
        // A bundle with only type 4 and no id. Under AppRule.failing the details never arrive.
        event.putInt("type", 4);
        AppRule.failing(() -> {
            ActionDetailsActivity early = org.robolectric.Robolectric.buildActivity(ActionDetailsActivity.class,
                    new Intent().putExtra("TAG_BUNDLE", event)).setup().get();
            AppRule.settled(early);
            early.getHeaderRight().performClick();
        });
        // Tapping the header right before any details have come must not leave a ShareDialog as
        // the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Depth-first search that returns the first ViewPager found among the group's descendants, or
     * null if there is none.
     */
    static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ViewPager found = findPager((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
