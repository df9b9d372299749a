/*
 * Gson target for the tools list: the server's JSON fills these private fields by reflection, so
 * field names must match its keys.
 */
package com.talvalix.freephotoeditor.bean;

import java.util.List;

/**
 * The tools server's answer: a code, a message and the tools grouped by type.
 */
public class ToolBean {
    private int code;
    private String msg;
    /**
     * Null when the JSON has no "data" key; the same holds for tools, which ToolHeadAdapter
     * checks.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String typeName;
        private List<ToolInfo> tools;

        public String getTypeName() {
            return typeName;
        }

        public List<ToolInfo> getTools() {
            return tools;
        }
    }

    public static class ToolInfo {
        private String name;

        public String getName() {
            return name;
        }
    }
}
