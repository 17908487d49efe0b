/*
 * Turns Rx's three callbacks into two: each item goes to onSuccess, an error goes to onFailure,
 * and completion is ignored.
 */
package com.drabetro.ctmediacloud.base;

import android.content.Context;

import rx.Subscriber;

/**
 * Callbacks of one CMS request, called on the main thread: the answer's data parsed into the class the
 * request names, or the failure's message. Unsubscribing (OpenCmsClient.cancel) drops the answer.
 */
public abstract class CmsSubscriber<T> extends Subscriber<T> {

    protected Context context;

    public CmsSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(String msg);

    /**
     * Final, so subclasses can only react through the two abstract callbacks and cannot bypass
     * them.
     */
    @Override
    public final void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public final void onError(Throwable e) {
        // A failure always carries text, because a null or empty message falls back to the
        // exception class's simple name; for example, a bare IOException reports "IOException".
        String msg = e.getMessage();
        onFailure(msg == null || msg.isEmpty() ? e.getClass().getSimpleName() : msg);
    }

    @Override
    public final void onCompleted() {
    }
}
