/*
 * Static info hook that the device checks call; its body is empty.
 */
package com.talvalix.freephotoeditor.utils;

public class LogUtil {

    public static void info(String info) {
    }

}
