// Stands in for the media picker's image-loading engine; the picker screen loads the thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
