// Stand-in for the request library com.michael.corelib (not served): base of the replies read from
// JSON into their @JsonProperty fields; it keeps the JSON text it was read from.
package com.michael.corelib.internet.core;

public class ResponseBase {

    private transient String content;

    /** The JSON text this reply was read from. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
