/*
 * Holds one entry of the file-exists reply: a gcid and whether the server reports that file as
 * existing, with plain accessors.
 */
package com.cyvolio.shortvideolib.upload.check;

public class FileExistsRespItem {

    public String gcid;
    public boolean exists;

    public String getGcid() {
        return gcid;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

}
