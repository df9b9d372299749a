/*
 * Preview screen: setView finds the ImageView and setData then loads the "picUrl" extra into it,
 * an order BaseActivity.onCreate keeps. Back finishes the activity, and save hands the same URL to
 * a new DownLoadFile.
 */
package com.talvalix.freephotoeditor.fragment.home;

import android.widget.ImageView;

import com.hfd.common.base.BaseActivity;
import com.hfd.common.util.ImageLoaderManager;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.utils.DownLoadFile;

/**
 * Shows the image at the extra "picUrl"; save downloads it into the shared pictures.
 */
public class PicturePreviewActivity extends BaseActivity {
    ImageView iv_pic;
    String picUrl;

    @Override
    protected int setLayout() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected void setView() {
        iv_pic = fvbi(R.id.iv_pic);
    }

    @Override
    protected void setData() {
        // Without the extra this is null, and both the load and any later save receive null.
        picUrl = getIntent().getStringExtra("picUrl");
        ImageLoaderManager.loadMyImage(this, picUrl, iv_pic);
    }

    @Override
    protected void setClick() {
        fvbi(R.id.tv_back).setOnClickListener(v -> finish());
        fvbi(R.id.tv_save).setOnClickListener(v -> new DownLoadFile().download(this, picUrl));
    }
}
