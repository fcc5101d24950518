// Stands in for the image cropper: starts the crop screen for a result (under REQUEST_CROP) with the
// source, destination and settings as extras, and reads its answer. The screen is the user's part.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    public static final String ACTION_CROP = "com.yalantis.ucrop.CROP";
    public static final int REQUEST_CROP = 330;
    /** The result code of a failed crop; its result carries EXTRA_ERROR. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    /** Result extras: the cropped file's Uri, or the error (a Throwable). */
    public static final String EXTRA_OUTPUT_URI = "output";
    public static final String EXTRA_ERROR = "error";

    private final Intent intent = new Intent(ACTION_CROP);

    private UCrop(Uri source, Uri destination) {
        intent.putExtra("source", source).putExtra("destination", destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public static Uri getOutput(Intent data) {
        return data.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent data) {
        return (Throwable) data.getSerializableExtra(EXTRA_ERROR);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra("aspectRatioX", x).putExtra("aspectRatioY", y);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static class Options {
        private final Bundle bundle = new Bundle();

        /** Offers the ratios by title, the one at selectedByDefault chosen first. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
            String[] titles = new String[ratios.length];
            for (int i = 0; i < ratios.length; i++) titles[i] = ratios[i].title;
            bundle.putStringArray("aspectRatioOptions", titles);
            bundle.putInt("aspectRatioSelected", selectedByDefault);
        }

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean("circleDimmedLayer", circle);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString("compressionFormat", format.name());
        }
    }
}
