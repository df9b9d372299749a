/*
 * Robolectric test of the launcher: it starts the test servers, runs MainActivity to resumed,
 * checks both tab titles, then clicks each tool button and checks its label and the
 * FixPictureActivity intent it starts.
 */
package com.talvalix.freephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;
import com.talvalix.freephotoeditor.fragment.home.FixPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenShowsTheFourToolsAndBothPages() {
        TestSupport.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("工具", tabs.getTabAt(0).getText().toString());
        assertEquals("历史", tabs.getTabAt(1).getText().toString());
        // Same order as MainActivity's array, so the loop index is the expected type extra.
        int[] buttons = {R.id.btn_zpxf, R.id.btn_zpss, R.id.btn_rxkt, R.id.btn_spkt};
        String[] titles = {"老照片修复", "黑白照上色", "人像抠图", "商品抠图"};
        for (int type = 0; type < 4; type++) {
            Button button = activity.findViewById(buttons[type]);
            assertEquals(titles[type], button.getText().toString());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(FixPictureActivity.class.getName(), started.getComponent().getClassName());
            // The default -1 tells a missing extra apart from type 0.
            assertEquals(type, started.getIntExtra("type", -1));
        }
    }
}
