/*
 * Declares a video reverse job: source and output paths, whether audio is kept, start and cancel
 * calls that return an Error, and a delegate told of each status change with old and new status.
 * The Error enum is also used by the GOP exporter for its own failures.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

public interface XMVideoReverse {
    long TIME_INFINITE = 9223372036854774807L;

    interface StatusDelegate {
        void statusChanged(XMVideoReverse reverse, Status oldStatus, Status newStatus, Error aerror);
    }

    enum Status {
        standBy,
        starting,
        didStart,
        canceling,
        didCancel,
        complete,
        failed;

        /**
         * Only didCancel, complete and failed count as end statuses; canceling does not.
         */
        public boolean isEndStatus() {
            return this == didCancel || this == complete || this == failed;
        }

        /**
         * Running covers only starting and didStart.
         */
        public boolean isRunning() {
            return this == Status.starting || this == Status.didStart;
        }
    }

    /**
     * Codes are 0 for ok and negative for each failure, so callers test code() < 0, as the
     * exporter does after forceKeyFrame.
     */
    enum Error {
        ok(0, "ok"),
        unknownError(-1, "unknown error"),
        openSourceFileFailed(-2, "open source file failed."),
        videoTrackNotFound(-3, "video track not found."),
        openOutputFileFailed(-4, "open output file failed."),
        cannotDoThisOperationOnCurrentStatus(-5, "cannot do this operation on current status."),
        openDecoderFailed(-6, "open decoder failed."),
        openEncoderFailed(-7, "open encoder failed."),
        targetDurationError(-8, "target duration error"),
        cannotSeekToTimeRange(-9, "cannot seek to the time range");

        Error(int code, String desc) {
            _code = code;
            _desc = desc;
        }

        public int code() {
            return _code;
        }

        public String desc() {
            return _desc;
        }

        private int _code;

        private String _desc;
    }

    String sourceFilePath();

    String outputFilePath();

    boolean isRetainAudio();

    void setStatusDelegate(StatusDelegate statusDelegate);

    Status status();

    Error error();

    Error start();

    Error cancel();
}
