package com.cyvolio.shortvideolib.upload.check;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the reply to the "api/file/exists" request: one entry per asked gcid, telling
 * whether the server already holds that file.
 */
public class XunleiCheckResponse {

    public ArrayList<FileExistsRespItem> data = new ArrayList<>();

    public List<FileExistsRespItem> getItems() {
        return data;
    }
}
