// Stand-in for the Netease news-feeds SDK, which is not served: the course of a download, on the main thread.
package com.netease.youliao.newsfeeds.remote.response;

import java.io.File;

public interface NNFDownloadRequestListener {

    /** total is -1 when the server did not say */
    void onDownloadProgressUpdate(long completed, long total);

    void onDownloadSuccess(File file);

    void onDownloadFailure(Exception e);
}
