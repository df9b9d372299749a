/*
 * Binds each tool group to an item_tool_head row: the type name, then the group's tool names
 * joined by "、".
 */
package com.talvalix.freephotoeditor.fragment.Adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.bean.ToolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of tools a row: its type name and the names of its tools.
 */
public class ToolHeadAdapter extends BaseQuickAdapter<ToolBean.DataBean, BaseViewHolder> {

    public ToolHeadAdapter(List<ToolBean.DataBean> data) {
        super(R.layout.item_tool_head, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ToolBean.DataBean item) {
        List<String> names = new ArrayList<>();
        // A group without a "tools" key has a null list and shows an empty line.
        if (item.getTools() != null) {
            for (ToolBean.ToolInfo tool : item.getTools()) {
                names.add(tool.getName());
            }
        }
        holder.setText(R.id.tv_type, item.getTypeName());
        // Tools named A and B give "A、B"; a single tool gives its name alone; a null name appears
        // as "null".
        holder.setText(R.id.tv_tools, String.join("、", names));
    }
}
