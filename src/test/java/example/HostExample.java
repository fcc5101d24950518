package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.ixlevan.uniplugin.imagepicker.ImagePickerPlugin;
import com.tools.joeme.JoemeModule;
import com.tools.printerlibs.PrinterLibsModule;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSKt;
import kotlin.Unit;
import uts.sdk.modules.ytUtsHwscan.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
        return data -> System.out.println(call + " -> " + data);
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

    @Test
    public void printerLibs() throws Exception {
        // The user granted Bluetooth; a label printer is paired and answers its status queries.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Label printer");
        shadowOf(page.getSystemService(BluetoothManager.class).getAdapter())
                .setBondedDevices(Collections.singleton(printer));
        PrinterLibsModule module = new PrinterLibsModule();
        module.mUniSDKInstance = instance;
        System.out.println("initBle -> " + module.initBle());
        module.getBondedDeviceList(new JSONObject(), print("getBondedDeviceList"));
        System.out.println("connectBle -> " + module.connectBle(printer.getAddress()));
        System.out.println("isOpened -> " + module.isOpened());
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getInputStreamFeeder().write(0);
        module.print(JSONObject.parseObject("{content:[{PageBegin:{width:384,height:240},"
                + "DrawPlainText:{startx:8,starty:8,font:24,text:'Hello'},PagePrint:1}]}", Feature.OrderedField),
                print("print"));
        for (int i = 0; i < 100; i++) { // the print runs on its own thread and posts to the main looper
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        module.disconnectBle(new JSONObject(), print("disconnectBle"));
        System.out.println("isOpened -> " + module.isOpened());
    }

    @Test
    public void ytUtsHwscan() {
        UTSAndroid.INSTANCE.setUniActivity(page);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        YtScanComponent scan = new YtScanComponent(instance, new AbsVContainer<>(), new AbsComponentData<>());
        scan.setPageEventHandler((event, detail) -> { print(event).invoke(detail); return Unit.INSTANCE; });
        scan.componentSetScanTypes(UTSKt._uA("QR_CODE"));
        page.setContentView(scan.NVLoad());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        scan.switchFlashlight();
        scan.unmounted();
        String[] path = new String[1];
        IndexKt.generatingCodeByJs(new GeneratingCodeOptionsJSONObject(new GeneratingParams(200, 200, "hello", "QR_CODE", null),
                res -> { print("generatingCode").invoke(path[0] = res.getPath()); return Unit.INSTANCE; }));
        IndexKt.deletePathFileByJs(new DeleteFileParamsJSONObject(path[0], ok -> { print("deletePathFile").invoke(ok); return Unit.INSTANCE; }));
        IndexKt.scanActionByJs(new ScanApiOptionsJSONObject(null,
                res -> { print("scanAction success").invoke(res.getValue() + " " + res.getFormat()); return Unit.INSTANCE; },
                res -> { print("scanAction fail").invoke(res.getErrMsg()); return Unit.INSTANCE; },
                res -> { print("scanAction complete").invoke(""); return Unit.INSTANCE; }));
        // the user scans a code on the scan screen
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }
}
