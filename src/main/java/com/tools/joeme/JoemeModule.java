/*
 * Connects a uni-app JS page to the VPOperateManager watch SDK and reports SDK events back through
 * the caller's JS callback as JSON objects with status, code, msg and eventType, plus result when
 * there is data. A usual call order is init, then startScanDevice to fill the static address
 * cache, then connectDevice with an address from that scan, then confirmDevicePwd and the other
 * device calls. The scan cache and the last chosen SearchResult are static, so every instance of
 * the module shares them. mEFunctionStatus is per instance: mISocialMsgDataListener sets it, and
 * sendMsgToDevice reads it to decide whether it must first read or turn on the watch's "Other"
 * message switch.
 */
package com.tools.joeme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IABluetoothStateListener;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.listener.data.ICustomSettingDataListener;
import com.veepoo.protocol.listener.data.IDeviceFuctionDataListener;
import com.veepoo.protocol.listener.data.IPersonInfoDataListener;
import com.veepoo.protocol.listener.data.IPwdDataListener;
import com.veepoo.protocol.listener.data.ISocialMsgDataListener;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.PersonInfoData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.enums.EFunctionStatus;
import com.veepoo.protocol.model.enums.EOprateStauts;
import com.veepoo.protocol.model.enums.ESex;
import com.veepoo.protocol.model.enums.ESocailMsg;
import com.veepoo.protocol.model.settings.ContentSocailSetting;
import com.veepoo.protocol.model.settings.CustomSettingData;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;

public class JoemeModule extends UniModule {
    private static final String TAG = "JoemeModule";
    private UniJSCallback mUniJSCallback;
    /**
     * Set by connectDevice to the scan result it connects. Because the field is static, it holds
     * the last device any instance asked to connect.
     */
    private static SearchResult mSearchResult;
    /**
     * Scan cache keyed by address, filled by startScanDevice and read by connectDevice. Each new
     * scan drops it, and it is created again at that scan's first device.
     */
    private static HashMap<String, SearchResult> mBleDevicelist;

