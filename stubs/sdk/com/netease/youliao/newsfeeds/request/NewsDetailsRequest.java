// Stand-in for the Netease news-feeds SDK, which is not served: fetches an article's details from the app's CMS.
package com.netease.youliao.newsfeeds.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.youliao.newsfeeds.core.NewsFeedsConfig;
import com.netease.youliao.newsfeeds.model.NNFNewsDetails;
import com.netease.youliao.newsfeeds.remote.NNFHttp;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsDetailsRequest {

    private final NewsFeedsConfig.RequestContext requestContext;
    private final String infoId;
    private final String infoType;
    private final String producer;

    public NewsDetailsRequest(NewsFeedsConfig.RequestContext requestContext, String infoId, String infoType,
                              String producer) {
        this.requestContext = requestContext;
        this.infoId = infoId;
        this.infoType = infoType;
        this.producer = producer;
    }

    /**
     * GET nnf/details in the background; the answer {"state":true,"data":{details}} reaches listener on the main
     * thread (data may be null).
     */
    public void execute(final NNFHttpRequestListener<NNFNewsDetails> listener) {
        final String url = requestContext.getBaseUrl() + "nnf/details?infoId=" + encode(infoId)
                + (infoType == null ? "" : "&infoType=" + encode(infoType))
                + (producer == null ? "" : "&producer=" + encode(producer));
        NNFHttp.background(new Runnable() {
            @Override
            public void run() {
                int errorNo;
                String message;
                try {
                    NNFHttp.Response response = NNFHttp.get(url);
                    if (response.isSuccessful()) {
                        JSONObject answer = JSON.parseObject(response.body);
                        if (answer != null && answer.getBooleanValue("state")) {
                            final NNFNewsDetails details = answer.getObject("data", NNFNewsDetails.class);
                            if (details != null) {
                                details.infoId = infoId;
                            }
                            NNFHttp.onMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onHttpSuccessResponse(details);
                                }
                            });
                            return;
                        }
                        errorNo = 0;
                        message = answer == null ? "empty answer" : answer.getString("message");
                    } else {
                        errorNo = response.code;
                        message = "HTTP " + response.code;
                    }
                } catch (Exception e) {
                    // not reachable, or not JSON
                    errorNo = -1;
                    message = String.valueOf(e.getMessage());
                }
                final int resultErrorNo = errorNo;
                final String resultMessage = message;
                NNFHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpErrorResponse(resultErrorNo, resultMessage);
                    }
                });
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
