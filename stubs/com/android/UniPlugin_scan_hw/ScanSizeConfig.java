// Stands in for the scanner library's scan settings, held statically.
package com.android.UniPlugin_scan_hw;

import com.google.zxing.BarcodeFormat;

import java.util.List;

public class ScanSizeConfig {
    /** The formats recognised; null or empty: all. */
    public static List<BarcodeFormat> scanTypes;
    public static boolean continuou;
    public static int sleepTime;
}
