/*
 * Launcher screen driven by BaseActivity's lifecycle: setView fills a ViewPager2 with two fragment
 * pages and names their tabs by position, and setClick wires the four tool buttons, each sending
 * its own index as the "type" extra.
 */
package com.talvalix.freephotoeditor;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.anythink.core.api.ATAdInfo;
import com.google.android.material.tabs.TabLayoutMediator;
import com.hfd.common.base.BaseActivity;
import com.talvalix.freephotoeditor.fragment.Adapter.NavigationFragmentAdapter;
import com.talvalix.freephotoeditor.fragment.home.FixPictureActivity;
import com.talvalix.freephotoeditor.fragment.lilv.LiLvFragment;
import com.talvalix.freephotoeditor.fragment.pssb.PiaoShuiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: four buttons open the photo tools (FixPictureActivity, extra "type" 0 to 3), and two
 * tabbed pages show the tools list and the history.
 */
public class MainActivity extends BaseActivity {
    /**
     * Tag for reportInfo's log line; tests look for "reportInfo" under this tag.
     */
    private static final String TAG = "MainActivity";

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void setView() {
        // List order is page order and must match the titles array below.
        List<Fragment> list = new ArrayList<>();
        list.add(new PiaoShuiFragment());
        list.add(new LiLvFragment());
        ViewPager2 pager = fvbi(R.id.main_pager);
        pager.setAdapter(new NavigationFragmentAdapter(getSupportFragmentManager(), getLifecycle(), list));
        // Indexed by page position, so there must be one title per page; a third page without a
        // third title would throw ArrayIndexOutOfBoundsException.
        String[] titles = new String[]{"工具", "历史"};
        // attach() comes after setAdapter because TabLayoutMediator needs the pager's adapter in
        // order to create the tabs.
        new TabLayoutMediator(fvbi(R.id.main_tab), pager, (tab, position) -> tab.setText(titles[position])).attach();
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void setClick() {
        // Array order sets the type: btn_zpxf 0, btn_zpss 1, btn_rxkt 2, btn_spkt 3.
        int[] buttons = {R.id.btn_zpxf, R.id.btn_zpss, R.id.btn_rxkt, R.id.btn_spkt};
        for (int i = 0; i < buttons.length; i++) {
            // A copy for each pass, since the lambda can only capture an effectively final value
            // and i keeps changing.
            int type = i;
            fvbi(buttons[i]).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                toClass(FixPictureActivity.class, bundle);
            });
        }
    }

    /**
     * Reports an ad's revenue info; the ad service is stood in, so the info is logged.
     */
    public static void reportInfo(ATAdInfo adInfo) {
        Log.i(TAG, "reportInfo: " + adInfo);
    }
}
