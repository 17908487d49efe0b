/*
 * Wraps the Rx subscription of one request so callers can stop it without touching Rx types, and
 * only this package can create a handle because the constructor is package-private.
 */
package com.drabetro.ctmediacloud;

import rx.Subscription;

/**
 * Handle of one CMS request. cancel() drops its answer and closes its connection.
 */
public class OpenCmsClient {

    private final Subscription subscription;

    OpenCmsClient(Subscription subscription) {
        this.subscription = subscription;
    }

    public void cancel() {
        subscription.unsubscribe();
    }
}
