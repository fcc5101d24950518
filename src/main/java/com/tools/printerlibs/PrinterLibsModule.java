/*
 * Connects a uni-app JavaScript page to a Bluetooth label printer. It finds nearby and paired
 * Bluetooth devices, opens a connection through the BTPrinting channel, and turns a JSON list of
 * drawing commands into calls on the Label object. Scan results go from a broadcast receiver
 * straight to the callback stored by startScanBle. print runs its commands on a new worker thread
 * and posts each progress event through printHandler, which forwards it to the callback stored by
 * print. The Label and BTPrinting objects are static and shared, so connectBle must link them
 * before print can reach the printer, and initBle must run before any method that uses the
 * Bluetooth adapter.
 */
package com.tools.printerlibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.IOCallBack;
import com.lvrenyang.io.Label;
import com.lvrenyang.io.Pos;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Exposed to JavaScript through the methods marked UniJSMethod; the uiThread flag on each one
 * decides whether the bridge calls it on the UI thread or on another thread.
 */
public class PrinterLibsModule extends UniModule {

    /**
     * Stays null until initBle fetches it from the system BluetoothManager; startScanBle,
     * getBondedDeviceList and cancelScanBle use it without a null check, so calling them first
     * throws NullPointerException.
     */
    protected BluetoothAdapter mBluetoothAdapter;

    private static final String TAG = "PrinterLibsModule";
    /**
     * Maps each address reported during the current scan to its device, so a device broadcast
     * again in the same scan is reported only once; startScanBle replaces it with an empty map at
     * the start of every scan.
     */
    private static HashMap<String, BluetoothDevice> mBleDevicelist;
    private static IntentFilter intentFilter;
    /**
     * At most one receiver is registered at a time: startScanBle unregisters the previous one
     * before registering a fresh instance, and because the field is static that one receiver is
     * shared by every module instance.
     */
    private static BleEventReceived mBleEventReceived;

    /**
     * Callback of the most recent print call; printHandler sends every print event here, so a
     * second print call redirects events still coming from an earlier job to the new caller.
     */
    private UniJSCallback mUniJSCallback;
    /**
     * Callback of the most recent startScanBle call, used by BleEventReceived for found, started
     * and finished events.
     */
    private UniJSCallback mScanBleUniJSCallback;
    private UniJSCallback mConnectUniJSCallback;

