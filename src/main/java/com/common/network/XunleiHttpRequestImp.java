/*
 * Performs one blocking HTTP request with HttpURLConnection and wraps the reply. performConnect
 * opens the connection with timeouts from getTimeoutMs, picks GET or POST from mMethod, and copies
 * mHeaders. For POST it also writes the form-encoded body that getBody builds from getParams. The
 * reply, or the error stream when the server signals an error, is read fully into memory and
 * passed to one of the parseFromResult overloads, chosen by mRequestType; the status code is then
 * stored on the result. Subclasses change behavior by overriding getParams, getTimeoutMs,
 * getBodyContentType, getParamsEncoding or parseFromResult.
 */
package com.common.network;

import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class XunleiHttpRequestImp implements XunleiHttpRequest {

    private static final String TAG = "XunleiHttpRequestImp";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String contentTypeJson = "application/json; charset=utf-8";
    public static final String contentTypeUrlEncoded = "application/x-www-form-urlencoded; charset=UTF-8";
    /** Default encoding for POST parameters. See {@link #getParamsEncoding()}. */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * 0: the response body is handed on as a string;
     * any other value: the raw response bytes are handed on.
     * */
    private int mRequestType = 0;
    /**
     * 0 sends GET; any other value sends POST, and only POST carries parameters.
     */
    private int mMethod = 0;
    private String mUrl;
    /**
     * Null or empty means no POST body and no Content-Type header are sent.
     */
    private Map<String,String> mParams = null;
    private Map<String,String> mHeaders = null;

    public XunleiHttpRequestImp(String url){
        mUrl = url;
    }

    public XunleiHttpRequestImp(String url, int method){
        mMethod = method;
        mUrl = url;
    }

    public XunleiHttpRequestImp(String url, int method, int requestType){
        mRequestType = requestType;
        // A negative type falls back to 0, which is string mode; positive values select byte mode.
        if(mRequestType < 0){
            mRequestType = 0;
        }
        mUrl = url;
        mMethod = method;
    }

    public XunleiHttpRequestImp(String url, Map<String,String> params){
        // Giving parameters implies POST, because only POST writes them as a body.
        mMethod = 1;
        mUrl = url;
        mParams = params;
    }

    /**
     * Returns the connect and read timeout in milliseconds.
     */
    protected int getTimeoutMs(){
        return 8000;
    }

    public String getUrl(){
        return mUrl;
    }

    public int getMethod() {
        return mMethod;
    }

    public Map<String,String> getParams(){
        return mParams;
    }

    public Map<String,String> getHeaders(){
        return mHeaders;
    }

    public void setHeaders(Map<String ,String> headers){
        mHeaders = headers;
    }

    /**
     * Returns the parameter's encoding to use when converting
     * {@link #getParams()}  parameters} into a raw
     * request body.
     *
     * <p>This controls both encodings:
     * <ol>
     *     <li>The string encoding used when converting parameter names and values
     *     into bytes prior to URL encoding them.</li>
     *     <li>The character encoding used when converting the resulting
     *     parameter string to bytes.</li>
     * </ol>
     */
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * Returns the content type of the POST body.
     */
    protected String getBodyContentType() {
        return contentTypeUrlEncoded;
    }

    /**
     * Returns the raw POST body to be sent.
     */
    public byte[] getBody() {
        // Goes through getParams rather than mParams, so a subclass that overrides getParams
        // supplies the body. Returns null when there are no parameters, which makes
        // addBodyIfExists skip the body.
        Map<String,String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public void setParams(Map<String,String> params){
        this.mParams = params;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String,String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                String key = entry.getKey();
                // Null or empty keys are dropped together with their value.
                if (!TextUtils.isEmpty(key)) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    String value = entry.getValue();
                    // A null value still writes the key with an empty value, e.g. "a=&".
                    if (value != null) {
                        encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    } else {
                        Log.e("dao.log", key + " value is null");
                    }
                    // Every pair ends with '&', so the result keeps a trailing one: {a="1 2",
                    // b="x"} gives "a=1+2&b=x&", in the map's iteration order.
                    encodedParams.append('&');
                }
            }

            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrown unchecked, so an unknown encoding from an overridden getParamsEncoding is
            // not caught by performConnect and reaches its caller.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Opens an {@link HttpURLConnection} with timeouts and caching disabled.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Uses the process-wide redirect default set through HttpURLConnection.setFollowRedirects.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        // The same value is applied to connecting and to each read.
        int timeoutMs = getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * 添加POST Params
     * @param connection
     * @throws IOException
     */
    private void addBodyIfExists(HttpURLConnection connection) throws IOException {
        byte[] body = getBody();
        if (body != null) {
            // Output must be enabled before getOutputStream is requested.
            connection.setDoOutput(true);
            // addRequestProperty appends, so a Content-Type given in mHeaders is kept alongside
            // this one.
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            // Opening the output stream sends the request line and headers, which is why
            // performConnect sets the method and headers before this call.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    private void addHeaderIfExists(HttpURLConnection connection){
        Map<String ,String> map = getHeaders();
        if(null != map && map.size() > 0){
            Set<Map.Entry<String,String>> entrys = map.entrySet();
            for(Map.Entry<String, String> entry: entrys){
                // A repeated key replaces the earlier value instead of adding a second one.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Returns null when the URL is malformed, when an IOException occurs, or when there is no
     * stream to read. Otherwise it returns a response whose code is set if it is an
     * XunleiHttpResponseImp. Blocks the calling thread for the whole exchange.
     */
    @Override
    public XunleiHttpResponse performConnect() {
        HttpURLConnection conn = null;
        XunleiHttpResponse xunleiHttpResponse = null;
        InputStream inputStream = null;
        try {
            conn = openConnection(new URL(getUrl()));
            AppLogger.log(TAG, "performConnect url ="+getUrl()+",mHeaders ="+getHeaders());
            // 0 is GET, anything else is sent as POST
            if(mMethod == 0){
                conn.setRequestMethod("GET");
                addHeaderIfExists(conn);
            }else{
                conn.setRequestMethod("POST");
                addHeaderIfExists(conn);
                addBodyIfExists(conn);
            }

            try{
                // For error statuses getInputStream throws, so the error stream is read instead to
                // keep the server's body. It can be null when there is no body, which gives a null
                // result.
                inputStream = conn.getInputStream();
            }catch (IOException e){
                DebugLog.d(TAG,"IOException inputStream:"+e.getMessage());
                inputStream =  conn.getErrorStream();
            }

            xunleiHttpResponse = parseResponseFrom(inputStream);

            // Read after the body is consumed; the connection is already open, so this only
            // reports the stored status.
            int responseCode = conn.getResponseCode();
            setResponseCode(xunleiHttpResponse,responseCode);
        } catch (MalformedURLException e) {
            DebugLog.d(TAG,"MalformedURLException:"+e.getMessage());
            e.printStackTrace();
        } catch (IOException ex) {
            DebugLog.d(TAG,"IOException = "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return xunleiHttpResponse;
    }

    /**
     * Logic to parse network response
     * @param inputStream the stream holding the raw response data
     * @return {@link XunleiHttpResponse} parsed from response, or null if there is no stream
     */
    private XunleiHttpResponse parseResponseFrom(InputStream inputStream) throws IOException {
        if(inputStream != null){
            ByteArrayOutputStream mInputStream = new ByteArrayOutputStream();
            int ch;
            // Copies one byte at a time until end of stream, holding the whole body in memory.
            while ((ch = inputStream.read()) != -1) {
                mInputStream.write(ch);
            }
            XunleiHttpResponse streamHttpResponse = null;
            if(mRequestType == 0){
                // toString decodes with the platform default charset, not the charset declared in
                // the response.
                streamHttpResponse = parseFromResult(mInputStream.toString());
            }else{
                // The buffer itself is handed over, not a copy.
                streamHttpResponse = parseFromResult(mInputStream);
            }

            // The finally block in performConnect closes the stream again, which has no effect
            // once it is closed.
            inputStream.close();
            mInputStream.close();
            return streamHttpResponse;
        }
        return null;
    }

    protected XunleiHttpResponse parseFromResult(String result){
        return new XunleiHttpResponseImp(result);
    }

    protected XunleiHttpResponse parseFromResult(ByteArrayOutputStream result){
        return new XunleiHttpResponseImp(result);
    }

    private void setResponseCode(XunleiHttpResponse xunleiHttpResponse,int responseCode){
        // Only XunleiHttpResponseImp holds a code; other response types and null are left
        // unchanged.
        if(xunleiHttpResponse instanceof XunleiHttpResponseImp){
            XunleiHttpResponseImp xunleiHttpResponseImp = (XunleiHttpResponseImp) xunleiHttpResponse;
            xunleiHttpResponseImp.setResponseCode(responseCode);
        }
    }
}
