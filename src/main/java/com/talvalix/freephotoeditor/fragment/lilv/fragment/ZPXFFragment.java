/*
 * Shows the stored picture list from LocalData.getZPXFList in a RecyclerView, and can show one
 * native ad from the AnyThink SDK above it. initView binds the views and registers with EventBus.
 * initData attaches the adapter and fills it. Any sticky PicRef event reloads the list the same
 * way. Tapping an item either toggles its selection, while LiLvFragment.isShow is true, or opens
 * PicturePreviewActivity. showAdFirst runs at most once per instance: it creates the ATNative,
 * requests an ad, and shows it 2000 ms later if one is cached. onDestroy cancels that pending
 * check, releases the ad and its listeners, and unregisters from EventBus.
 */
package com.talvalix.freephotoeditor.fragment.lilv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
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

/**
 * mATNative, mNativeAd and mHandler are shared by the ad methods. initATNativeAd must run before
 * loadAd, isAdReady or showAd, because all three dereference mATNative without a null check.
 */
public class ZPXFFragment extends BaseFragment {
    private static final String TAG = ZPXFFragment.class.getSimpleName();
    public static final String NATIVE_SELF_RENDER_TYPE = "1";
    public static final String NATIVE_EXPRESS_TYPE = "2";
    private ATNativeView mATNativeView;
    private View mSelfRenderView;
    private ATNative mATNative;
    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread. The
     * delayed cache check posted in showAdFirst runs on it, and onDestroy clears it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the ad currently rendered, or null when none is shown. showAd replaces it, destroyAd
     * releases it, and the pause and resume forwarding skips it while it is null.
     */
    private NativeAd mNativeAd;
    private final List<String> mData = new ArrayList<String>();
    /**
     * Set before any ad check and never reset, so a second call to showAdFirst returns at once,
     * even if the first call requested nothing.
     */
    private boolean isFirst=false;
    RecyclerView rv;
    /**
     * One adapter and item list per instance, so no view of a destroyed one is kept; initData
     * and onEvent both clear it and refill it from LocalData.
     */
    public HistoryAdapter historyAdapter=new HistoryAdapter(new ArrayList<PicBean>());

    @Override
    protected int setLayout() {
        return R.layout.fragment_lilv_info;
    }

