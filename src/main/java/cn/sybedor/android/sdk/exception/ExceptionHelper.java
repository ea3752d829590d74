package cn.sybedor.android.sdk.exception;

/**
 * Helpers over the exceptions of the API calls.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /** Whether the failed call may succeed when tried again; see {@link ErrorCode#isRetryable}. */
    public static boolean isRetryable(Throwable e) {
        return ErrorCode.isRetryable(e);
    }
}
