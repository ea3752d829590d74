// Stand-in for the QQ open SDK (com.tencent.tauth, not served): the called members only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
