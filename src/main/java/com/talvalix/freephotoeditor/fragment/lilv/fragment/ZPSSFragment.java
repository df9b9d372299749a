/*
 * Shows a stored list of pictures in a RecyclerView and, once per fragment instance, can load and
 * show a native ad in a container on the same screen. The list comes from LocalData's ZPSS list.
 * It is loaded in initData and reloaded on each PicRef EventBus event. A tap either toggles the
 * item's selection or opens the picture preview, depending on LiLvFragment.isShow. The ad path is
 * showAdFirst, then initATNativeAd and loadAd, then a 2-second delayed readiness check that calls
 * showAd. mNativeAd holds the shown ad, gets pause and resume calls, and is destroyed when
 * replaced, closed or when the fragment is destroyed; initView must run before showAdFirst because
 * the ad views are looked up there.
 */
package com.talvalix.freephotoeditor.fragment.lilv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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

public class ZPSSFragment extends BaseFragment {
    RecyclerView rv;
    /**
     * One adapter and list per instance, so a recreated fragment keeps no view of the old one.
     */
    public HistoryAdapter historyAdapter =  new HistoryAdapter(new ArrayList<>());
    private final List<String> mData = new ArrayList<>();
    /**
     * Container the ad is rendered into; destroyAd hides it and the end of showAd makes it
     * visible.
     */
    private ATNativeView mATNativeView;
    /**
     * Layout that self-rendered (non-express) ads bind their material into before it is rendered
     * inside mATNativeView.
     */
    private View mSelfRenderView;

    private static final String TAG = "ZPSSFragment";
    private ATNative mATNative;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; onDestroy empties its queue.
     */
    private final Handler mHandler = new Handler();

    public final static String NATIVE_SELF_RENDER_TYPE = "1";
    public final static String NATIVE_EXPRESS_TYPE = "2";
    /**
     * The ad currently shown, or null when none is shown; showAd and destroyAd both call destory
     * on the old ad before dropping it.
     */
    private NativeAd mNativeAd;
    /**
     * Set by the first showAdFirst call and never reset, so the ad is requested at most once per
     * fragment instance.
     */
    private boolean isFirst = false;

    @Override
    protected int setLayout() {
        return R.layout.fragment_lilv_info;
    }

