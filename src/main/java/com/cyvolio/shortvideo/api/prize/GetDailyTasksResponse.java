/*
 * Response body for user/getDailyTasks, which lists its tasks in points.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetDailyTasksResponse extends YLBaseResponse implements Serializable {

    public List<TaskDTO> points;

    /**
     * Each entry inherits type, title, desc and the base response fields through TaskResponse,
     * then adds point, balance and maxPoint longs.
     */
    public static class TaskDTO extends TaskResponse implements Serializable {
        public long point;
        public String rowkey;
        public long createTime;
        public long userId;
        public long balance;
        public long maxPoint;
    }

}
