/*
 * Robolectric tests of FixPictureActivity: the permission path, picking a file, the rewarded
 * video, the interstitial's timing, each tool's job through to its saved history, and a refused
 * upload. open builds the activity for a type, picked adds the permission and a chosen file, and
 * runJob runs a whole job; every test counts PicRef refreshes through EventBus.
 */
package com.talvalix.freephotoeditor.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.hfd.common.util.SPUtils;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.TestSupport;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.bean.PicRef;
import com.talvalix.freephotoeditor.dialog.PermissionDialog;
import com.talvalix.freephotoeditor.utils.LocalData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class FixPictureActivityTest {
    /**
     * PicRef events seen by this test instance; runJob expects exactly 1 and the refused upload
     * expects 0.
     */
    private int refreshes;

    /**
     * Runs on whatever thread posts the PicRef (EventBus's default mode), so the count can change
     * off the test thread; tests read it inside waitFor.
     */
    @Subscribe
    public void onEvent(PicRef picRef) {
        refreshes++;
    }

    @Before
    public void setUp() {
        TestSupport.startServers();
        // EventBus throws on register unless the class has a public @Subscribe method, which
        // onEvent provides.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private FixPictureActivity open(int type) {
        // The type selects the tool as MainActivity's buttons do, 0 to 3.
        Intent intent = new Intent(LCAppcation.getInstance(), FixPictureActivity.class).putExtra("type", type);
        // setup() drives create, start and resume and makes the activity visible before the test
        // taps anything.
        return Robolectric.buildActivity(FixPictureActivity.class, intent).setup().get();
    }

    /** Grants the permission, taps tv_choose and answers the picker with the file. */
    private FixPictureActivity picked(int type, File file) {
        // Granted before opening, so the tap on tv_choose goes straight to the picker instead of
        // the permission dialog.
        shadowOf(LCAppcation.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FixPictureActivity activity = open(type);
        activity.findViewById(R.id.tv_choose).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult delivers the answer for the picker's request code, with the file URI as
        // the chosen image.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return activity;
    }

    @Test
    public void deniedPermissionExplainsAndAsksThenTheGrantOpensThePicker() {
        FixPictureActivity activity = open(0);
        assertEquals("老照片修复", activity.tv_title.getText().toString());
        assertEquals("图像格式：JPG、JPEG、PNG。", activity.tv_tip1.getText().toString());
        activity.findViewById(R.id.tv_choose).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the permission, the tap shows PermissionDialog and asks for
        // READ_EXTERNAL_STORAGE.
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Activity.requestPermissions starts an activity for result under its request code, so the
        // permission request shows up here as code 123.
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Nothing else was started: the picker waits for the grant.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(LCAppcation.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the test grants the permission and
        // then calls the result callback by hand.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(34, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    }

    @Test
    public void aPickShowsTheResultButtonAndCloseOrCancelGoBackToPicking() throws Exception {
        shadowOf(LCAppcation.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FixPictureActivity activity = open(2);
        activity.findViewById(R.id.tv_choose).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());

        // A cancel with no data keeps the choose state: result button hidden, line1 shown.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.qm_result.getVisibility());
        assertEquals(View.VISIBLE, activity.line1.getVisibility());

        File png = TestSupport.pngFile(0x336699);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // For a file URI the stored path equals the picked file's getPath().
        assertEquals(png.getPath(), activity.picPath);
        assertEquals(View.VISIBLE, activity.qm_result.getVisibility());
        assertEquals(View.VISIBLE, activity.line2.getVisibility());
        assertEquals(View.GONE, activity.line1.getVisibility());

        activity.iv_close.performClick();
        assertEquals(View.VISIBLE, activity.line1.getVisibility());
        assertEquals(View.GONE, activity.line2.getVisibility());
        assertEquals(View.GONE, activity.qm_result.getVisibility());
    }

    @Test
    public void closingTheVideoBeforeItsEndRunsNoJob() throws Exception {
        FixPictureActivity activity = picked(1, TestSupport.pngFile(0x808080));
        activity.qm_result.performClick();
        // Calls the listener directly with no reward event before it, as when the video is closed
        // early.
        activity.autoEventListener.onRewardedVideoAdClosed(new ATAdInfo(LCAppcation.rewardVideoAdId));
        // Runs posted main-thread work, so a job, had one started, would have shown its loading
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(LocalData.getInstance().getZPSSList());
    }

    @Test
    public void theInterstitialShowsTwoSecondsAfterTheStart() {
        FixPictureActivity activity = open(3);
        // Advances the main looper's clock by two seconds; the interstitial's show must reach
        // MainActivity.reportInfo, whose log line the next assert looks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestSupport.logged("MainActivity", "reportInfo"));
        activity.finish();
    }

    /** Taps the result button, lets the video play, and waits for the job's result in the history. */
    private void runJob(int type, String key, Supplier<List<PicBean>> history) throws Exception {
        File png = TestSupport.pngFile(0x4080C0);
        FixPictureActivity activity = picked(type, png);
        activity.qm_result.performClick();
        // One second of main-looper time lets the video play through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The job runs off the main thread; waitFor keeps pumping the main looper until the
        // history list exists.
        TestSupport.waitFor(() -> history.get() != null);
        List<PicBean> saved = history.get();
        assertEquals(1, saved.size());
        String url = saved.get(0).getUrl();
        // The type's setting key holds a string containing the URL; the "" default makes getParam
        // read it as a String.
        assertTrue(SPUtils.getParam(key, "").toString().contains(url));
        // The result comes on FixPicture's thread, which posts the refresh before it opens the preview.
        TestSupport.waitFor(() -> refreshes == 1 && shadowOf(activity).peekNextStartedActivity().hasExtra("picUrl"));
        // Takes the preview intent that the wait above only peeked at.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra("picUrl"));
        // The saved URL must serve exactly the bytes of the picked PNG.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(png.toPath()), TestSupport.fetch(url)));
    }

    @Test
    public void oldPhotoRepairStoresTheEnhancedAndColorizedResult() throws Exception {
        // Type 0 maps to key myzpxf and the ZPXF list; types 1 to 3 below follow the same pattern
        // with zpss, rxkt and spkt.
        runJob(0, "myzpxf", () -> LocalData.getInstance().getZPXFList());
        // The saved URL's path must contain /ColorizeImage/.
        assertTrue(LocalData.getInstance().getZPXFList().get(0).getUrl().contains("/ColorizeImage/"));
    }

    @Test
    public void colorizeStoresItsResult() throws Exception {
        runJob(1, "myzpss", () -> LocalData.getInstance().getZPSSList());
    }

    @Test
    public void portraitCutOutStoresItsResult() throws Exception {
        runJob(2, "myrxkt", () -> LocalData.getInstance().getRXKTList());
    }

    @Test
    public void commodityCutOutStoresItsResult() throws Exception {
        runJob(3, "myspkt", () -> LocalData.getInstance().getSPKTList());
    }

    @Test
    public void aRefusedUploadToastsTheServiceMessage() throws Exception {
        File text = Files.createTempFile("notes", ".txt").toFile();
        Files.write(text.toPath(), "not an image".getBytes());
        FixPictureActivity activity = picked(1, text);
        activity.qm_result.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the service's refusal message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("neither JPEG nor PNG"));
        // A dialog was shown during the attempt and is closed afterwards.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(LocalData.getInstance().getZPSSList());
        assertEquals(0, refreshes);
    }
}
