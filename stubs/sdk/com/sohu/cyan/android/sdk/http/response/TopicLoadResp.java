// Stand-in for the Sohu Changyan comment SDK, which is not served: the answer to loading an article's comment topic.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {

    /** the topic that holds the article's comments */
    public long topic_id;
}
