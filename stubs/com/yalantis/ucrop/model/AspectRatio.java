// Stands in for the image cropper's aspect ratio offered on its screen.
package com.yalantis.ucrop.model;

public class AspectRatio {
    public final String title;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
    }
}
