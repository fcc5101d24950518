// Stands in for the watch SDK: answers a write to the watch; 0 is success, any other code a failure.
package com.veepoo.protocol.listener.base;

public interface IBleWriteResponse {
    void onResponse(int code);
}
