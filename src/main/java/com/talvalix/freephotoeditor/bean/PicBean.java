package com.talvalix.freephotoeditor.bean;

/**
 * One saved result: its image URL, the time it was saved, and whether it is selected in the
 * history's edit mode.
 */
public class PicBean {
    private String url;
    private String time;
    private boolean isSelect;

    public PicBean(String url, String time) {
        this.url = url;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
