// Stands in for the Matisse image picker (com.zhihu.matisse, not served): where a camera capture
// would be stored. The stand-in captures nothing.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
