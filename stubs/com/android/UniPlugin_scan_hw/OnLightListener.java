// Stands in for the scanner library's listener: what its scan view recognises, and light changes.
package com.android.UniPlugin_scan_hw;

public interface OnLightListener {
    void onScanResult(String text, String format);

    void onLightChange(boolean on);
}
