/*
 * Robolectric test of the order and collection screens reached from the main screen's fourth tab.
 * Through the API, a seeded user applies to event 1, collects event 2 and has ten collection rows
 * inserted directly, then logs in. Each screen's list is found inside its fragment. Tapping a row
 * has to start the details screen, and opened reads back the event id that screen was sent.
 */
package com.torvero.liangouhunlian.event;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.mine.MineCollectActivity;
import com.torvero.liangouhunlian.ui.mine.MineOrderActivity;
import com.torvero.liangouhunlian.ui.mine.collect.CollectFragment;
import com.torvero.liangouhunlian.ui.mine.order.ActionOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    /** Mine → event orders (refreshed without doubling) and collected events (two pages, a failed page asked for again); a row opens its event. */
    @Test
    public void myEventOrdersAndCollections() {
        // One application plus eleven collected events, ten seeded and one posted, give the
        // collection list a second page beyond the first ten rows.
        AppRule.User me = new AppRule.User();
        me.post("api/activity/apply", "id", "1");
        for (int i = 0; i < 10; i++) {
            // The seeded collections have type 1 and alternate between targets 3 and 4, with uid
            // as an int built from the user's string id.
            EventData.addRow("collects", "id", 800000 + i, "uid", Integer.parseInt(me.id), "type", 1,
                    "target_id", i % 2 == 0 ? 3 : 4, "create_time", System.currentTimeMillis());
        }
        me.post("api/activity/collect", "id", "2", "type", "1");
        AppRule.login(me.phone, "123456");
        MainActivity main = AppRule.start().get();
        main.findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();

        main.findViewById(R.id.ll_order).performClick();
        MineOrderActivity orders = EventData.next(main, MineOrderActivity.class);
        RecyclerView orderList = list(orders, ActionOrderFragment.class);
        AppRule.settled(orders);
        // The order list shows 1 before the refresh and 1 after it, so the refreshed page replaces
        // the rows rather than being added to them.
        assertEquals(1, orderList.getAdapter().getItemCount());
        ((SmartRefreshLayout) orders.findViewById(R.id.refreshLayout)).autoRefresh();
        AppRule.settled(orders);
        assertEquals(1, orderList.getAdapter().getItemCount());
        // EventData.at finds the position showing this title. The id sent to the details screen
        // must be 1, the event applied to above.
        AppRule.row(orderList, EventData.at(orderList, "冬日暖心交友茶话会")).findViewById(R.id.ll_back).performClick();
        assertEquals(1, opened(orders));

        main.findViewById(R.id.ll_collection).performClick();
        MineCollectActivity collects = EventData.next(main, MineCollectActivity.class);
        RecyclerView collectList = list(collects, CollectFragment.class);
        AppRule.settled(collects);
        assertEquals(10, collectList.getAdapter().getItemCount());
        // failedLoadMore is handed the screen and its refresh layout before the next page is
        // requested. The rise from 10 to 11 shows that page 2 still arrives with the last
        // collection.
        AppRule.failedLoadMore(collects, collects.findViewById(R.id.refreshLayout));
        ((SmartRefreshLayout) collects.findViewById(R.id.refreshLayout)).autoLoadMore();
        AppRule.settled(collects);
        assertEquals(11, collectList.getAdapter().getItemCount());
        AppRule.row(collectList, EventData.at(collectList, "春季户外徒步相亲行")).findViewById(R.id.ll_back).performClick();
        // Id 2 is the event collected through the API call above.
        assertEquals(2, opened(collects));
    }

    /**
     * Lays the activity out so its fragments have views, then returns the r_list of the first
     * fragment of the given class. If no such fragment is attached, it throws an AssertionError
     * that names the class.
     */
    static RecyclerView list(BaseActivity activity, Class<? extends Fragment> tab) {
        EventData.layout(activity);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.r_list);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The id of the event the screen opened. */
    static int opened(BaseActivity activity) {
        // Takes the next started Intent, checks that it targets ActionDetailsActivity, and reads
        // the event id from the int "type" inside the TAG_BUNDLE bundle.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("TAG_BUNDLE").getInt("type");
    }
}
