package com.cyvolio.shortvideo.common.http;

/**
 * Base of the server's replies read through retrofit: the business code (0 is success, see
 * ApiErrorHandler for the others) and the JSON text the reply was read from.
 */
public class YLBaseResponse {

    public int code;

    private transient String json;

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
