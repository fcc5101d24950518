// Stands in for the scanner library's scan view. The camera is a device: the view is a plain preview.
// A picture picked from the album is decoded with ZXing, limited to ScanSizeConfig.scanTypes.
package com.android.UniPlugin_scan_hw;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class HWSanFragment extends Fragment {
    private static final int PICK_PICTURE = 0x5ca;
    private final Context context;
    private OnLightListener listener;
    private boolean light;

    public HWSanFragment(Context context) {
        this.context = context;
    }

    public void setOnLightListener(OnLightListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(context);
    }

    /** Picks a picture from the album; its code, if any, goes to the listener. */
    public void pictureScanOperation() {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null) return;
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int w = picture.getWidth(), h = picture.getHeight();
            int[] pixels = new int[w * h];
            picture.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (ScanSizeConfig.scanTypes != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, ScanSizeConfig.scanTypes);
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            if (listener != null) listener.onScanResult(result.getText(), result.getBarcodeFormat().name());
        } catch (IOException | NotFoundException e) {
            // no code recognised in the picture: no result
        }
    }

    public void switchLight() {
        light = !light;
        if (listener != null) listener.onLightChange(light);
    }

    /** Turns the light off and stops answering. */
    public void releaseResources() {
        light = false;
        listener = null;
    }
}
