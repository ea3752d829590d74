package cn.sybedor.android.sdk.exception;

import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * The checked error of the cloud API and the services, with its error code.
 */
public class KscException extends Exception implements ApiException {
    private static final long serialVersionUID = -3404785374150327870L;

    private final int errCode;
    private final String detailMessage;

    public KscException(int errCode) {
        this(errCode, null, null);
    }

    public KscException(int errCode, String message) {
        this(errCode, message, null);
    }

    public KscException(int errCode, String message, Throwable e) {
        super("ErrCode: " + errCode + (message == null ? "" : "\n" + message), resolveCause(e));
        this.errCode = errCode;
        this.detailMessage = message;
    }

    public KscException(int errCode, Throwable e) {
        this(errCode, e == null ? null : e.toString(), e);
    }

    /** The real cause behind reflection and executor wrappers. */
    public static Throwable resolveCause(Throwable e) {
        while (e != null) {
            Throwable inner = null;
            if (e instanceof InvocationTargetException) {
                inner = ((InvocationTargetException) e).getTargetException();
            } else if (e instanceof UndeclaredThrowableException) {
                inner = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
            } else if (e instanceof ExecutionException) {
                inner = e.getCause();
            }
            if (inner == null || inner == e) {
                break;
            }
            e = inner;
        }
        return e;
    }

    /** The error code the client gives an exception that carries none. */
    static int codeOf(Throwable e) {
        e = resolveCause(e);
        if (e instanceof ApiException) {
            return ((ApiException) e).getErrorCode();
        }
        if (e instanceof SocketTimeoutException) {
            return ErrorCode.TIMEOUT;
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException || e instanceof SocketException
                || e instanceof javax.net.ssl.SSLException) {
            return ErrorCode.NETWORK;
        }
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            return ErrorCode.INTERRUPTED;
        }
        if (e instanceof FileNotFoundException) {
            return ErrorCode.FILE_NOT_FOUND;
        }
        if (e instanceof IOException) {
            return ErrorCode.LOCAL_IO;
        }
        if (e instanceof JSONException) {
            return ErrorCode.BAD_RESPONSE;
        }
        return ErrorCode.UNKNOWN;
    }

    /**
     * The exception as a KscException: a KscException stays as it is, others are wrapped with the
     * code they stand for and the message given (their own detail when it is null).
     */
    public static KscException newException(Throwable e, String message) {
        Throwable cause = resolveCause(e);
        if (cause instanceof KscException) {
            return (KscException) cause;
        }
        if (cause instanceof KscRuntimeException) {
            KscRuntimeException re = (KscRuntimeException) cause;
            return new KscException(re.getErrorCode(),
                    message == null ? re.getOrigMessage() : message, cause);
        }
        return new KscException(codeOf(cause),
                message == null && cause != null ? cause.toString() : message, cause);
    }

    public static KscException newInstance(Throwable e, String message) {
        return newException(e, message);
    }

    @Override
    public int getErrorCode() {
        return errCode;
    }

    public String getOrigMessage() {
        return detailMessage;
    }

    @Override
    public String getReason(Resources res) {
        return ErrorMessages.getMessage(res, getErrorCode());
    }

    @Override
    public String getSimpleMessage() {
        String ret = this.getClass().getName() + "(ErrCode: " + errCode + ")";
        if (detailMessage != null && detailMessage.length() < 100)
            ret += ": " + detailMessage;
        return ret;
    }
}
