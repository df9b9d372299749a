/*
 * Sends an image to Alibaba Cloud vision services for colorizing, face enhancement, commodity
 * segmentation or body segmentation, and hands back the URL of the result image. Each public
 * method starts its own thread and builds a client for one service endpoint. It streams a local
 * file or URL content as the request image and, on status 200, passes the result URL to the one
 * registered listener. Face enhancement chains into URL colorizing, so its listener receives the
 * colorized image. Failures are logged, shown as a toast on the activity captured in the
 * constructor, and close that activity's dialog.
 */
package com.talvalix.freephotoeditor.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.facebody20191230.models.EnhanceFaceAdvanceRequest;
import com.aliyun.facebody20191230.models.EnhanceFaceResponse;
import com.aliyun.imageenhan20190930.models.ColorizeImageAdvanceRequest;
import com.aliyun.imageenhan20190930.models.ColorizeImageResponse;
import com.aliyun.imageseg20191230.models.SegmentBodyAdvanceRequest;
import com.aliyun.imageseg20191230.models.SegmentBodyResponse;
import com.aliyun.imageseg20191230.models.SegmentCommodityAdvanceRequest;
import com.aliyun.imageseg20191230.models.SegmentCommodityResponse;
import com.aliyun.tea.TeaException;
import com.aliyun.tea.TeaModel;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.Common;
import com.aliyun.teautil.models.RuntimeOptions;
import com.hfd.common.base.BaseActivity;
import com.hfd.common.util.ToastUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class FixPicture {

    /**
     * Tag shared by every log line this class writes through Logs.
     */
    private static final String TAG = "FixPicture";

    /**
     * Only one listener is held at a time. It is read on the worker thread when a result arrives,
     * so a listener set after that moment misses the result.
     */
    private OnPicatureCallBackListener onPicatureCallBackListeners;

    /**
     * Activity used for toasts and dialog dismissal on every error path; set once by the
     * constructor.
     */
    BaseActivity baseActivity;

    /**
     * Replaces any previous listener. Passing null makes successful results go only to the log.
     */
    public void setOnPicatureCallBackListener(OnPicatureCallBackListener onPicatureCallBackListener){
        this.onPicatureCallBackListeners = onPicatureCallBackListener;
    }


    //结果回调接口
    public interface OnPicatureCallBackListener{
        /**
         * Receives the result image URL. It is called on the worker thread, not the UI thread, so
         * view updates inside it need runOnUiThread.
         */
        public void onSureClickListener(String url);
    }

    /**
     * The cast throws ClassCastException at construction if the context is not a BaseActivity,
     * before any request can start.
     */
    public FixPicture(Context context) {
        baseActivity = (BaseActivity) context;
    }

    /*
    * 本地图像上色
    * */
    public void pictureToColorLocal(Context context, String filePath) {

        // The SDK calls are blocking network I/O, which Android rejects on the main thread, so
        // every method runs its work on a fresh thread. Each call starts a new one, and concurrent
        // calls are not coordinated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_ID");
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_SECRET");

                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    Config config = new Config()
                            // 您的AccessKey ID
                            .setAccessKeyId(accessKeyId)
                            // 您的AccessKey Secret
                            .setAccessKeySecret(accessKeySecret);
                    // 访问的域名
                    config.endpoint = "imageenhan.cn-shanghai.aliyuncs.com";
                    // A new client is built per call from the config above; no client is kept
                    // between calls.
                    com.aliyun.imageenhan20190930.Client client = new com.aliyun.imageenhan20190930.Client(config);
                    // A missing or unreadable path throws here, before the inner try, so the outer
                    // catch handles it and no stream needs closing.
                    FileInputStream imageFileInput = new FileInputStream(filePath);
                    ColorizeImageAdvanceRequest request = new ColorizeImageAdvanceRequest()
                            .setImageURLObject(imageFileInput);
                    RuntimeOptions runtime = new RuntimeOptions();

                    try {
                        // The Advance variant takes the image as a stream object instead of a
                        // plain URL string; the call blocks until the service answers or throws.
                        ColorizeImageResponse response = client.colorizeImageAdvance(request, runtime);
                        Logs(TAG, Common.toJSONString(TeaModel.buildMap(response)));
                        Logs(TAG, response.getBody().toString());
                        Logs(TAG, response.getBody().getData().getImageURL());
                        // Only status 200 reaches the listener. Any other status ends with the log
                        // lines alone, and no toast is shown.
                        if (response.statusCode == 200) {
                            if(null != onPicatureCallBackListeners){
                                onPicatureCallBackListeners.onSureClickListener(response.getBody().getData().getImageURL());
                            }
                        }
                    } catch (TeaException error) {
                        Logs(TAG, Common.toJSONString(error));
                        // 错误 message
                        Logs(TAG, error.getCode());
                        // TeaException carries the service's error code and message. The code goes
                        // to the log, and the message is toasted on the UI thread, where the
                        // dialog is also dismissed.
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(error.getMessage());
                                baseActivity.dissmiss();
                            }
                        });
                    } finally {
                        // The finally block closes the file on success and on service errors
                        // alike. A failure while closing goes to the outer catch.
                        imageFileInput.close();
                    }
                } catch (Exception e) {
                    // Any other failure ends here, for example a missing file or a response
                    // without data. Its message is toasted too.
                    e.printStackTrace();
                    Logs(TAG, e.getMessage());
                    baseActivity.runOnUiThread(() -> ToastUtil.showShortToast(e.getMessage()));
                    baseActivity.dissmiss();
                }
            }
        }).start();
    }

    /*
     * 网络图像上色
     * */
    public void pictureToColorUrl(Context context, String filePath) {

        // Works like pictureToColorLocal, except that filePath is a URL whose content is
        // downloaded and streamed to the service. pictureToFixLocal also calls it with the
        // enhanced image's URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_ID");
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_SECRET");

                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    Config config = new Config()
                            // 您的AccessKey ID
                            .setAccessKeyId(accessKeyId)
                            // 您的AccessKey Secret
                            .setAccessKeySecret(accessKeySecret);
                    // 访问的域名
                    config.endpoint = "imageenhan.cn-shanghai.aliyuncs.com";
                    com.aliyun.imageenhan20190930.Client client = new com.aliyun.imageenhan20190930.Client(config);
                    // A string that is not a valid URL throws MalformedURLException here and lands
                    // in the outer catch.
                    URL url = new URL(filePath);
                    // Opening the connection starts the download; the remote body is read as the
                    // request image, so a network failure here is also handled by the outer catch.
                    InputStream urlFileInput = url.openConnection().getInputStream();
                    ColorizeImageAdvanceRequest request = new ColorizeImageAdvanceRequest()
                            .setImageURLObject(urlFileInput);
                    RuntimeOptions runtime = new RuntimeOptions();

                    try {
                        ColorizeImageResponse response = client.colorizeImageAdvance(request, runtime);
                        Logs(TAG, Common.toJSONString(TeaModel.buildMap(response)));
                        Logs(TAG, response.getBody().toString());
                        Logs(TAG, response.getBody().getData().getImageURL());
                        // As in the local version, only a 200 status calls the listener with the
                        // colorized image URL.
                        if (response.statusCode == 200) {
                            if(null != onPicatureCallBackListeners){
                                onPicatureCallBackListeners.onSureClickListener(response.getBody().getData().getImageURL());
                            }
                        }
                    } catch (TeaException error) {
                        Logs(TAG, Common.toJSONString(error));
                        // 错误 message
                        Logs(TAG, error.getCode());
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(error.getMessage());
                                baseActivity.dissmiss();
                            }
                        });
                    } finally {
                        // Closes the downloaded stream once the service call has finished or
                        // failed.
                        urlFileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs(TAG, e.getMessage());
                    baseActivity.runOnUiThread(() -> ToastUtil.showShortToast(e.getMessage()));
                    baseActivity.dissmiss();
                }
            }
        }).start();
    }

    /*
     * 本地人脸图像增强，再将结果上色
     * */
    public void pictureToFixLocal(Context context, String filePath) {

        // Enhances the face image at a local path, then colorizes the enhanced result, so the
        // listener receives one URL, that of the colorized image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_ID");
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_SECRET");

                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    Config config = new Config()
                            // 您的AccessKey ID
                            .setAccessKeyId(accessKeyId)
                            // 您的AccessKey Secret
                            .setAccessKeySecret(accessKeySecret);
                    // 访问的域名
                    config.endpoint = "facebody.cn-shanghai.aliyuncs.com";
                    // This client talks to the face service endpoint set just above, not to the
                    // image enhancement service used for colorizing.
                    com.aliyun.facebody20191230.Client client = new com.aliyun.facebody20191230.Client(config);

                    FileInputStream imageFileInput = new FileInputStream(filePath);
                    EnhanceFaceAdvanceRequest request = new EnhanceFaceAdvanceRequest()
                            .setImageURLObject(imageFileInput);
                    RuntimeOptions runtime = new RuntimeOptions();
                    try {
                        // The enhancement response is not checked for status 200 here. Only its
                        // image URL is read, and the nested calls throw if the body or data is
                        // missing.
                        EnhanceFaceResponse response = client.enhanceFaceAdvance(request, runtime);
                        Logs(TAG, Common.toJSONString(TeaModel.buildMap(response)));
                        Logs(TAG, response.getBody().toString());
                        Logs(TAG, response.getBody().getData().getImageURL());

                        // This starts a second thread and returns at once. The local file is then
                        // closed in finally while the colorizing thread carries on, and any
                        // listener result and colorizing errors come from that second thread.
                        pictureToColorUrl(context, response.getBody().getData().getImageURL());


                    } catch (TeaException error) {
                        Logs(TAG, Common.toJSONString(error));
                        // 错误 message
                        Logs(TAG, error.getCode());
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(error.getMessage());
                                baseActivity.dissmiss();
                            }
                        });
                    } finally {
                        // Closing here does not wait for the chained colorizing call, which reads
                        // only the returned URL, not this file.
                        imageFileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs(TAG, e.getMessage());
                    baseActivity.runOnUiThread(() -> ToastUtil.showShortToast(e.getMessage()));
                    baseActivity.dissmiss();
                }
            }
        }).start();
    }

    /*
     * 本地图像商品分割
     * */
    public void pictureToGoodSegmentation(Context context, String filePath) {

        // Sends the local image to commodity segmentation and, on status 200, reports the
        // segmented image URL to the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_ID");
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_SECRET");

                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    Config config = new Config()
                            // 您的AccessKey ID
                            .setAccessKeyId(accessKeyId)
                            // 您的AccessKey Secret
                            .setAccessKeySecret(accessKeySecret);
                    // 访问的域名
                    config.endpoint = "imageseg.cn-shanghai.aliyuncs.com";
                    // Both segmentation methods use the same image segmentation endpoint and
                    // client type; they differ only in the request and the call.
                    com.aliyun.imageseg20191230.Client client = new com.aliyun.imageseg20191230.Client(config);
                    FileInputStream imageFileInput = new FileInputStream(filePath);
                    SegmentCommodityAdvanceRequest request = new SegmentCommodityAdvanceRequest()
                            .setImageURLObject(imageFileInput);
                    RuntimeOptions runtime = new RuntimeOptions();
                    try {
                        // Error handling and closing follow the same pattern as the colorizing
                        // methods.
                        SegmentCommodityResponse response = client.segmentCommodityAdvance(request, runtime);
                        Logs(TAG, Common.toJSONString(TeaModel.buildMap(response)));
                        Logs(TAG, response.getBody().toString());
                        Logs(TAG, response.getBody().getData().getImageURL());
                        if (response.statusCode == 200) {
                            if(null != onPicatureCallBackListeners){
                                onPicatureCallBackListeners.onSureClickListener(response.getBody().getData().getImageURL());
                            }
                        }
                    } catch (TeaException error) {
                        Logs(TAG, Common.toJSONString(error));
                        // 错误 message
                        Logs(TAG, error.getCode());
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(error.getMessage());
                                baseActivity.dissmiss();
                            }
                        });
                    } finally {
                        imageFileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs(TAG, e.getMessage());
                    baseActivity.runOnUiThread(() -> ToastUtil.showShortToast(e.getMessage()));
                    baseActivity.dissmiss();
                }
            }
        }).start();
    }

    /*
     * 本地图像人像分割
     * */
    public void pictureToBodySegmentation(Context context, String filePath) {

        // Sends the local image to body segmentation, with the same flow and error handling as
        // commodity segmentation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_ID");
                    System.getenv("ALIBABA_CLOUD_ACCESS_KEY_SECRET");

                    String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    Config config = new Config()
                            // 您的AccessKey ID
                            .setAccessKeyId(accessKeyId)
                            // 您的AccessKey Secret
                            .setAccessKeySecret(accessKeySecret);
                    // 访问的域名
                    config.endpoint = "imageseg.cn-shanghai.aliyuncs.com";
                    com.aliyun.imageseg20191230.Client client = new com.aliyun.imageseg20191230.Client(config);
                    FileInputStream imageFileInput = new FileInputStream(filePath);
                    SegmentBodyAdvanceRequest request = new SegmentBodyAdvanceRequest()
                            .setImageURLObject(imageFileInput);
                    RuntimeOptions runtime = new RuntimeOptions();
                    try {
                        // On status 200 the listener gets the URL of the segmented body image.
                        SegmentBodyResponse response = client.segmentBodyAdvance(request, runtime);
                        Logs(TAG, Common.toJSONString(TeaModel.buildMap(response)));
                        Logs(TAG, response.getBody().toString());
                        Logs(TAG, response.getBody().getData().getImageURL());
                        if (response.statusCode == 200) {
                            if(null != onPicatureCallBackListeners){
                                onPicatureCallBackListeners.onSureClickListener(response.getBody().getData().getImageURL());
                            }
                        }
                    } catch (TeaException error) {
                        Logs(TAG, Common.toJSONString(error));
                        // 错误 message
                        Logs(TAG, error.getCode());
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(error.getMessage());
                                baseActivity.dissmiss();
                            }
                        });
                    } finally {
                        imageFileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs(TAG, e.getMessage());
                    baseActivity.runOnUiThread(() -> ToastUtil.showShortToast(e.getMessage()));
                    baseActivity.dissmiss();
                }
            }
        }).start();
    }

    /**
     * Writes every message at info level under the given tag. Each request method calls it for the
     * full response map, the body text and the result URL.
     */
    public void Logs(String tag, String logContent) {
        Log.i(tag, logContent);
    }

}
