package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSKt;
import java.time.Duration;
import kotlin.Unit;
import uts.sdk.modules.ytUtsHwscan.*;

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
