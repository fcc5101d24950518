package uts.sdk.modules.ytUtsHwscan

import com.android.UniPlugin_scan_hw.OnLightListener
import io.dcloud.uts.component.UTSComponent

/**
 * Hands the scan view's results ("scanResult", a ScanResult) and light changes ("lightChange") to the page.
 */
open class HWScanListener(val component: UTSComponent<*>) : OnLightListener {
    override fun onScanResult(text: String, format: String) {
        component.`$emit`("scanResult", ScanResult(text, format))
    }

    override fun onLightChange(on: Boolean) {
        component.`$emit`("lightChange", on)
    }
}
