/*
 * Reply of message.marquee: a list under "messages", each entry holding a title and a userName
 * read from JSON keys of the same names.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class MarqueeMessageResponse extends ResponseBase{

    @JsonProperty("messages")
    public List<MarqueeMessage> messages;

    public static class MarqueeMessage{
        @JsonProperty("title")
        public String title;

        @JsonProperty("userName")
        public String userName;
    }
}
