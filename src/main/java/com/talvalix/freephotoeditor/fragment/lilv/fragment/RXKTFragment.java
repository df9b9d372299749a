/*
 * Lists the saved RXKT pictures from LocalData in a RecyclerView and shows one native ad above
 * them. Tapping an item toggles its selection while LiLvFragment.isShow is true; otherwise it
 * opens PicturePreviewActivity with that item's URL. A sticky PicRef event on EventBus reloads the
 * list, with registration in initView and removal in onDestroy. showAdFirst builds the ATNative,
 * requests an ad sized to the container and, two seconds later, renders it into mATNativeView if
 * one is cached. rv and mATNativeView are assigned in initView, so initData and showAdFirst depend
 * on it having run first.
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

public class RXKTFragment extends BaseFragment {

    /**
     * One adapter and list per instance, so no view of a destroyed one is kept. initData and
     * onEvent always clear it before refilling.
     */
    public HistoryAdapter historyAdapter = new HistoryAdapter(new ArrayList<>());

    @Override
    protected int setLayout() {
        return R.layout.fragment_lilv_info;
    }

    @Override
    protected void initView() {
        // These lookups fill the view fields declared further down; all later list and ad code
        // dereferences them without null checks.
        rv = fvbi(R.id.rv);
        mATNativeView = fvbi(R.id.native_ad_view);
        mSelfRenderView = fvbi(R.id.native_selfrender_view);

        // Because the subscriber is sticky, a PicRef posted before this point is delivered during
        // this call, before initData attaches the adapter; onEvent only touches historyAdapter,
        // which exists from construction.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initData() {

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(historyAdapter);
        List<PicBean> rxktList = LocalData.getInstance().getRXKTList();
        // A null list from LocalData is treated the same as an empty one, so the size check below
        // cannot throw.
        if(rxktList==null)rxktList = new ArrayList<>();
        if(rxktList.size()>0){
            historyAdapter.getData().clear();
            historyAdapter.addData(rxktList);

            historyAdapter.notifyDataSetChanged();//会刷新当前界面

        }else{
            historyAdapter.getData().clear();
            // With the data cleared, the adapter shows the empty_view layout in place of rows.
            historyAdapter.setEmptyView(R.layout.empty_view);


            historyAdapter.notifyDataSetChanged();//会刷新当前界面
        }

        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // isShow is a static flag on LiLvFragment, so the tap's meaning depends on that
                // fragment's mode, not on any state here.
                if(LiLvFragment.isShow){
                    // The selection flag lives on the PicBean itself, so it changes the object
                    // inside the adapter's list; a later reload through onEvent replaces these
                    // objects with what LocalData returns.
                    if(historyAdapter.getData().get(position).isSelect())
                        historyAdapter.getData().get(position).setSelect(false);
                    else
                        historyAdapter.getData().get(position).setSelect(true);
                    historyAdapter.notifyDataSetChanged();//会刷新当前界面
                }else{
                    Bundle bundle=new Bundle();
                    // The preview reads the picture from the "picUrl" key; an item with a null URL
                    // is passed as null.
                    bundle.putString("picUrl",historyAdapter.getData().get(position).getUrl());
                    toClass(PicturePreviewActivity.class,bundle);
                }

            }
        });

    }

    @Override
    protected void initClick() {

    }

    /**
     * Assigned in initView; initData sets its layout manager and adapter.
     */
    RecyclerView rv;

    /**
     * 广告
     */
    private ATNative mATNative;
    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment; it only
     * carries the delayed ad display posted in showAdFirst.
     */
    private final Handler mHandler = new Handler();
    private ATNativeView mATNativeView;
    private View mSelfRenderView;
    private NativeAd mNativeAd;
    /**
     * Only ever cleared, in exitNativePanel.
     */
    private final List<String> mData = new ArrayList<>();

    private static final String TAG = RXKTFragment.class.getSimpleName();

    /**
     * 自渲染
     */
    public static final String NATIVE_SELF_RENDER_TYPE = "1";

    /**
     * 模板渲染
     */
    public static final String NATIVE_EXPRESS_TYPE = "2";

    /**
     * Set before the isShowAd check, so only the first call to showAdFirst can load an ad, even if
     * that call was refused by isShowAd.
     */
    private boolean isFirst = false;

    public void showAdFirst() {
        if(isFirst)return;
        isFirst = true;
        if (LCAppcation.getInstance().isShowAd(44)) {
            //初始化原生广告
            initATNativeAd(LCAppcation.naviteAdId);
            // Before layout the container reports width 0, so the screen width is used instead;
            // height is three quarters of it, e.g. a width of 1080 gives a height of 810.
            final int width = mATNativeView.getWidth() == 0 ? getResources().getDisplayMetrics().widthPixels : mATNativeView.getWidth();
            int height = width * 3 / 4;
            // 加载广告
            loadAd(width, height);
            // The result is discarded here; the call only logs the status and cache list right
            // after the request.
            isAdReady();
            // After 2000 ms the scenario is entered and the ad is shown only if it is ready by
            // then; if not, showAd is not called from this path.
            mHandler.postDelayed(() -> {
                ATNative.entryAdScenario(LCAppcation.naviteAdId, "native_ad_show_1");
                if (isAdReady()) {
                    showAd();
                }
            }, 2 * 1000);
        }
    }


    /**
     * Runs on the main thread; the PicRef payload is not read, it only triggers a full reload from
     * LocalData with the same clear-then-fill steps as initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PicRef ref) {
        List<PicBean> rxktList = LocalData.getInstance().getRXKTList();
        if(rxktList==null)rxktList = new ArrayList<>();
        if(rxktList.size()>0){
            historyAdapter.getData().clear();
            historyAdapter.addData(rxktList);
            historyAdapter.notifyDataSetChanged();//会刷新当前界面

        }else{
            historyAdapter.getData().clear();
            historyAdapter.setEmptyView(R.layout.empty_view);
            historyAdapter.notifyDataSetChanged();//会刷新当前界面
        }
    }


    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();

        // This scenario id matches the one passed to entryAdScenario in showAdFirst.
        builder.scenarioId("native_ad_show_1");
        builder.showCustomExt("native_ad_show_custom_ext");

        return builder.build();
    }

    /**
     * Called from the dislike callback, so closing the ad removes it from the screen and frees it.
     */
    private void exitNativePanel() {
        mData.clear();
        destroyAd();
    }

    public void destroyAd() {
        // Acts only while an ad is held; nulling mNativeAd afterwards makes repeated calls, such
        // as the one in onDestroy, do nothing.
        if (mNativeAd != null) {
            mATNativeView.removeAllViews();

            mATNativeView.setVisibility(View.GONE);
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded only while an ad is held, before the superclass call.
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
        // Dropping pending messages stops the delayed display from showAdFirst from running after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);

        destroyAd();

        // mATNative is null if showAdFirst never passed its checks, hence the guard before
        // clearing its listeners.
        if (mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
            mATNative.setAdMultipleLoadedListener(null);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initATNativeAd(String placementId) {
        // The network listener only logs load success or failure; display is driven by the timed
        // readiness check in showAdFirst, not by this callback.
        mATNative = new ATNative(getActivity(), placementId, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                printLogOnUI("onNativeAdLoaded load success...");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                printLogOnUI("onNativeAdLoadFail load fail...："+adError.getFullErrorInfo());
            }
        });

        mATNative.setAdSourceStatusListener(new BaseActivity.ATAdSourceStatusListenerImpl());
    }

    private void loadAd(int width, int height) {
        // The SDK is initialised right before the request, so a load never starts without it.
        SDKUtil.initSDK(getActivity());

        printLogOnUI(getString(R.string.anythink_ad_status_loading));

        // The width and height computed in showAdFirst are passed to the ad network as local
        // extras under key_width and key_height.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        mATNative.setLocalExtra(localMap);
        mATNative.makeAdRequest();
    }

    private boolean isAdReady() {
        // Readiness comes from the ad status; the cache list below is only logged and does not
        // affect the result.
        boolean isReady = mATNative.checkAdStatus().isReady();
        printLogOnUI("isAdReady：" + isReady);

        List<ATAdInfo> atAdInfoList = mATNative.checkValidAdCaches();
        Log.i(TAG, "Valid Cahce size:" + (atAdInfoList != null ? atAdInfoList.size() : 0));
        if (atAdInfoList != null) {
            for (ATAdInfo atAdCacheInfo : atAdInfoList) {
                Log.i(TAG, "\nCahce detail:" + atAdCacheInfo.toString());
            }
        }
        return isReady;
    }

    private void showAd() {
        // A null result means no ad is cached for this placement, which falls through to the log
        // in the else branch.
        final NativeAd nativeAd = mATNative.getNativeAd(getATShowConfig());
        if (nativeAd != null) {
            // An ad already shown is destroyed before its field is replaced, so at most one
            // NativeAd is held.
            if (mNativeAd != null) {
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
                    // Each impression is passed on to MainActivity.reportInfo besides being
                    // logged.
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
                public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                    printLogOnUI("native ad onAdCloseButtonClick");

                    //When we get the click callback, you should close this native view.
                    exitNativePanel();
                }
            });

            // The container is emptied before rendering so the new ad does not sit beside the old
            // one's views.
            mATNativeView.removeAllViews();
            ATNativePrepareInfo nativePrepareInfo = null;
            try {
                // The prepare info is created before the branch so the self-render binding can
                // fill it with its views, including the call-to-action view read below.
                nativePrepareInfo = new ATNativePrepareExInfo();
                if (mNativeAd.isNativeExpress()) {
                    // Template ads draw their own content, so no self-render view is passed.
                    mNativeAd.renderAdContainer(mATNativeView, null);
                } else {
                    //self-render UI
                    SelfRenderViewUtil.bindSelfRenderView(getActivity(), mNativeAd.getAdMaterial(), mSelfRenderView, nativePrepareInfo);
                    mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
                }
            } catch (Exception e) {
                // A failure while binding or rendering is only printed; the code still goes on to
                // prepare and show the container.
                e.printStackTrace();
            }


            // The download listener is attached only for self-rendered ads with interaction type 1
            // whose call-to-action view is a TextView, since its text is what the listener
            // changes.
            if (!mNativeAd.isNativeExpress() && (mNativeAd.getAdMaterial().getNativeAdInteractionType() == 1)) {
                if (nativePrepareInfo.getCtaView() != null && nativePrepareInfo.getCtaView() instanceof TextView) {
                    final TextView ctaTextView = (TextView) nativePrepareInfo.getCtaView();
                    mNativeAd.setAdDownloadListener(new ATAppDownloadListener() {
                        @Override
                        public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                            // Each download state sets a fixed label on the call-to-action view;
                            // posting to that view moves the update onto its UI thread whatever
                            // thread the callback arrives on.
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

            // prepare runs after rendering so the ad is bound to the filled container, and only
            // then is the container made visible.
            mNativeAd.prepare(mATNativeView, nativePrepareInfo);
            mATNativeView.setVisibility(View.VISIBLE);
        } else {
            printLogOnUI("this placement no cache!");
        }
    }

    /**
     * log输出
     *
     * @param log
     */
    protected void printLogOnUI(String log) {

    }


}
