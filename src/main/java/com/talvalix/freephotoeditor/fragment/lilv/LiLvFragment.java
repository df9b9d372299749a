/*
 * Shows a four-tab history screen and a native ad panel. initData builds one child fragment per
 * tab and puts them in a ViewPager2, with tab titles from a parallel array. The selected page
 * index is stored in type. The edit, select-all and delete buttons act only on the child fragment
 * at that index, using its historyAdapter. Delete also removes the matching PicBean entries from
 * the list LocalData returns and saves the result back through SPUtils as JSON. The ad methods
 * follow a fixed order: create the loader, request an ad, check the cache, then render the cached
 * NativeAd into mATNativeView.
 */
package com.talvalix.freephotoeditor.fragment.lilv;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.dlopt.api.ATAppDownloadListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.hfd.common.base.BaseFragment;
import com.hfd.common.net.JsonUtil;
import com.hfd.common.util.SPUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.ad.base.BaseActivity;
import com.talvalix.freephotoeditor.ad.util.SDKUtil;
import com.talvalix.freephotoeditor.ad.util.SelfRenderViewUtil;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.fragment.Adapter.NavigationFragmentAdapter;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.RXKTFragment;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.SPKTFragment;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.ZPSSFragment;
import com.talvalix.freephotoeditor.fragment.lilv.fragment.ZPXFFragment;
import com.talvalix.freephotoeditor.utils.LocalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiLvFragment extends BaseFragment {
    private static final String TAG = "LiLvFragment";

    TabLayout sc_act_tab_all;
    ViewPager2 id_viewpager;
    TextView tv_edit;
    LinearLayout line_bottom;
    QMUIRoundButton qm_all;
    QMUIRoundButton qm_delete;
    /**
     * Static, so one edit-mode flag is shared by every instance and by any code that reads it. The
     * edit button sets it to true while the bottom bar is shown and to false when the bar is
     * hidden.
     */
    public static boolean isShow = false;

    private ZPXFFragment mFragment1;
    private ZPSSFragment mFragment2;
    private RXKTFragment mFragment3;
    private SPKTFragment mFragment4;

    private ATNativeView mATNativeView;
    private View mSelfRenderView;

    /**
     * Nothing in this class adds to this list; it is only cleared when the ad panel is closed.
     */
    private final List<String> mData = new ArrayList<>();

    /**
     * Index of the selected page, from 0 to 3, set in onPageSelected. It starts at 0, which
     * matches the pager's first page before any swipe.
     */
    int type = 0;

    public static final String NATIVE_SELF_RENDER_TYPE = "1";
    public static final String NATIVE_EXPRESS_TYPE = "2";

    private ATNative mATNative;
    /**
     * A no-argument Handler posts to the looper of the thread that built the fragment. onDestroy
     * removes everything queued on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * The ad currently on screen, or null. showAd replaces it and destroyAd releases it, so at
     * most one is held at a time.
     */
    private NativeAd mNativeAd;

    @Override
    protected int setLayout() {
        return R.layout.fragment_lilv;
    }

    @Override
    protected void initView() {
        mATNativeView = fvbi(R.id.native_ad_view);
        mSelfRenderView = fvbi(R.id.native_selfrender_view);
        tv_edit = fvbi(R.id.tv_edit);
        sc_act_tab_all = fvbi(R.id.sc_act_tab_all);
        id_viewpager = fvbi(R.id.id_viewpager);
        line_bottom = fvbi(R.id.line_bottom);
        qm_all = fvbi(R.id.qm_all);
        qm_delete = fvbi(R.id.qm_delete);
    }

    @Override
    protected void initData() {
        // Fragments are added in the same order as the titles array below: index 0 is ZPXFFragment
        // through index 3 SPKTFragment. The switch in onPageSelected and the type branches in
        // initClick rely on this order.
        ArrayList<Fragment> list = new ArrayList<>();//定义一个Fragment类型的List数组
        mFragment1 = new ZPXFFragment();
        list.add(mFragment1);
        mFragment2 = new ZPSSFragment();
        list.add(mFragment2);
        mFragment3 = new RXKTFragment();
        list.add(mFragment3);
        mFragment4 = new SPKTFragment();
        list.add(mFragment4);

        NavigationFragmentAdapter adapter = new NavigationFragmentAdapter(getChildFragmentManager(), getLifecycle(), list);
        id_viewpager.setAdapter(adapter);//配置Adapter
        id_viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Recorded before the delayed post so that select-all and delete act on the new
                // tab immediately.
                type = position;
                // The lambda captures position rather than reading type. If the user swipes from
                // tab 0 to tab 2 within one second, both pending calls still run, for tab 0 and
                // then tab 2.
                mHandler.postDelayed(() -> {
                    switch (position) {
                        case 0:
                            mFragment1.showAdFirst();
                            break;
                        case 1:
                            mFragment2.showAdFirst();
                            break;
                        case 2:
                            mFragment3.showAdFirst();
                            break;
                        case 3:
                            mFragment4.showAdFirst();
                            break;
                    }
                }, 1000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        String[] titles = new String[]{"老照片修复", "黑白照上色", "人像抠图", "商品抠图"};
        // The lambda indexes titles by pager position, so the titles array must have at least as
        // many entries as the adapter has fragments, currently four each.
        new TabLayoutMediator(sc_act_tab_all, id_viewpager, (tab, position) -> tab.setText(titles[position])).attach();//用于链接TabLayout和ViewPager的小粘合剂

        // Turns off the pager's own instance-state saving. A recreated view then starts from the
        // fresh fragment list built above instead of restoring earlier pager state.
        id_viewpager.setSaveEnabled(false);
    }

    @Override
    protected void initClick() {
        //编辑
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit mode is read from the button's current label, so the label text and
                // isShow must change together. Both branches below keep them in step.
                if (tv_edit.getText().toString().equals("编辑")) {
                    tv_edit.setText("取消");
                    line_bottom.setVisibility(View.VISIBLE);
                    isShow = true;
                } else {
                    tv_edit.setText("编辑");
                    line_bottom.setVisibility(View.GONE);
                    isShow = false;
                }
                // All four adapters are refreshed, not only the current tab's, so every tab
                // redraws for the new isShow value. Each child's historyAdapter must already be
                // non-null when the button is clicked.
                mFragment1.historyAdapter.notifyDataSetChanged();
                mFragment2.historyAdapter.notifyDataSetChanged();
                mFragment3.historyAdapter.notifyDataSetChanged();
                mFragment4.historyAdapter.notifyDataSetChanged();
            }
        });
        //全选
        qm_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the selection flag on the current tab's items and never clears it.
                if (type == 0) {
                    for (int i = 0; i < mFragment1.historyAdapter.getData().size(); i++) {
                        mFragment1.historyAdapter.getData().get(i).setSelect(true);
                    }
                    mFragment1.historyAdapter.notifyDataSetChanged();
                } else if (type == 1) {
                    for (int i = 0; i < mFragment2.historyAdapter.getData().size(); i++) {
                        mFragment2.historyAdapter.getData().get(i).setSelect(true);
                    }
                    mFragment2.historyAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    for (int i = 0; i < mFragment3.historyAdapter.getData().size(); i++) {
                        mFragment3.historyAdapter.getData().get(i).setSelect(true);
                    }
                    mFragment3.historyAdapter.notifyDataSetChanged();
                } else if (type == 3) {
                    for (int i = 0; i < mFragment4.historyAdapter.getData().size(); i++) {
                        mFragment4.historyAdapter.getData().get(i).setSelect(true);
                    }
                    mFragment4.historyAdapter.notifyDataSetChanged();
                }
            }
        });
        //删除
        qm_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch below does the same steps for one tab with its own LocalData list
                // and preference key. Any new tab would need its own branch here and in
                // select-all.
                if (type == 0) {
                    List<PicBean> list = LocalData.getInstance().getZPXFList();
                    // A null stored list becomes an empty one. The selected items are then still
                    // removed from the screen, and an empty JSON list is saved under the tab's
                    // key.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // Walks from the end so that removing index i does not shift entries not yet
                    // visited. Example with [A selected, B, C selected]: i=2 removes C, i=1 keeps
                    // B, and i=0 removes A, leaving [B].
                    for (int i = mFragment1.historyAdapter.getData().size() - 1; i >= 0; i--) {
                        if (mFragment1.historyAdapter.getData().get(i).isSelect()) {
                            // Every stored entry whose URL equals the selected item's URL is
                            // removed, including duplicates. The inner loop also runs backward for
                            // the same index reason.
                            for (int j = list.size() - 1; j >= 0; j--) {
                                if (mFragment1.historyAdapter.getData().get(i).getUrl().equals(list.get(j).getUrl())) {
                                    list.remove(j);
                                }
                            }
                            mFragment1.historyAdapter.getData().remove(i);
                        }
                    }
                    mFragment1.historyAdapter.notifyDataSetChanged();
                    // Saving happens once, after both lists are updated, so the stored JSON
                    // matches what the adapter shows.
                    SPUtils.setParam("myzpxf", JsonUtil.toJson(list));
                } else if (type == 1) {
                    List<PicBean> list = LocalData.getInstance().getZPSSList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (int i = mFragment2.historyAdapter.getData().size() - 1; i >= 0; i--) {
                        if (mFragment2.historyAdapter.getData().get(i).isSelect()) {
                            for (int j = list.size() - 1; j >= 0; j--) {
                                if (mFragment2.historyAdapter.getData().get(i).getUrl().equals(list.get(j).getUrl())) {
                                    list.remove(j);
                                }
                            }
                            mFragment2.historyAdapter.getData().remove(i);
                        }
                    }
                    mFragment2.historyAdapter.notifyDataSetChanged();
                    SPUtils.setParam("myzpss", JsonUtil.toJson(list));
                } else if (type == 2) {
                    List<PicBean> list = LocalData.getInstance().getRXKTList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (int i = mFragment3.historyAdapter.getData().size() - 1; i >= 0; i--) {
                        if (mFragment3.historyAdapter.getData().get(i).isSelect()) {
                            for (int j = list.size() - 1; j >= 0; j--) {
                                if (mFragment3.historyAdapter.getData().get(i).getUrl().equals(list.get(j).getUrl())) {
                                    list.remove(j);
                                }
                            }
                            mFragment3.historyAdapter.getData().remove(i);
                        }
                    }
                    mFragment3.historyAdapter.notifyDataSetChanged();
                    SPUtils.setParam("myrxkt", JsonUtil.toJson(list));
                } else if (type == 3) {
                    List<PicBean> list = LocalData.getInstance().getSPKTList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (int i = mFragment4.historyAdapter.getData().size() - 1; i >= 0; i--) {
                        if (mFragment4.historyAdapter.getData().get(i).isSelect()) {
                            for (int j = list.size() - 1; j >= 0; j--) {
                                if (mFragment4.historyAdapter.getData().get(i).getUrl().equals(list.get(j).getUrl())) {
                                    list.remove(j);
                                }
                            }
                            mFragment4.historyAdapter.getData().remove(i);
                        }
                    }
                    mFragment4.historyAdapter.notifyDataSetChanged();
                    SPUtils.setParam("myspkt", JsonUtil.toJson(list));
                }
            }
        });
    }

    /**
     * Enters the ad scenario before checking the cache, and shows an ad only when one is ready.
     * When nothing is cached, nothing is shown and no load is started.
     */
    private void showCachedAd() {
        ATNative.entryAdScenario(LCAppcation.naviteAdId, "native_ad_show_1");
        if (isAdReady()) {
            showAd();
        }
    }

    private ATShowConfig getATShowConfig() {
        // The scenario id matches the one passed to entryAdScenario in showCachedAd, so the entry
        // and the show are recorded under the same scenario.
        ATShowConfig.Builder builder = new ATShowConfig.Builder()
                .scenarioId("native_ad_show_1");
        builder.showCustomExt("native_ad_show_custom_ext");

        return builder.build();
    }


    /**
     * Runs when the user closes the ad. It empties mData and releases the ad shown in the
     * container.
     */
    private void exitNativePanel() {
        mData.clear();
        destroyAd();
    }

    protected void printLogOnUI(String log) {

    }

    public void destroyAd() {
        // The null guard makes repeated calls harmless. After the first call mNativeAd is null, so
        // onDestroy and the close button can both reach here.
        if (mNativeAd != null) {
            mATNativeView.removeAllViews();
            mATNativeView.setVisibility(View.GONE);
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        // The visible ad's pause and resume are forwarded before the base fragment's own handling.
        if (mNativeAd != null) {
            mNativeAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mNativeAd != null) {
            mNativeAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed showAdFirst call, so a child fragment is not called after this
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        destroyAd();
        // The loader exists only if initATNativeAd has run. Its listeners are cleared so later
        // callbacks do not reach this fragment.
        if (mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }
    }

    private void initATNativeAd(String placementId) {
        // The loader is bound to the hosting activity and the given placement id. Both load
        // callbacks only pass a message to printLogOnUI, and showing the ad is left to showAd.
        mATNative = new ATNative(getActivity(), placementId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                printLogOnUI("onNativeAdLoaded load success...");

            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                printLogOnUI("onNativeAdLoadFail load fail...：" + adError.getFullErrorInfo());
            }
        });
        mATNative.setAdSourceStatusListener(new BaseActivity.ATAdSourceStatusListenerImpl());
    }

    /**
     * Requires initATNativeAd to have been called first, since mATNative is used without a null
     * check. The SDK is set up before the request is made.
     */
    private void loadAd(int w, int h) {
        SDKUtil.initSDK(getActivity());
        printLogOnUI(getString(R.string.anythink_ad_status_loading));
        Map<String, Object> localParams = new HashMap<>();
        // Width and height go to the loader as local extras under these two keys, so the ad can be
        // fitted to the caller's size.
        localParams.put("key_width", w);
        localParams.put("key_height", h);
        mATNative.setLocalExtra(localParams);
        mATNative.makeAdRequest();
    }

    private boolean isAdReady() {
        // Also needs mATNative to exist. Readiness is taken from the load status, and the
        // valid-cache list is only logged, counting 0 when the list is null.
        boolean isReady = mATNative.checkAdStatus().isReady();
        printLogOnUI("isAdReady：" + isReady);
        List<ATAdInfo> adInfoList = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (adInfoList != null ? adInfoList.size() : 0));
        if (adInfoList != null) {
            for (ATAdInfo atAdInfo : adInfoList) {
                Log.i(TAG, "\nCahce detail:" + atAdInfo.toString());
            }
        }
        return isReady;
    }

    private void showAd() {
        // Takes a cached ad under the show config; null means nothing is cached for this placement
        // yet.
        NativeAd nativeAd = mATNative.getNativeAd(getATShowConfig());
        if (nativeAd == null) {
            printLogOnUI("this placement no cache!");
        } else {
            if (mNativeAd != null) {
                // The earlier ad is destroyed before its reference is overwritten, so only the
                // newest one stays alive.
                mNativeAd.destory();
            }

            mNativeAd = nativeAd;
            mNativeAd.setAdRevenueListener(new BaseActivity.AdRevenueListenerImpl());
            mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adInfo, boolean isSuccess) {

                    printLogOnUI("onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    printLogOnUI("native ad onAdImpressed:\n" + entity.toString());
                    // Each impression is passed to MainActivity.reportInfo along with its ad info.
                    MainActivity.reportInfo(entity);
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    printLogOnUI("native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                    printLogOnUI("onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                    printLogOnUI("onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                    printLogOnUI("onAdVideoProgress");
                }
            });
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    printLogOnUI("native ad onAdCloseButtonClick");
                    // Closing the ad removes the panel through exitNativePanel, which hides and
                    // destroys the ad.
                    exitNativePanel();
                }
            });

            // Clears any earlier ad's views so that only one ad is rendered in the container.
            mATNativeView.removeAllViews();

            ATNativePrepareInfo nativePrepareInfo = null;
            try {
                // Created before rendering so that, for self-rendered ads, bindSelfRenderView can
                // fill it with the views to register. prepare below then uses the same object.
                nativePrepareInfo = new ATNativePrepareExInfo();
                // An express ad draws its own view into the container. A self-rendered ad has its
                // material bound into mSelfRenderView, and that view is then placed in the
                // container.
                if (mNativeAd.isNativeExpress()) {
                    mNativeAd.renderAdContainer(mATNativeView, null);
                } else {
                    SelfRenderViewUtil.bindSelfRenderView(getActivity(), mNativeAd.getAdMaterial(), mSelfRenderView, nativePrepareInfo);
                    mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // interaction type 1: the ad offers an app download
            if (!mNativeAd.isNativeExpress() && mNativeAd.getAdMaterial().getNativeAdInteractionType() == 1) {
                // The download listener is attached only when the call-to-action view is a
                // TextView, because its label is what shows the download state.
                if (nativePrepareInfo.getCtaView() != null && nativePrepareInfo.getCtaView() instanceof TextView) {
                    TextView ctaTextView = (TextView) nativePrepareInfo.getCtaView();
                    mNativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                        @Override
                        public void onDownloadStart(ATAdInfo adInfo, long totalBytes, long currBytes, final String fileName, final String appName) {
                            // Download callbacks post to the view, so the label is changed on that
                            // view's UI thread. Each state sets its own label: pause while
                            // starting or updating, resume when paused, install when finished,
                            // start again on failure, open once installed.
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("暂停下载");
                                    printLogOnUI("onDownloadStart totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                                }
                            });

                        }

                        @Override
                        public void onDownloadUpdate(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("暂停下载");
                                    printLogOnUI("onDownloadUpdate totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                                }
                            });
                        }

                        @Override
                        public void onDownloadPause(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("恢复下载");
                                    printLogOnUI("onDownloadPause totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFinish(ATAdInfo adInfo, long totalBytes, String fileName, String appName) {
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("立即安装");
                                    printLogOnUI("onDownloadFinish totalBytes:" + totalBytes + ",appName:" + appName);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFail(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("开始下载");
                                    printLogOnUI("onDownloadFail totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                                }
                            });
                        }

                        @Override
                        public void onInstalled(ATAdInfo adInfo, String fileName, String appName) {
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ctaTextView.setText("打开应用");
                                    printLogOnUI("onInstalled appName:" + appName);
                                }
                            });
                        }
                    });
                }
            }

            // Registers the rendered views for the ad only after rendering, using the filled
            // nativePrepareInfo. The container is then made visible, since destroyAd leaves it
            // hidden.
            mNativeAd.prepare(mATNativeView, nativePrepareInfo);
            mATNativeView.setVisibility(View.VISIBLE);
        }
    }
}
