package com.drabetro.cloud.service;

/**
 * Callbacks of the app's services' requests.
 */
public class RequestCallbacks {

    public interface LikeCallback {
        // digg: the item's like count after this like
        void onLiked(int digg);

        void onFailure(String msg);
    }
}
