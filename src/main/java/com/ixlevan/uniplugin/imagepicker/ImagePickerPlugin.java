/*
 * Lets script open a gallery picker and optionally crop one image, then report the outcome through
 * a JSON callback. selectImage stores the options and callback that every later step reads, then
 * calls checkPermission. That path reaches startPickerImageBusiness, either directly or through
 * onRequestPermissionsResult, and it launches Matisse. The picker's reply arrives in
 * onActivityResult, which either returns the paths or sends one image through startCrop, whose
 * reply comes back to onActivityResult. Callbacks carry code 0 for success, -1 for a failure and
 * -2 for a cancellation.
 */
package com.ixlevan.uniplugin.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.wrs.ImageVideoMgr;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImagePickerPlugin extends UniModule {
    /**
     * Holds the script's last selectImage options, read by the picker, result and crop steps; it
     * stays null until selectImage runs.
     */
    private JSONObject options;
    /**
     * Set by selectImage and cleared only in processResult, so the picker and crop paths leave it
     * set after invoking it.
     */
    private UniJSCallback jsCallback;

    /**
     * Request codes tell the permission reply and the picker reply apart in the overridden
     * callbacks; crop replies use UCrop.REQUEST_CROP instead.
     */
    private int permission_request_code = 324;
    private int image_request_code = 321;

    /**
     * Runs on the UI thread, and each call replaces the options and callback of any earlier call.
     */
    @UniJSMethod(uiThread = true)
    public void selectImage(JSONObject options, UniJSCallback callback) {
        this.options = options;
        jsCallback = callback;
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permission_request_code){
            // Only the first entry decides, and that entry is CAMERA as ordered in
            // checkPermission.
            int granRes = grantResults[0];
            if(granRes == PackageManager.PERMISSION_GRANTED){
                startPickerImageBusiness();
            }else{
                // processResult also clears jsCallback, so no later result from this flow reaches
                // the script.
                processResult(-1, null);
            }
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == image_request_code){ //选择图像
            if(data != null){
                // Both the Uri list and the path list are read from the same reply; only the Uri
                // list is null-checked before the crop branch.
                List<Uri> resultUris = Matisse.obtainResult(data);
                List<String> paths = Matisse.obtainPathResult(data);
                if(resultUris != null && resultUris.size() > 0){
                    Integer maxCount = this.options.getInteger("maxCount");
                    Boolean allowCrop = this.options.getBoolean("allowCrop");
                    // Cropping needs maxCount exactly 1, allowCrop true and exactly one chosen
                    // item; for example maxCount 2 with allowCrop true skips cropping and returns
                    // the paths directly.
                    if(maxCount != null &&  maxCount == 1 && allowCrop != null && allowCrop){
                        if(resultUris.size() == 1){
                            String destinationFileName="";
                            // Keeps the last path segment as the crop's file name, so
                            // "/storage/DCIM/a.jpg" yields "a.jpg"; the return leaves the callback
                            // to the crop reply.
                            String[] splits = paths.get(0).split("/");
                            destinationFileName = splits[splits.length - 1];
                            startCrop(resultUris.get(0),destinationFileName);
                            return;
                        }
                    }

                    if(this.jsCallback != null){

                        JSONObject result = new JSONObject();
                        result.put("code",0);
                        JSONArray images = new JSONArray();
                        result.put("files" ,images);
                        // Each path becomes one entry, giving for example
                        // {"code":0,"files":[{"path":"/x/a.jpg"}]}.
                        if(paths != null && paths.size() > 0){
                            for (int i = 0; i < paths.size(); i++) {
                                JSONObject imgObj = new JSONObject();
                                images.add(imgObj);
                                imgObj.put("path", paths.get(i));
                            }
                        }
                        jsCallback.invoke(result);
                    }

                }else{
                    // An empty selection reports code 0 with no files key at all.
                    if(this.jsCallback != null){
                        JSONObject result = new JSONObject();
                        result.put("code",0);
                        jsCallback.invoke(result);
                        return;
                    }
                }
            }else{
                // A reply with no intent counts as cancelled and reports code -2, whatever the
                // result code was.
                if(this.jsCallback != null){ //取消选择
                    JSONObject result = new JSONObject();
                    result.put("code",-2);
                    jsCallback.invoke(result);
                }
            }
        }else if(requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK){ //裁剪
            // A finished crop reports code 0 with one entry. If data is null, that entry carries
            // no path.
            JSONObject result = new JSONObject();
            result.put("code",0);
            JSONArray images = new JSONArray();
            result.put("files" ,images);
            JSONObject imgObj = new JSONObject();
            images.add(imgObj);
            if(data != null){
                Uri encodeUri = UCrop.getOutput(data);
                // The crop's output Uri is turned into a file path by PathUtils before it is
                // reported.
                String realPath = PathUtils.getRealFilePath(this.getContext(), encodeUri);
                imgObj.put("path", realPath);
            }
            if(jsCallback != null){
                jsCallback.invoke(result);
            }
        }else if(requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR){
            // The error is read from the reply intent, and its message goes back with code -1.
            Throwable throwable = UCrop.getError(data);
            String msg = throwable.getMessage();
            JSONObject result = new JSONObject();
            result.put("code",-1);
            result.put("msg",msg);
            if(jsCallback != null){
                jsCallback.invoke(result);
            }
        }else if(requestCode == UCrop.REQUEST_CROP && jsCallback != null){ // 取消裁剪
            JSONObject result = new JSONObject();
            result.put("code",-2);
            jsCallback.invoke(result);
        }
    }

    /**
     * Writes the cropped image into the app cache directory under the picked file's name, so a
     * later crop of the same name targets the same file.
     */
    private void startCrop(Uri uri, String destinationFileName){
        //截取的照片名称
        Uri destination = Uri.fromFile(new File(getContext().getCacheDir(), destinationFileName));
        UCrop uCrop = UCrop.of(uri, destination);

        Float ratio = this.options.getFloat("ratio");
        if(ratio != null){
            // ratio is width over height: ratio 2 gives 1 : 0.5, a frame twice as wide as it is
            // tall.
            uCrop = uCrop.withAspectRatio(1, 1/ratio);
        }

        // This local UCrop.Options shadows the options field, which is why the script options are
        // read through this.options here.
        UCrop.Options options = new UCrop.Options();
        if(ratio == null){
            uCrop.withAspectRatio(16, 9);
        }

        List<AspectRatio> aspectRatioList = new ArrayList();
        AspectRatio aspectRatio = new AspectRatio("3:4", 3, 4);
        aspectRatioList.add(aspectRatio);
        aspectRatio = new AspectRatio("3:6", 3, 6);
        aspectRatioList.add(aspectRatio);

        // Offers 3:4 and 3:6 presets, with index 0 (3:4) selected first.
        options.setAspectRatioOptions(0, aspectRatioList.toArray(new AspectRatio[aspectRatioList.size()]));

        String cropMode = this.options.getString("cropMode");
        // "circle" turns on a circular dimmed overlay; "square", an empty value or any other value
        // keeps a rectangular one.
        if(!TextUtils.isEmpty(cropMode)){
            if(cropMode.equals("circle")){
                options.setCircleDimmedLayer(true);
            }else if(cropMode.equals("square")){
                options.setCircleDimmedLayer(false);
            }
        }
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        // The crop screen starts from the host activity, so its reply comes back to
        // onActivityResult with UCrop.REQUEST_CROP.
        uCrop.withOptions(options).start((Activity)mUniSDKInstance.getContext());
    }

    /**
     * Encodes a bitmap as lossless PNG in Base64 with line breaks (Base64.DEFAULT); a null bitmap
     * or an IOException yields null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // this close, and closing again in finally is harmless.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Below API 23 permissions are granted at install, so the picker opens at once. Otherwise the
     * first missing permission triggers one request for all four, and the reply arrives in
     * onRequestPermissionsResult. If the context is not an Activity, the picker opens without
     * asking.
     */
    void checkPermission(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            startPickerImageBusiness();
        }else{
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

            for (String str : permissions){
                if (ContextCompat.checkSelfPermission(getContext(),str)
                        != PackageManager.PERMISSION_GRANTED){
                    if(mUniSDKInstance.getContext() instanceof Activity){
                        ((Activity)getContext())
                                .requestPermissions(
                                        permissions,
                                        permission_request_code
                                );
                    }else{
                        startPickerImageBusiness();
                    }
                    return;
                }
            }
            startPickerImageBusiness();
        }
    }

    private void startPickerImageBusiness(){
        // getIntValue returns 0 when maxCount is missing, and that value goes straight to
        // maxSelectable.
        int maxCount = this.options.getIntValue("maxCount");
        Boolean allowPickingImage = this.options.getBoolean("allowPickingImage");
        Boolean allowTakePicture = this.options.getBoolean("allowTakePicture");
        Boolean allowTakeVideo = this.options.getBoolean("allowTakeVideo");
        Boolean allowPickingVideo = this.options.getBoolean("allowPickingVideo");
        String theme = this.options.getString("theme");
        // Dracula is the default, and any unrecognised theme name keeps it.
        int themeId = R.style.Matisse_Dracula;
        if(theme != null){
            switch (theme){
                case "Dracula" :
                    themeId = R.style.Matisse_Dracula;
                    break;
                case "Zhihu" :
                    themeId = R.style.Matisse_Zhihu;
                    break;
            }
        }


        // By default image picking and photo capture are on and video is off; each default changes
        // only when its option is present.
        boolean allowImage = true;
        boolean allowVideo = false;
        boolean allowCaptureImage = true;
        boolean allowCaptureVideo = false;

        if(allowPickingImage != null){
            allowImage = allowPickingImage;
        }

        if(allowPickingVideo != null){
            allowVideo = allowPickingVideo;
        }

        if(allowTakeVideo != null){
            allowCaptureVideo = allowTakeVideo;
        }

        if(allowTakePicture != null){
            allowCaptureImage = allowTakePicture;
        }

        //设置mimeType
        Set<MimeType> mimeTypes = new HashSet<>();
        if(allowImage){
            mimeTypes.addAll(MimeType.ofImage());
        }

        if(allowVideo){
            mimeTypes.addAll(MimeType.ofVideo());
        }

        //设置showSingleMediaType
        boolean showSingleMediaType = false;
        // Only one media type is shown when exactly one of image and video is allowed; both or
        // neither show everything.
        if(allowImage && !allowVideo){
            showSingleMediaType = true;
        }else if(!allowImage && allowVideo){
            showSingleMediaType = true;
        }


        // The two capture flags choose one of four ImageVideoMgr calls before the picker opens.
        if(allowCaptureImage && allowCaptureVideo){
            ImageVideoMgr.dialogSelectCaptureImageOrCaptureVideo();

        }else if(allowCaptureImage && !allowCaptureVideo){
            ImageVideoMgr.onlyCaptureImage();
        }else if(!allowCaptureImage && allowCaptureVideo){
            ImageVideoMgr.onlyCaptureVideo();
        }else{
            ImageVideoMgr.reset();
        }

        // The capture entry is offered when either kind of capture is allowed.
        boolean captureEnable = allowCaptureImage || allowCaptureVideo;
        //屏幕方向
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Maps Configuration.orientation to ActivityInfo constants, locking the picker to the
        // current orientation. An undefined value keeps portrait.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        // The package name is passed to CaptureStrategy as the file provider authority for
        // captured files.
        String authority = getContext().getPackageName();
        // forResult uses image_request_code, so the selection is delivered to onActivityResult
        // under that code.
        Matisse.from((Activity) getContext())
                .choose(mimeTypes, false)
                .capture(captureEnable)
                .countable(true)
                .maxSelectable(maxCount)
                .captureStrategy(
                        new CaptureStrategy(true, authority)
                )
                .restrictOrientation(screenOrientation)
                .showSingleMediaType(showSingleMediaType) //只允许图片或只允许视频时，只展示该单一类型
                .thumbnailScale(0.85f)
                .theme(themeId)
                .autoHideToolbarOnSingleTap(true)
                .originalEnable(true)
                .imageEngine(new GlideEngine())
                .forResult(image_request_code);
    }

    /**
     * Sends {"code":code} plus an "image" entry when result is non-null, then drops the callback;
     * for example processResult(-1, null) sends {"code":-1}.
     */
    private void processResult(int code,Object result){
        if(jsCallback != null){
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("code",code);
            if(result != null){
                jsonResult.put("image",result);
            }
            jsCallback.invoke(jsonResult);
            jsCallback = null;
        }
    }

    /**
     * All context access goes through the SDK instance, and the casts to Activity elsewhere rely
     * on that context being an Activity.
     */
    private Context getContext(){
        return mUniSDKInstance.getContext();
    }
}
