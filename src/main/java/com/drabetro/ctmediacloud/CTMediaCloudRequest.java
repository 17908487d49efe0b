/*
 * Every public call turns its arguments into a name-value map with params and goes through get,
 * post or a direct execute: execute starts the exchange at once on the io scheduler, passes the
 * checked envelope to a parser (usually data(clazz)) and delivers the result or the error to the
 * CmsSubscriber on the main thread. exchange builds the URL from getBaseUrl, sends an optional
 * Body, and turns HTTP, parse and state failures into IOExceptions. Each call returns an
 * OpenCmsClient built around the subscriber, and unsubscribing that subscriber disconnects the
 * connection. The object holds no state, so one shared instance serves all callers.
 */
package com.drabetro.ctmediacloud;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * The app's client of its CMS. Each request runs on the io scheduler and answers on the main thread.
 * The CMS answers {"state":true,"message":"","data":...}: the data is parsed into the class the caller
 * names; a failing state, a non-200 answer or a broken connection reach onFailure.
 * Reads use GET with the parameters in the query, writes POST them form-encoded.
 */
public class CTMediaCloudRequest {

    /**
     * Used for both the connect and the read timeout, in ms, so a stalled request fails after
     * about 15 s in either phase.
     */
    private static final int TIMEOUT = 15000;
    private static CTMediaCloudRequest instance;