    @Override
    protected void initView() {
        rv=fvbi(R.id.rv);
        mATNativeView=fvbi(R.id.native_ad_view);
        mSelfRenderView=fvbi(R.id.native_selfrender_view);
        // Because onEvent is sticky and runs on the main thread, registering delivers the last
        // posted PicRef immediately, so the list can be refilled before initData runs. It touches
        // only historyAdapter, which exists from construction.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(historyAdapter);

        // A null result from LocalData is treated like an empty list, so size is always readable.
        List<PicBean> picList=LocalData.getInstance().getZPXFList();
        if (picList == null) {
            picList = new ArrayList<>(); // 初始化为空列表
        }

        int size=picList.size();
        // With three stored pictures, the adapter data is replaced by those three. With zero, the
        // data is cleared and the empty layout is set, so BaseQuickAdapter shows that layout
        // instead of rows.
        if (size>0){
            historyAdapter.getData().clear();
            historyAdapter.addData(picList);
            historyAdapter.notifyDataSetChanged();
        }else {
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }


        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // LiLvFragment.isShow is read at tap time, not at setup. While it is true, a tap
                // flips isSelect on the PicBean held in the adapter data, and notifyDataSetChanged
                // rebinds every row to show the new state.
                if (LiLvFragment.isShow) {
                    // 切换选中状态
                    if (historyAdapter.getData().get(position).isSelect()){
                        historyAdapter.getData().get(position).setSelect(false);

                    }else {
                        historyAdapter.getData().get(position).setSelect(true);
                    }

                    historyAdapter.notifyDataSetChanged();
                }else {
                    Bundle bundle = new Bundle();
                    // The tapped item's URL is passed under the key picUrl.
                    bundle.putString("picUrl", historyAdapter.getData().get(position).getUrl());
                    toClass(PicturePreviewActivity.class,bundle);
                }
            }
        });
    }

    @Override
    protected void initClick() {

    }

    //Fragment内显示第一个广告
    public void showAdFirst() {
        if (isFirst){
            return;
        }
        isFirst=true;
        // Only when isShowAd passes for 43 is anything created or requested. Otherwise isFirst is
        // already true and no later call tries again.
        if (LCAppcation.getInstance().isShowAd(43)){
            final String PLACEMENT_ID = LCAppcation.naviteAdId;
            // Must come before loadAd and isAdReady, which use the ATNative created here.
            initATNativeAd(PLACEMENT_ID);
            //宽度未确定时使用屏幕宽度
            int width = mATNativeView.getWidth() != 0 ? mATNativeView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Integer division truncates. A 1080-pixel width gives a height of 810, and 1081 also
            // gives 810.
            int height = width * 3 / 4; //固定比例设置
            loadAd(width, height);

            // The result is discarded here; the call only logs the cache state right after the
            // request starts.
            isAdReady();
            // The cache is checked once, 2000 ms later, unless the fragment is destroyed first. If
            // no ad is cached by then, nothing is shown and no retry follows.
            mHandler.postDelayed( () ->{
                // The scenario id matches the one in getATShowConfig, so entering and showing are
                // recorded under the same scenario.
                ATNative.entryAdScenario(PLACEMENT_ID, "native_ad_show_1");
                //检查cache的状态
                if (isAdReady()) {
                    //展示
                    showAd();
                }
            },2000);
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PicRef picBean) {
        List<PicBean> picList=LocalData.getInstance().getZPXFList();
        if (picList == null) {
            picList = new ArrayList<>(); // 初始化为空列表
        }

        int size=picList.size();
        if (size>0){
            historyAdapter.getData().clear();
            historyAdapter.addData(picList);
            historyAdapter.notifyDataSetChanged();
        }else {
            // An empty or null stored list clears the data and shows the empty layout
            // instead.
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();
        }

    }



    /**
     * Used only by showAd when taking an ad from the cache, carrying the fixed scenario id and
     * custom extra string.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        //key_scenario
        builder.scenarioId("native_ad_show_1");
        //key_show_custom_ext
        builder.showCustomExt("native_ad_show_custom_ext");
        return builder.build();
    }


    /**
     * 关闭原生广告并销毁
     */
    private void exitNativePanel() {
        mData.clear();
        this.destroyAd();
    }



    /**
     * Does nothing when no ad is held, so repeated calls are harmless. Setting mNativeAd to null
     * stops onPause and onResume from forwarding to the destroyed ad.
     */
    public void destroyAd () {
        if (mNativeAd != null) {
            mATNativeView.removeAllViews();
            mATNativeView.setVisibility(View.GONE);
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        // Forwards the fragment's pause and resume to the shown ad, if any, before the base class
        // handles them.
        if (mNativeAd!= null) {
            mNativeAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mNativeAd!= null) {
            mNativeAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing callbacks before destroyAd keeps the pending 2000 ms check from calling showAd
        // after the ad, its views and the ATNative listeners are released.
        mHandler.removeCallbacksAndMessages(null);
        destroyAd();
        // Stays null if showAdFirst never passed its ad check.
        if(mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * 初始化原生native 广告接口对象
     *
     * @param placementId
     */
    private void initATNativeAd(String placementId) {
        // The load callbacks only pass text to printLogOnUI, whose body is empty. Nothing reacts
        // to a load here; readiness is polled later by isAdReady.
        mATNative = new ATNative(getActivity(), placementId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                printLogOnUI("onNativeAdLoaded load success...");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                printLogOnUI("onNativeAdLoadFail load fail..." + "：" + adError.getFullErrorInfo());
            }
        });

        // Status callbacks for each ad source go to the shared listener class from BaseActivity.
        mATNative.setAdSourceStatusListener(new BaseActivity.ATAdSourceStatusListenerImpl());

    }

    /**
     * 开始native 广告load请求
     *
     * @param width
     * @param height
     */
    private void loadAd(int width, int height) {
        //sdk initialization
        SDKUtil.initSDK(getActivity());
        printLogOnUI(getString(R.string.anythink_ad_status_loading));
        //set width and height for self-render ads
        Map<String, Object> localParams = new HashMap<String, Object>();
        // These sizes are used for self-render ads, e.g. 1080 by 810 from showAdFirst.
        // makeAdRequest starts the load, and the outcome is reported through the listener set in
        // initATNativeAd.
        localParams.put("key_width", width);
        localParams.put("key_height", height);
        mATNative.setLocalExtra(localParams);
        mATNative.makeAdRequest();
    }

    /**
     * 检查native 广告是否已经缓存好，并打印有效缓存信息
     */
    private boolean isAdReady() {
        // The returned value comes only from checkAdStatus. The valid cache list is just logged,
        // with a null list counted as size 0.
        ATAdStatusInfo atAdStatusInfo = mATNative.checkAdStatus();
        boolean isReady = atAdStatusInfo.isReady();
        printLogOnUI("isAdReady：" + isReady);
        List<ATAdInfo> atAdInfoList = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (atAdInfoList != null ? atAdInfoList.size() : 0));
        if (atAdInfoList != null) {
            for (ATAdInfo adInfo : atAdInfoList) {
                Log.i(TAG, "\nCahce detail:" + adInfo.toString());
            }
        }
        return isReady;
    }


    /**
     * 展示native 广告
     */
    private void showAd() {
        // getNativeAd returns null when nothing is cached for the placement. In that case the else
        // branch runs and the current ad, if any, is left as it is.
        NativeAd nativeAd = mATNative.getNativeAd(getATShowConfig());
        if (nativeAd != null) {
            // The previously shown ad is destroyed before being replaced, so at most one NativeAd
            // is held.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }

            mNativeAd = nativeAd;
            // Revenue reporting uses the shared listener from BaseActivity, and impressions are
            // also reported to MainActivity.reportInfo.
            mNativeAd.setAdRevenueListener(new BaseActivity.AdRevenueListenerImpl());
            //setup the ad event callback
            mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adInfo, boolean isSuccess) {
                    printLogOnUI("onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    printLogOnUI("native ad onAdImpressed:\n" + entity.toString());
                    //Report ad ecpm data
                    MainActivity.reportInfo(entity);

                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    printLogOnUI("native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView nativeAdView) {
                    printLogOnUI("onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView nativeAdView) {
                    printLogOnUI("onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView nativeAdView, int progress) {
                    printLogOnUI("onAdVideoProgress");
                }
            });


            //setup the injection callback of close button clicking event
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    // Closing the ad clears mData and destroys the ad through exitNativePanel,
                    // which hides the container.
                    printLogOnUI("native ad onAdCloseButtonClick");

                    //exitNativePanel
                    exitNativePanel();
                }
            });

            //your own custom View is needed when your are self-render ads
            mATNativeView.removeAllViews();
            // Assigned inside the try. For express ads it stays an unfilled ATNativePrepareExInfo.
            // For self-render ads it is passed to bindSelfRenderView, and the CTA view read below
            // is taken from it.
            ATNativePrepareInfo atNativePrepareInfo = null;
            try {
                atNativePrepareInfo = new ATNativePrepareExInfo();
                // Express ads render their own views into the container. Self-render ads are first
                // bound to mSelfRenderView, and that view is then placed in the container.
                if (mNativeAd.isNativeExpress()) {
                    //the ad views are rendered automatically， then add these views to mATNativeView
                    mNativeAd.renderAdContainer(mATNativeView, null);
                } else {
                    //bind the self-render view
                    SelfRenderViewUtil.bindSelfRenderView(getActivity(), mNativeAd.getAdMaterial(), mSelfRenderView, atNativePrepareInfo);
                    //add the self-render view to mATNativeView
                    mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
                }
            } catch (Exception e) {
                // An exception here is only printed. Execution still reaches the download listener
                // check, prepare and the visibility change.
                e.printStackTrace();
            }

            //the ad CTABtn(a button in a native ad view) can be configured download ad listener
            if (!mNativeAd.isNativeExpress() && mNativeAd.getAdMaterial().getNativeAdInteractionType() == 1 && atNativePrepareInfo.getCtaView() != null && atNativePrepareInfo.getCtaView() instanceof TextView) {
                TextView ctaTextView = (TextView) atNativePrepareInfo.getCtaView();
                // Each callback sets a fixed label. Start and update show pause download, pause
                // shows resume download, finish shows install now, failure shows start download
                // again, and install shows open app.
                mNativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                    @Override
                    public void onDownloadStart(ATAdInfo adInfo, final long totalBytes, final long currBytes, final String fileName, final String appName) {
                        // Download callbacks may arrive off the main thread, so the CTA label is
                        // changed through the CTA view on the UI thread; once the fragment is
                        // detached, the post never runs.
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadStart totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });
                    }

                    @Override
                    public void onDownloadUpdate(ATAdInfo adInfo, final long totalBytes, final long currBytes, final String fileName, final String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("暂停下载");
                                printLogOnUI("onDownloadUpdate totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });
                    }

                    @Override
                    public void onDownloadPause(ATAdInfo adInfo, final long totalBytes, final long currBytes, final String fileName, final String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("恢复下载");
                                printLogOnUI("onDownloadPause totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFinish(ATAdInfo adInfo, final long totalBytes, final String fileName, final String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("立即安装");
                                printLogOnUI("onDownloadFinish totalBytes:" + totalBytes + ",appName:" + appName);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFail(ATAdInfo adInfo, final long totalBytes, final long currBytes, final String fileName, final String appName) {
                        ctaTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                ctaTextView.setText("开始下载");
                                printLogOnUI("onDownloadFail totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",appName:" + appName);
                            }
                        });
                    }

                    @Override
                    public void onInstalled(ATAdInfo adInfo, final String fileName, final String appName) {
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

            //prepare to render the views of the ad
            mNativeAd.prepare(mATNativeView, atNativePrepareInfo);
            // The container becomes visible only after prepare; destroyAd sets it back to GONE.
            mATNativeView.setVisibility(View.VISIBLE);
        } else {
            // Reached when nothing is cached; the container keeps its current visibility.
            printLogOnUI("this placement no cache!");
        }
    }

    /**
     * The body is empty, so every printLogOnUI call in this class has no effect. Only the Log.i
     * calls in isAdReady produce output.
     */
    protected void printLogOnUI(final String str) {
    }
}
