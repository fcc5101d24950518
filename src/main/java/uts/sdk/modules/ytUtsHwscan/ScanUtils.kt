/*
 * Runs scans, code images and file deletion. For a scan, a headless ScanRequest fragment is added
 * to the page's Activity; it launches the scan intent from onCreate, answers through success or
 * fail and then complete, and removes itself. A code image is encoded with ZXing, drawn into a
 * bitmap and written as a PNG before success gets its path. Scanning and code images dereference
 * UTSAndroid.uniActivity with !!, so they throw if no page Activity is set.
 */
package uts.sdk.modules.ytUtsHwscan

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.dcloud.uts.UTSAndroid
import java.io.File
import java.io.FileOutputStream

open class ScanUtils {
    companion object {
        /**
         * ScanUtils holds no fields, so every caller shares one instance.
         */
        private val instance = ScanUtils()
        fun getInstance(): ScanUtils = instance
    }

    /**
     * Opens a scan screen (ZXing's scan intent) for a result: success or fail, then complete.
     */
    fun scanAction1(option: ScanApiOptions) {
        val intent = Intent("com.google.zxing.client.android.SCAN")
        // Formats are joined with commas, so ["QR_CODE","EAN_13"] becomes "QR_CODE,EAN_13";
        // without scanTypes the extra is left off.
        option.params?.scanTypes?.let { intent.putExtra("SCAN_FORMATS", it.joinToString(",")) }
        // commitNow performs the add synchronously rather than queueing it.
        UTSAndroid.uniActivity!!.fragmentManager.beginTransaction().add(ScanRequest(intent, option), null).commitNow()
    }

    /**
     * Draws codeContent in formatValue into a PNG at filePath, or in the app's files when none.
     */
    fun generatingCodeAction(option: GeneratingCodeOptions) {
        val p = option.params
        // BarcodeFormat.valueOf throws IllegalArgumentException for a name outside the enum, and
        // toInt truncates fractional sizes.
        val matrix = MultiFormatWriter().encode(p.codeContent, BarcodeFormat.valueOf(p.formatValue), p.width.toInt(), p.height.toInt())
        // Pixels are row-major: index it maps to x = it % width and y = it / width, so in a
        // width-4 matrix index 9 is (1, 2).
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // A given filePath is used as is; otherwise the file gets a millisecond-stamped name in
        // filesDir.
        val file = File(p.filePath ?: File(UTSAndroid.uniActivity!!.filesDir, "code_${System.currentTimeMillis()}.png").path)
        // use closes the stream even when compress throws; PNG is lossless, so the quality value
        // has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        option.success(GeneratingResult(file.path))
    }

    fun deletePathFileAction(option: DeleteFileParams) {
        // File.delete reports false for a missing or undeletable file rather than throwing.
        option.resultBackcall(File(option.path).delete())
    }
}

/**
 * Starts the scan screen from the page's Activity and gets its answer.
 */
class ScanRequest(private val intent: Intent, private val option: ScanApiOptions) : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment starts only this one activity, so onActivityResult does not check the
        // request code.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val value = data?.getStringExtra("SCAN_RESULT")
        // A null value means failure even with RESULT_OK; in that case the else branch answers
        // errCode -2.
        val res: Any = if (resultCode == Activity.RESULT_OK && value != null) {
            ScanResult(value, data.getStringExtra("SCAN_RESULT_FORMAT") ?: "").also { option.success(it) }
        } else {
            val cancelled = resultCode == Activity.RESULT_CANCELED
            MyApiFail(if (cancelled) -1 else -2, if (cancelled) "scan cancelled" else "scan failed").also { option.fail(it) }
        }
        option.complete(res)
        // Removing the fragment lets each later scan add a fresh one.
        fragmentManager.beginTransaction().remove(this).commit()
    }
}
