/*
 * Holds the settings for generating a code image; width, height, content and format are marked
 * @JsonNotNull, and the save path defaults to null.
 */
package uts.sdk.modules.ytUtsHwscan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GeneratingParams (
/**
 * 生成二维码图片宽度；单位px
 */
@JsonNotNull
var width: Number,

/**
 * 生成二维码图片高度；单位px
 */
@JsonNotNull
var height: Number,

/**
 * 要生成的二维码内容
 */
@JsonNotNull
var codeContent: String,

/**
 * 要生成的二维码格式
 */
@JsonNotNull
var formatValue: String,

/**
 * 生成的二维码图片保存路径
 */
var filePath: String? = null
) : UTSObject()
