// Stands in for the media picker: collects the settings, starts the picker screen for a result with
// them as extras, and reads the picked items from the result. The screen is the user's part.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.wrs.ImageVideoMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Gathers each setting as an extra on one implicit intent under ACTION_PICK and starts whatever
 * Activity answers it for a result; the picked items are read back from the returned intent.
 */
public class Matisse {
    public static final String ACTION_PICK = "com.zhihu.matisse.PICK";
    /** Result extras the picker screen answers with: the picked Uris and their file paths. */
    public static final String EXTRA_RESULT_SELECTION = "selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "selection_path";

    private final Activity activity;
    private final Intent intent = new Intent(ACTION_PICK);

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public Matisse choose(Set<MimeType> types, boolean mediaTypeExclusive) {
        ArrayList<String> names = new ArrayList<>();
        for (MimeType type : types) names.add(type.toString());
        intent.putStringArrayListExtra("mimeTypes", names).putExtra("mediaTypeExclusive", mediaTypeExclusive);
        return this;
    }

    public Matisse capture(boolean enable) { intent.putExtra("capture", enable); return this; }

    public Matisse countable(boolean countable) { intent.putExtra("countable", countable); return this; }

    public Matisse maxSelectable(int max) { intent.putExtra("maxSelectable", max); return this; }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        intent.putExtra("captureAuthority", strategy.authority).putExtra("capturePublic", strategy.isPublic);
        return this;
    }

    public Matisse restrictOrientation(int orientation) { intent.putExtra("orientation", orientation); return this; }

    public Matisse showSingleMediaType(boolean single) { intent.putExtra("showSingleMediaType", single); return this; }

    public Matisse thumbnailScale(float scale) { intent.putExtra("thumbnailScale", scale); return this; }

    public Matisse theme(int themeId) { intent.putExtra("theme", themeId); return this; }

    public Matisse autoHideToolbarOnSingleTap(boolean hide) { intent.putExtra("autoHideToolbar", hide); return this; }

    public Matisse originalEnable(boolean enable) { intent.putExtra("originalEnable", enable); return this; }

    /**
     * Only the engine's class name travels as an extra, while the real picker keeps the engine
     * object itself among its selection settings.
     */
    public Matisse imageEngine(GlideEngine engine) { intent.putExtra("imageEngine", engine.getClass().getName()); return this; }

    /** The capture mode set on ImageVideoMgr goes along as "captureMode". */
    public void forResult(int requestCode) {
        activity.startActivityForResult(intent.putExtra("captureMode", ImageVideoMgr.getMode()), requestCode);
    }
}
