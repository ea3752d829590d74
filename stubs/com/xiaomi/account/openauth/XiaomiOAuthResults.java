// Stand-in for the Xiaomi account SDK's OAuth result (SDK not served): there is no Xiaomi sign-in
// here, so a result only ever carries the error that sign-in is not available.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String errorMessage;

    public XiaomiOAuthResults(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
