/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** An HTTP source of media data; its failure on a non-2xx reply carries the reply's code. */
public interface HttpDataSource {

    /** Thrown when the server answers with a response code outside 2xx. */
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