    public static synchronized CTMediaCloudRequest getInstance() {
        // Created on first use under the class lock, so concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new CTMediaCloudRequest();
        }
        return instance;
    }

    // A setting: tests and the start command point it at the CMS stand-in on this machine.
    public static String getBaseUrl() {
        return System.getProperty("cms.base.url", "http://localhost:8080/");
    }

    /** Upload progress, called on the main thread. */
    public interface ProgressListener {
        void onProgress(long total, long current);
    }

    // ---- news

    public <T> OpenCmsClient requestNewsListData(String menuId, String siteId, int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // Example: menuId "5", siteId "1", page 2, pageSize 20 give
        // news/list?menuid=5&siteid=1&page=2&pagesize=20; a null siteId drops that pair.
        return get("news/list", params("menuid", menuId, "siteid", siteId, "page", page, "pagesize", pageSize), clazz, subscriber);
    }

    // Local news near a position.
    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId, String sliderId, String contentId,
                                                      String longitude, String latitude, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // Null longitude and latitude are dropped by params, so the request then carries neither
        // lng nor lat.
        return get("news/local", params("menuid", menuId, "page", page, "pagesize", pageSize, "siteid", siteId, "sliderid", sliderId,
                "contentid", contentId, "lng", longitude, "lat", latitude), clazz, subscriber);
    }

    // Local news of a city chosen by name.
    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId, String sliderId, String contentId,
                                                      String city, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // Same path as the position overload, told apart by sending city instead of lng and lat.
        return get("news/local", params("menuid", menuId, "page", page, "pagesize", pageSize, "siteid", siteId, "sliderid", sliderId,
                "contentid", contentId, "city", city), clazz, subscriber);
    }

    // The cities with local news for the menu; with a position, also the city the CMS places there. Answers {"cities","city"}.
    public <T> OpenCmsClient requestLocalCities(String menuId, String longitude, String latitude, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // Without a position only menuid is sent, since params drops the null lng and lat.
        return get("news/cities", params("menuid", menuId, "lng", longitude, "lat", latitude), clazz, subscriber);
    }

    public <T> OpenCmsClient requestSpecialListData(String specialId, String siteId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("special/list", params("specialid", specialId, "siteid", siteId), clazz, subscriber);
    }

    // ---- consult

    public <T> OpenCmsClient requestConsultDetailData(String contentId, String memberId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // A null memberId leaves memberid out of the query.
        return get("consult/detail", params("contentid", contentId, "memberid", memberId), clazz, subscriber);
    }

    // A reply group (department): answers {"groupname","lists"}, the consults it replied to; no data for an unknown group.
    public <T> OpenCmsClient requestConsultDepartment(String groupId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("consult/department", params("groupid", groupId), clazz, subscriber);
    }

    // Follows, or unfollows when followed; answers {"is_follow":1|0}.
    public OpenCmsClient consultFollow(String contentId, String memberId, CmsSubscriber<String> subscriber) {
        // With String.class the data object comes back as JSON text, e.g. {"is_follow":1}, for the
        // caller to read.
        return post("consult/follow", params("contentid", contentId, "memberid", memberId), String.class, subscriber);
    }

    // Answers {"digg":count}.
    public OpenCmsClient consultDigg(String contentId, CmsSubscriber<String> subscriber) {
        return post("consult/digg", params("contentid", contentId), String.class, subscriber);
    }

    // ---- PaoQuan

    public <T> OpenCmsClient requestPaoQuanMenus(Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("paoquan/menus", params(), clazz, subscriber);
    }

    public <T> OpenCmsClient requestPaoQuanHome(String memberId, int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("paoquan/home", params("memberid", memberId, "page", page, "pagesize", pageSize), clazz, subscriber);
    }

    public <T> OpenCmsClient requestPaoQuanTopicList(String memberId, String menuId, int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("paoquan/topic", params("memberid", memberId, "menuid", menuId, "page", page, "pagesize", pageSize), clazz, subscriber);
    }

    // Votes for a side of a PK post (choice 1 red, 2 blue); answers its pkinfo with the member's choice.
    public <T> OpenCmsClient paoQuanPkVote(String memberId, String contentId, int choice, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // choice travels as its decimal text, "1" or "2".
        return post("paoquan/pk", params("memberid", memberId, "contentid", contentId, "choice", choice), clazz, subscriber);
    }

    // ---- post, search, message board

    // A community post of the member; answers the post.
    public <T> OpenCmsClient publishPaoQuanPost(String memberId, String title, String content, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("paoquan/post", params("memberid", memberId, "title", title, "content", content), clazz, subscriber);
    }

    // The news and posts whose title holds the keyword.
    public <T> OpenCmsClient searchNews(String keyword, int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("news/search", params("keyword", keyword, "page", page, "pagesize", pageSize), clazz, subscriber);
    }

    // The message board's questions, newest first.
    public <T> OpenCmsClient requestMessageBoardList(int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("message/list", params("page", page, "pagesize", pageSize), clazz, subscriber);
    }

    public <T> OpenCmsClient askQuestion(String memberId, String content, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("message/ask", params("memberid", memberId, "content", content), clazz, subscriber);
    }

    // ---- collect, like, comments

    public <T> OpenCmsClient collect(String memberId, String siteId, int appId, String contentId, String url, String title,
                                     Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("collect/add", params("memberid", memberId, "siteid", siteId, "appid", appId, "contentid", contentId,
                "url", url, "title", title), clazz, subscriber);
    }

    public <T> OpenCmsClient cancelCollect(String memberId, String siteId, int appId, String contentId, String url,
                                           Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("collect/cancel", params("memberid", memberId, "siteid", siteId, "appid", appId, "contentid", contentId,
                "url", url), clazz, subscriber);
    }

    public <T> OpenCmsClient requestCollectState(String memberId, String siteId, int appId, String contentId, String url,
                                                 Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("collect/state", params("memberid", memberId, "siteid", siteId, "appid", appId, "contentid", contentId,
                "url", url), clazz, subscriber);
    }

    public <T> OpenCmsClient like(String contentId, String siteId, String memberId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("like", params("contentid", contentId, "siteid", siteId, "memberid", memberId), clazz, subscriber);
    }

    public <T> OpenCmsClient requestCommentList(String contentId, int page, int pageSize, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("comment/list", params("contentid", contentId, "page", page, "pagesize", pageSize), clazz, subscriber);
    }

    // Changyan mode: the article's comment topic; answers {"topic_id"}.
    public <T> OpenCmsClient requestCommentTopic(String contentId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("comment/topic", params("contentid", contentId), clazz, subscriber);
    }

    public <T> OpenCmsClient publishComment(String contentId, String memberId, String nickname, String content,
                                            Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("comment/publish", params("contentid", contentId, "memberid", memberId, "nickname", nickname,
                "content", content), clazz, subscriber);
    }

    // ---- broke (citizen reports)

    public <T> OpenCmsClient requestBrokeBlacklist(String memberId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("broke/blacklist", params("memberid", memberId), clazz, subscriber);
    }

    // A published report as the CMS holds it; no data for an unknown one.
    public <T> OpenCmsClient requestBrokeDetail(String reportId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return get("broke/detail", params("reportid", reportId), clazz, subscriber);
    }

    // Answers the whole envelope: its data's publish is the published report as JSON text.
    public OpenCmsClient publishBroke(String title, String content, String memberId, String address, String longitude,
                                      String latitude, String isPublic, String brandId, int source, String dataInfo,
                                      CmsSubscriber<BaseResultEntity> subscriber) {
        Map<String, String> form = params("title", title, "content", content, "memberid", memberId, "address", address,
                "lng", longitude, "lat", latitude, "ispublic", isPublic, "brandid", brandId, "source", source, "datainfo", dataInfo);
        // Bypasses data(clazz): the parser re-serializes the whole envelope, state and message
        // included, and parses it as BaseResultEntity. The form goes in the body and the query
        // stays empty, as in post.
        return execute("POST", "broke/publish", params(), formBody(form),
                envelope -> JSON.parseObject(envelope.toJSONString(), BaseResultEntity.class), subscriber);
    }

    // Sends the file's bytes; answers {"id","url","vid"}.
    public <T> OpenCmsClient uploadFile(String type, final String path, int apiVersion, final ProgressListener listener,
                                        Class<T> clazz, final CmsSubscriber<T> subscriber) {
        final File file = new File(path);
        // Progress is posted through this handler because writeTo runs on the io thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A streaming body: the file is read in 16 KiB chunks while the connection writes, so it
        // is never held whole in memory.
        Body body = new Body() {
            @Override
            public String contentType() {
                return "application/octet-stream";
            }

            @Override
            public long length() {
                // Must equal the bytes writeTo sends, since exchange fixes the stream length to
                // this value.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                final long total = file.length();
                long sent = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[16 * 1024];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Computed in long, so sent × 100 does not overflow for large files; a
                        // zero-length file never enters the loop, so there is no division by zero.
                        int percent = (int) (sent * 100 / total);
                        // Reports only when the whole percent changes: a 100 MiB file in 6400
                        // chunks posts about 100 times, while a 64 KiB file posts once per chunk,
                        // at 25, 50, 75 and 100.
                        if (listener != null && percent != lastPercent) {
                            lastPercent = percent;
                            final long current = sent;
                            mainHandler.post(() -> {
                                // Checked on the main thread, so progress queued before a cancel
                                // is not delivered.
                                if (!subscriber.isUnsubscribed()) {
                                    listener.onProgress(total, current);
                                }
                            });
                        }
                    }
                }
            }
        };
        // The metadata travels in the query because the body is the raw file.
        return execute("POST", "upload", params("type", type, "filename", file.getName(), "apiversion", apiVersion),
                body, data(clazz), subscriber);
    }

    // ---- points and statistics

    // Earns the member the points of an action ("SYS_READ", ...); answers {"points","total"}.
    public <T> OpenCmsClient requestIntegral(String memberId, String action, Class<T> clazz, CmsSubscriber<T> subscriber) {
        return post("integral/earn", params("memberid", memberId, "action", action), clazz, subscriber);
    }

    public <T> OpenCmsClient trackStayTime(int appId, String contentId, String title, long stayTime, String siteId, String pageSource,
                                           String extra, String type, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // staytime is sent as the long's decimal text, e.g. 12500 as "12500".
        return post("stats/staytime", params("appid", appId, "contentid", contentId, "title", title, "staytime", stayTime,
                "siteid", siteId, "pagesource", pageSource, "extra", extra, "type", type), clazz, subscriber);
    }

    public <T> OpenCmsClient reportEvent(String event, String contentId, String siteId, String url, String extra, int appId,
                                         boolean state, String memberId, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // state is sent as "true" or "false".
        return post("stats/event", params("event", event, "contentid", contentId, "siteid", siteId, "url", url, "extra", extra,
                "appid", appId, "state", state, "memberid", memberId), clazz, subscriber);
    }

    // ---- transport

    private interface Body {
        String contentType();

        long length();

        void writeTo(OutputStream out) throws IOException;
    }

    private <T> OpenCmsClient get(String path, Map<String, String> query, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // A GET sends no body, so every parameter is in the query.
        return execute("GET", path, query, null, data(clazz), subscriber);
    }

    private <T> OpenCmsClient post(String path, Map<String, String> form, Class<T> clazz, CmsSubscriber<T> subscriber) {
        // params() here is an empty map, so exchange adds no "?" to the path.
        return execute("POST", path, params(), formBody(form), data(clazz), subscriber);
    }

    private <T> OpenCmsClient execute(final String method, final String path, final Map<String, String> query, final Body body,
                                      final Func1<JSONObject, T> parser, CmsSubscriber<T> subscriber) {
        // The exchange is scheduled as soon as execute runs; callers never subscribe themselves.
        Observable.unsafeCreate(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> sub) {
                try {
                    // Parser exceptions land in the same catch as network ones, so data that does
                    // not fit clazz also reaches onError.
                    T data = parser.call(exchange(method, path, query, body, sub));
                    // A cancelled subscriber gets nothing, neither result nor error.
                    if (!sub.isUnsubscribed()) {
                        // A missing data field arrives here as onNext(null).
                        sub.onNext(data);
                        sub.onCompleted();
                    }
                } catch (Exception e) {
                    if (!sub.isUnsubscribed()) {
                        sub.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsafeSubscribe(subscriber);
        return new OpenCmsClient(subscriber);
    }

    private JSONObject exchange(String method, String path, Map<String, String> query, Body body, Subscriber<?> sub) throws IOException {
        String url = getBaseUrl() + path + (query.isEmpty() ? "" : "?" + encode(query));
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Cancelling closes the connection.
        sub.add(Subscriptions.create(conn::disconnect));
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", body.contentType());
            // Fixed-length mode streams the body without buffering it, so the body must write
            // exactly length() bytes.
            conn.setFixedLengthStreamingMode(body.length());
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out);
            }
        }
        int code = conn.getResponseCode();
        // For codes of 400 and above the body is in the error stream, which can be null; the text
        // is then empty.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String text = in == null ? "" : read(in);
        JSONObject envelope = null;
        try {
            // OrderedField keeps the answer's key order, so the data and envelope re-serialized
            // later keep it too.
            envelope = JSON.parseObject(text, Feature.OrderedField);
        } catch (RuntimeException e) {
            // A body that is not JSON only matters on 200; on other codes the status decides the
            // message below.
            if (code == HttpURLConnection.HTTP_OK) {
                throw new IOException("Bad answer from " + path);
            }
        }
        String message = envelope == null ? null : envelope.getString("message");
        // Only exactly 200 passes, so 201, 204 or a redirect fail as well. Example: 500 with an
        // HTML page gives "HTTP 500"; 404 with {"message":"gone"} gives "gone".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException(message == null || message.isEmpty() ? "HTTP " + code : message);
        }
        if (envelope == null) {
            throw new IOException("Empty answer from " + path);
        }
        // A missing state reads as false, so an envelope without it fails with its message, or
        // with "Request failed: " and the path.
        if (!envelope.getBooleanValue("state")) {
            throw new IOException(message == null || message.isEmpty() ? "Request failed: " + path : message);
        }
        return envelope;
    }

    private static <T> Func1<JSONObject, T> data(final Class<T> clazz) {
        return envelope -> {
            Object data = envelope.get("data");
            if (data == null) {
                // An absent or null data field gives a null result rather than an error.
                return null;
            }
            if (clazz == String.class) {
                // String data is passed as is; an object or array is turned back into JSON text,
                // e.g. {"digg":5} becomes the string {"digg":5}.
                return clazz.cast(data instanceof String ? data : JSON.toJSONString(data));
            }
            // Other types go through a text round trip: the data is serialized and then parsed
            // into clazz.
            return JSON.parseObject(JSON.toJSONString(data), clazz);
        };
    }

    // Pairs of name and value; null values are left out.
    private static Map<String, String> params(Object... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        // Pairs must alternate name and value with an even count, and names must be Strings.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // String.valueOf gives the wire text: 2 becomes "2", true becomes "true". The
                // LinkedHashMap keeps call order in the encoded query.
                map.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return map;
    }

    private static Body formBody(Map<String, String> form) {
        // Encoded once, so length() and writeTo always agree on the same bytes; an empty form
        // gives a zero-length body.
        final byte[] bytes = encode(form).getBytes(StandardCharsets.UTF_8);
        return new Body() {
            @Override
            public String contentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(bytes);
            }
        };
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding: a space becomes "+" and "&" becomes "%26", e.g. keyword "a b"
                // gives keyword=a+b.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder's checked exception is for an unknown charset; UTF-8 always exists, so it
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // Closes the passed stream when done, the error stream included.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole answer is buffered and decoded as UTF-8 before parsing.
            return out.toString("UTF-8");
        }
    }
}
