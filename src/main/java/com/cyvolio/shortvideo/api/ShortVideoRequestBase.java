package com.cyvolio.shortvideo.api;

import android.text.TextUtils;

import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.api.annotations.UseHttps;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.ServerUrls;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.RequestBase;

import java.util.Map;

/**
 * Base of the short-video server's requests: the method name "file.play" is sent to
 * {@link ServerUrls#getBaseUrl()} + "api/file/play" (https for {@link UseHttps}), with the API
 * version ({@link ApiVersion}) as "v" and, for {@link NeedTicket} and {@link OptionalTicket}
 * requests, the logged-in user's ticket as "t". A full URL names another server and is used as it is.
 */
public class ShortVideoRequestBase<T> extends RequestBase<T> {

    private static final String DEFAULT_API_VERSION = "1.0";

    @Override
    protected String getMethodUrl() throws NetWorkException {
        String method = super.getMethodUrl();
        if (method.startsWith("http://") || method.startsWith("https://")) {
            return method;
        }
        String url = ServerUrls.getBaseUrl() + "api/" + method.replace('.', '/');
        if (getClass().isAnnotationPresent(UseHttps.class)) {
            url = url.replaceFirst("^http:", "https:");
        }
        return url;
    }

    @Override
    protected Map<String, String> getParams() throws NetWorkException {
        Map<String, String> params = super.getParams();
        ApiVersion version = getClass().getAnnotation(ApiVersion.class);
        params.put("v", version != null ? version.value() : DEFAULT_API_VERSION);
        if (getClass().isAnnotationPresent(NeedTicket.class)
                || getClass().isAnnotationPresent(OptionalTicket.class)) {
            UserInfo user = UserSession.getInstance().getUser();
            String ticket = user == null ? null : user.getToken();
            if (!TextUtils.isEmpty(ticket)) {
                params.put("t", ticket);
            }
        }
        return params;
    }
}