    @Override
    protected void initView() {
        rv =  fvbi(R.id.rv);
        mATNativeView = fvbi(R.id.native_ad_view);
        mSelfRenderView = fvbi(R.id.native_selfrender_view);

        // Registered here and unregistered in onDestroy; because onEvent is sticky, the latest
        // PicRef posted before registration is delivered right away.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(historyAdapter);

        // A null result is treated as an empty list, so both cases end in the empty-view branch.
        List<PicBean> picBeans = LocalData.getInstance().getZPSSList();
        if(picBeans == null){
            picBeans = new ArrayList<>();
        }
        if(picBeans.size() >0){
            // Clearing before addData stops entries from an earlier load being shown twice.
            historyAdapter.getData().clear();
            historyAdapter.addData(picBeans);
            historyAdapter.notifyDataSetChanged();
        }else {
            historyAdapter.getData().clear();
            // With no data the adapter shows the empty_view layout instead of rows.
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }

        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // LiLvFragment.isShow is a static flag shared with the parent screen; while it is
                // true, a tap flips the item's isSelect flag instead of navigating, and
                // notifyDataSetChanged redraws every row so the new state shows.
                if(LiLvFragment.isShow){
                    if(historyAdapter.getData().get(position).isSelect()){
                        historyAdapter.getData().get(position).setSelect(false);
                    }else {
                        historyAdapter.getData().get(position).setSelect(true);
                    }
                    historyAdapter.notifyDataSetChanged();
                }else{
                    // Otherwise the tapped picture's URL is passed to PicturePreviewActivity under
                    // the key "picUrl".
                    Bundle bundle = new Bundle();
                    bundle.putString("picUrl",historyAdapter.getData().get(position).getUrl());
                    toClass(PicturePreviewActivity.class,bundle);
                }
            }
        });
    }

    @Override
    protected void initClick() {

    }

    public void showAdFirst() {
        if (isFirst) {
            return;
        }
        isFirst = true;
        if(LCAppcation.getInstance().isShowAd(43)){
            initATNativeAd(LCAppcation.naviteAdId);
            // Before layout the view width is 0, so the screen width is used instead; on a
            // 1080-pixel-wide screen the request asks for 1080 by 810, since height is width times
            // 3 divided by 4 in integer math.
            int view_w = mATNativeView.getWidth() != 0 ? mATNativeView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            loadAd(view_w, view_w * 3 / 4);
            // The return value is discarded; this call only logs readiness and cache contents
            // right after the request is made.
            isAdReady();
            // After 2 seconds the scenario is entered and the ad is shown only if it is ready by
            // then; nothing retries, and isFirst stays true, so a slower load leaves the ad
            // unshown.
            mHandler.postDelayed(() -> {
                ATNative.entryAdScenario(LCAppcation.naviteAdId, "native_ad_show_1");
                if (isAdReady()) {
                    showAd();
                }
            },2000);

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PicRef event) {
        List<PicBean> picBeans = LocalData.getInstance().getZPSSList();
        if(picBeans == null){
            picBeans = new ArrayList<>();
        }
        if(picBeans.size() >0){
            historyAdapter.getData().clear();
            historyAdapter.addData(picBeans);
            historyAdapter.notifyDataSetChanged();
        }else {
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }
    }


    protected void printLogOnUI(String message) {
    }

    /**
     * The scenario ID matches the one passed to entryAdScenario in showAdFirst.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.scenarioId("native_ad_show_1");
        builder.showCustomExt("native_ad_show_custom_ext");
        return builder.build();
    }

    /**
     * Reached when the user taps the ad's close button.
     */
    private void exitNativePanel() {
        mData.clear();
        destroyAd();
    }
    /**
     * Does nothing when no ad is shown; otherwise it empties and hides the container before
     * releasing the ad, and nulls the field so later calls do nothing.
     */
    public void destroyAd() {
        if (mNativeAd != null) {
            mATNativeView.removeAllViews();
            mATNativeView.setVisibility(View.GONE);
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    public void onPause() {
        if (mNativeAd != null) {
            mNativeAd.onPause();
        }
        super.onPause();
    }

    public void onResume() {
        if (mNativeAd != null) {
            mNativeAd.onResume();
        }
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed show before the ad is released, so showAd cannot run after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        destroyAd();
        // mATNative exists only if showAdFirst passed the isShowAd check; clearing its listeners
        // stops SDK callbacks into this fragment after destruction.
        if (mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }

        EventBus.getDefault().unregister(this);
    }

    private void initATNativeAd(String placementId) {
        // The load listener only logs; the ad is shown by the delayed readiness check in
        // showAdFirst, not from onNativeAdLoaded.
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

    private void loadAd(int width, int height) {
        // The SDK is initialised before each request; width and height go into the local extras
        // under key_width and key_height as the ad's size.
        SDKUtil.initSDK(getActivity());
        printLogOnUI(getString(R.string.anythink_ad_status_loading));
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        mATNative.setLocalExtra(localExtra);
        mATNative.makeAdRequest();

    }


    private boolean isAdReady() {
        // Readiness comes from checkAdStatus alone; the cache list is read only to log its size
        // and entries.
        boolean isReady = mATNative.checkAdStatus().isReady();
        printLogOnUI("isAdReady：" + isReady);
        List<ATAdInfo> atAdInfos = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (atAdInfos != null ? atAdInfos.size() : 0));
        if (atAdInfos != null) {
            for (ATAdInfo atAdInfo : atAdInfos) {
                Log.i(TAG, "\nCahce detail:" + atAdInfo.toString());
            }
        }


        return isReady;
    }

    private void showAd() {
        ATShowConfig showConfig = getATShowConfig();

        // Takes a cached ad for this scenario; with none cached, the method returns and leaves the
        // current ad in place.
        NativeAd nativeAd = mATNative.getNativeAd(showConfig);
        if (nativeAd != null) {
            // A previously shown ad is destroyed before the new one replaces it.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;

        } else {
            printLogOnUI("this placement no cache!");
            return;
        }

        mNativeAd.setAdRevenueListener(new BaseActivity.AdRevenueListenerImpl());
        mNativeAd.setNativeEventListener(new ATNativeEventExListener() {

            @Override
            public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo entity, boolean isSuccess) {
                printLogOnUI("onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                printLogOnUI("native ad onAdImpressed:\n" + entity.toString());
                // Impressions are passed on to MainActivity.reportInfo; the other events only log.
                MainActivity.reportInfo(entity);
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                printLogOnUI("native ad onAdClicked:\n" + entity.toString());
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                printLogOnUI("onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                printLogOnUI("onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                printLogOnUI("onAdVideoProgress");
            }
        });
        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                printLogOnUI("native ad onAdCloseButtonClick");

                exitNativePanel();
            }
        });

        // Removes the previous ad's views so only one ad sits in the container.
        mATNativeView.removeAllViews();
        ATNativePrepareInfo atNativePrepareInfo = null;

        try {

            // Created in both branches, but only the self-render branch fills it through
            // bindSelfRenderView; express ads render straight into the container.
            atNativePrepareInfo = new ATNativePrepareExInfo();
            if (mNativeAd.isNativeExpress()) {
                mNativeAd.renderAdContainer(mATNativeView, null);
            } else {
                SelfRenderViewUtil.bindSelfRenderView(getActivity(), mNativeAd.getAdMaterial(), mSelfRenderView, atNativePrepareInfo);
                mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For self-rendered ads whose interaction type is 1, a download listener is attached only
        // when bindSelfRenderView set a TextView as the CTA view, so that its label can follow the
        // download state.
        if (!mNativeAd.isNativeExpress() && mNativeAd.getAdMaterial().getNativeAdInteractionType() == 1) {

            if (atNativePrepareInfo.getCtaView() != null && atNativePrepareInfo.getCtaView() instanceof TextView) {
                TextView ctaTextView = (TextView) atNativePrepareInfo.getCtaView();
                // Each callback sets a label for its state: start and update share one label,
                // while pause, finish, fail and install each set their own.
                mNativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                    @Override
                    public void onDownloadStart(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
                        // Download callbacks post to the CTA view, so the text change runs on its
                        // UI thread.
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadStart totalBytes:" + l + ",currBytes:" + l1 + ",appName:" + s1);
                            }
                        });
                    }

                    @Override
                    public void onDownloadUpdate(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadUpdate totalBytes:" + l + ",currBytes:" + l1 + ",appName:" + s1);
                            }
                        });
                    }

                    @Override
                    public void onDownloadPause(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("恢复下载");
                                printLogOnUI("onDownloadPause totalBytes:" + l + ",currBytes:" + l1 + ",appName:" + s1);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFinish(ATAdInfo atAdInfo, long l, String s, String s1) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("立即安装");
                                printLogOnUI("onDownloadFinish totalBytes:" + l + ",appName:" + s1);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFail(ATAdInfo atAdInfo, long l, long l1, String s, String s1) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("开始下载");
                                printLogOnUI("onDownloadFail totalBytes:" + l + ",currBytes:" + l1 + ",appName:" + s1);
                            }
                        });
                    }

                    @Override
                    public void onInstalled(ATAdInfo atAdInfo, String s, String s1) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("打开应用");
                                printLogOnUI("onInstalled appName:" + s1);
                            }
                        });
                    }
                });
            }
        }
        // prepare runs after rendering, with the prepare info filled in by the self-render branch,
        // and only then is the container made visible.
        mNativeAd.prepare(mATNativeView, atNativePrepareInfo);
        mATNativeView.setVisibility(View.VISIBLE);
    }
}
