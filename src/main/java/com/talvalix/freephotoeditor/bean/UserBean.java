package com.talvalix.freephotoeditor.bean;

/**
 * The saved user; LocalData.getUser reads its UserInfo from JSON.
 */
public class UserBean {

    public static class UserInfo {
    }
}
