// Stands in for the Bluetooth LE library: the services of a connected device.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
