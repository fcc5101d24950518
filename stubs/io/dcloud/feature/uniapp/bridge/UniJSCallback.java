// Stands in for the uni-app runtime: the callback that the host hands in with a script's call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the script once; the host then drops the callback. */
    void invoke(Object data);

    /** Answers the script and keeps the callback for later answers. */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
