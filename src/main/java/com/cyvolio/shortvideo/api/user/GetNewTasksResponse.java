/*
 * Reply of user.getNewTasks: a list under the key tasks, each entry holding a type, a value and a
 * maxValue, a title, a description and a finished flag.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class GetNewTasksResponse extends ResponseBase {

    @JsonProperty("tasks")
    public List<NewUserTask> tasks;

    public static class NewUserTask {


        @JsonProperty("type")
        public int type;

        /**
         * Nothing here derives finished from value and maxValue; each of the three is read from
         * its own key.
         */
        @JsonProperty("value")
        public long value;

        @JsonProperty("maxValue")
        public long maxValue;

        @JsonProperty("title")
        public String title;

        @JsonProperty("desc")
        public String desc;

        @JsonProperty("finished")
        public boolean finished;
    }

}
