package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.ixlevan.uniplugin.imagepicker.ImagePickerPlugin;
import com.zhihu.matisse.Matisse;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tools.joeme.JoemeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;

import java.util.ArrayList;
import java.util.List;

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
    public void imagePicker() {
        ImagePickerPlugin picker = new ImagePickerPlugin();
        picker.mUniSDKInstance = instance;
        JSONObject options = new JSONObject();
        options.put("maxCount", 2);
        picker.selectImage(options, print("selectImage"));
        // The user grants the permissions; the host hands the answer to the module.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(page).getNextStartedActivityForResult(); // the permission screen
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[4]);
        // The user picks a file in the picker; the host hands its result to the module.
        Intent picked = new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, new ArrayList<>(List.of(Uri.parse("file:///sdcard/a.jpg"))))
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of("/sdcard/a.jpg")));
        picker.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);
        System.out.println("bitmapToBase64 -> " + ImagePickerPlugin.bitmapToBase64(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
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
