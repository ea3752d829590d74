/*
 * Response body for user/getNewTasks; each task adds a finished flag and value and maxValue longs
 * to the fields it inherits from TaskResponse.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetNewTasksResponse extends YLBaseResponse implements Serializable {
    public List<NewUserTask> tasks;

    public static class NewUserTask extends TaskResponse implements Serializable {
        public boolean finished;
        public long maxValue;
        public long value;
    }

}
