/*
 * Reply of user.getDailyTasks: a list of task entries, each with a user id, creation time, title,
 * description, type, point figures and a row key.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;


public class GetDailyTasksResponse extends ResponseBase {

    /**
     * The field is named tasks but is read from the JSON key points, the same key
     * GetPointRecordsResponse uses.
     */
    @JsonProperty("points")
    public List<TaskDTO> tasks;

    public static class TaskDTO {

        @JsonProperty("userId")
        public long userId;

        @JsonProperty("createTime")
        public long createTime;

        @JsonProperty("title")
        public String title;

        @JsonProperty("desc")
        public String desc;

        @JsonProperty("type")
        public int type;

        @JsonProperty("point")
        public long point;

        @JsonProperty("balance")
        public long balance;

        @JsonProperty("maxPoint")
        public long maxPoint;
        
        @JsonProperty("rowkey")
        public String rowkey;

    }
}
