package com.drabetro.cloud.service;

/**
 * Callbacks of the app's services' requests.
 */
public class RequestCallbacks {

    // the answer to a like (LikeService); no caller asks for it
    public interface LikeCallback {
    }
}
