// Stands in for the watch SDK: the watch's settings (here the clock's 12 or 24 hours).
package com.veepoo.protocol.model.settings;

public class CustomSettingData {
    private final boolean hour24;

    public CustomSettingData(boolean hour24) {
        this.hour24 = hour24;
    }

    public boolean isHour24() {
        return hour24;
    }
}
