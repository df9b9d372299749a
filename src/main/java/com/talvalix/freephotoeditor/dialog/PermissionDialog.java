/*
 * Titleless dialog showing a given text in dialog_permission, closed by its tv_ok button.
 */
package com.talvalix.freephotoeditor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.talvalix.freephotoeditor.R;

/**
 * Explains why a permission is asked for; its button closes it.
 */
public class PermissionDialog extends Dialog {
    public PermissionDialog(Context context, String content) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
