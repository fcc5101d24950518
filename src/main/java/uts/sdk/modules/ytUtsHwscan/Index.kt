/*
 * Exposes scan, code-generation and file-deletion entry points that all delegate to one shared
 * ScanUtils instance; the ByJs variants first rebuild native option objects from their JS-facing
 * forms.
 */
package uts.sdk.modules.ytUtsHwscan

/**
 * Initialized once with the file, so every entry point below calls the same instance.
 */
val scanUtilsTool = ScanUtils.getInstance()

fun scanAction(option:ScanApiOptions) {
    return scanUtilsTool.scanAction1(option)
}
fun generatingCode(option:GeneratingCodeOptions){
   return scanUtilsTool.generatingCodeAction(option)
}
fun deletePathFile(option:DeleteFileParams) {
    return scanUtilsTool.deletePathFileAction(option)

}
fun scanActionByJs(option: ScanApiOptionsJSONObject) {
    // Wrap the JS callbacks so missing ones are skipped
    return scanAction(ScanApiOptions(option.params,
        { res: ScanResult -> option.success?.invoke(res) },
        { res: MyApiFail -> option.fail?.invoke(res) },
        { res: Any -> option.complete?.invoke(res) }))
}
fun generatingCodeByJs(option:GeneratingCodeOptionsJSONObject){
    return generatingCode(GeneratingCodeOptions(option.params,
        { res: GeneratingResult -> option.success?.invoke(res) }))
}
/**
 * resultBackcall is invoked without a null-safe call, unlike the optional callbacks wrapped in the
 * other ByJs functions.
 */
fun deletePathFileByJs(option:DeleteFileParamsJSONObject) {
    deletePathFile(DeleteFileParams(option.path,
        { res: Boolean -> option.resultBackcall.invoke(res) }))
}
