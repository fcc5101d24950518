// Stands in for the watch SDK: hears connects and disconnects of one address.
package com.veepoo.protocol.listener.base;

public interface IABleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
