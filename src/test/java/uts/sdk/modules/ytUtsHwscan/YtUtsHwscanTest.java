package uts.sdk.modules.ytUtsHwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.android.UniPlugin_scan_hw.HWSanFragment;
import com.android.UniPlugin_scan_hw.R;
import com.android.UniPlugin_scan_hw.ScanSizeConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSKt;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class YtUtsHwscanTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    {
        UTSAndroid.INSTANCE.setUniActivity(page);
    }

    private void grant(String... permissions) {
        shadowOf(page.getApplication()).grantPermissions(permissions);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The host's part: create the component, set its props, NVLoad, put its view on the page. */
    private YtScanComponent mount(String scanType) {
        YtScanComponent scan = new YtScanComponent(new UniSDKInstance(page), new AbsVContainer<>(), new AbsComponentData<>());
        scan.setPageEventHandler((event, detail) -> {
            answers.add(event + " " + (detail instanceof ScanResult ? ((ScanResult) detail).getValue() : detail));
            return Unit.INSTANCE;
        });
        scan.componentSetContinueScan(false);
        scan.componentSetScanInterval(2.0);
        scan.componentSetScanTypes(UTSKt._uA(scanType));
        page.setContentView(scan.NVLoad());
        return scan;
    }

    private String qrCode(String content) {
        IndexKt.generatingCodeByJs(new GeneratingCodeOptionsJSONObject(new GeneratingParams(240, 240, content, "QR_CODE", null),
                res -> { answers.add(res.getPath()); return Unit.INSTANCE; }));
        return answers.remove(answers.size() - 1);
    }

    /** The user picks the picture from the album. */
    private void pickFromAlbum(String path) {
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
    }

    private void scan(int resultCode, Intent data) {
        IndexKt.scanActionByJs(new ScanApiOptionsJSONObject(new ScanApiParams(UTSKt._uA("QR_CODE")),
                res -> { answers.add("success " + res.getValue() + " " + res.getFormat()); return Unit.INSTANCE; },
                res -> { answers.add("fail " + res.getErrCode()); return Unit.INSTANCE; },
                res -> { answers.add("complete"); return Unit.INSTANCE; }));
        Intent scanScreen = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("QR_CODE", scanScreen.getStringExtra("SCAN_FORMATS"));
        shadowOf(page).receiveResult(scanScreen, resultCode, data);
    }

    @Test
    public void mountedComponentRecognisesAlbumPictureAndSwitchesLight() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        YtScanComponent scan = mount("QR_CODE");
        idle(200);
        assertTrue(page.getFragmentManager().findFragmentById(R.id.fl_scan) instanceof HWSanFragment);
        assertEquals(2, ScanSizeConfig.sleepTime);
        assertFalse(ScanSizeConfig.continuou);
        String picture = qrCode("album text");
        scan.albumRecognition();
        pickFromAlbum(picture);
        scan.switchFlashlight();
        scan.unmounted();
        assertEquals(List.of("scanResult album text", "lightChange true"), answers);
    }

    @Test
    public void answeredScanCallsSuccessThenComplete() {
        scan(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(List.of("success 42 QR_CODE", "complete"), answers);
    }

    @Test
    public void generatedQrCodeDecodesBack() throws Exception {
        Bitmap image = BitmapFactory.decodeFile(qrCode("hello code"));
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals(240, w);
        assertEquals("hello code", new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    @Test
    public void deletePathFileAnswersTrueThenFalseWhenMissing() {
        String path = qrCode("x");
        for (int i = 0; i < 2; i++)
            IndexKt.deletePathFileByJs(new DeleteFileParamsJSONObject(path, ok -> { answers.add("" + ok); return Unit.INSTANCE; }));
        assertEquals(List.of("true", "false"), answers);
    }

    @Test
    public void noScanViewWhenCameraDeniedOrUnmountedWithin200ms() {
        mount("QR_CODE");
        idle(200);
        assertNull(page.findViewById(R.id.fl_scan));
        grant(Manifest.permission.CAMERA);
        YtScanComponent early = mount("QR_CODE");
        idle(100);
        early.unmounted();
        idle(200);
        assertNull(page.findViewById(R.id.fl_scan));
    }

    @Test
    public void scanTypesLeavingOutThePictureFormatGiveNoResult() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        YtScanComponent scan = mount("EAN_13");
        idle(200);
        String picture = qrCode("not wanted");
        scan.albumRecognition();
        pickFromAlbum(picture);
        assertEquals(List.of(), answers);
    }

    @Test
    public void cancelledScanCallsFailThenComplete() {
        scan(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("fail -1", "complete"), answers);
    }
}
