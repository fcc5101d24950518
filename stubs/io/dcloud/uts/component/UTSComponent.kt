// Stands in for the uni-app runtime: the base of a UTS component. The host creates it, calls its
// prop setters and lifecycle hooks, and puts the view that NVLoad gives on the page.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

class UTSSize

abstract class UTSComponent<T : View>(val instance: UniSDKInstance, val parent: AbsVContainer<*>,
                                      val componentData: AbsComponentData<*>) {
    val `$androidContext`: Context? get() = instance.context

    /** The page's handler of the events the component emits. */
    var pageEventHandler: ((String, Any?) -> Unit)? = null

    fun `$emit`(event: String, detail: Any?) {
        pageEventHandler?.invoke(event, detail)
    }

    /** Tells the page's watchers of a prop change; this stand-in's pages keep none. */
    fun `$componentWatchDispatch`(name: String, value: Any?) {
    }

    abstract fun NVLoad(): T
    open fun created() {}
    open fun NVBeforeLoad() {}
    open fun NVLoaded() {}
    open fun NVLayouted() {}
    open fun NVBeforeUnload() {}
    open fun NVUnloaded() {}
    open fun NVMeasure(size: UTSSize): UTSSize? = size
    open fun unmounted() {}
}