    /**
     * Builds the envelope that every event here uses. status is the caller's own success flag and
     * code is the raw SDK code; for example, connectState code 0 becomes status true with code 0,
     * and code 5 becomes status false with code 5. With a null callback the message is built and
     * then dropped.
     */
    public void sendMessage(UniJSCallback uniJSCallback, boolean status, int code, String msg, String eventType) {
        //这边会要调用多次，所以使用invokeAndKeepAlive，否则会销毁掉回调
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
            data.put("code", code);
            data.put("msg", msg);
            data.put("eventType", eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uniJSCallback != null) {
            uniJSCallback.invokeAndKeepAlive(data);
        }
    }
    /**
     * Same envelope with the payload nested under "result", so JS reads fields such as
     * data.result.address.
     */
    public void sendMessage(UniJSCallback uniJSCallback, boolean status, int code, String msg, String eventType, JSONObject result) {
        //这边会要调用多次，所以使用invokeAndKeepAlive，否则会销毁掉回调
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
            data.put("code", code);
            data.put("msg", msg);
            data.put("eventType", eventType);
            data.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uniJSCallback != null) {
            uniJSCallback.invokeAndKeepAlive(data);
        }
    }

    //在程序入口app启动的时候需要调用该函数。
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, final UniJSCallback uniJSCallback) {
        // Hands the uni instance's context to the SDK singleton that every other method reaches
        // through getInstance().
        Context activity = mUniSDKInstance.getContext();
        VPOperateManager.getInstance().init(activity);
    }

    //开始扫描蓝牙
    @UniJSMethod(uiThread = true)
    public void startScanDevice(JSONObject options, final UniJSCallback uniJSCallback) {
        // Cleared before the new scan starts, so an address seen only by an earlier scan can no
        // longer be connected, even if this scan finds nothing.
        mBleDevicelist = null;
        // All four SearchResponse callbacks report through the same JS callback, so JS tells scan
        // start, found devices, stop and cancel apart by eventType.
        VPOperateManager.getInstance().startScanDevice(new SearchResponse() {
            @Override
            public void onSearchStarted() {
                sendMessage(uniJSCallback, true, 0, "onSearchStarted", "onSearchStarted");
            }
            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                // connectDevice treats a null map as "address unknown", so no connect can succeed
                // before this scan has found at least one device.
                if (mBleDevicelist == null) {
                    mBleDevicelist = new HashMap<String, SearchResult>();
                }
                String address = searchResult.getAddress();
                String name = searchResult.getName();
                int rssi = searchResult.rssi;
                // Only the first sighting of an address in a scan is stored and forwarded. Later
                // sightings in the same scan are dropped, so JS sees one rssi per device and scan,
                // taken at its first report.
                if (!mBleDevicelist.containsKey(address)) {
                    mBleDevicelist.put(address, searchResult);
                    JSONObject result = new JSONObject();
                    result.put("rssi", rssi);
                    result.put("name", name);
                    result.put("address", address);
                    Log.d(TAG, "onDeviceFounded: " + result.toJSONString());
                    sendMessage(uniJSCallback, true, 0, "onDeviceFounded", "onDeviceFounded",result);
                }
            }
            @Override
            public void onSearchStopped() {
                sendMessage(uniJSCallback, true, 0, "onSearchStopped", "onSearchStopped");
            }
            @Override
            public void onSearchCanceled() {
                sendMessage(uniJSCallback, true, 0, "onSearchCanceled", "onSearchCanceled");
            }
        });
    }

    //停止扫描蓝牙
    @UniJSMethod(uiThread = true)
    public void stopScanDevice(JSONObject options, final UniJSCallback uniJSCallback) {
        // Any stop or cancel event reaches JS through the callback given to startScanDevice; this
        // method's own callback is not used.
        VPOperateManager.getInstance().stopScanDevice();
    }

    //判断当前设备是否已经连接
    @UniJSMethod(uiThread = false)
    public Boolean isConnected(String mac) {
        // Runs off the UI thread and returns the SDK's answer straight to JS as a return value
        // rather than through a callback.
        return VPOperateManager.getInstance().isDeviceConnected(mac);
    }

    //连接设备
    @UniJSMethod(uiThread = true)
    public void connectDevice(JSONObject options, final UniJSCallback uniJSCallback) {
        Log.d(TAG, "connectDevice: "+options.toJSONString());

        String address = options.getString("address");
        // Fails fast with code -1 and eventType "onError" when no scan has run, when the last scan
        // found nothing, or when the address came from an older scan; no SDK call is made then.
        if (mBleDevicelist == null || !mBleDevicelist.containsKey(address)) {
            sendMessage(uniJSCallback, false, -1, "address not fund", "onError");
            return;
        }
        // The device name from the cached scan result goes to the SDK together with the address.
        mSearchResult = mBleDevicelist.get(address);
        VPOperateManager.getInstance().connectDevice(address, mSearchResult.getName(), new IConnectResponse() {
            @Override
            public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
                Log.d(TAG, "connectState: " + code);
                boolean isConnected;
                // Only code 0 counts as connected; any other code reaches JS unchanged in the code
                // field with status false, and the isoadModel flag is passed along in result.
                isConnected = (code == 0);
                JSONObject result = new JSONObject();
                result.put("isoadModel", isoadModel);
                sendMessage(uniJSCallback, isConnected, code, "onConnectState", "onConnectState",result);
            }
        }, new INotifyResponse() {
            @Override
            public void notifyState(int state) {
                boolean isChanged;
                // As with connectState, only notify state 0 gives status true, and the raw state
                // is passed as the code.
                isChanged = (state == 0);
                sendMessage(uniJSCallback, isChanged, state, "onNotifyState", "onNotifyState");
            }
        });
    }

    /**
     * Returns the application's label from the package manager, or null if that lookup throws;
     * sendMsgToDevice uses it as the default title.
     */
    public String getAppName() {
        Context c = mUniSDKInstance.getContext();
        try {
            return c.getApplicationContext().getPackageManager()
                    .getApplicationLabel(c.getApplicationContext().getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //通过表盘提醒
    @UniJSMethod(uiThread = true)
    public void sendMsgToDevice(JSONObject options, final UniJSCallback uniJSCallback) {
        String title ="";
        try {
            title = options.getString("title");
        }catch (Exception e){

        }
        // TextUtils.isEmpty treats null as empty, so a missing, null or "" title all fall back to
        // the app label.
        if(TextUtils.isEmpty(title)){
            title = getAppName();
        }
        String content = options.getString("content");
        // Fast path: the listener has already recorded the Other switch as open. The field starts
        // null on a new instance, so that instance's first call always takes the read path below.
        if (mEFunctionStatus == EFunctionStatus.SUPPORT_OPEN) {
            sendSocialMsgContent(title, content, uniJSCallback);
        } else {
            // Copied into a variable that is not reassigned, because title is reassigned above and
            // the anonymous callbacks must capture a value that never changes.
            String finalTitle = title;
            //判断手环是否支持
            VPOperateManager.getInstance().readSocialMsg(new IBleWriteResponse() {
                @Override
                public void onResponse(int i) {
                    Log.d(TAG, "onResponse-i: " + i);
                    // A failed read (non-zero code) ends the request with onError carrying that
                    // code; nothing is sent to the watch.
                    if(i==0){
                        if (mEFunctionStatus == EFunctionStatus.SUPPORT_OPEN) {
                            sendSocialMsgContent(finalTitle, content, uniJSCallback);
                        } else {
                            // Only the master switch and the Other switch are set to SUPPORT_OPEN;
                            // every other switch keeps the value a new FunctionSocailMsgData
                            // starts with.
                            FunctionSocailMsgData functionSocailMsgData = new FunctionSocailMsgData();
                            //开启总开关和其他「Other」开关
                            functionSocailMsgData.setMsg(EFunctionStatus.SUPPORT_OPEN);
                            functionSocailMsgData.setOther(EFunctionStatus.SUPPORT_OPEN);
                            // The write uses the same listener as the read, so once the watch
                            // reports Other as open, later calls on this instance can take the
                            // fast path.
                            VPOperateManager.getInstance().settingSocialMsg(new IBleWriteResponse() {
                                @Override
                                public void onResponse(int i) {
                                    Log.d(TAG, "onResponse-i: " + i);
                                    // The content is sent only after the switch write succeeds; a
                                    // failed write reports onError with its code and the message
                                    // is dropped.
                                    if(i==0){
                                        sendSocialMsgContent(finalTitle, content, uniJSCallback);
                                    }else{
                                        sendMessage(uniJSCallback, false, i, "onError", "onError");
                                    }

                                }
                            }, mISocialMsgDataListener, functionSocailMsgData);
                        }

                    }else{
                        sendMessage(uniJSCallback, false, i, "onError", "onError");
                    }
                }
            }, mISocialMsgDataListener);
        }
    }

    /**
     * Sent under ESocailMsg.OTHER, the same "Other" switch that sendMsgToDevice checks and opens.
     * JS gets "onSuccess" for response code 0, else "onError" with the code.
     */
    public void sendSocialMsgContent(String title, String content, UniJSCallback uniJSCallback) {
        ContentSocailSetting contentsetting = new ContentSocailSetting(ESocailMsg.OTHER, title, content);
        VPOperateManager.getInstance().sendSocialMsgContent(new IBleWriteResponse() {
            @Override
            public void onResponse(int i) {
                if(i==0){
                    sendMessage(uniJSCallback, true, 0, "onSuccess", "onSuccess");
                }else{
                    sendMessage(uniJSCallback, false, i, "onError", "onError");
                }
            }
        }, contentsetting);
    }

    //手环开启消息提醒的状态
    EFunctionStatus mEFunctionStatus;
    /**
     * Handed to readSocialMsg and settingSocialMsg in sendMsgToDevice. Both callbacks keep only
     * the Other status, so the states of the other switches never affect the fast path.
     */
    ISocialMsgDataListener mISocialMsgDataListener = new ISocialMsgDataListener() {
        @Override
        public void onSocialMsgSupportDataChange(FunctionSocailMsgData socailMsgData) {
            //记录「Other」开关的开关状态
            mEFunctionStatus = socailMsgData.getOther();
        }


        @Override
        public void onSocialMsgSupportDataChange2(FunctionSocailMsgData socailMsgData) {
            //记录「Other」开关的开关状态
            mEFunctionStatus = socailMsgData.getOther();

        }

    };

    //断开连接
    @UniJSMethod(uiThread = true)
    public void disconnectDevice() {
        // No response callback is given, so this method reports nothing to JS; a page can learn of
        // the disconnect through a listener registered with registerConnectStatusListener.
        VPOperateManager.getInstance().disconnectWatch(null);
    }

    //注册监听具体的设备
    @UniJSMethod(uiThread = true)
    public void registerConnectStatusListener(
            JSONObject options, final UniJSCallback uniJSCallback) {
        String address = options.getString("address");
        // Listens for one address only. The envelope always carries status true and code 0, so JS
        // must read the real connection state from result.status.
        VPOperateManager.getInstance().registerConnectStatusListener(address, new IABleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {
                //连接变化的时候回调
                JSONObject result = new JSONObject();
                result.put("address", mac);
                result.put("status", status);
                sendMessage(uniJSCallback, true, 0, "onConnectStatusChanged", "onConnectStatusChanged",result);
            }
        });
    }
    //注册监听蓝牙打开状态
    @UniJSMethod(uiThread = true)
    public void registerBluetoothStateListener(JSONObject options, final UniJSCallback uniJSCallback) {
        // As with the connect status listener, the envelope is always a success; the Bluetooth
        // state itself is in result.openOrClosed.
        VPOperateManager.getInstance().registerBluetoothStateListener(new IABluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                //蓝牙开关变化的时候回调
                JSONObject result = new JSONObject();
                result.put("openOrClosed", openOrClosed);
                sendMessage(uniJSCallback, true, 0, "onBluetoothStateChanged", "onBluetoothStateChanged",result);
            }
        });
    }
    //确认密码
    @UniJSMethod(uiThread = true)
    public void confirmDevicePwd(
            JSONObject options, final UniJSCallback uniJSCallback) {
        String pwd = options.getString("pwd");

        // One JS callback receives up to six event types from this call: onResponse, whose write
        // code is in result.status while the envelope is always status true and code 0, then
        // onPwdDataChange, onFunctionSupportDataChange, onSocialMsgSupportDataChange,
        // onSocialMsgSupportDataChange2 and OnSettingDataChange. The pwd string and the false flag
        // go to the SDK unchanged.
        VPOperateManager.getInstance().confirmDevicePwd(new IBleWriteResponse() {
                                                            @Override
                                                            public void onResponse(int i) {
                                                                JSONObject result = new JSONObject();
                                                                result.put("status",i);
                                                                sendMessage(uniJSCallback, true, 0, "onResponse", "onResponse",result);
                                                            }
                                                        }, new IPwdDataListener() {

                                                            @Override
                                                            public void onPwdDataChange(PwdData pwdData) {
                                                                int deviceNumber = pwdData.getDeviceNumber();
                                                                String deviceVersion = pwdData.getDeviceVersion();
                                                                String deviceTestVersion = pwdData.getDeviceTestVersion();
                                                                JSONObject result = new JSONObject();
                                                                // The whole PwdData object is stored, and its device
                                                                // number and versions are also copied under fixed
                                                                // top-level keys.
                                                                result.put("pwdData", pwdData);
                                                                result.put("deviceNumber",deviceNumber);
                                                                result.put("deviceVersion",deviceVersion);
                                                                result.put("deviceTestVersion",deviceTestVersion);
                                                                sendMessage(uniJSCallback, true, 0, "onPwdDataChange", "onPwdDataChange",result);
                                                            }
                                                        },
                //监听设备功能支持数据
                new IDeviceFuctionDataListener() {
                    @Override
                    public void onFunctionSupportDataChange(FunctionDeviceSupportData functionSupport) {
                        EFunctionStatus newCalcSport = functionSupport.getNewCalcSport();
                        // True only when the SDK reports exactly SUPPORT; null, or any other
                        // status such as SUPPORT_OPEN, gives false.
                        boolean isNewSportCalc = (newCalcSport != null && newCalcSport == EFunctionStatus.SUPPORT) ? true : false;
                        int watchDataDay = functionSupport.getWathcDay();
                        int weatherStyle = functionSupport.getWeatherStyle();
                        int contactMsgLength = functionSupport.getContactMsgLength();
                        int allMsgLength = functionSupport.getAllMsgLength();
                        EFunctionStatus sleepPrecision = functionSupport.getPrecisionSleep();
                        // A null sleepPrecision compares unequal to SUPPORT, so it safely gives
                        // false without a separate null check.
                        boolean isSleepPrecision = (sleepPrecision == EFunctionStatus.SUPPORT) ? true : false;
                        //将上面的存入数据
                        JSONObject result = new JSONObject();
                        result.put("functionSupportData", functionSupport);
                        result.put("isNewSportCalc",isNewSportCalc);
                        result.put("watchDataDay",watchDataDay);
                        result.put("weatherStyle",weatherStyle);
                        result.put("contactMsgLength",contactMsgLength);
                        // The key is spelled allMsgLenght, and that spelling is what JS receives;
                        // renaming it changes the key JS must read.
                        result.put("allMsgLenght",allMsgLength);
                        result.put("isSleepPrecision",isSleepPrecision);
                        sendMessage(uniJSCallback, true, 0, "onFunctionSupportDataChange", "onFunctionSupportDataChange",result);
                    }
                },
                //监听社交和短信提醒
                new ISocialMsgDataListener() {
                    @Override
                    public void onSocialMsgSupportDataChange(FunctionSocailMsgData functionSocailMsgData) {
                        JSONObject result = new JSONObject();
                        result.put("functionSocailMsgData", functionSocailMsgData);
                        sendMessage(uniJSCallback, true, 0, "onSocialMsgSupportDataChange", "onSocialMsgSupportDataChange",result);

                    }

                    @Override
                    public void onSocialMsgSupportDataChange2(FunctionSocailMsgData functionSocailMsgData) {
                        JSONObject result = new JSONObject();
                        result.put("functionSocailMsgData", functionSocailMsgData);
                        sendMessage(uniJSCallback, true, 0, "onSocialMsgSupportDataChange2", "onSocialMsgSupportDataChange2",result);

                    }
                },

                //监听设置数据
                new ICustomSettingDataListener() {
                    @Override
                    public void OnSettingDataChange(CustomSettingData mCustomSettingData) {
                        JSONObject result = new JSONObject();
                        result.put("customSettingData", mCustomSettingData);
                        sendMessage(uniJSCallback, true, 0, "OnSettingDataChange", "OnSettingDataChange",result);
                    }
                }, pwd, false);
    }

    //同步个人信息
    @UniJSMethod(uiThread = true)
    public void syncPersonInfo(
            JSONObject options, final UniJSCallback uniJSCallback) {
        // The options are ignored: the PersonInfoData built below always uses ESex.MAN with the
        // constants 178, 60, 20 and 8000. The write code reaches JS as onResponse in result.status
        // with an envelope that always reports success, and the watch's answer arrives as
        // OnPersoninfoDataChange.
        VPOperateManager.getInstance().syncPersonInfo(new IBleWriteResponse() {
                                                          @Override
                                                          public void onResponse(int i) {
                                                              JSONObject result = new JSONObject();
                                                              result.put("status",i);
                                                              sendMessage(uniJSCallback, true, 0, "onResponse", "onResponse",result);
                                                          }
                                                      }, new IPersonInfoDataListener() {
                                                          @Override
                                                          public void OnPersoninfoDataChange(EOprateStauts eOprateStauts) {
                                                              JSONObject result = new JSONObject();
                                                              result.put("eOprateStauts", eOprateStauts);
                                                              sendMessage(uniJSCallback, true, 0, "OnPersoninfoDataChange", "OnPersoninfoDataChange",result);
                                                          }
                                                      }, new PersonInfoData(ESex.MAN, 178, 60, 20, 8000)

        );

    }



}
