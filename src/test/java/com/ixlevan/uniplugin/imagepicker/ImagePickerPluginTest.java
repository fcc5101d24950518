/*
 * Robolectric tests that drive ImagePickerPlugin the way the host does and record every JSONObject
 * it answers with in answers. select() starts a pick, answers the permission request with one
 * grant value and returns the picker launch. The tests then feed onActivityResult with picker or
 * crop results and check the answer codes: 0 for picked or cropped files, -1 for denied permission
 * or a crop error, -2 for no data or a cancelled crop. The intent extras show how options such as
 * maxCount, crop mode, video and theme reach the picker.
 */
package com.ixlevan.uniplugin.imagepicker;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.wrs.ImageVideoMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ImagePickerPlugin module = new ImagePickerPlugin();
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Each answer is cast to JSONObject, so a different answer type fails the test with
     * ClassCastException.
     */
    private final UniJSCallback callback = data -> answers.add((JSONObject) data);

    /** Calls selectImage as the script would; the host hands the user's permission answer on. */
    private IntentForResult select(String options, int grant) {
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.selectImage(JSON.parseObject(options), callback);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Discards the launch the permission request produced, so the call below returns the
        // launch that follows the permission answer.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission screen
        // Repeats one result for four entries; 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant, grant, grant, grant});
        // Null when nothing was started, which the denied-permission test relies on.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker screen's answer, as the user picks the files. */
    private static Intent picked(String... paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) {
            // Fills both the Uri list and the path list, because the answer carries both selection
            // extras.
            uris.add(Uri.fromFile(new File(path)));
            list.add(path);
        }
        return new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, list);
    }

    @Test
    public void selectImageAnswersPickedPaths() {
        IntentForResult pick = select("{maxCount:2}", 0);
        module.onActivityResult(pick.requestCode, RESULT_OK, picked("/sdcard/a.jpg", "/sdcard/b.png"));
        assertEquals(0, answers.get(0).getIntValue("code"));
        // files arrives as a JSON string of objects with a path each, in pick order.
        assertEquals("[{\"path\":\"/sdcard/a.jpg\"},{\"path\":\"/sdcard/b.png\"}]", answers.get(0).getString("files"));
    }

    @Test
    public void selectImageWithCropAnswersCroppedPath() {
        // ratio:2 is expected to make aspectRatioX twice aspectRatioY (for example 2 and 1, giving
        // 0.5), and cropMode 'circle' sets circleDimmedLayer.
        IntentForResult pick = select("{maxCount:1,allowCrop:true,cropMode:'circle',ratio:2}", 0);
        module.onActivityResult(pick.requestCode, RESULT_OK, picked("/sdcard/DCIM/a.jpg"));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertTrue(crop.intent.getBooleanExtra("circleDimmedLayer", false));
        assertEquals(0.5f, crop.intent.getFloatExtra("aspectRatioY", 0) / crop.intent.getFloatExtra("aspectRatioX", 0), 0);
        Uri out = crop.intent.getParcelableExtra("destination");
        // The crop output goes to the cache directory under the picked file's name, here a.jpg.
        assertEquals(new File(activity.getCacheDir(), "a.jpg").getPath(), out.getPath());
        // No answer is given while the crop screen is open; it comes only after the crop result.
        assertTrue(answers.isEmpty());
        module.onActivityResult(UCrop.REQUEST_CROP, RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(0, answers.get(0).getIntValue("code"));
        assertEquals(out.getPath(), answers.get(0).getJSONArray("files").getJSONObject(0).getString("path"));
    }

    @Test
    public void bitmapToBase64IsPng() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        byte[] png = Base64.decode(ImagePickerPlugin.bitmapToBase64(bitmap), Base64.DEFAULT);
        // Bytes 1 to 3 of every PNG signature spell "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertNull(ImagePickerPlugin.bitmapToBase64(null));
    }

    @Test
    public void deniedPermissionAnswersMinusOne() {
        // Denial starts no picker, so select returns null and the only answer has code -1.
        assertNull(select("{}", -1));
        assertEquals(-1, answers.get(0).getIntValue("code"));
    }

    @Test
    public void noDataAnswersMinusTwoAndEmptyPickCodeZeroWithoutFiles() {
        // Two picks in a row: a cancelled one with null data is answered -2, and an empty pick is
        // answered 0 with no files key.
        module.onActivityResult(select("{}", 0).requestCode, Activity.RESULT_CANCELED, null);
        module.onActivityResult(select("{}", 0).requestCode, RESULT_OK, picked());
        assertEquals(-2, answers.get(0).getIntValue("code"));
        assertEquals(0, answers.get(1).getIntValue("code"));
        assertFalse(answers.get(1).containsKey("files"));
    }

    @Test
    public void cropErrorAnswersMinusOneWithMessageAndCancelMinusTwo() {
        module.onActivityResult(select("{maxCount:1,allowCrop:true}", 0).requestCode, RESULT_OK, picked("/sdcard/a.jpg"));
        Intent error = new Intent().putExtra(UCrop.EXTRA_ERROR, new IOException("cannot decode"));
        // The message of the Throwable in EXTRA_ERROR becomes msg.
        module.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, error);
        assertEquals(-1, answers.get(0).getIntValue("code"));
        assertEquals("cannot decode", answers.get(0).getString("msg"));
        module.onActivityResult(select("{maxCount:1,allowCrop:true}", 0).requestCode, RESULT_OK, picked("/sdcard/a.jpg"));
        // A cancelled crop is the second pick's answer, at index 1.
        module.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        assertEquals(-2, answers.get(1).getIntValue("code"));
    }

    @Test
    public void optionsReachPicker() {
        Intent pick = select("{maxCount:9,allowPickingVideo:true,allowTakeVideo:true,theme:'Zhihu'}", 0).intent;
        // maxCount maps to maxSelectable; allowing video adds video MIME types and turns off
        // showSingleMediaType.
        assertEquals(9, pick.getIntExtra("maxSelectable", 0));
        assertTrue(pick.getStringArrayListExtra("mimeTypes").containsAll(List.of("image/jpeg", "video/mp4")));
        assertFalse(pick.getBooleanExtra("showSingleMediaType", true));
        assertEquals(ImageVideoMgr.IMAGE | ImageVideoMgr.VIDEO, pick.getIntExtra("captureMode", 0));
        assertEquals(R.style.Matisse_Zhihu, pick.getIntExtra("theme", 0));
        // Without options: images only, photo capture, the dark theme.
        pick = select("{}", 0).intent;
        assertFalse(pick.getStringArrayListExtra("mimeTypes").contains("video/mp4"));
        assertTrue(pick.getBooleanExtra("showSingleMediaType", false));
        assertEquals(ImageVideoMgr.IMAGE, pick.getIntExtra("captureMode", 0));
        assertEquals(R.style.Matisse_Dracula, pick.getIntExtra("theme", 0));
        // Neither capture allowed: no capture.
        pick = select("{allowTakePicture:false}", 0).intent;
        // With no picture or video capture allowed, capture is false and captureMode is 0.
        assertFalse(pick.getBooleanExtra("capture", true));
        assertEquals(0, pick.getIntExtra("captureMode", -1));
    }
}
