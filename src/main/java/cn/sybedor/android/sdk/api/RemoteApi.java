package cn.sybedor.android.sdk.api;

import android.content.Context;

import cn.sybedor.android.callback.ProgressListener;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.AuthCallbackListener;
import cn.sybedor.android.sdk.config.EnvConfig;
import cn.sybedor.android.sdk.exception.ErrorCode;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.ServerMsgException;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transport of the cloud API: signs each request with the session's OAuth token, sends it
 * to the API base of {@link EnvConfig}, reads the JSON answer and turns error answers into
 * exceptions. A refused token (HTTP 401) is also told to the auth listener: expired when the
 * server says so (error code 240106), invalid otherwise.
 */
public class RemoteApi {
    private static final String LOG_TAG = "RemoteApi";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;
    private static final int BUFFER = 32 * 1024;

    /** The server's code of an expired token. */
    public static final int CODE_TOKEN_EXPIRED = 240106;

    protected final Context mContext;
    protected final OAuthSession mSession;
    private volatile AuthCallbackListener mAuthListener;
    private volatile TransmitListener mTransmitListener;
    private volatile long mUserId = -1;
    private volatile String mAccountName;

    public RemoteApi(Context context, OAuthSession session) {
        mContext = context;
        mSession = session;
    }

    public OAuthSession getAuth() {
        return mSession;
    }

    public void setAuthListener(AuthCallbackListener listener) {
        mAuthListener = listener;
    }

    public void setTransmitListener(TransmitListener listener) {
        mTransmitListener = listener;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setAccountName(String account) {
        mAccountName = account;
    }

    public String getAccountName() {
        return mAccountName;
    }

    protected void notifyTransmitted(long size) {
        TransmitListener l = mTransmitListener;
        if (l != null && size != 0) {
            l.onDataTransmitted(size);
        }
    }

    /** Parameters in the order given. */
    protected static Map<String, String> params(Object... keyValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v != null) {
                map.put(String.valueOf(keyValues[i]), String.valueOf(v));
            }
        }
        return map;
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    protected static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    private HttpURLConnection open(String httpMethod, String path, Map<String, String> params,
            boolean paramsInQuery) throws IOException {
        String url;
        try {
            // A file's name in the path may hold spaces and other letters a URL must escape.
            url = EnvConfig.getApiBase() + new URI(null, null, path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException("Bad path " + path, e);
        }
        String query = encodeParams(params);
        URL target = new URL(paramsInQuery && query.length() > 0 ? url + "?" + query : url);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(httpMethod);
        conn.setRequestProperty("Authorization", mSession.buildAuthorizationHeader(httpMethod, url, params));
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }

    /**
     * Sends a request and returns the parsed JSON answer (Map, List or value; null for an empty
     * answer). GET sends the parameters in the query, POST as a form.
     */
    protected Object request(String httpMethod, String path, Map<String, String> params)
            throws KscException, InterruptedException {
        checkInterrupted();
        HttpURLConnection conn = null;
        try {
            boolean get = "GET".equals(httpMethod) || "DELETE".equals(httpMethod);
            conn = open(httpMethod, path, params, get);
            if (!get) {
                byte[] body = encodeParams(params).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    IoUtils.closeQuietly(LOG_TAG, out);
                }
            }
            return readAnswer(conn);
        } catch (InterruptedIOException e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            throw KscException.newException(e, path);
        } catch (IOException e) {
            throw KscException.newException(e, path);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected <T> T request(String httpMethod, String path, Map<String, String> params,
            KscDataParser<T> parser) throws KscException, InterruptedException {
        Object answer = request(httpMethod, path, params);
        try {
            return parser.parse(answer);
        } catch (RuntimeException e) {
            throw new KscException(ErrorCode.BAD_RESPONSE, "Bad answer of " + path, e);
        }
    }

    /** The answer as a Map (an empty one for an empty answer). */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> requestMap(String httpMethod, String path, Map<String, String> params)
            throws KscException, InterruptedException {
        Object answer = request(httpMethod, path, params);
        if (answer == null) {
            return new LinkedHashMap<String, Object>();
        }
        if (!(answer instanceof Map)) {
            throw new KscException(ErrorCode.BAD_RESPONSE, "Bad answer of " + path);
        }
        return (Map<String, Object>) answer;
    }

    private Object readAnswer(HttpURLConnection conn) throws IOException, KscException {
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String text = in == null ? "" : readText(in);
        Object answer = null;
        if (text.trim().length() > 0) {
            try {
                answer = JsonParser.parse(text);
            } catch (IllegalArgumentException e) {
                if (status < 400) {
                    throw new KscException(ErrorCode.BAD_RESPONSE, "Bad answer", e);
                }
            }
        }
        if (status >= 400) {
            throw toError(status, answer);
        }
        return answer;
    }

    private KscException toError(int status, Object answer) {
        int code = 200000 + status;
        String msg = null;
        if (answer instanceof Map) {
            Object c = ((Map) answer).get("code");
            if (c instanceof Number) {
                code = ((Number) c).intValue();
            }
            Object m = ((Map) answer).get("msg");
            msg = m == null ? null : String.valueOf(m);
        }
        if (status == 401) {
            AuthCallbackListener l = mAuthListener;
            if (l != null) {
                if (code == CODE_TOKEN_EXPIRED) {
                    l.onAuthExpired();
                } else {
                    l.onAuthFailed();
                }
            }
        }
        return new ServerMsgException(code, status, msg);
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
        }
    }

    /**
     * Downloads the answer of a GET into the file (its folder made when missing); with resume the
     * file's length is asked for as the start (an answer without "206 Partial Content" restarts
     * the file).
     */
    protected void download(String path, Map<String, String> params, File saveTo, boolean resume,
            ProgressListener listener) throws KscException, InterruptedException {
        checkInterrupted();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = open("GET", path, params, true);
            long start = resume && saveTo.isFile() ? saveTo.length() : 0;
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int status = conn.getResponseCode();
            if (status >= 400) {
                readAnswer(conn);
            }
            boolean partial = status == HttpURLConnection.HTTP_PARTIAL;
            if (!partial) {
                start = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : start + length;
            in = conn.getInputStream();
            File folder = saveTo.getParentFile();
            if (folder != null && !folder.isDirectory()) {
                folder.mkdirs();
            }
            out = new FileOutputStream(saveTo, partial);
            byte[] buffer = new byte[BUFFER];
            long done = start;
            int n;
            while ((n = in.read(buffer)) > 0) {
                checkInterrupted();
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
        } catch (InterruptedIOException e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            throw KscException.newException(e, path);
        } catch (IOException e) {
            throw KscException.newException(e, path);
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
            IoUtils.closeQuietly(LOG_TAG, out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Sends the file as the body of a PUT with the parameters in the query; returns the answer. */
    protected Object upload(String path, Map<String, String> params, File file,
            ProgressListener listener) throws KscException, InterruptedException {
        checkInterrupted();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = open("PUT", path, params, true);
            long total = file.length();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[BUFFER];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    checkInterrupted();
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            } finally {
                IoUtils.closeQuietly(LOG_TAG, out);
            }
            Object answer = readAnswer(conn);
            notifyTransmitted(total);
            return answer;
        } catch (InterruptedIOException e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            throw KscException.newException(e, path);
        } catch (IOException e) {
            throw KscException.newException(e, path);
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Removes all contacts, messages and call logs the account keeps in the cloud. */
    public void clearUserData() throws KscException, InterruptedException {
        Logger.info(LOG_TAG, "Clear user data of " + mAccountName);
        request("POST", "1/kcloud/clear", params());
    }
}
