/*
 * Response body with an array of RequestUploadDTO entries. Each entry pairs an upload token with a
 * status string and a gcid.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class UploadResponse extends YLBaseResponse implements Serializable {

    public RequestUploadDTO[] data;

    public static class RequestUploadDTO implements Serializable {

        public String uploadToken;
        public String status;
        public String gcid;
    }

}
