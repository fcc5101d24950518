package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tools.joeme.JoemeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;

/**
 * Does the uni-app host's part, and no more: creates the page's Activity and its instance, creates
 * each module (new, then its instance set) and calls it as a page's script would, printing what
 * each callback receives. Run it with: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final UniSDKInstance instance = new UniSDKInstance(page);

    static UniJSCallback print(String call) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(call + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @Test
    public void run() {
        UTSAndroid.INSTANCE.setUniActivity(page);
        System.out.println("page " + page + " on " + instance.getContext());
    }

    @Test
    public void joeme() {
        shadowOf(page.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        JoemeModule watch = new JoemeModule();
        watch.mUniSDKInstance = instance;
        watch.init(new JSONObject(), print("init"));
        watch.startScanDevice(new JSONObject(), print("startScanDevice"));
        // a watch nearby, as Android's discovery reports it
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("C0:00:00:00:00:01")));
        shadowOf(Looper.getMainLooper()).idle();
        watch.stopScanDevice(new JSONObject(), print("stopScanDevice"));
        JSONObject address = JSON.parseObject("{address:'C0:00:00:00:00:01'}");
        watch.registerConnectStatusListener(address, print("registerConnectStatusListener"));
        watch.connectDevice(address, print("connectDevice"));
        System.out.println("isConnected -> " + watch.isConnected("C0:00:00:00:00:01"));
        watch.confirmDevicePwd(JSON.parseObject("{pwd:'0000'}"), print("confirmDevicePwd"));
        watch.syncPersonInfo(new JSONObject(), print("syncPersonInfo"));
        watch.sendMsgToDevice(JSON.parseObject("{content:'Hello'}"), print("sendMsgToDevice"));
        watch.disconnectDevice();
    }
}
