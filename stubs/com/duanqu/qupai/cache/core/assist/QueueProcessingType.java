/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.core.assist;

public enum QueueProcessingType {
    FIFO,
    LIFO
}
