package cn.sybedor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.R;
import cn.sybedor.android.sdk.exception.ErrorCode;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.KscRuntimeException;
import cn.sybedor.android.sdk.exception.ServerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class KscExceptionTest {

    @Test
    public void givesCodesToOtherErrorsAndKeepsItsOwn() {
        KscException own = new KscException(403028);
        assertSame(own, KscException.newException(new InvocationTargetException(own), null));
        assertEquals(500001, KscException.newException(new KscRuntimeException(500001, "x"), null).getErrorCode());
        assertEquals(ErrorCode.TIMEOUT, KscException.newException(new SocketTimeoutException(), null).getErrorCode());
        assertEquals(ErrorCode.FILE_NOT_FOUND, KscException.newInstance(new FileNotFoundException(), null).getErrorCode());
    }

    @Test
    public void onlyNetworkErrorsAndServerFailuresAreRetried() {
        assertTrue(ErrorCode.isRetryable(new UnknownHostException("h")));
        assertTrue(ErrorCode.isRetryable(new ServerException(503, "busy")));
        assertFalse(ErrorCode.isRetryable(new ServerException(404, "gone")));
        assertFalse(ErrorCode.isRetryable(new KscException(240106)));
    }

    @Test
    public void reasonIsTheTextOfTheCode() {
        String reason = new KscException(403028).getReason(
                RuntimeEnvironment.getApplication().getResources());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ksc_err_no_space), reason);
    }
}
