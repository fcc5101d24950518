package example;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tools.printerlibs.PrinterLibsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.UUID;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;

import static org.robolectric.Shadows.shadowOf;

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
}
