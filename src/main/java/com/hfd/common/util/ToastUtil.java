/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.hfd.common.util;

import android.widget.Toast;

import com.hfd.common.base.BaseApplication;

/**
 * Call on the UI thread.
 */
public class ToastUtil {
    public static void showShortToast(String text) {
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
