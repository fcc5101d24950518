/*
 * Declares the options, results and failures for the scan, code-image and file-delete calls; each
 * type extends UTSObject. The plain option types mark their callbacks @JsonNotNull, while the
 * JSONObject variants of the scan and code-image options make them nullable with null defaults.
 * ScanUtils reads scanTypes and the three callbacks for a scan, params and success for a code
 * image, and path and resultBackcall for a delete.
 */
package uts.sdk.modules.ytUtsHwscan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ScanApiParams (
/**
 * 要识别的码格式，如 QR_CODE；不传为全部
 */
var scanTypes: UTSArray<String>? = null
) : UTSObject()

open class ScanApiOptions (
var params: ScanApiParams?,
@JsonNotNull
var success: (res: ScanResult) -> Unit,
@JsonNotNull
var fail: (res: MyApiFail) -> Unit,
@JsonNotNull
var complete: (res: Any) -> Unit
) : UTSObject()

open class ScanApiOptionsJSONObject (
var params: ScanApiParams?,
var success: ((res: ScanResult) -> Unit)? = null,
var fail: ((res: MyApiFail) -> Unit)? = null,
var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

/**
 * ScanRequest sets format to an empty string when the scan screen returns no format extra.
 */
open class ScanResult (
/**
 * 码的内容
 */
@JsonNotNull
var value: String,
/**
 * 码的格式，如 QR_CODE
 */
@JsonNotNull
var format: String
) : UTSObject()

/**
 * ScanRequest uses -1 only for RESULT_CANCELED and -2 for every other unsuccessful answer,
 * including RESULT_OK without a value.
 */
open class MyApiFail (
/**
 * -1 取消扫码；-2 扫码失败
 */
@JsonNotNull
var errCode: Number,
@JsonNotNull
var errMsg: String
) : UTSObject()

open class GeneratingCodeOptions (
@JsonNotNull
var params: GeneratingParams,
@JsonNotNull
var success: (res: GeneratingResult) -> Unit
) : UTSObject()

open class GeneratingCodeOptionsJSONObject (
@JsonNotNull
var params: GeneratingParams,
var success: ((res: GeneratingResult) -> Unit)? = null
) : UTSObject()

open class GeneratingResult (
/**
 * 生成的图片路径
 */
@JsonNotNull
var path: String
) : UTSObject()

open class DeleteFileParams (
@JsonNotNull
var path: String,
@JsonNotNull
var resultBackcall: (res: Boolean) -> Unit
) : UTSObject()

open class DeleteFileParamsJSONObject (
@JsonNotNull
var path: String,
@JsonNotNull
var resultBackcall: (res: Boolean) -> Unit
) : UTSObject()
