// Stands in for the media picker's capture-mode switch: keeps the mode it is set to.
package com.zhihu.matisse.wrs;

public class ImageVideoMgr {
    /** Bits of the mode: photos, videos (both: the user chooses). */
    public static final int IMAGE = 1, VIDEO = 2;
    private static int mode;

    public static void dialogSelectCaptureImageOrCaptureVideo() { mode = IMAGE | VIDEO; }

    public static void onlyCaptureImage() { mode = IMAGE; }

    public static void onlyCaptureVideo() { mode = VIDEO; }

    public static void reset() { mode = 0; }

    public static int getMode() { return mode; }
}
