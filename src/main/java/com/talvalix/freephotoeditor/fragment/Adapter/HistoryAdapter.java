/*
 * Binds each PicBean to an item_history row through BaseQuickAdapter, loading its image with Glide
 * from a URL or path.
 */
package com.talvalix.freephotoeditor.fragment.Adapter;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hfd.common.util.ImageLoaderManager;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.bean.PicBean;
import com.talvalix.freephotoeditor.fragment.lilv.LiLvFragment;

import java.util.List;

/**
 * One saved result a row: its image, its time, and a selection mark shown in edit mode.
 */
public class HistoryAdapter extends BaseQuickAdapter<PicBean, BaseViewHolder> {

    public HistoryAdapter(List<PicBean> data) {
        super(R.layout.item_history, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PicBean item) {
        ImageLoaderManager.loadMyImage(getContext(), item.getUrl(), holder.getView(R.id.iv_pic));
        holder.setText(R.id.tv_time, item.getTime());
        CheckBox select = holder.getView(R.id.cb_select);
        // Edit mode is read from the static LiLvFragment.isShow at bind time, so switching it
        // changes rows only after they are bound again, for example after notifyDataSetChanged.
        select.setVisibility(LiLvFragment.isShow ? View.VISIBLE : View.GONE);
        // Set on every bind because rows are recycled; otherwise a reused row would keep the
        // previous item's tick.
        select.setChecked(item.isSelect());
    }
}
