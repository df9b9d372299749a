package com.talvalix.freephotoeditor.bean;

/**
 * Posted when a new result is saved, so the history lists reload.
 */
public class PicRef {
}
