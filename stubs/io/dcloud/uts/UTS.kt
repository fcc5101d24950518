// Stands in for the uni-app runtime: the parts of the UTS runtime that the plug-ins use.
package io.dcloud.uts

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject

open class UTSArray<T> : ArrayList<T>() {
    val length: Number get() = size
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }
}

private val timers = Handler(Looper.getMainLooper())
private var lastTimer = 0

/** Runs the function once on the main thread after the delay; the id cancels it. */
fun setTimeout(callback: () -> Unit, delay: Number): Number {
    val id: Number = ++lastTimer // boxed once: the Handler matches the token by identity
    timers.postAtTime(callback, id, SystemClock.uptimeMillis() + delay.toLong())
    return id
}

fun clearTimeout(id: Number?) {
    if (id != null) timers.removeCallbacksAndMessages(id)
}

object UTSAndroid {
    /** The page's Activity, set by the host. */
    var uniActivity: Activity? = null

    /** Answers from the permissions the Activity holds: success when all are held, else fail with the missing ones. */
    fun requestSystemPermission(context: Activity, permissions: UTSArray<String>,
                                success: (Boolean, UTSArray<String>) -> Unit,
                                fail: (Boolean, UTSArray<String>) -> Unit) {
        val denied = UTSArray<String>()
        permissions.filterTo(denied) { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) success(true, permissions) else fail(denied.size == permissions.size, denied)
    }
}
