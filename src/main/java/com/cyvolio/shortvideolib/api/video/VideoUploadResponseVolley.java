/*
 * Plain holder for a list of upload entries, each carrying a status, a gcid and an upload token,
 * with bean-style getters and setters.
 */
package com.cyvolio.shortvideolib.api.video;

import java.util.ArrayList;

public class VideoUploadResponseVolley {
    /**
     * Starts as an empty list, so getData returns non-null unless setData is given null.
     */
    public ArrayList<RequestUploadDTO> data = new ArrayList<>();

    public ArrayList<RequestUploadDTO> getData() {
        return data;
    }

    public void setData(ArrayList<RequestUploadDTO> data) {
        this.data = data;
    }

    /**
     * One upload entry; all three fields are public strings with matching accessors.
     */
    public static class RequestUploadDTO {
        public String status;
        public String gcid;
        public String uploadToken;

        public String getGcid() {
            return gcid;
        }

        public String getStatus() {
            return status;
        }

        public String getUploadToken() {
            return uploadToken;
        }

        public void setGcid(String gcid) {
            this.gcid = gcid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUploadToken(String uploadToken) {
            this.uploadToken = uploadToken;
        }
    }
}
