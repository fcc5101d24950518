// Stands in for the label printer SDK: what an IO reports when it opens, fails to open or closes.
package com.lvrenyang.io;

public interface IOCallBack {
    void OnOpen();

    void OnOpenFailed();

    void OnClose();
}
