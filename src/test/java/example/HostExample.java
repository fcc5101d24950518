package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.ixlevan.uniplugin.imagepicker.ImagePickerPlugin;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
}
