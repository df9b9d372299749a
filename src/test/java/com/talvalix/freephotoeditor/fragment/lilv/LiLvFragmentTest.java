/*
 * Robolectric tests of the history page, page 1 of MainActivity's pager. On that page LiLvFragment
 * holds the child tabs ZPXFFragment and ZPSSFragment, filled from lists stored through SPUtils
 * under myzpxf and myzpss. Each test stores lists with store(), opens the page with openHistory(),
 * which keeps the controller and activity in fields for later shadow checks, and finds the tabs
 * among the child fragments.
 */
package com.talvalix.freephotoeditor.fragment.lilv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.hfd.common.net.JsonUtil;
import com.hfd.common.util.SPUtils;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.TestSupport;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.bean.PicRef;
import com.talvalix.freephotoeditor.fragment.home.PicturePreviewActivity;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.ZPSSFragment;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.ZPXFFragment;
import com.talvalix.freephotoeditor.utils.LocalData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiLvFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServers();
        // isShow is static, so without this it would keep whatever a previous test left in it.
        LiLvFragment.isShow = false;
    }

    private static void store(String key, String... urls) {
        PicBean[] beans = new PicBean[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Each bean's time carries its index as the minute, so three URLs get minutes 0, 1 and
            // 2; the whole list is stored as one JSON string.
            beans[i] = new PicBean(urls[i], "2026-12-17 10:0" + i + ":00");
        }
        SPUtils.setParam(key, JsonUtil.toJson(Arrays.asList(beans)));
    }

    private LiLvFragment openHistory() {
        // visible() attaches the window so that views can report isShown(), which the first test
        // checks.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        ((ViewPager2) activity.findViewById(R.id.main_pager)).setCurrentItem(1, false);
        // Idling runs the work posted by the page change, so the page's fragment is in the manager
        // before find() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager().getFragments(), LiLvFragment.class);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Failing with the type's name shows which fragment was not attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView rows(Fragment tab) {
        return tab.requireView().findViewById(R.id.rv);
    }

    private static void tap(Fragment tab, int row) {
        // The short idle lets the list lay out first, since findViewHolderForAdapterPosition gives
        // null for a row with no bound view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rows(tab).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void eachTabListsItsOwnHistoryAnEmptyOneShowsTheEmptyViewAndPicRefReloads() {
        store("myzpxf", "http://a/1.png", "http://a/2.png");
        SPUtils.setParam("myzpss", "");
        LiLvFragment history = openHistory();
        ZPXFFragment zpxf = find(history.getChildFragmentManager().getFragments(), ZPXFFragment.class);
        assertEquals(2, zpxf.historyAdapter.getData().size());
        // Rows keep the stored order, so the first URL stored is row 0.
        assertEquals("http://a/1.png", zpxf.historyAdapter.getData().get(0).getUrl());

        history.id_viewpager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.type);
        ZPSSFragment zpss = find(history.getChildFragmentManager().getFragments(), ZPSSFragment.class);
        // The empty string stored for myzpss gives no rows, so the adapter shows its empty layout.
        assertTrue(zpss.historyAdapter.hasEmptyView());
        TextView empty = zpss.historyAdapter.getEmptyLayout().findViewById(R.id.empty_text);
        assertEquals("暂无数据", empty.getText().toString());
        assertTrue(rows(zpss).isShown());

        store("myzpss", "http://b/1.png");
        // Posting PicRef after the stored list changes makes the tab reload; the other tab keeps
        // its two rows because its key is unchanged.
        EventBus.getDefault().post(new PicRef());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, zpss.historyAdapter.getData().size());
        assertEquals(2, zpxf.historyAdapter.getData().size());
    }

    @Test
    public void deleteRemovesTheSelectedUrlFromTheCurrentTabsKeyOnly() {
        // One URL is stored twice here and once under the other key, to show that delete works by
        // URL and touches only the current tab's key.
        store("myzpxf", "http://a/1.png", "http://a/2.png", "http://a/1.png");
        store("myzpss", "http://a/1.png");
        LiLvFragment history = openHistory();
        ZPXFFragment zpxf = find(history.getChildFragmentManager().getFragments(), ZPXFFragment.class);
        history.tv_edit.performClick();
        assertEquals("取消", history.tv_edit.getText().toString());
        assertEquals(View.VISIBLE, history.line_bottom.getVisibility());

        tap(zpxf, 0);
        history.qm_delete.performClick();
        assertEquals("http://a/2.png", zpxf.historyAdapter.getData().get(0).getUrl());
        List<PicBean> stored = LocalData.getInstance().getZPXFList();
        assertEquals(1, stored.size());
        assertEquals("http://a/2.png", stored.get(0).getUrl());
        assertEquals(1, LocalData.getInstance().getZPSSList().size());

        history.qm_all.performClick();
        // Select all marks the remaining row; leaving edit mode restores the button text and hides
        // the bottom bar.
        assertTrue(zpxf.historyAdapter.getData().get(0).isSelect());
        history.tv_edit.performClick();
        assertEquals("编辑", history.tv_edit.getText().toString());
        assertEquals(View.GONE, history.line_bottom.getVisibility());
    }

    @Test
    public void aTapTogglesTheMarkInEditModeAndOpensThePreviewOutsideIt() {
        store("myzpxf", "http://a/1.png");
        LiLvFragment history = openHistory();
        ZPXFFragment zpxf = find(history.getChildFragmentManager().getFragments(), ZPXFFragment.class);
        tap(zpxf, 0);
        // getNextStartedActivity consumes this intent, so the final null check shows that the
        // edit-mode taps start nothing new.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://a/1.png", preview.getStringExtra("picUrl"));

        history.tv_edit.performClick();
        tap(zpxf, 0);
        // In edit mode each tap flips the row's mark: on after the first tap, off after the
        // second.
        assertTrue(zpxf.historyAdapter.getData().get(0).isSelect());
        tap(zpxf, 0);
        assertFalse(zpxf.historyAdapter.getData().get(0).isSelect());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aHistoryTabShowsANativeAdAndReportsItsImpression() {
        LiLvFragment history = openHistory();
        // Clearing the log here means only entries written while the looper runs for three seconds
        // count below.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ZPXFFragment zpxf = find(history.getChildFragmentManager().getFragments(), ZPXFFragment.class);
        View ad = zpxf.requireView().findViewById(R.id.native_ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(((TextView) ad.findViewById(R.id.native_ad_cta)).getText().length() > 0);
        assertTrue(TestSupport.logged("MainActivity", "reportInfo"));
    }

    @Test
    public void leavingTheHistoryPageBeforeItsTabAdIsDueShowsNone() {
        openHistory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowLog.clear();
        // The activity is destroyed half a second in, and the looper then runs three more seconds,
        // past when the previous test saw the ad; nothing may be reported once the page is gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(TestSupport.logged("MainActivity", "reportInfo"));
    }
}
