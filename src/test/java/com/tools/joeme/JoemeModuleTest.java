/*
 * Robolectric tests for JoemeModule with Bluetooth switched on in the shadow adapter and init run
 * before each test. Devices are simulated by broadcasting ACTION_FOUND and running the main
 * looper. Every payload is round-tripped through fastjson into events, and types() reduces these
 * to their eventType sequence. The helpers build on each other: scan() finds WATCH, and connect()
 * scans and then connects. Each clears events afterwards, so indexes in a test count only that
 * test's own calls.
 */
package com.tools.joeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class JoemeModuleTest {
    private static final String WATCH = "C0:00:00:00:00:01";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JoemeModule module = new JoemeModule();
    /** What reached the page, as the host hands it over (JSON). */
    private final List<JSONObject> events = new ArrayList<>();
    /**
     * Serializing and parsing turns any payload type into a JSONObject, so tests read fields the
     * same way whatever the module emits.
     */
    private final UniJSCallback cb = data -> events.add(JSON.parseObject(JSON.toJSONString(data)));

    @Before
    public void setUp() {
        // The adapter is enabled before init, so the module starts with Bluetooth on.
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // init receives the same cb, so events it emits also land in events.
        module.init(new JSONObject(), cb);
    }

    private static JSONObject options(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value, so options("title", "Hi", "content", "Lunch") gives
        // {title:"Hi", content:"Lunch"}.
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private void found(String address, short rssi) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        // The name "Watch " + address is what the scan test reads back.
        shadowOf(device).setName("Watch " + address);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        // Runs the main looper so the module's receiver handles the broadcast before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scan() {
        module.startScanDevice(new JSONObject(), cb);
        found(WATCH, (short) -50);
        module.stopScanDevice(new JSONObject(), cb);
        // Clears events so the caller's indexes start at 0.
        events.clear();
    }

    private void connect() {
        scan();
        module.connectDevice(options("address", WATCH), cb);
        events.clear();
    }

    private List<String> types() {
        List<String> t = new ArrayList<>();
        for (JSONObject e : events) {
            t.add(e.getString("eventType"));
        }
        return t;
    }

    @Test
    public void scanReportsEachDeviceOncePerScanUntilStopped() {
        module.startScanDevice(new JSONObject(), cb);
        found("C0:00:00:00:00:02", (short) -60);
        found("C0:00:00:00:00:02", (short) -40);
        module.stopScanDevice(new JSONObject(), cb);
        found("C0:00:00:00:00:03", (short) -60);
        assertEquals(List.of("onSearchStarted", "onDeviceFounded", "onSearchCanceled"), types());
        JSONObject result = events.get(1).getJSONObject("result");
        assertEquals(-60, result.getIntValue("rssi"));
        assertEquals("Watch C0:00:00:00:00:02", result.getString("name"));
        module.startScanDevice(new JSONObject(), cb);
        found("C0:00:00:00:00:02", (short) -40);
        assertEquals(-40, events.get(4).getJSONObject("result").getIntValue("rssi"));
    }

    @Test
    public void connectsToScannedDevice() {
        scan();
        // Scanning alone does not connect.
        assertFalse(module.isConnected(WATCH));
        module.connectDevice(options("address", WATCH), cb);
        // A connect is expected to answer onConnectState with code 0, then onNotifyState.
        assertEquals(List.of("onConnectState", "onNotifyState"), types());
        assertEquals(0, events.get(0).getIntValue("code"));
        assertTrue(module.isConnected(WATCH));
    }

    @Test
    public void sendsMessageAfterOpeningOther() {
        connect();
        module.sendMsgToDevice(options("title", "Hi", "content", "Lunch"), cb);
        module.sendMsgToDevice(options("title", "Hi", "content", "Again"), cb);
        assertEquals(List.of("onSuccess", "onSuccess"), types());
        // Each sent message is logged under the tag Watch as "title: content".
        assertEquals(2, ShadowLog.getLogsForTag("Watch").size());
        assertEquals("Hi: Lunch", ShadowLog.getLogsForTag("Watch").get(0).msg);
        module.disconnectDevice();
        // After disconnecting, a send answers onError, the third event.
        module.sendMsgToDevice(options("title", "Hi", "content", "Lost"), cb);
        assertEquals("onError", types().get(2));
    }

    @Test
    public void rightPasswordUnlocksWatchData() {
        connect();
        // "0000" is the password accepted here: after SUCCESS, three more data events follow,
        // which the wrong-password test does not get.
        module.confirmDevicePwd(options("pwd", "0000"), cb);
        assertEquals(List.of("onResponse", "onPwdDataChange", "onFunctionSupportDataChange",
                "onSocialMsgSupportDataChange", "OnSettingDataChange"), types());
        assertEquals("SUCCESS", events.get(1).getJSONObject("result").getJSONObject("pwdData").getString("status"));
        assertTrue(events.get(2).getJSONObject("result").getBooleanValue("isNewSportCalc"));
    }

    @Test
    public void syncsPersonInfo() {
        connect();
        module.syncPersonInfo(new JSONObject(), cb);
        assertEquals(List.of("onResponse", "OnPersoninfoDataChange"), types());
        // The response status 0 precedes the person-info event with SUCCESS.
        assertEquals(0, events.get(0).getJSONObject("result").getIntValue("status"));
        assertEquals("SUCCESS", events.get(1).getJSONObject("result").getString("eOprateStauts"));
    }

    @Test
    public void statusListenerHearsConnectAndDisconnect() {
        scan();
        module.registerConnectStatusListener(options("address", WATCH), cb);
        module.connectDevice(options("address", WATCH), cb);
        module.disconnectDevice();
        // The listener events come after the connect answers, with status 1 for connect and 0 for
        // disconnect.
        assertEquals(List.of("onConnectState", "onNotifyState", "onConnectStatusChanged", "onConnectStatusChanged"), types());
        assertEquals(1, events.get(2).getJSONObject("result").getIntValue("status"));
        assertEquals(0, events.get(3).getJSONObject("result").getIntValue("status"));
        assertFalse(module.isConnected(WATCH));
    }

    @Test
    public void bluetoothStateListenerHearsSwitchOff() {
        module.registerBluetoothStateListener(new JSONObject(), cb);
        // A STATE_OFF broadcast must be reported with openOrClosed false.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onBluetoothStateChanged"), types());
        assertFalse(events.get(0).getJSONObject("result").getBooleanValue("openOrClosed"));
    }

    @Test
    public void unscannedAddressAnswersError() {
        // An address that no scan found is refused with code -1 and no connect events.
        module.connectDevice(options("address", "C0:00:00:00:00:99"), cb);
        assertEquals(List.of("onError"), types());
        assertEquals(-1, events.get(0).getIntValue("code"));
    }

    @Test
    public void messageWithoutTitleGoesUnderAppLabel() {
        connect();
        module.sendMsgToDevice(options("content", "Lunch"), cb);
        // Without a title, the message is logged under "UniPlugins" as its prefix.
        assertEquals("UniPlugins: Lunch", ShadowLog.getLogsForTag("Watch").get(0).msg);
    }

    @Test
    public void wrongPasswordUnlocksNothing() {
        connect();
        module.confirmDevicePwd(options("pwd", "1234"), cb);
        assertEquals(List.of("onResponse", "onPwdDataChange"), types());
        assertEquals("FAIL", events.get(1).getJSONObject("result").getJSONObject("pwdData").getString("status"));
    }

    @Test
    public void callsWhileNotConnectedAnswerFailure() {
        // Without a connection, the password and person-info calls answer onResponse with status
        // -1, and the message send answers onError.
        module.confirmDevicePwd(options("pwd", "0000"), cb);
        module.syncPersonInfo(new JSONObject(), cb);
        module.sendMsgToDevice(options("content", "Lunch"), cb);
        assertEquals(List.of("onResponse", "onResponse", "onError"), types());
        assertEquals(-1, events.get(0).getJSONObject("result").getIntValue("status"));
        assertEquals(-1, events.get(1).getJSONObject("result").getIntValue("status"));
    }
}
