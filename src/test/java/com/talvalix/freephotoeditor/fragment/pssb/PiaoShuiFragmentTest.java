/*
 * Robolectric tests of the tool catalogue in PiaoShuiFragment, the first fragment of MainActivity,
 * which fills toolHeadAdapter for the app id in LCAppcation.weishiAppId. The tests change that
 * static id to get a full list, an error answer shown as a toast, and an empty list shown as the
 * empty view.
 */
package com.talvalix.freephotoeditor.fragment.pssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.TestSupport;
import com.talvalix.freephotoeditor.bean.ToolBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PiaoShuiFragmentTest {
    /**
     * Captured per test instance before a test changes the static id, so tearDown can put it back
     * for later tests.
     */
    private final String appId = LCAppcation.weishiAppId;

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        LCAppcation.weishiAppId = appId;
    }

    private PiaoShuiFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relies on PiaoShuiFragment being the first fragment in the activity's manager.
        return (PiaoShuiFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theCataloguesGroupsForTheAppAreListed() {
        PiaoShuiFragment tools = open();
        TestSupport.waitFor(() -> !tools.toolHeadAdapter.getData().isEmpty());
        List<ToolBean.DataBean> groups = tools.toolHeadAdapter.getData();
        assertEquals(4, groups.size());
        assertEquals("照片修复", groups.get(0).getTypeName());
        assertEquals("人像抠图", groups.get(1).getTools().get(0).getName());
    }

    @Test
    public void anAnswerOtherThan200ToastsItsMessage() {
        // An empty id is expected to bring a non-200 answer whose message becomes the toast.
        LCAppcation.weishiAppId = "";
        PiaoShuiFragment tools = open();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("weishiAppId不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(tools.toolHeadAdapter.getData().isEmpty());
    }

    @Test
    public void anAppWithNoToolsShowsTheEmptyView() {
        LCAppcation.weishiAppId = "no_such_app";
        PiaoShuiFragment tools = open();
        TestSupport.waitFor(() -> tools.toolHeadAdapter.hasEmptyView());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
