/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.core;

import android.content.Context;

import com.duanqu.qupai.cache.core.assist.QueueProcessingType;
import com.duanqu.qupai.cache.disc.impl.DiscCache;

/** How the video loader caches and schedules its downloads. */
public class VideoLoaderConfiguration {
    public final Context context;
    public final int threadPriority;
    public final int threadPoolSize;
    public final DiscCache discCache;
    public final DiscCache tempDiscCache;
    public final QueueProcessingType processingType;

    private VideoLoaderConfiguration(Builder b) {
        context = b.context;
        threadPriority = b.threadPriority;
        threadPoolSize = b.threadPoolSize;
        discCache = b.discCache;
        tempDiscCache = b.tempDiscCache;
        processingType = b.processingType;
    }

    public static class Builder {
        private final Context context;
        private int threadPriority = Thread.NORM_PRIORITY;
        private int threadPoolSize = 3;
        private DiscCache discCache;
        private DiscCache tempDiscCache;
        private QueueProcessingType processingType = QueueProcessingType.FIFO;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPriority(int priority) {
            threadPriority = priority;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder discCache(DiscCache cache) {
            discCache = cache;
            return this;
        }

        public Builder tempDiscCache(DiscCache cache) {
            tempDiscCache = cache;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            processingType = type;
            return this;
        }

        public VideoLoaderConfiguration build() {
            return new VideoLoaderConfiguration(this);
        }
    }
}
