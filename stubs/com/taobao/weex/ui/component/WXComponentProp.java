// Stands in for the uni-app runtime: marks the setter the host calls for a component prop.
package com.taobao.weex.ui.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WXComponentProp {
    String name();
}
