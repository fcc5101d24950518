// Stands in for the watch SDK: hears Bluetooth switched on (true) or off (false).
package com.veepoo.protocol.listener.base;

public interface IABluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