    /**
     * Static and replaced by every constructor call; connectBle binds it to mBt and print reads
     * its IO channel from it, so all instances draw on the label created last.
     */
    private static Label mLabel;
    private static BTPrinting mBt;
    /**
     * Built without a Looper argument, so it delivers messages on the thread that constructed the
     * module; this moves events from the print worker thread back onto that thread before the
     * JavaScript callback runs.
     */
    public Handler printHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mUniJSCallback != null) {
                // msg.obj is the JSON string built by showPrintPaperResult, so it is parsed back
                // into an object here; the outer eventType is therefore onPrintPaper, and the
                // step's own eventType sits inside result.
                JSONObject json = JSONObject.parseObject(msg.obj.toString());
                String eventType = json.getString("eventType");
                String text = json.getString("msg");
                // showPrintPaperResult puts no msg key, so text falls back to the event type, for
                // example "onPrintPaper".
                if (TextUtils.isEmpty(text)) {
                    text = eventType;
                }
                JSONObject result = json.getJSONObject("result");
                if (result == null) {
                    result = new JSONObject();
                }
                // msg.what becomes the reply's code; showPrintPaperResult posts 0, so every print
                // progress event reaches JavaScript with status true and code 0.
                sendMessage(mUniJSCallback, true, msg.what, text, eventType, result);
            }
            // Returning false lets the Handler also run its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    /**
     * 发送蓝牙搜索消息
     */
    public void sendMessage(UniJSCallback mUniJSCallback, boolean status, int code, String msg,
                            String eventType) {
        // Builds the reply without a result field; invokeAndKeepAlive keeps the JavaScript
        // callback usable after this call, so one callback can receive the many events that
        // scanning and printing produce.
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("code", code);
            json.put("msg", msg);
            json.put("eventType", eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mUniJSCallback != null) {
            mUniJSCallback.invokeAndKeepAlive(json);
        }
    }

    /**
     * 发送蓝牙搜索消息
     */
    public void sendMessage(UniJSCallback mUniJSCallback, boolean status, int code, String msg,
                            String eventType, JSONObject result) {
        // Same reply as the five-argument form plus a result object, which carries a found device,
        // the paired-device list or the print progress object.
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("code", code);
            json.put("msg", msg);
            json.put("eventType", eventType);
            json.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mUniJSCallback != null) {
            mUniJSCallback.invokeAndKeepAlive(json);
        }
    }

    /**
     * Each new module instance replaces the shared static Label and BTPrinting, so a connection
     * opened through an earlier instance's objects is no longer reachable from this class.
     */
    public PrinterLibsModule() {
        mLabel = new Label();
        mBt = new BTPrinting();
    }

    /**
     * Returns true in every case, even when getAdapter yields null on a device without Bluetooth;
     * the adapter is fetched only on the first call and kept for later ones.
     */
    @UniJSMethod(uiThread = false)
    public boolean initBle() {
        Context mContext = mUniSDKInstance.getContext();
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return true;
    }

    @UniJSMethod(uiThread = true)
    public void startScanBle(JSONObject options, final UniJSCallback mCallback) {
        // Replaces the scan callback, so only the latest caller gets further scan events.
        this.mScanBleUniJSCallback = mCallback;
        Context mContext = mUniSDKInstance.getContext();
        // Unregistering first stops repeated startScanBle calls from stacking receivers that would
        // each report the same device; after this block the null check below is always true.
        if (PrinterLibsModule.mBleEventReceived != null) {
            mContext.unregisterReceiver(mBleEventReceived);
            PrinterLibsModule.mBleEventReceived = null;
        }
        if (PrinterLibsModule.mBleEventReceived == null) {
            PrinterLibsModule.mBleEventReceived = new BleEventReceived();
            PrinterLibsModule.intentFilter = new IntentFilter();
            PrinterLibsModule.intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            PrinterLibsModule.intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            PrinterLibsModule.intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(PrinterLibsModule.mBleEventReceived, PrinterLibsModule.intentFilter);
        }
        // A fresh map for each scan means a device seen in an earlier scan is reported again in
        // the next one.
        mBleDevicelist = new HashMap<String, BluetoothDevice>();
        // 开启蓝牙搜索
        mBluetoothAdapter.startDiscovery();
    }

    @UniJSMethod(uiThread = true)
    public void getBondedDeviceList(JSONObject options, UniJSCallback mCallback) {
        // Replies with {list:[{name,address}]} and code 0; when nothing is paired, or no callback
        // is given, the callback is never invoked, so no reply arrives in that case.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {

            JSONArray jsonarray = new JSONArray();
            for (BluetoothDevice device : devices) { //遍历
                String name = device.getName();//得到蓝牙设备的名字
                String mac = device.getAddress(); // 得到mac地址
                JSONObject deviceJson = new JSONObject();
                try {
                    deviceJson.put("name", name);
                    deviceJson.put("address", mac);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonarray.add(deviceJson);
            }
            if (mCallback != null) {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("list", jsonarray);
                sendMessage(mCallback, true, 0, "onSuccess", "onSuccess", jsonobj);

            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void cancelScanBle(JSONObject options, UniJSCallback mCallback) {
        // Only stops a running discovery and sends no reply of its own; the receiver stays
        // registered, so the discovery-finished broadcast that follows a cancel still reaches the
        // scan callback as onScanFinished.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean connectBle(String address) {
        Context mContext = mUniSDKInstance.getContext();
        // Runs off the UI thread; the result of Open is returned unchanged, and the steps below
        // run whether or not opening succeeded.
        boolean ret = mBt.Open(address, mContext);
        // Links the label to this channel; print later obtains the channel for its status query
        // through mLabel.GetIO().
        mLabel.Set(mBt);
        // The callback is installed after Open has returned and its handlers are empty, so open,
        // open-failure and close events produce no message to JavaScript.
        mBt.SetCallBack(new IOCallBack() {
            @Override
            public void OnOpen() {
            }

            @Override
            public void OnOpenFailed() {
            }

            @Override
            public void OnClose() {
            }
        });
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean isOpened() {
        // Reports false when no channel object exists; otherwise the answer comes from mBt.
        if (mBt != null) {
            return mBt.IsOpened();
        }
        return false;
    }

    @UniJSMethod(uiThread = true)
    public void disconnectBle(JSONObject options, UniJSCallback mCallback) {
        // Closes only an open channel, so a repeated disconnect does nothing; no reply is sent to
        // the given callback.
        if ((mBt != null) && (mBt.IsOpened())) {
            mBt.Close();
        }
    }

    /**
     * Wraps a progress object under result with eventType onPrintPaper and posts it to
     * printHandler with what 0. Turning it into a string at posting time captures the shared
     * jobResult as it is now, so later changes by the worker thread cannot alter an event already
     * queued.
     */
    public void showPrintPaperResult(JSONObject json) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventType", "onPrintPaper");
            event.put("result", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = this.printHandler.obtainMessage(0, event.toString());
        msg.sendToTarget();
    }

    @UniJSMethod(uiThread = true)
    public void print(JSONObject options, UniJSCallback mCallback) {
        // Stores the callback for printHandler before the content check, then does nothing more
        // when content is missing or empty, so such a call gets no event at all.
        mUniJSCallback = mCallback;
        final JSONArray content = options.getJSONArray("content");
        if (content != null && content.size() > 0) {
            // Each call starts its own thread, so two print calls can run at the same time against
            // the same static Label.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This Pos object shares the label's IO channel and is used only for the
                    // POS_QueryStatus call after each content element.
                    Pos doPos = new Pos();
                    doPos.Set(mLabel.GetIO());
                    // jobResult is one object for the whole job and is never cleared. Each event
                    // therefore also carries every key put by earlier commands, as well as the
                    // latest eventType.
                    JSONObject jobResult = new JSONObject();
                    // Each content element is an object whose keys name commands; the
                    // onPrintSuccess event is sent after every element, not once at the end of the
                    // job, so a two-element job reports it twice.
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject items = content.getJSONObject(i);
                        Log.d(TAG, "section: " + items.toJSONString());
                        for (Map.Entry<String, Object> entry : items.entrySet()) {
                            String params_key = entry.getKey();
                            Object params_value = entry.getValue();
                            //对于每个键值类型做不同处理
                            String keyword = params_key.split("_")[params_key.split("_").length - 1];
                            Log.d(TAG, "keyword: " + keyword);
                            // Only JSONException is caught per key: fastjson parse errors and
                            // rethrown encoding errors send onError and the loop moves to the next
                            // key, while any other exception ends the worker thread and no further
                            // events arrive.
                            try {
                                switch (keyword) {
                                    case "PageBegin":
                                        // The value may be an object or a JSON string, because
                                        // parseObject receives its toString; a missing field such
                                        // as rotate reads as 0 through getIntValue.
                                        JSONObject pageBegin = JSONObject.parseObject(params_value.toString());
                                        mLabel.PageBegin(pageBegin.getIntValue("startx"), pageBegin.getIntValue("starty"), pageBegin.getIntValue("width"), pageBegin.getIntValue("height"), pageBegin.getIntValue("rotate"));
                                        try {
                                            jobResult.put("eventType", "onPageBegin");
                                            jobResult.put("PageBegin", pageBegin);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "PageEnd":
                                        // The value is only cast, so it must be a Boolean; the
                                        // page is ended whatever its value, and after the event
                                        // below control falls through into PagePrint because there
                                        // is no break.
                                        boolean pageEnd = (boolean) params_value;
                                        mLabel.PageEnd();
                                        try {
                                            jobResult.put("eventType", "onPageEnd");
                                            jobResult.put("PageEnd", true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        // 结束页面后继续执行打印
                                    case "PagePrint":
                                        // Falling through from PageEnd, the value is the boolean,
                                        // so parseInt("true") throws and one copy is printed; a
                                        // direct PagePrint value of 2 or "2" prints two copies,
                                        // and any non-numeric value prints one.
                                        int localCopies;
                                        try {
                                            localCopies = Integer.parseInt(String.valueOf(params_value));
                                        } catch (NumberFormatException e) {
                                            Log.d(TAG, "run: " + e.getLocalizedMessage());
                                            localCopies = 1;
                                        }
                                        mLabel.PagePrint(localCopies);
                                        try {
                                            jobResult.put("eventType", "onPagePrint");
                                            jobResult.put("PagePrint", localCopies);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "PageFeed":
                                        // Cast only and echoed in the event; PageFeed itself takes
                                        // no argument, so the value affects nothing but the
                                        // reported PageFeed field.
                                        Boolean pageFeed = (Boolean) params_value;
                                        mLabel.PageFeed();
                                        try {
                                            jobResult.put("eventType", "onPageFeed");
                                            jobResult.put("PageFeed", pageFeed);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawBarcode":
                                        JSONObject drawBarcode = JSONObject.parseObject(params_value.toString());

                                        // These locals share the switch block's single scope, so
                                        // later cases assign to startx, starty, height, unitwidth,
                                        // rotate, charset, text and strbuf instead of declaring
                                        // their own.
                                        int startx = drawBarcode.getIntValue("startx");
                                        int starty = drawBarcode.getIntValue("starty");
                                        int type = drawBarcode.getIntValue("type");
                                        int height = drawBarcode.getIntValue("height");
                                        int unitwidth = drawBarcode.getIntValue("unitwidth");
                                        int rotate = drawBarcode.getIntValue("rotate");
                                        String charset = drawBarcode.getString("charset");
                                        String text = drawBarcode.getString("text");
                                        // An empty charset uses the platform default encoding. An
                                        // unsupported charset draws nothing and reports onError.
                                        // The "text" field must be present, or getBytes throws.
                                        byte[] strbuf = null;
                                        try {
                                            if (TextUtils.isEmpty(charset)) {
                                                strbuf = text.getBytes();
                                            } else {
                                                strbuf = text.getBytes(charset);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            throw new JSONException(e.getMessage());
                                        }
                                        mLabel.DrawBarcode(startx, starty, type, height, unitwidth, rotate, strbuf);
                                        try {
                                            jobResult.put("eventType", "onDrawBarcode");
                                            jobResult.put("DrawBarcode", drawBarcode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawBitmap":
                                        JSONObject drawBitmap = JSONObject.parseObject(params_value.toString());
                                        startx = drawBitmap.getIntValue("startx");
                                        starty = drawBitmap.getIntValue("starty");
                                        int width = drawBitmap.getIntValue("width");
                                        height = drawBitmap.getIntValue("height");
                                        int style = drawBitmap.getIntValue("style");
                                        int nBinaryAlgorithm = drawBitmap.getIntValue("nBinaryAlgorithm");
                                        String url = drawBitmap.getString("url");
                                        String path = drawBitmap.getString("path");
                                        Bitmap bitmap = null;
                                        try {
                                            // A missing url makes new URL fail inside
                                            // getHtmlByteArray, which then returns null, so the
                                            // bitmap stays null and only path can supply an image.
                                            byte[] bufferBitmap = getHtmlByteArray(url);
                                            if (bufferBitmap != null) {
                                                // The download is saved to one fixed cache file and
                                                // decoded from there, so each downloaded bitmap
                                                // overwrites the file from the previous one.
                                                String bitmapPath = getImagePath(bufferBitmap);
                                                bitmap = BitmapFactory.decodeFile(bitmapPath);
                                            }
                                        } catch (Exception e) {
                                        }
                                        // 本地路径优先于网络图片
                                        if (!TextUtils.isEmpty(path)) {
                                            try {
                                                // A non-empty path replaces any downloaded bitmap,
                                                // even when decodeFile returns null because the file
                                                // cannot be decoded.
                                                bitmap = BitmapFactory.decodeFile(path);
                                            } catch (Exception e) {
                                            }
                                        }
                                        // If neither the download nor the path produced an image,
                                        // null is passed as the bitmap argument.
                                        mLabel.DrawBitmap(startx, starty, width, height, style, bitmap, nBinaryAlgorithm);
                                        try {
                                            jobResult.put("eventType", "onDrawBitmap");
                                            jobResult.put("DrawBitmap", drawBitmap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawBox":
                                        JSONObject drawBox = JSONObject.parseObject(params_value.toString());
                                        // Unlike DrawLine, the corners come from left, top, right
                                        // and bottom, together with borderwidth and bordercolor.
                                        startx = drawBox.getIntValue("left");
                                        starty = drawBox.getIntValue("top");
                                        int endx = drawBox.getIntValue("right");
                                        int endy = drawBox.getIntValue("bottom");
                                        int borderwidth = drawBox.getIntValue("borderwidth");
                                        int bordercolor = drawBox.getIntValue("bordercolor");
                                        mLabel.DrawBox(startx, starty, endx, endy, borderwidth, bordercolor);
                                        try {
                                            jobResult.put("eventType", "onDrawBox");
                                            jobResult.put("DrawBox", drawBox);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawLine":
                                        JSONObject drawLine = JSONObject.parseObject(params_value.toString());
                                        startx = drawLine.getIntValue("startx");
                                        starty = drawLine.getIntValue("starty");
                                        endx = drawLine.getIntValue("endx");
                                        endy = drawLine.getIntValue("endy");
                                        // The JSON key width is stored in unitwidth, reused from
                                        // the barcode case, and passed as DrawLine's fifth
                                        // argument.
                                        unitwidth = drawLine.getIntValue("width");
                                        int color = drawLine.getIntValue("color");
                                        mLabel.DrawLine(startx, starty, endx, endy, unitwidth, color);
                                        try {
                                            jobResult.put("eventType", "onDrawLine");
                                            jobResult.put("DrawLine", drawLine);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawPDF417":
                                        JSONObject drawPDF417 = JSONObject.parseObject(params_value.toString());
                                        startx = drawPDF417.getIntValue("startx");
                                        starty = drawPDF417.getIntValue("starty");
                                        int colnum = drawPDF417.getIntValue("colnum");
                                        int lwratio = drawPDF417.getIntValue("lwratio");
                                        int ecc = drawPDF417.getIntValue("ecc");
                                        unitwidth = drawPDF417.getIntValue("unitwidth");
                                        rotate = drawPDF417.getIntValue("rotate");
                                        charset = drawPDF417.getString("charset");
                                        text = drawPDF417.getString("text");

                                        // The same charset-to-bytes step as DrawBarcode; an empty
                                        // charset uses the platform default and an unknown one
                                        // reports onError.
                                        strbuf = null;
                                        try {
                                            if (TextUtils.isEmpty(charset)) {
                                                strbuf = text.getBytes();
                                            } else {
                                                strbuf = text.getBytes(charset);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            throw new JSONException(e.getMessage());
                                        }
                                        mLabel.DrawPDF417(startx, starty, colnum, lwratio, ecc, unitwidth, rotate, strbuf);
                                        try {
                                            jobResult.put("eventType", "onDrawPDF417");
                                            jobResult.put("DrawPDF417", drawPDF417);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawPlainText":
                                        JSONObject drawPlainText = JSONObject.parseObject(params_value.toString());
                                        startx = drawPlainText.getIntValue("startx");
                                        starty = drawPlainText.getIntValue("starty");
                                        // font and style are passed through unchecked; style
                                        // reuses the variable first declared in the bitmap case.
                                        int font = drawPlainText.getIntValue("font");
                                        style = drawPlainText.getIntValue("style");
                                        charset = drawPlainText.getString("charset");
                                        text = drawPlainText.getString("text");
                                        strbuf = null;
                                        try {
                                            if (TextUtils.isEmpty(charset)) {
                                                strbuf = text.getBytes();
                                            } else {
                                                strbuf = text.getBytes(charset);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            throw new JSONException(e.getMessage());
                                        }
                                        mLabel.DrawPlainText(startx, starty, font, style, strbuf);
                                        try {
                                            jobResult.put("eventType", "onDrawPlainText");
                                            jobResult.put("DrawPlainText", drawPlainText);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawQRCode":
                                        JSONObject drawQRCode = JSONObject.parseObject(params_value.toString());
                                        startx = drawQRCode.getIntValue("startx");
                                        starty = drawQRCode.getIntValue("starty");
                                        // version and ecc are passed as read, so a missing key
                                        // sends 0 for either one.
                                        int version = drawQRCode.getIntValue("version");
                                        ecc = drawQRCode.getIntValue("ecc");
                                        unitwidth = drawQRCode.getIntValue("unitwidth");
                                        rotate = drawQRCode.getIntValue("rotate");
                                        charset = drawQRCode.getString("charset");
                                        text = drawQRCode.getString("text");
                                        strbuf = null;
                                        try {
                                            if (TextUtils.isEmpty(charset)) {
                                                strbuf = text.getBytes();
                                            } else {
                                                strbuf = text.getBytes(charset);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            throw new JSONException(e.getMessage());
                                        }
                                        mLabel.DrawQRCode(startx, starty, version, ecc, unitwidth, rotate, strbuf);
                                        try {
                                            jobResult.put("eventType", "onDrawQRCode");
                                            jobResult.put("DrawQRCode", drawQRCode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    case "DrawRectangel":
                                        JSONObject drawRectangel = JSONObject.parseObject(params_value.toString());
                                        // Corners come from left, top, right and bottom like
                                        // DrawBox, but only a color is read and there is no border
                                        // width.
                                        startx = drawRectangel.getIntValue("left");
                                        starty = drawRectangel.getIntValue("top");
                                        endx = drawRectangel.getIntValue("right");
                                        endy = drawRectangel.getIntValue("bottom");
                                        color = drawRectangel.getIntValue("color");
                                        mLabel.DrawRectangel(startx, starty, endx, endy, color);
                                        try {
                                            jobResult.put("eventType", "onDrawRectangel");
                                            jobResult.put("DrawRectangel", drawRectangel);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        showPrintPaperResult(jobResult);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                // Sent directly to the callback from the worker thread rather than
                                // through printHandler, with status false and code -1; the
                                // five-argument form carries no result, so the accumulated
                                // jobResult is not included.
                                sendMessage(mUniJSCallback, false, -1, e.getMessage(), "onError");
                            }
                        }
                        // Runs once per content element; neither its return value nor the filled
                        // buffer is read, so its outcome does not change printResult.
                        doPos.POS_QueryStatus(new byte[4], 3000, 2);
                        // printResult only says whether the channel is still open at this moment,
                        // so it can be true even when an earlier key in the element reported
                        // onError.
                        boolean ret = mLabel.GetIO().IsOpened();
                        try {
                            jobResult.put("eventType", "onPrintSuccess");
                            jobResult.put("printResult", ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showPrintPaperResult(jobResult);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * An inner class, so its events go to the scan callback of the module instance that registered
     * it; it handles only the three actions added in startScanBle.
     */
    class BleEventReceived extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // 找到设备
                    case BluetoothDevice.ACTION_FOUND: {
                        // 获取蓝牙设备
                        BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Paired devices are left to getBondedDeviceList and devices without a
                        // name are skipped, so onScanFound carries only named, unpaired devices,
                        // at most once per address in each scan.
                        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            String name = device.getName();
                            String address = device.getAddress();
                            if (!TextUtils.isEmpty(name)) {
                                if (!mBleDevicelist.containsKey(address)) {
                                    mBleDevicelist.put(address, device);
                                    if (mScanBleUniJSCallback != null) {
                                        JSONObject json = new JSONObject();
                                        json.put("name", name);
                                        json.put("address", address);
                                        sendMessage(mScanBleUniJSCallback, true, 0, "onScanFound", "onScanFound", json);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    //搜索开始
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                        // Sent even when no scan callback is set; sendMessage then drops the
                        // reply.
                        sendMessage(mScanBleUniJSCallback, true, 0, "onScanStarted", "onScanStarted");
                    }
                    break;
                    //搜索结束
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                        sendMessage(mScanBleUniJSCallback, true, 0, "onScanFinished", "onScanFinished");
                    }
                    break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Returns the body only for HTTP 200; any other status code, a malformed or null url, or an
     * I/O error leaves inStream null, and inputStreamToByte then returns null. It does network I/O
     * on the calling thread, which here is the print worker, since Android does not allow network
     * access on the main thread.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            Log.d(TAG, "MalformedURLException: " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return inputStreamToByte(inStream);
    }

    /**
     * Copies the stream one byte at a time until read returns -1; a null stream throws
     * NullPointerException inside the try, which is caught, so the caller gets null instead of an
     * exception, and a read error likewise returns null and discards the bytes already read.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte[] imgdata = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes to printerlibs.jpg in the app cache directory and returns that path even when the
     * write fails, so the caller may decode a file left by an earlier call or get null from
     * decodeFile.
     */
    public String getImagePath(byte[] buf_char) {
        Context mContext = mUniSDKInstance.getContext();
        String filename = "printerlibs.jpg";
        String fileFullName = mContext.getCacheDir().getPath() + "/" + filename;
        try (FileOutputStream fos = new FileOutputStream(fileFullName)) {
            fos.write(buf_char);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileFullName;
    }
}
