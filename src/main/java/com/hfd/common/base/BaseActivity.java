package com.hfd.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the layout from setLayout(), then calls setView(), setData() and setClick() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        setView();
        setData();
        setClick();
    }

    protected abstract int setLayout();

    protected abstract void setView();

    protected abstract void setData();

    protected abstract void setClick();

    public <T extends View> T fvbi(int id) {
        return findViewById(id);
    }

    /**
     * Shows the loading dialog, a plain spinner that taps outside do not close.
     */
    public void showDialog() {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = newLoadingDialog(this);
            }
            loadingDialog.show();
        });
    }

    /**
     * May be called from any thread: the dismissal runs on the UI thread.
     */
    public void dissmiss() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(this, cls).putExtras(bundle));
    }

    static Dialog newLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
