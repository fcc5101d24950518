// Stands in for the media picker's MIME types.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Six types only, fewer than the real picker's; ofImage and ofVideo filter them by MIME prefix.
 */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"),
    MP4("video/mp4"), WEBM("video/webm");

    private final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return of("image/");
    }

    public static Set<MimeType> ofVideo() {
        return of("video/");
    }

    private static Set<MimeType> of(String prefix) {
        Set<MimeType> set = EnumSet.noneOf(MimeType.class);
        for (MimeType t : values()) if (t.type.startsWith(prefix)) set.add(t);
        return set;
    }

    @Override
    public String toString() {
        return type;
    }
}
