/*
 * Result callback for a request that answers with a BrokePublish or an error text.
 */
package com.drabetro.cloud.api.callback;

import com.drabetro.cloud.entities.BrokePublish;

public interface BrokeBlacklistCallback {
    void onFailure(String errorStr);

    void onSuccess(BrokePublish result);
}
