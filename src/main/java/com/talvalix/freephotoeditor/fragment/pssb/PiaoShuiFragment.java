/*
 * Shows a list of tool groups fetched from a tools server and, when the application allows ad slot
 * 4, a native ad in a container above it. initData starts the ad side: it builds an ATNative
 * loader for the placement and requests an ad sized to the container width at a 4:3 ratio. Two
 * seconds later, on mHandler, it shows the ad only if one is ready by then. showAd renders either
 * an express or a self-rendered ad into mATNativeView and, for download-type self-rendered ads,
 * relabels the call-to-action text as the download progresses. mNativeAd holds the ad on screen;
 * pause and resume are forwarded to it, and destroyAd, onDestroy and the ad's close button release
 * it.
 */
package com.talvalix.freephotoeditor.fragment.pssb;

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
import com.hfd.common.base.BaseFragment;
import com.hfd.common.net.GenericsCallback;
import com.hfd.common.net.HttpBuiler;
import com.hfd.common.net.JsonGenericsSerializator;
import com.hfd.common.util.ToastUtil;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.ad.base.BaseActivity;
import com.talvalix.freephotoeditor.ad.util.SDKUtil;
import com.talvalix.freephotoeditor.ad.util.SelfRenderViewUtil;
import com.talvalix.freephotoeditor.bean.ToolBean;
import com.talvalix.freephotoeditor.fragment.Adapter.ToolHeadAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PiaoShuiFragment extends BaseFragment {
    private static final String TAG = "PiaoShuiFragment";
    //广告的位置
    private ATNativeView mATNativeView;
    /**
     * Self-rendered ads are bound into this view, which is then placed inside mATNativeView;
     * express ads do not use it.
     */
    private View mSelfRenderView;
    public final static String NATIVE_SELF_RENDER_TYPE = "1";//自渲染原生广告
    public final static String NATIVE_EXPRESS_TYPE = "2"; //模版渲染原生广告

    private ATNative mATNative; //广告加载
    /**
     * Uses the looper of the thread that constructs the fragment; onDestroy removes all of its
     * pending callbacks so the delayed show cannot run afterwards.
     */
    private final Handler mHandler = new Handler();
    /**
     * The ad currently rendered, or null; the lifecycle forwarding and destroyAd act only while it
     * is set.
     */
    private NativeAd mNativeAd;//广告内容

    private final List<String> mData = new ArrayList<>();
    RecyclerView rv;
    ToolHeadAdapter toolHeadAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_pssb;
    }


    @Override
    protected void initView() {
        rv = fvbi(R.id.rv);

        mATNativeView = fvbi(R.id.native_ad_view);
        mSelfRenderView = fvbi(R.id.native_selfrender_view);
    }

    @Override
    protected void initData() {
        // The delayed show is only posted inside this branch, so the later isAdReady and showAd
        // calls run only after mATNative has been created here.
        if (LCAppcation.getInstance().isShowAd(4)) {
            initATNativeAd(LCAppcation.naviteAdId);
            // The width falls back to the screen width when the container reports 0, e.g. a 1080
            // px wide screen gives a 1080 by 810 request.
            int width;
            if (mATNativeView.getWidth() != 0) {
                width = mATNativeView.getWidth();
            } else {
                width = getResources().getDisplayMetrics().widthPixels;
            }
            loadAd(width, width * 3 / 4); //the size you want to display.
            // The result is only logged here; whether the ad is shown is decided in the delayed
            // task below.
            isAdReady(); //check the ad status

            // The load gets two seconds; nothing else in this class calls showAd, so an ad that
            // becomes ready later is not shown.
            mHandler.postDelayed(() -> {

                // Enters the same scenario id that getATShowConfig later passes when taking the ad
                // from the cache.
                ATNative.entryAdScenario(LCAppcation.naviteAdId, "native_ad_show_1");
                if (isAdReady()) {
                    showAd();
                }
            }, 2000);
        }


        // The adapter starts empty and is filled by thirdPartyAppInfo, which runs last so rv
        // already has its adapter when the response arrives.
        toolHeadAdapter = new ToolHeadAdapter(new ArrayList<>());
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(toolHeadAdapter);

        thirdPartyAppInfo();
    }

    protected void printLogOnUI(String s) {
    }

    @Override
    protected void initClick() {

    }

    /**
     * Uses the same scenario id as the entryAdScenario call in initData.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.scenarioId("native_ad_show_1");
        builder.showCustomExt("native_ad_show_custom_ext");

        return builder.build();
    }

    /**
     * Reached from the ad's close button; the ad is destroyed and its container hidden.
     */
    private void exitNativePanel() {
        mData.clear();
        destroyAd();
    }

    /**
     * Does nothing when no ad is held; otherwise empties and hides the container, then destroys
     * the ad and clears mNativeAd, so a second call does nothing.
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
        // Pending delayed shows are dropped before the ad is released, then the loader's listeners
        // are cleared.
        mHandler.removeCallbacksAndMessages(null);
        destroyAd();
        if (mATNative != null) {
            mATNative.setAdListener(null);//Release callback
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * The load callbacks only log, so readiness is polled later through isAdReady rather than
     * acted on from onNativeAdLoaded.
     */
    private void initATNativeAd(String placementId) {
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
        //add ad source status listener.
        mATNative.setAdSourceStatusListener(new BaseActivity.ATAdSourceStatusListenerImpl());
    }

    /**
     * Width and height come from initData and travel to the loader as local extras under key_width
     * and key_height before makeAdRequest starts the fill.
     */
    private void loadAd(int width, int height) {
        //Set the size of the ad size first.
        SDKUtil.initSDK(getActivity());
        printLogOnUI(getString(R.string.anythink_ad_status_loading));
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        mATNative.setLocalExtra(localMap);
        //Start loading to fill ad data
        mATNative.makeAdRequest();
    }


    /**
     * Returns the loader's ready flag; the cache list is only logged, a null list is logged as
     * size 0, and neither changes the result.
     */
    private boolean isAdReady() {
        boolean isReady = mATNative.checkAdStatus().isReady();
        printLogOnUI("isAdReady：" + isReady);
        List<ATAdInfo> caches = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (caches != null ? caches.size() : 0));//Returned data for the caching currently available for this placement
        if (caches != null) {
            for (ATAdInfo adInfo : caches) {
                Log.i(TAG, "\nCahce detail:" + adInfo.toString());//get each detailed cache information under this placement.
            }
        }

        return isReady;
    }

    /**
     * Takes a cached ad for the show scenario and returns without showing anything when none is
     * available.
     */
    private void showAd() {
        NativeAd nativeAd = mATNative.getNativeAd(getATShowConfig());
        if (nativeAd == null) {
            printLogOnUI("this placement no cache!");
            return;
        }
        // The previously held ad is destroyed before being replaced, so the fragment holds one ad
        // at a time.
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
        mNativeAd = nativeAd;
        nativeAd.setAdRevenueListener(new BaseActivity.AdRevenueListenerImpl()); //Set the third-party ad revenue and revenue details

        //Sets the ad interaction listener.
        nativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adInfo, boolean isSuccess) {
                printLogOnUI("onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                printLogOnUI("native ad onAdImpressed:\n" + adInfo.toString());
                MainActivity.reportInfo(adInfo);


            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                printLogOnUI("native ad onAdClicked:\n" + adInfo.toString());
            }

            //Callback of playing status of the video ad,only for callback of video ads
            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                printLogOnUI("onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                printLogOnUI("onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int i) {
                printLogOnUI("onAdVideoProgress");
            }

        });
        // The close button clears mData and destroys the ad, which also hides the container.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                printLogOnUI("native ad onAdCloseButtonClick");
                exitNativePanel();
            }

        });

        // Removes any earlier ad views so the new ad renders into an empty container.
        mATNativeView.removeAllViews();
        ATNativePrepareInfo nativePrepareInfo = null;


        try {
            // The prepare info is created for both ad kinds, but only the self-render branch fills
            // it through bindSelfRenderView; it is then passed to prepare at the end.
            nativePrepareInfo = new ATNativePrepareExInfo();
            // Express ads supply their own view; self-rendered ads are first bound into
            // mSelfRenderView, which is then rendered inside the container.
            if (nativeAd.isNativeExpress()) {
                nativeAd.renderAdContainer(mATNativeView, null);//Bind event to the ATNativeView.
            } else {
                //Self-Rendering
                SelfRenderViewUtil.bindSelfRenderView(getActivity(), nativeAd.getAdMaterial(), mSelfRenderView, nativePrepareInfo);
                nativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!nativeAd.isNativeExpress()) {
            // The code treats interaction type 1 as an app download, and attaches the download
            // listener only when the bound call-to-action view is a TextView.
            if (nativeAd.getAdMaterial().getNativeAdInteractionType() == 1) { //Listening for APP download status
                if (nativePrepareInfo.getCtaView() != null && nativePrepareInfo.getCtaView() instanceof TextView) {
                    TextView ctaTextView = (TextView) nativePrepareInfo.getCtaView();
                    // The call-to-action label follows the download state: start and update show
                    // the pause label, pause shows resume, finish shows install, fail shows start
                    // again, and installed shows open app.
                    nativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                        @Override
                        public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                            // Each label change is posted to the text view rather than set
                            // directly from the callback.
                            ctaTextView.post(new Runnable() {
                                @Override
                                public void run() {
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
            }
        }

        // prepare also runs for express ads, with the prepare info that no bind step has filled.
        nativeAd.prepare(mATNativeView, nativePrepareInfo); //Bind event to the ATNativeView.

        // The container is made visible only here; destroyAd hides it again.
        mATNativeView.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the tool groups for the configured app id; a progress dialog is shown first and
     * dismissed in both the error and the response callback.
     */
    private void thirdPartyAppInfo() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("weishiAppId", LCAppcation.weishiAppId);


        showDialog();
        HttpBuiler.getInfo(LCAppcation.toolsServer + "/h5/api/tools/groupByType", hashMap).build().execute(new GenericsCallback<ToolBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dissmiss();
                // On a network or parse error the list is left unchanged and the exception message
                // is shown as a toast.
                ToastUtil.showShortToast(e.getMessage());
            }

            @Override
            public void onResponse(ToolBean response, int id) {
                dissmiss();
                // Code 200 with a non-empty list replaces the adapter data; 200 with a null or
                // empty list clears it and shows the empty layout; any other code only toasts the
                // server message and leaves the list as it was.
                if (response.getCode() == 200) {//成功
                    if (response.getData() != null && response.getData().size() > 0) {
                        toolHeadAdapter.getData().clear();
                        toolHeadAdapter.setNewData(response.getData());
                        toolHeadAdapter.notifyDataSetChanged();
                    } else {
                        toolHeadAdapter.setNewData(null);
                        toolHeadAdapter.setEmptyView(R.layout.empty_view);
                    }
                } else {
                    ToastUtil.showShortToast(response.getMsg());

                }

            }
        });
    }


}
