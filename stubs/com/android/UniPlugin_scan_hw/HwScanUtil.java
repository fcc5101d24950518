// Stands in for the scanner library's helper: scan type names (ZXing format names) to formats.
package com.android.UniPlugin_scan_hw;

import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public class HwScanUtil {
    public static List<BarcodeFormat> scanTypeConversion(JSONArray types) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Object type : types) formats.add(BarcodeFormat.valueOf(String.valueOf(type)));
        return formats;
    }
}
