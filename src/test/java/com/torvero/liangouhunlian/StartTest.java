/*
 * Starts the app as a launcher would. It checks that MainActivity handles the launcher intent and
 * that the application is MyApplication. Then it waits until the home tab's list is filled from
 * the server replacement.
 */
package com.torvero.liangouhunlian;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher is MainActivity; it opens on the home tab, which loads its first list from the server. */
    @Test
    public void startsToHomeTab() {
        // Limiting the query to the app's own package leaves only its launcher entries; the first
        // must be MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        MainActivity main = AppRule.start().get();
        // shown returns only a fragment that is visible, so null means the home tab is not
        // showing.
        HomeFragment home = AppRule.shown(main, HomeFragment.class);
        assertNotNull(home);
        RecyclerView list = main.findViewById(R.id.lr_list);
        // waitFor runs the main looper until more than one row is listed, and fails after 10 s.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 1);
    }
}
