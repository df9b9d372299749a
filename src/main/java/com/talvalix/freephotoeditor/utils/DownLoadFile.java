/*
 * Downloads an image over HTTP with OkHttp and saves it as a PNG in the shared image collection
 * through MediaStore. download shows the activity's loading dialog and enqueues the request. When
 * any response arrives, the dialog is dismissed on the UI thread, and a successful body is decoded
 * to a bitmap and handed to saveScreenshot. saveScreenshot inserts a MediaStore entry, writes the
 * PNG and toasts success or failure. The context passed to download must be a BaseActivity, and
 * saveScreenshot relies on the activity that download stored.
 */
package com.talvalix.freephotoeditor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.hfd.common.base.BaseActivity;
import com.hfd.common.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadFile {
    /**
     * Set by download and reused by the callbacks and by saveScreenshot; calling saveScreenshot
     * before download leaves it null.
     */
    BaseActivity baseActivity;

    public void download(Context context, String imgUrl) {
        baseActivity =  (BaseActivity)context;
        baseActivity.showDialog();
        OkHttpClient okHttpClient =new OkHttpClient();
        Request request = new Request.Builder()
                .url(imgUrl)
                .build();
        // 创建一个Call对象，参数就是Request请求对象
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.dissmiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before success is checked, so it closes for failed
                // status codes as well as good ones.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.dissmiss();
                    }
                });
                if (response.isSuccessful()){
                    InputStream is =response.body().byteStream();
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A body that does not decode gives a null bitmap. compress then throws inside
                    // saveScreenshot's try, and the failure message is shown.
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    saveScreenshot(context,bitmap);
                }
                response.close();
            }
        });
    }

    public void saveScreenshot(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond time prefix keeps names apart, for example 12345down.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "down.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH and IS_PENDING exist only from Android 10 (Q); older versions store the
        // image in the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/图修修");
            values.put(MediaStore.Images.Media.IS_PENDING, false);
        }
        Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String str = "下载失败";
        if (insertUri != null) {
            try {
                try (OutputStream os = context.getContentResolver().openOutputStream(insertUri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                // Reached only when compress returned without throwing; any exception keeps the
                // failure text.
                str = "下载成功";
            } catch (Exception ignored) {
            }
        }
        String finalStr = str;
        // This runs on the OkHttp callback thread, so the toast is posted to the UI thread.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(finalStr);
            }
        });

    }

}
