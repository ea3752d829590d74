/*
 * Pairs a message record from the message API with one of the message-center categories in TYPE,
 * each of which carries a string name.
 */
package com.cyvolio.shortvideo.push.msgcenter;

import com.cyvolio.shortvideo.api.message.MessageResponse;

public class MessageContent {
    public enum TYPE {
        INVALID("invalid"),
        COMMENT("comment"),
        PRAISE("praise"),
        NOTIFICATION("specificNotification"),
        VISITOR("visitor"),
        AT("at");

        private String name;
        /**
         * getName returns the declared string, which for NOTIFICATION differs from the constant's
         * own name.
         */
        TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private MessageResponse.MessageDTO message;
    private TYPE type;

    public MessageContent(TYPE type, MessageResponse.MessageDTO message) {
        this.type = type;
        this.message = message;
    }

    public MessageResponse.MessageDTO getMessage() {
        return message;
    }
}
