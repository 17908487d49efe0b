// Stand-in for the Netease news-feeds SDK, which is not served: the answer to a request, on the main thread.
package com.netease.youliao.newsfeeds.remote.response;

public interface NNFHttpRequestListener<T> {

    /** errorNo: the HTTP status, 0 when the server refused, -1 when it could not be reached */
    void onHttpErrorResponse(int errorNo, String message);

    void onHttpSuccessResponse(T response);
}
