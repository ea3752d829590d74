/* Stand-in for the closed Qupai video SDK (video import), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.importsdk;

public interface QupaiImportListener {
    void onCompletion();

    void onError(QupaiImportTask.ReturnCode returnCode);

    void onProgress(int percent);
}
