/*
 * Reply of user.getPoints: a list of PointRecord entries read from the JSON key points.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class GetPointRecordsResponse extends ResponseBase {
    @JsonProperty("points")
    public List<PointRecord> pointRecords;
}
