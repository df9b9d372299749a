/*
 * Shows the pictures returned by LocalData's SPKT list in a RecyclerView, and once per fragment
 * instance loads and shows one native ad through the ATNative SDK. initData relies on rv from
 * initView; it fills the adapter and sets the click handler, and a sticky PicRef event later
 * refills the same adapter from the same source. showAdFirst creates the loader, requests an ad
 * sized to the container, and two seconds later shows it if one is ready. showAd swaps the ad into
 * mATNativeView, the lifecycle overrides forward pause and resume to it, and onDestroy cancels the
 * pending show, destroys the ad and unregisters from EventBus.
 */
package com.talvalix.freephotoeditor.fragment.lilv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hfd.common.base.BaseFragment;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.ad.base.BaseActivity;
import com.talvalix.freephotoeditor.ad.util.SDKUtil;
import com.talvalix.freephotoeditor.ad.util.SelfRenderViewUtil;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.bean.PicRef;
import com.talvalix.freephotoeditor.fragment.Adapter.HistoryAdapter;
import com.talvalix.freephotoeditor.fragment.home.PicturePreviewActivity;
import com.talvalix.freephotoeditor.fragment.lilv.LiLvFragment;
import com.talvalix.freephotoeditor.utils.LocalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SPKTFragment extends BaseFragment {

    public static final String NATIVE_SELF_RENDER_TYPE = "1";        //原生自渲染类型
    public static final String NATIVE_EXPRESS_TYPE = "2";            //原生模板类型

    RecyclerView rv;
    /**
     * Each instance has its own adapter, so no view of a destroyed one is kept. initData and
     * onEvent always clear it before refilling, so rows are never duplicated.
     */
    public HistoryAdapter historyAdapter = new HistoryAdapter(new ArrayList<>());
    private final List<String> mData = new ArrayList<>();
    /**
     * Container for the rendered ad; destroyAd sets it GONE and showAd sets it VISIBLE.
     */
    private ATNativeView mATNativeView;
    /**
     * Layout that SelfRenderViewUtil fills with ad material for non-express ads before it is
     * placed inside mATNativeView.
     */
    private View mSelfRenderView;
    /**
     * The ad currently shown, or null when none is; destroyAd, onPause and onResume all test it
     * before use.
     */
    private NativeAd mNativeAd;
    /**
     * Loader created only when showAdFirst passes the isShowAd check, so it stays null otherwise
     * and onDestroy must test it.
     */
    private ATNative mATNative;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed show
     * from showAdFirst, and onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected int setLayout() {
        return R.layout.fragment_lilv_info;
    }

    @Override
    protected void initView() {
        rv = fvbi(R.id.rv);
        mATNativeView = fvbi(R.id.native_ad_view);
        mSelfRenderView = fvbi(R.id.native_selfrender_view);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void initData() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(historyAdapter);
        // A null list is treated as empty, so the empty-view branch is taken instead of throwing.
        List<PicBean> picList = LocalData.getInstance().getSPKTList();
        if (picList == null) {
            picList = new ArrayList<>();
        }
        // A non-empty list replaces the adapter contents (three stored pictures give three rows);
        // an empty one clears the rows and installs R.layout.empty_view.
        if (picList.size() > 0) {
            historyAdapter.getData().clear();
            historyAdapter.addData(picList);
            historyAdapter.notifyDataSetChanged();
        } else {
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // While the static LiLvFragment.isShow flag is set, a tap flips the row's select
                // flag and redraws the list; otherwise it opens PicturePreviewActivity with the
                // row's URL under the key "picUrl".
                if (LiLvFragment.isShow) {
                    //编辑模式
                    if (historyAdapter.getData().get(position).isSelect()) {
                        historyAdapter.getData().get(position).setSelect(false);
                    } else {
                        historyAdapter.getData().get(position).setSelect(true);
                    }
                    historyAdapter.notifyDataSetChanged();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("picUrl", historyAdapter.getData().get(position).getUrl());
                    toClass(PicturePreviewActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Set before the isShowAd check, so showAdFirst does its work at most once per instance, even
     * when ads are not allowed on the first call.
     */
    private boolean isFirst = false;

    public void showAdFirst() {
        if (isFirst) {
            return;
        }
        isFirst = true;
        if (LCAppcation.getInstance().isShowAd(45)) {
            initATNativeAd(LCAppcation.naviteAdId);
            int nativeAdWidth;
            // Before layout the container's width is 0, so the screen width is used instead, e.g.
            // 1080 px gives a height of 1080 * 3 / 4 = 810.
            if (mATNativeView.getWidth() != 0) {
                nativeAdWidth = mATNativeView.getWidth();
            } else {
                //You can setup native ad width dynamically;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                nativeAdWidth = dm.widthPixels;
            }
            int nativeAdHeight = nativeAdWidth * 3 / 4;
            loadAd(nativeAdWidth, nativeAdHeight);
            // Called here only for its logging of ready state and cache contents right after the
            // request; the returned value is ignored.
            isAdReady();
            // After 2000 ms the scenario "native_ad_show_1" is entered, matching getATShowConfig,
            // and the ad is shown only if it is ready by then; because isFirst is already true, a
            // later call does not try again.
            mHandler.postDelayed(() -> {
                ATNative.entryAdScenario(LCAppcation.naviteAdId, "native_ad_show_1");
                if (isAdReady()) {
                    showAd();
                }
            }, 2000);
        }
    }

    private static final String TAG = SPKTFragment.class.getSimpleName();

    /**
     * Sticky delivery means a PicRef posted before registration arrives as soon as initView
     * registers, and MAIN runs it on the UI thread, so it may update the adapter before initData
     * attaches it to rv. The event's contents are not read; the list is reloaded from LocalData.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PicRef picRef) {
        List<PicBean> picList = LocalData.getInstance().getSPKTList();
        if (picList == null) {
            picList = new ArrayList<>();
        }
        if (picList.size() > 0) {
            historyAdapter.getData().clear();
            historyAdapter.addData(picList);
            historyAdapter.notifyDataSetChanged();
        } else {
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The scenario id is the same one passed to entryAdScenario in showAdFirst.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.scenarioId("native_ad_show_1");
        builder.showCustomExt("native_ad_show_custom_ext");
        return builder.build();
    }

    /**
     * Reached from the ad's close button; it empties mData and removes the ad.
     */
    private void exitNativePanel() {
        mData.clear();
        destroyAd();
    }

    /**
     * Does nothing when no ad is shown. Otherwise it empties and hides the container, destroys the
     * ad and nulls the field, so repeated calls and the lifecycle hooks skip it.
     */
    public void destroyAd() {
        if (mNativeAd != null) {
            mATNativeView.removeAllViews();
            mATNativeView.setVisibility(View.GONE);
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to the shown ad before the fragment pauses; onResume does the same
        // for resume.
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
        // Drops the pending delayed show so it cannot run showAd against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        destroyAd();
        // Detaching the loader's listeners stops the callbacks from holding on to this fragment.
        if (mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Has an empty body, so every status message passed to it is dropped; only isAdReady also
     * writes to Logcat.
     */
    protected void printLogOnUI(String logInfo) {
    }

    private void initATNativeAd(String placementId) {
        // Both load callbacks only log; display is driven by the delayed check in showAdFirst, not
        // by onNativeAdLoaded.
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
     * Needs mATNative from initATNativeAd. The requested size goes to the SDK as local extras
     * under "key_width" and "key_height" before the request is made.
     */
    private void loadAd(int width, int height) {
        SDKUtil.initSDK(getActivity());
        printLogOnUI(getString(R.string.anythink_ad_status_loading));
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        mATNative.setLocalExtra(localExtra);
        mATNative.makeAdRequest();

    }

    /**
     * Returns the loader's ready state and logs each valid cached ad; a null cache list is logged
     * as size 0.
     */
    private boolean isAdReady() {
        boolean isAdReady = mATNative.checkAdStatus().isReady();
        printLogOnUI("isAdReady：" + isAdReady);
        List<ATAdInfo> atAdInfoList = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (atAdInfoList != null ? atAdInfoList.size() : 0));
        if (atAdInfoList != null) {
            for (ATAdInfo atAdInfo : atAdInfoList) {
                Log.i(TAG, "\nCahce detail:" + atAdInfo.toString());
            }
        }
        return isAdReady;
    }

    private void showAd() {
        // Returns null when the placement has no cached ad, which leads to the "no cache" log in
        // the else branch.
        NativeAd nativeAd = mATNative.getNativeAd(getATShowConfig());
        if (nativeAd != null) {
            // The previous ad is destroyed before the field is replaced, so only one ad is held at
            // a time.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;

            mNativeAd.setAdRevenueListener(new BaseActivity.AdRevenueListenerImpl());

            mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isSuccess) {
                    printLogOnUI("onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    printLogOnUI("native ad onAdImpressed:\n" + atAdInfo.toString());
                    MainActivity.reportInfo(atAdInfo);
                }

                @Override
                public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    printLogOnUI("native ad onAdClicked:\n" + atAdInfo.toString());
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
                public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                    printLogOnUI("onAdVideoProgress");
                }
            });

            // The close button calls exitNativePanel, which destroys the ad and hides the
            // container.
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick( ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    printLogOnUI("native ad onAdCloseButtonClick");
                    exitNativePanel();
                }
            });

            // Clears any earlier ad view so the container holds only the one being rendered.
            mATNativeView.removeAllViews();
            ATNativePrepareInfo atNativePrepareExInfo = null;
            try {
                atNativePrepareExInfo = new ATNativePrepareExInfo();
                // Express ads render their own view into the container. Self-render ads first bind
                // their material into mSelfRenderView, recording the clickable views in
                // atNativePrepareExInfo, and that view is then placed in the container.
                if (mNativeAd.isNativeExpress()) {
                    mNativeAd.renderAdContainer(mATNativeView, null);
                } else {
                    SelfRenderViewUtil.bindSelfRenderView(getActivity(), mNativeAd.getAdMaterial(), mSelfRenderView, atNativePrepareExInfo);
                    mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The download listener is attached only for self-render ads whose interaction type is
            // 1 and whose call-to-action view is a TextView, because each callback rewrites that
            // view's text.
            if (!mNativeAd.isNativeExpress() && mNativeAd.getAdMaterial().getNativeAdInteractionType() == 1 && atNativePrepareExInfo.getCtaView() != null && atNativePrepareExInfo.getCtaView() instanceof TextView) {
                final TextView ctaTextView = (TextView) atNativePrepareExInfo.getCtaView();
                mNativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                    @Override
                    public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                        // setText must run on the main thread, so every download callback posts
                        // its update through the CTA view.
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each download state sets its own label on the call-to-action
                                // view.
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadStart totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });

                    }

                    @Override
                    public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadUpdate totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });

                    }

                    @Override
                    public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("恢复下载");
                                printLogOnUI("onDownloadPause totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });

                    }

                    @Override
                    public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("立即安装");
                                printLogOnUI("onDownloadFinish totalBytes:" + totalBytes + ",appName:" + appName);
                            }
                        });

                    }

                    @Override
                    public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("开始下载");
                                printLogOnUI("onDownloadFail totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });

                    }

                    @Override
                    public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {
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

            // prepare registers the container and the views collected in atNativePrepareExInfo;
            // the container is then made visible, undoing any earlier GONE from destroyAd.
            mNativeAd.prepare(mATNativeView, atNativePrepareExInfo);
            mATNativeView.setVisibility(View.VISIBLE);

        } else {
            // Nothing is shown and the container keeps its current visibility.
            printLogOnUI("this placement no cache!");
        }
    }
}
