// Stands in for the watch SDK: the manager of one watch, which it plays in memory. A scan reports
// the devices of Android's Bluetooth discovery (ACTION_FOUND). init starts from a fresh watch: not
// connected, message switches closed, password "0000". Each call answers through its listeners:
// a write first gets its code (0, NOT_CONNECTED while no watch is connected, or REFUSED), then data.
// A message (of kind Other) is taken only while the Other switch is open, and shown, logged under the
// tag "Watch", only while the main switch is open too.
package com.veepoo.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.veepoo.protocol.listener.base.*;
import com.veepoo.protocol.listener.data.*;
import com.veepoo.protocol.model.datas.*;
import com.veepoo.protocol.model.enums.*;
import com.veepoo.protocol.model.settings.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPOperateManager {
    public static final int NOT_CONNECTED = -1, REFUSED = -2;
    /** What a connect-status listener hears. */
    public static final int STATUS_DISCONNECTED = 0, STATUS_CONNECTED = 1;
    private static final String PASSWORD = "0000", VERSION = "1.2", TEST_VERSION = "1.2.0";
    private static final int DEVICE_NUMBER = 42;
    private static VPOperateManager instance;

    private Context context;
    private BroadcastReceiver scan;
    private SearchResponse searchResponse;
    private String connected;
    private FunctionSocailMsgData switches;
    private PersonInfoData person;
    private final Map<String, List<IABleConnectStatusListener>> statusListeners = new HashMap<>();

    public static synchronized VPOperateManager getInstance() {
        if (instance == null) {
            instance = new VPOperateManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        scan = null;
        connected = null;
        person = null;
        statusListeners.clear();
        switches = new FunctionSocailMsgData();
        switches.setMsg(EFunctionStatus.SUPPORT_CLOSE);
        switches.setOther(EFunctionStatus.SUPPORT_CLOSE);
    }

    private BluetoothAdapter adapter() {
        return context.getSystemService(BluetoothManager.class).getAdapter();
    }

    public void startScanDevice(SearchResponse response) {
        stopScanDevice();
        if (!adapter().startDiscovery()) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                    response.onDeviceFounded(new SearchResult(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
                } else {
                    endScan();
                    response.onSearchStopped();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(scan, filter);
        response.onSearchStarted();
    }

    public void stopScanDevice() {
        if (scan != null) {
            adapter().cancelDiscovery();
            endScan();
            searchResponse.onSearchCanceled();
        }
    }

    private void endScan() {
        context.unregisterReceiver(scan);
        scan = null;
    }

    public boolean isDeviceConnected(String mac) {
        return mac != null && mac.equals(connected);
    }

    public void connectDevice(String mac, String name, IConnectResponse response, INotifyResponse notify) {
        if (!adapter().isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            response.connectState(NOT_CONNECTED, null, false);
            return;
        }
        connected = mac;
        response.connectState(0, new BleGattProfile(), false);
        notify.notifyState(0);
        tell(mac, STATUS_CONNECTED);
    }

    public void disconnectWatch(IBleWriteResponse response) {
        String mac = connected;
        connected = null;
        if (mac != null) {
            tell(mac, STATUS_DISCONNECTED);
        }
        if (response != null) {
            response.onResponse(mac == null ? NOT_CONNECTED : 0);
        }
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        statusListeners.computeIfAbsent(mac, k -> new ArrayList<>()).add(listener);
    }

    private void tell(String mac, int status) {
        for (IABleConnectStatusListener l : statusListeners.getOrDefault(mac, new ArrayList<>())) {
            l.onConnectStatusChanged(mac, status);
        }
    }

    /** Hears Android's adapter switched on or off. */
    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** Answers NOT_CONNECTED and true when no watch is connected. */
    private boolean off(IBleWriteResponse response) {
        if (connected == null) {
            response.onResponse(NOT_CONNECTED);
        }
        return connected == null;
    }

    private FunctionSocailMsgData switches() {
        FunctionSocailMsgData copy = new FunctionSocailMsgData();
        copy.setMsg(switches.getMsg());
        copy.setOther(switches.getOther());
        return copy;
    }

    public void confirmDevicePwd(IBleWriteResponse response, IPwdDataListener pwdListener,
                                 IDeviceFuctionDataListener functionListener, ISocialMsgDataListener socialListener,
                                 ICustomSettingDataListener settingListener, String pwd, boolean is24h) {
        if (off(response)) {
            return;
        }
        response.onResponse(0);
        boolean right = PASSWORD.equals(pwd);
        pwdListener.onPwdDataChange(new PwdData(right ? EOprateStauts.SUCCESS : EOprateStauts.FAIL,
                DEVICE_NUMBER, VERSION, TEST_VERSION));
        if (right) {
            functionListener.onFunctionSupportDataChange(new FunctionDeviceSupportData(EFunctionStatus.SUPPORT,
                    EFunctionStatus.SUPPORT, 3, 1, 20, 64));
            socialListener.onSocialMsgSupportDataChange(switches());
            settingListener.OnSettingDataChange(new CustomSettingData(is24h));
        }
    }

    public void readSocialMsg(IBleWriteResponse response, ISocialMsgDataListener listener) {
        if (off(response)) {
            return;
        }
        listener.onSocialMsgSupportDataChange(switches());
        response.onResponse(0);
    }

    /** Sets the switches the given data names. */
    public void settingSocialMsg(IBleWriteResponse response, ISocialMsgDataListener listener, FunctionSocailMsgData data) {
        if (off(response)) {
            return;
        }
        if (data.getMsg() != null) {
            switches.setMsg(data.getMsg());
        }
        if (data.getOther() != null) {
            switches.setOther(data.getOther());
        }
        response.onResponse(0);
        listener.onSocialMsgSupportDataChange(switches());
    }

    public void sendSocialMsgContent(IBleWriteResponse response, ContentSocailSetting setting) {
        if (off(response)) {
            return;
        }
        if (switches.getOther() != EFunctionStatus.SUPPORT_OPEN) {
            response.onResponse(REFUSED);
            return;
        }
        if (switches.getMsg() == EFunctionStatus.SUPPORT_OPEN) {
            Log.i("Watch", setting.title + ": " + setting.content);
        }
        response.onResponse(0);
    }

    /** Keeps the person info when height, weight and age are positive. */
    public void syncPersonInfo(IBleWriteResponse response, IPersonInfoDataListener listener, PersonInfoData info) {
        if (off(response)) {
            return;
        }
        response.onResponse(0);
        boolean taken = info.height > 0 && info.weight > 0 && info.age > 0;
        if (taken) {
            person = info;
        }
        listener.OnPersoninfoDataChange(taken ? EOprateStauts.SUCCESS : EOprateStauts.FAIL);
    }
}
