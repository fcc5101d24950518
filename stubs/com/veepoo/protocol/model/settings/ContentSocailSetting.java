// Stands in for the watch SDK: a message to show on the watch.
package com.veepoo.protocol.model.settings;

import com.veepoo.protocol.model.enums.ESocailMsg;

public class ContentSocailSetting {
    public final String title, content;

    public ContentSocailSetting(ESocailMsg type, String title, String content) {
        this.title = title;
        this.content = content;
    }
}
