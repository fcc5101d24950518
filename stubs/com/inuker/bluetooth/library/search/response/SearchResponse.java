// Stands in for the Bluetooth LE library: hears a device scan.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult searchResult);

    void onSearchStopped();

    void onSearchCanceled();
}
