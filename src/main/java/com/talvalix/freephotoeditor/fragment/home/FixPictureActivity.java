/*
 * Lets the user pick one gallery image and run it through one of four FixPicture operations, then
 * stores the result URL and opens a preview. The "type" intent extra chooses the operation, the
 * title and the tip texts. The choose button leads through the storage permission check to the
 * Matisse picker, and its request-code-34 result fills picPath and swaps the selection panel for
 * the preview panel. The result button either calls doPicture at once or first shows a rewarded
 * video whose close triggers doPicture only after play-end was seen. Interstitial and rewarded
 * auto-load placements added here are removed again in onDestroy.
 */
package com.talvalix.freephotoeditor.fragment.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.hfd.common.base.BaseActivity;
import com.hfd.common.net.JsonUtil;
import com.hfd.common.util.ImageLoaderManager;
import com.hfd.common.util.SPUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.MainActivity;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.ad.util.SDKUtil;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.bean.PicRef;
import com.talvalix.freephotoeditor.dialog.PermissionDialog;
import com.talvalix.freephotoeditor.utils.FixPicture;
import com.talvalix.freephotoeditor.utils.LocalData;
import com.talvalix.freephotoeditor.utils.TimeUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that
 * EasyPermissions.onRequestPermissionsResult can route a grant back to onPermissionsGranted with
 * the same request code that was used in the request.
 */
