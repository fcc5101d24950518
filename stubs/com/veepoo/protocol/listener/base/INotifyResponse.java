// Stands in for the watch SDK: answers the opening of the watch's notifications; 0 is success.
package com.veepoo.protocol.listener.base;

public interface INotifyResponse {
    void notifyState(int state);
}
