// Stands in for the watch SDK: the watch's answer to a password: whether it was taken, and the watch's number and versions.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EOprateStauts;

public class PwdData {
    private final EOprateStauts status;
    private final int deviceNumber;
    private final String deviceVersion, deviceTestVersion;

    public PwdData(EOprateStauts status, int deviceNumber, String deviceVersion, String deviceTestVersion) {
        this.status = status;
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
    }

    public EOprateStauts getStatus() {
        return status;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }
}