public class FixPictureActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "FixPictureActivity";
    TextView tv_tip1;
    TextView tv_tip2;
    TextView tv_tip3;
    TextView tv_choose;
    ImageView iv_icon;
    ImageView iv_close;
    LinearLayout line1;
    RelativeLayout line2;
    QMUIRoundButton qm_result;
    TextView tv_title;
    /**
     * Request code for the storage permission request; onPermissionsGranted compares against it.
     * It is kept apart from 34, which identifies the Matisse picker result in onActivityResult.
     */
    private static final int RC_STORAGE_PERM = 123;
    private static final String[] PERMS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set once in setView from the intent and defaulting to 0. Values 0 to 3 select both the texts
     * in setView and the FixPicture call in doPicture; any other value matches no case in either
     * switch.
     */
    int type;
    /**
     * Null until onActivityResult stores the first picked path. qm_result is made visible only
     * there, right after this is set, and doPicture passes it to FixPicture.
     */
    String picPath;

    @Override
    protected int setLayout() {
        return R.layout.activity_pic;
    }

    @Override
    protected void setView() {
        tv_tip1 = fvbi(R.id.tv_tip1);
        tv_tip2 = fvbi(R.id.tv_tip2);
        tv_tip3 = fvbi(R.id.tv_tip3);
        tv_choose = fvbi(R.id.tv_choose);
        iv_icon = fvbi(R.id.iv_icon);
        iv_close = fvbi(R.id.iv_close);
        line1 = fvbi(R.id.line1);
        line2 = fvbi(R.id.line2);
        qm_result = fvbi(R.id.qm_result);
        tv_title = fvbi(R.id.tv_title);
        // A missing "type" extra falls back to 0, so the screen then shows the old-photo-repair
        // title and tips.
        type = getIntent().getIntExtra("type", 0);
        // Each case shows the format, size and resolution limits for its operation. For example,
        // type 1 shows a 10 MB limit and under 3000×3000 pixels, while the other three show 3 MB.
        // These are display text only, and nothing in this class checks the picked file against
        // them.
        switch (type) {
            case 0:
                tv_title.setText("老照片修复");
                tv_tip1.setText("");
                tv_tip2.setText("");
                tv_tip3.setText("");
                tv_tip1.setText("图像格式：JPG、JPEG、PNG。");
                tv_tip2.setText("图像大小：不超过3 MB。");
                tv_tip3.setText("图像分辨率：大于32×32像素，小于2048×2048像素（最长边小于等于2047像素），人脸占比不低于64×64像素。");
                break;
            case 1:
                tv_title.setText("黑白照上色");
                tv_tip1.setText("图像格式：JPG、JPEG、PNG。");
                tv_tip2.setText("图像大小：不超过10 MB。");
                tv_tip3.setText("图像分辨率：小于3000×3000像素。");
                break;
            case 2:
                tv_title.setText("人像抠图");
                tv_tip1.setText("图像格式：JPEG、JPG、PNG（不支持8位、16位、64位PNG）。");
                tv_tip2.setText("图像大小：不超过3 MB。");
                tv_tip3.setText("图像分辨率：小于2000×2000像素。");
                break;
            case 3:
                tv_title.setText("商品抠图");
                tv_tip1.setText("图像格式：JPEG、JPG、PNG（不支持8位、16位、64位PNG）。");
                tv_tip2.setText("图像大小：不超过3 MB。");
                tv_tip3.setText("图像分辨率：小于2000×2000像素。");
                break;
        }
    }

    /**
     * Replaced by a new FixPicture on every doPicture call, so the listener registered afterwards
     * belongs to the newest request.
     */
    FixPicture fixPicture;

    @Override
    protected void setData() {
        // The interstitial path runs only when isShowAd(11) is true. Otherwise mInterstitialAd
        // stays null and mAutoINLoadPlacementIdMap stays empty, so onDestroy has nothing
        // interstitial to remove or detach.
        if (LCAppcation.getInstance().isShowAd(11)) {
            initInterstitialAd();
            initINAutoLoad();
            isINAdReady();
            // The Handler is created on the thread running setData and uses its looper. After 2000
            // ms it enters the show scenario and shows the ad only if mInterstitialAd reports
            // ready. Readiness is read from the ATInterstitial instance, while the show goes
            // through ATInterstitialAutoAd for the same placement id.
            new Handler().postDelayed(() -> {
                ATInterstitial.entryAdScenario(LCAppcation.interstitialAdId, "interstitial_ad_show_1");
                if (mInterstitialAd.isAdReady()) {
                    showINAd();
                }
            }, 2000);
        }
        // Opens the picker directly when storage read is already granted; otherwise it asks first.
        tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissions();
            }
        });
        // Returns to the selection state: line1 is shown, while the preview and the result button
        // are hidden. picPath keeps its old value, but with qm_result hidden it can only be used
        // again after a new pick makes the button visible.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                qm_result.setVisibility(View.GONE);
            }
        });
        // The result tap either runs doPicture directly or routes through a rewarded video whose
        // close callback runs it.
        qm_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on every tap, so a play-end from an earlier ad cannot start
                // processing after a new ad is closed early.
                onRewardedVideoAdPlayEnd = false;
                // With the gate true, the ad instance and the auto-loader are set up again on each
                // tap. After 1000 ms the ad is shown only if it is ready. If it is not ready, this
                // tap starts no processing.
                if (LCAppcation.getInstance().isShowAd(51)) {
                    initAutoLoad();
                    initRewardVideoAd(LCAppcation.rewardVideoAdId);
                    isAdReady();
                    new Handler().postDelayed(() -> {
                        ATRewardVideoAd.entryAdScenario(LCAppcation.rewardVideoAdId, "reward_video_ad_show_1");
                        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
                            showAd();
                        }
                    }, 1000);
                } else {
                    // The no-ad path processes the picked image immediately.
                    doPicture();
                }
            }
        });
    }

    @Override
    protected void setClick() {
        // The back view only finishes the activity. Listeners are detached later in onDestroy.
        fvbi(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the progress dialog, starts the operation for the current type on picPath, and
     * registers a callback. Each callback dismisses the dialog, appends a PicBean of the URL and
     * current time to that type's stored list, and saves the list as JSON under its own key: 0
     * "myzpxf", 1 "myzpss", 2 "myrxkt", 3 "myspkt". It then posts PicRef on EventBus and opens
     * PicturePreviewActivity with the URL under "picUrl".
     */
    private void doPicture() {
        fixPicture = new FixPicture(this);
        showDialog();
        switch (type) {
            case 0:
                fixPicture.pictureToFixLocal(this, picPath);
                fixPicture.setOnPicatureCallBackListener(new FixPicture.OnPicatureCallBackListener() {
                    @Override
                    public void onSureClickListener(String url) {
                        dissmiss();
                        // LocalData returns null when nothing has been stored yet, and a fresh
                        // list is used then. New entries are added at the end, so the stored order
                        // is oldest first.
                        List<PicBean> list = LocalData.getInstance().getZPXFList();
                        PicBean picBean = new PicBean(url, TimeUtil.getCurrentTime());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(picBean);
                        // The whole list is serialized and written back, replacing the previous
                        // JSON under this key.
                        SPUtils.setParam("myzpxf", JsonUtil.toJson(list));
                        // PicRef carries no data and only signals EventBus subscribers that a
                        // stored list changed.
                        EventBus.getDefault().post(new PicRef());
                        Bundle bundle = new Bundle();
                        bundle.putString("picUrl", url);
                        // The preview receives only the result URL. The entry has already been
                        // saved before the preview opens.
                        toClass(PicturePreviewActivity.class, bundle);
                    }
                });
                break;
            case 1:
                // Same flow as case 0, but with the colouring call and the "myzpss" list.
                fixPicture.pictureToColorLocal(this, picPath);
                fixPicture.setOnPicatureCallBackListener(new FixPicture.OnPicatureCallBackListener() {
                    @Override
                    public void onSureClickListener(String url) {
                        dissmiss();
                        List<PicBean> list = LocalData.getInstance().getZPSSList();
                        PicBean picBean = new PicBean(url, TimeUtil.getCurrentTime());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(picBean);
                        // The key differs per case. Reusing another case's key here would
                        // overwrite that operation's stored history.
                        SPUtils.setParam("myzpss", JsonUtil.toJson(list));
                        EventBus.getDefault().post(new PicRef());
                        Bundle bundle = new Bundle();
                        bundle.putString("picUrl", url);
                        toClass(PicturePreviewActivity.class, bundle);
                    }
                });
                break;
            case 2:
                // Same flow again, with the body segmentation call and the "myrxkt" list.
                fixPicture.pictureToBodySegmentation(this, picPath);
                fixPicture.setOnPicatureCallBackListener(new FixPicture.OnPicatureCallBackListener() {
                    @Override
                    public void onSureClickListener(String url) {
                        dissmiss();
                        List<PicBean> list = LocalData.getInstance().getRXKTList();
                        PicBean picBean = new PicBean(url, TimeUtil.getCurrentTime());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(picBean);
                        SPUtils.setParam("myrxkt", JsonUtil.toJson(list));
                        EventBus.getDefault().post(new PicRef());
                        Bundle bundle = new Bundle();
                        bundle.putString("picUrl", url);
                        toClass(PicturePreviewActivity.class, bundle);
                    }
                });
                break;
            case 3:
                // Same flow again, with the goods segmentation call and the "myspkt" list.
                fixPicture.pictureToGoodSegmentation(this, picPath);
                fixPicture.setOnPicatureCallBackListener(new FixPicture.OnPicatureCallBackListener() {
                    @Override
                    public void onSureClickListener(String url) {
                        dissmiss();
                        List<PicBean> list = LocalData.getInstance().getSPKTList();
                        PicBean picBean = new PicBean(url, TimeUtil.getCurrentTime());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(picBean);
                        SPUtils.setParam("myspkt", JsonUtil.toJson(list));
                        EventBus.getDefault().post(new PicRef());
                        Bundle bundle = new Bundle();
                        bundle.putString("picUrl", url);
                        toClass(PicturePreviewActivity.class, bundle);
                    }
                });
                break;
        }
    }

    /**
     * PERMS_STORAGE holds only the storage read permission. The picker is set to one image, no
     * capture, portrait only, and request code 34, which onActivityResult matches. The same
     * builder chain is repeated in onPermissionsGranted, and both must stay the same.
     */
    private void getPermissions() {
        // The check runs on every tap, so a permission granted later in system settings opens the
        // picker without the dialog.
        if (EasyPermissions.hasPermissions(this, PERMS_STORAGE)) {
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(1)
                    .capture(false)
                    .captureStrategy(
                            new CaptureStrategy(false, "com.talvalix.freephotoeditor"))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .showPreview(false)
                    .forResult(34);
        } else {
            // The explanation dialog is shown on every tap while permission is missing, just
            // before the system request is issued.
            new PermissionDialog(this,
                    "权限说明:允许应用访问相册权限，主要用于使用相册照片。访问相册照片，不会用于其他目的。拒绝将无法使用此功能")
                    .show();
            // The outcome comes back through onRequestPermissionsResult, and a grant arrives in
            // onPermissionsGranted with RC_STORAGE_PERM.
            EasyPermissions.requestPermissions(this, "我们需要使用访问相册权限", RC_STORAGE_PERM, PERMS_STORAGE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only grants for RC_STORAGE_PERM open the picker right away.
        if (requestCode == RC_STORAGE_PERM) {
            // Request code 34 and the single-image limit must match getPermissions and
            // onActivityResult. Otherwise a pick made right after the grant would be ignored or
            // give a different selection.
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(1)
                    .capture(false)
                    .captureStrategy(
                            new CaptureStrategy(false, "com.talvalix.freephotoeditor"))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .showPreview(false)
                    .forResult(34);
        }
    }

    /**
     * A denial does nothing here. Tapping choose again repeats the check, shows the dialog and
     * asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves picPath and the visible panel
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 34) {
                //图片选择结果回调
                List<String> pathList = Matisse.obtainPathResult(data);
                // maxSelectable(1) limits the selection to one image, so the first path is the
                // picked image.
                if (pathList != null) {
                    picPath = pathList.get(0);
                    // The preview image is loaded before the panels swap, so line2 appears with
                    // the picked picture in iv_icon.
                    ImageLoaderManager.loadMyImage(this, picPath, iv_icon);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    qm_result.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Null unless the interstitial gate in setData was true. onDestroy checks it before detaching
     * listeners.
     */
    private ATInterstitial mInterstitialAd;

    /**
     * Builds the interstitial for the app's placement id and attaches the revenue and
     * source-status listeners from the ad base class. Every callback in its ad listener only logs,
     * so none of them changes screen state.
     */
    private void initInterstitialAd() {
        mInterstitialAd = new ATInterstitial(this, LCAppcation.interstitialAdId);
        mInterstitialAd.setAdRevenueListener(new com.talvalix.freephotoeditor.ad.base.BaseActivity.AdRevenueListenerImpl());
        mInterstitialAd.setAdListener(new ATInterstitialExListener() {
            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
                Log.i(TAG, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onDownloadConfirm(Context activity, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
                Log.i(TAG, "onDownloadConfirm: adInfo=" + adInfo.toString());
            }

            @Override
            public void onInterstitialAdLoaded() {
                Log.i(TAG, "onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.i(TAG, "onInterstitialAdClicked:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.i(TAG, "onInterstitialAdShow:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.i(TAG, "onInterstitialAdClose:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Log.i(TAG, "onInterstitialAdVideoStart:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.i(TAG, "onInterstitialAdVideoEnd:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i(TAG, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());

            }
        });
        //用于接收Remote AdSource 相关信息
        mInterstitialAd.setAdSourceStatusListener(new com.talvalix.freephotoeditor.ad.base.BaseActivity.ATAdSourceStatusListenerImpl());

    }

    /**
     * Records each placement id added to the interstitial auto-loader, so that onDestroy can
     * remove each one. Putting the same id again keeps a single entry.
     */
    private final Map<String, Boolean> mAutoINLoadPlacementIdMap = new HashMap<>();
    /**
     * Only logs auto-load success or failure with the placement id. Showing is decided by the
     * delayed check in setData, not here.
     */
    private final ATInterstitialAutoLoadListener autoINLoadListener = new ATInterstitialAutoLoadListener() {
        @Override
        public void onInterstitialAutoLoaded(String s) {
            Log.i(TAG, "PlacementId:" + s + ": onInterstitialAutoLoaded");
        }

        @Override
        public void onInterstitialAutoLoadFail(String s, AdError adError) {
            Log.i(TAG, "PlacementId:" + s + ": onInterstitialAutoLoadFail:\n" + adError.getFullErrorInfo());
        }
    };

    /**
     * The placement id is recorded in the map before it is added to the auto-loader. onDestroy
     * walks the map, so every id added here is also removed there.
     */
    private void initINAutoLoad() {
        ATInterstitialAutoAd.init(this, null, autoINLoadListener);
        String placementId = LCAppcation.interstitialAdId;
        mAutoINLoadPlacementIdMap.put(placementId, true);
        ATInterstitialAutoAd.addPlacementId(placementId);
    }

    /**
     * Receives the events of shows started by showINAd. Only onInterstitialAdShow acts, passing
     * the ad info to MainActivity.reportInfo; the rest only log.
     */
    private final ATInterstitialAutoEventListener autoINEventListener = new ATInterstitialAutoEventListener() {
        @Override
        public void onInterstitialAdClicked(ATAdInfo adInfo) {
            Log.i(TAG, "onInterstitialAdClicked:" + adInfo.toString());

        }

        @Override
        public void onInterstitialAdShow(ATAdInfo adInfo) {
            Log.i(TAG, "onInterstitialAdShow1111111111:" + adInfo.toString());
            MainActivity.reportInfo(adInfo);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo adInfo) {
            Log.i(TAG, "onInterstitialAdClose:" + adInfo.toString());

        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
            Log.i(TAG, "onInterstitialAdVideoStart:" + adInfo.toString());

        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
            Log.i(TAG, "onInterstitialAdVideoEnd:" + adInfo.toString());

        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            Log.i(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());

        }

        @Override
        public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
            Log.i(TAG, "onDeeplinkCallback:\n" + adInfo.toString() + "| isSuccess:" + isSuccess);
        }

        @Override
        public void onDownloadConfirm(Context activity, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
            Log.i(TAG, "onDownloadConfirm:\n" + adInfo.toString());
        }
    };


    /**
     * The scenario id here is the same string that setData passes to entryAdScenario before the
     * show, and the two must stay equal.
     */
    private ATShowConfig getINATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.scenarioId("interstitial_ad_show_1");
        builder.showCustomExt("interstitial_ad_show_custom_ext");
        return builder.build();
    }


    /**
     * Initializes the SDK, returns if no interstitial exists, sets the custom native render and an
     * empty local extra map, and then starts a manual load.
     */
    private void loadINAd() {
        SDKUtil.initSDK(this);
        if (mInterstitialAd == null) return;
        Map<String, Object> map = new HashMap<>();
        mInterstitialAd.setNativeAdCustomRender(new com.talvalix.freephotoeditor.ad.base.BaseActivity.NativeAdCustomRender(this));
        mInterstitialAd.setLocalExtra(map);
        mInterstitialAd.load();
    }

    private void isINAdReady() {
        ATInterstitialAutoAd.isAdReady(LCAppcation.interstitialAdId);
    }

    /**
     * Shows through the auto-loader rather than through mInterstitialAd, so autoINEventListener
     * receives the events and reports the show.
     */
    private void showINAd() {
        ATInterstitialAutoAd.show(this, LCAppcation.interstitialAdId, getINATShowConfig(), autoINEventListener,
                new com.talvalix.freephotoeditor.ad.base.BaseActivity.AdRevenueListenerImpl());
    }

    /**
     * Removes every placement id this activity added to both auto-loaders and detaches all four
     * listener types from both ad instances before the base teardown. When a gate was false, its
     * map is empty and its instance is null, so that part does nothing.
     */
    @Override
    public void onDestroy() {
        for (Map.Entry<String, Boolean> entry : mAutoINLoadPlacementIdMap.entrySet()) {
            ATInterstitialAutoAd.removePlacementId(entry.getKey());
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdSourceStatusListener(null);
            mInterstitialAd.setAdDownloadListener(null);
            mInterstitialAd.setAdListener(null);
            mInterstitialAd.setAdMultipleLoadedListener(null);
        }
        for (Map.Entry<String, Boolean> entry : mAutoLoadPlacementIdMap.entrySet()) {
            ATRewardVideoAutoAd.removePlacementId(entry.getKey());
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.setAdSourceStatusListener(null);
            mRewardVideoAd.setAdDownloadListener(null);
            mRewardVideoAd.setAdListener(null);
            mRewardVideoAd.setAdMultipleLoadedListener(null);
        }
        super.onDestroy();
    }

    /**
     * Replaced on each result tap that passes the ad gate. isAdReady and the delayed show check
     * this instance for null.
     */
    private ATRewardVideoAd mRewardVideoAd;
    /**
     * Records each rewarded placement id added to the auto-loader so that onDestroy can remove it.
     * Adding the same id on repeated taps keeps one entry.
     */
    private final Map<String, Boolean> mAutoLoadPlacementIdMap = new HashMap<>();

    /**
     * Creates a fresh rewarded ad for the given placement id on each call and attaches the revenue
     * and source-status listeners. Its listener only logs, apart from printing reward details. The
     * reward gate is driven by autoEventListener, not by this listener.
     */
    private void initRewardVideoAd(String placementId) {
        mRewardVideoAd = new ATRewardVideoAd(this, placementId);
        mRewardVideoAd.setAdRevenueListener(new com.talvalix.freephotoeditor.ad.base.BaseActivity.AdRevenueListenerImpl());
        mRewardVideoAd.setAdListener(new ATRewardVideoExListener() {
            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
                Log.i(TAG, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onDownloadConfirm(Context activity, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
                Log.i(TAG, "onDownloadConfirm: " + adInfo.toString());
            }

            @Override
            public void onRewardedVideoAdAgainPlayStart(ATAdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdAgainPlayStart:\n" + adInfo.toString());
            }

            @Override
            public void onRewardedVideoAdAgainPlayEnd(ATAdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdAgainPlayEnd:\n" + adInfo.toString());
            }

            @Override
            public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdAgainPlayFailed error: " + adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdAgainPlayClicked(ATAdInfo adInfo) {
                Log.i(TAG, "onRewardedVideoAdAgainPlayClicked: " + adInfo.toString());
            }

            @Override
            public void onAgainReward(ATAdInfo adInfo) {
                Log.i(TAG, "onAgainReward:\n" + adInfo.toString());
                printRewardInfo("onAgainReward rewardInfo", adInfo);
            }

            @Override
            public void onAgainRewardFailed(ATAdInfo adInfo) {
                Log.i(TAG, "onAgainRewardFailed:\n" + adInfo.toString());
                printRewardInfo("onAgainRewardFailed rewardInfo", adInfo);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.i(TAG, "onRewardedVideoAdFailed error:" + adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayStart:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayEnd:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayFailed:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdClosed:\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayClicked:\n" + entity.toString());
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.e(TAG, "onReward:\n" + entity.toString());
                printRewardInfo("onReward rewardInfo", entity);
            }

            @Override
            public void onRewardFailed(ATAdInfo entity) {
                Log.i(TAG, "onRewardFailed:\n" + entity.toString());
                printRewardInfo("onRewardFailed rewardInfo", entity);
            }
        });
        //用于接收Remote AdSource 相关信息
        mRewardVideoAd.setAdSourceStatusListener(new com.talvalix.freephotoeditor.ad.base.BaseActivity.ATAdSourceStatusListenerImpl());
    }

    /**
     * Initializes the SDK, returns if no rewarded ad exists, attaches fixed user id and custom
     * data as local extra, and starts a manual load.
     */
    private void loadAd() {
        SDKUtil.initSDK(this);
        if (mRewardVideoAd == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", "test_userid_001");
        map.put("user_custom_data", "test_userdata_001");
        //扩展信息设置
        mRewardVideoAd.setLocalExtra(map);
        mRewardVideoAd.load();
    }

    /**
     * Set true only by the auto event listener's play-end callback, cleared on each result tap,
     * and read when the ad closes to decide whether doPicture runs.
     */
    private boolean onRewardedVideoAdPlayEnd = false;

    /**
     * Called on every gated result tap, so the auto-loader is initialized and the placement id is
     * added again each time.
     */
    private void initAutoLoad() {
        ATRewardVideoAutoAd.init(this, null, autoLoadListener);
        String placementId = LCAppcation.rewardVideoAdId;
        mAutoLoadPlacementIdMap.put(placementId, true);
        ATRewardVideoAutoAd.addPlacementId(placementId);
    }

    /**
     * Returns early when no rewarded instance has been created yet.
     */
    private void isAdReady() {
        if (mRewardVideoAd == null) return;
        ATRewardVideoAutoAd.isAdReady(LCAppcation.rewardVideoAdId);
    }

    /**
     * Shows through the auto-loader with autoEventListener, which is the listener that decides
     * whether the picture is processed after the ad.
     */
    private void showAd() {
        ATRewardVideoAutoAd.show(this, LCAppcation.rewardVideoAdId, getATShowConfig(), autoEventListener,
                new com.talvalix.freephotoeditor.ad.base.BaseActivity.AdRevenueListenerImpl());
    }

    /**
     * The scenario id matches the string passed to ATRewardVideoAd.entryAdScenario in the result
     * click handler.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.scenarioId("reward_video_ad_show_1");
        builder.showCustomExt("reward_video_ad_show_custom_ext");
        return builder.build();
    }

    /**
     * Links the reward video to processing: play-end sets the flag, and close runs doPicture only
     * if the flag is set. For example, a user who closes the video before it ends gets no
     * processing, while one who watches to the end gets doPicture on close. onReward only logs
     * reward details and does not set the flag.
     */
    final ATRewardVideoAutoEventListener autoEventListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdPlayStart:\n" + adInfo.toString());
            // The start of each auto-shown rewarded video is reported through
            // MainActivity.reportInfo.
            MainActivity.reportInfo(adInfo);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdPlayEnd1:\n" + adInfo.toString());
            // This is the only place the flag becomes true. The close callback reads it
            // afterwards.
            onRewardedVideoAdPlayEnd = true;
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdPlayFailed:\n" + adInfo.toString());
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdClosed:\n" + adInfo.toString());
            // A close without an earlier play-end leaves the picture unprocessed until the button
            // is tapped again.
            if (onRewardedVideoAdPlayEnd) {
                doPicture();
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdPlayClicked:\n" + adInfo.toString());
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            Log.e(TAG, "onReward:\n" + adInfo.toString());
            printRewardInfo("onReward rewardInfo", adInfo);
        }

        @Override
        public void onRewardFailed(ATAdInfo adInfo) {
            Log.e(TAG, "onRewardFailed:\n" + adInfo.toString());
            printRewardInfo("onRewardFailed rewardInfo", adInfo);
        }

        @Override
        public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
            Log.i(TAG, "onDeeplinkCallback:\n" + adInfo.toString() + "| isSuccess:" + isSuccess);
        }

        @Override
        public void onDownloadConfirm(Context activity, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
            Log.i(TAG, "onDownloadConfirm:\n" + adInfo.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayStart(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdAgainPlayStart:\n" + adInfo.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayEnd(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdAgainPlayEnd:\n" + adInfo.toString());
        }

        @Override
        public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdAgainPlayFailed:\n" + adInfo.toString() + "｜error：" + adError.getFullErrorInfo());
        }

        @Override
        public void onRewardedVideoAdAgainPlayClicked(ATAdInfo adInfo) {
            Log.i(TAG, "onRewardedVideoAdAgainPlayClicked:\n" + adInfo.toString());
        }

        @Override
        public void onAgainReward(ATAdInfo adInfo) {
            Log.i(TAG, "onAgainReward:\n" + adInfo.toString());
            printRewardInfo("onAgainReward rewardInfo", adInfo);
        }

        @Override
        public void onAgainRewardFailed(ATAdInfo adInfo) {
            Log.i(TAG, "onAgainRewardFailed:\n" + adInfo.toString());
            printRewardInfo("onAgainRewardFailed rewardInfo", adInfo);
        }
    };
    /**
     * On each auto-load success it refreshes the local extra for LCAppcation.rewardVideoAdId, not
     * for the id s reported by the callback. Failures only log.
     */
    public final ATRewardVideoAutoLoadListener autoLoadListener = new ATRewardVideoAutoLoadListener() {
        @Override
        public void onRewardVideoAutoLoaded(String s) {
            String placementId = LCAppcation.rewardVideoAdId;
            initPlacementIdLocalExtra(placementId);
            Log.i(TAG, "PlacementId:" + placementId + ": onRewardVideoAutoLoaded");
        }

        @Override
        public void onRewardVideoAutoLoadFail(String s, AdError adError) {
            Log.i(TAG, "PlacementId:" + s + ": onRewardVideoAutoLoadFail:\n" + adError.getFullErrorInfo());
        }
    };

    /**
     * Builds fresh user data from the placement id and the current time in milliseconds, so each
     * auto-load sets a different value. For example, placement "p1" at 1000 ms gives
     * "test_userdata_001_p1_1000". The user id stays fixed.
     */
    public static void initPlacementIdLocalExtra(String placementId) {
        String userData = "test_userdata_001_" + placementId + "_" + System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", "test_userid_001");
        map.put("user_custom_data", userData);
        Log.i(TAG, "Set PlacementId:" + placementId + ": UserId:" + "test_userid_001"
                + "| userdata:" + userData);
        ATRewardVideoAutoAd.setLocalExtra(placementId, map);
    }

    /**
     * Logs each entry of the "at_reward_info" map in the ad's extra info. If the extra map is
     * null, or the value is missing or not a Map, nothing is logged. The cast to Map<String,
     * Object> is unchecked, and any key type only reaches string concatenation.
     */
    private static void printRewardInfo(String from, ATAdInfo entity) {
        Map<String, Object> map = entity.getExtInfoMap();
        if (map != null) {
            Object obj = map.get("at_reward_info");
            if (obj instanceof Map) {
                Map<String, Object> rewardInfoMap = (Map<String, Object>) obj;
                for (Map.Entry<String, Object> entry : rewardInfoMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    Log.e(TAG, from + ": key=" + key + ", value=" + value);
                }
            }
        }
    }
}
