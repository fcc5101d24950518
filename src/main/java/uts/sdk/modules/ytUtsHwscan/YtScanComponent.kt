/*
 * Provides a native scan view for a uni-app component. NVLoad builds a vertical LinearLayout and
 * requests camera permission. The permission callback schedules a 200 ms timer that inflates the
 * scan layout and places an HWSanFragment into it. The continueScan, scanInterval and scanTypes
 * properties come from the page through the WXComponentProp setters. They are copied into the
 * static ScanSizeConfig only when that delayed step runs. The scanFragment field is shared with
 * albumRecognition, switchFlashlight and unmounted, which do nothing while it is still null;
 * unmounted also cancels the pending timer through intervalCode.
 */
package uts.sdk.modules.ytUtsHwscan

import android.app.FragmentManager
import android.app.FragmentTransaction
import android.widget.LinearLayout
import com.alibaba.fastjson.JSONArray
import com.android.UniPlugin_scan_hw.HWSanFragment
import com.android.UniPlugin_scan_hw.HwScanUtil
import com.android.UniPlugin_scan_hw.R
import com.android.UniPlugin_scan_hw.ScanSizeConfig
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.setTimeout
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSSize
import io.dcloud.uts.console

open class YtScanComponent(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData:AbsComponentData<*>):UTSComponent<LinearLayout>(instance, parent, componentData) {
    override fun NVBeforeLoad() {
        // 实现原生组件初始化前的操作，当前可以不实现。
    }

    private var mContentViewRootView: LinearLayout? = null

	  /**
	   * Returns the empty container at once; the scan content is added later from the permission
	   * callback and timer, so callers must not expect children here.
	   */
	  override fun NVLoad(): LinearLayout {
            val context = this.`$androidContext`!!
            var view = LinearLayout(context)
            view.orientation=LinearLayout.VERTICAL

            var lp =  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            var lp2 =  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            view.setLayoutParams(lp)
              val fragmentManager: FragmentManager = UTSAndroid.uniActivity!!.getFragmentManager(); // 获得一个Fragment管理器
              var transaction: FragmentTransaction = fragmentManager.beginTransaction(); // 获得一个事务
              val array = _uA("android.permission.CAMERA")
              // The first callback stores the timer id in intervalCode so unmounted can cancel a
              // scan build that has not started yet.
              UTSAndroid.requestSystemPermission(UTSAndroid.uniActivity!!, array,fun (granted, deniedType) {
                  // 延迟创建扫描界面
                  this.intervalCode = setTimeout(fun() {

                      // An empty scanTypes array leaves ScanSizeConfig.scanTypes at whatever value
                      // it already holds.
                      if (this.scanTypes.length>0) {
                        var jsArr = JSONArray()
                        for (item in this.scanTypes) {
                            jsArr.add(item)
                        }
                        ScanSizeConfig.scanTypes = HwScanUtil.scanTypeConversion(jsArr);
                      }
                      ScanSizeConfig.continuou = this.continueScan
                      // toInt truncates, so a scanInterval of 2.5 becomes 2.
                      ScanSizeConfig.sleepTime = this.scanInterval.toInt()
                      val hwsn = HWSanFragment(this.`$androidContext`!!)
                      hwsn.setOnLightListener(HWScanListener(this))
                      val inflate = UTSAndroid.uniActivity!!.layoutInflater.inflate(R.layout.scan_layout, null)
                      // The inflated layout is attached before the transaction below, so the
                      // fl_scan container is in the view tree when the fragment replaces into it.
                      view.addView(inflate, lp2);
                      transaction.replace(R.id.fl_scan, hwsn).commit();
                      // This is the only place scanFragment is set; until it runs, the JS methods
                      // and unmounted skip their fragment calls.
                      scanFragment = hwsn;
                    },200)
              },fun (isAll, denyList) {
                  console.log( "用户拒绝了部分权限停止扫描"  )
              });

        this.mContentViewRootView = view
        return view;
  	}

    override fun NVLoaded() {
        // 实现原生组件加载完成的操作，当前可以不实现。
    }

    override fun NVLayouted() {
        // 实现原生组件布局更新后的操作，当前可以不实现。
    }

    override fun NVUnloaded() {
        // 实现原生组件销毁后的操作，当前可以不实现。
    }

    override fun NVBeforeUnload() {
        // 实现原生组件销毁前的操作，当前可以不实现。
    }

    override fun NVMeasure(size: UTSSize): UTSSize? {
        // 实现原生组件自定义大小的逻辑，当前可以不实现。
        //说明：组件大小默认会受外层布局影响，也可以在这里自定义大小
        return size;
    }

    /**
     * Holds the fragment shared by albumRecognition, switchFlashlight and unmounted; it stays null
     * until the delayed build finishes.
     */
    private var scanFragment: HWSanFragment? = null;

  // 注册原生侧的方法，可以通过组件对象调用
  //在vue文件里使用
  @JSMethod(uiThread = false)
  fun albumRecognition(){
      // The storage permission is requested on every call, and the picture scan runs only when the
      // callback reports it granted.
      val array = _uA("android.permission.READ_EXTERNAL_STORAGE")
      UTSAndroid.requestSystemPermission(UTSAndroid.uniActivity!!, array,fun (granted, deniedType) {
          if(granted){
              //有相册权限，做相册扫描
              this.scanFragment?.pictureScanOperation()
          }else{
              console.log("没有授权相册权限，停止扫描"  )
          }
      },fun (isAll, denyList) {
          console.log( "用户拒绝了部分权限停止扫描"  )
      });
  }
  @JSMethod(uiThread = false)
  fun switchFlashlight(){
    // Has no effect if the scan fragment has not been created yet.
    this.scanFragment?.switchLight()
  }
  /**
   * Stays -1 until the camera permission callback schedules the timer; unmounted passes whatever
   * value is present to clearTimeout.
   */
  private var intervalCode: Number = -1

  override fun unmounted(){
      this.scanFragment?.releaseResources()
      clearTimeout(this.intervalCode)
  }

    /**
     * 属性
     */
    open var continueScan: Boolean = true

    open var scanInterval: Number = 3

    open var scanTypes: UTSArray<String> = UTSArray<String>()

    @WXComponentProp(name = "continueScan")
    fun componentSetContinueScan(value: Boolean){
        this.continueScan = value
        // Passes the new value to watchers under the property name after storing it.
        this.`$componentWatchDispatch`("continueScan", value)
    }

    @WXComponentProp(name = "scanInterval")
    fun componentSetScanInterval(value: Number){
        this.scanInterval = value
        this.`$componentWatchDispatch`("scanInterval", value)
    }

    @WXComponentProp(name = "scanTypes")
    fun componentSetScanTypes(value: UTSArray<String>){
        this.scanTypes = value
        this.`$componentWatchDispatch`("scanTypes", value)
    }

    // Runs once an component created.
    override fun created() {
    }

    fun privateMethod() {
    }

}
