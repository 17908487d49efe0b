/*
 * Result callback for a request that answers with a BaseResultEntity or an error text.
 */
package com.drabetro.cloud.api.callback;

import com.drabetro.ctmediacloud.base.BaseResultEntity;

public interface BrokePublishCallback {
    void onFailure(String errorStr);

    void onSuccess(BaseResultEntity result);
}
