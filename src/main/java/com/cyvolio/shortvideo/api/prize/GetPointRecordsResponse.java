/*
 * Response body for user/getPoints, holding one page of PointRecord entries requested by pageSize
 * and startKey.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetPointRecordsResponse extends YLBaseResponse implements Serializable {

    public List<PointRecord> points;

}
