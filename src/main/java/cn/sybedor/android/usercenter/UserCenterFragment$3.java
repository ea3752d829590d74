package cn.sybedor.android.usercenter;

import cn.sybedor.android.util.UrlEncryptor;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * On success, combines the returned string with url through UrlEncryptor and opens the outcome. On
 * error, passes the error and the unmodified url to showError.
 */
class UserCenterFragment$3 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    final String url;
    
    UserCenterFragment$3(UserCenterFragment usercenterfragment, String s)
    {
        super();
        fragment = usercenterfragment;
        url = s;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null) {
            String finalUrl = UrlEncryptor.encrypt((String)result.getResult(), url);
            fragment.openUrl(finalUrl);
        } else {
            fragment.showError(result != null ? result.getError() : null, url);
        }
    }
}
