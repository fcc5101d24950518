/*
 * Static one-line helpers named m let callers reach individual platform and library calls through
 * a single holder class. Each helper only forwards its arguments to one constructor or method and
 * returns that result. Two helpers take nothing and do nothing.
 */
package com.vivo.push.f;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.view.ActionMode;

import com.hjq.permissions.PermissionFragment;
import com.tencent.connect.common.AssistActivity;
import com.xiaomi.push.fq;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

public final class f$$ExternalSyntheticApiModelOutline0 {
    public static Notification.Builder m(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Returns whatever setSmallIcon on the given object returns.
     */
    public static Notification.Builder m(fq builder, Icon icon) {
        return builder.setSmallIcon(icon);
    }

    /**
     * Calls the three-argument registerReceiver, where flags sets how the receiver is exported.
     */
    public static Intent m(AssistActivity assistActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return assistActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Both ZipFile overloads decode entry names with the given charset and pass on any IOException
     * from opening the file.
     */
    public static ZipFile m(File file, Charset charset) throws IOException {
        return new ZipFile(file, charset);
    }

    public static ZipFile m(String name, Charset charset) throws IOException {
        return new ZipFile(name, charset);
    }

    public static void m() {
    }

    public static void m(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }

    public static void m(DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    public static void m$1() {
    }
}
