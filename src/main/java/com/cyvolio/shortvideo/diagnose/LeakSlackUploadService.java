/*
 * Extends LeakCanary's DisplayLeakService so that, after its default handling, a heap analysis
 * that found a leak not marked as excluded is sent on as an upload request. The title is built
 * from the leaking class's simple name, the heap dump's reference name when that is non-empty, and
 * " has leaked". The content is at most 100 characters of the leak info, while the full leak info
 * goes as the request's bytes, named after the heap dump file plus ".info.txt". The upload runs on
 * BackgroundTask, and a network failure is only printed.
 */
package com.cyvolio.shortvideo.diagnose;

import android.text.TextUtils;

import com.michael.corelib.internet.core.NetWorkException;
import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.DisplayLeakService;
import com.squareup.leakcanary.HeapDump;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.Logger;

/**
 * Leak报告上传Slack
 */
public final class LeakSlackUploadService extends DisplayLeakService {

    /**
     * Keeps the text after the last dot, or the whole string when there is none; for example
     * "a.b.Foo" gives "Foo".
     */
    private static String simpleClassName(String className) {
        int separator = className.lastIndexOf('.');
        return separator == -1 ? className : className.substring(separator + 1);
    }

    @Override
    protected void afterDefaultHandling(final HeapDump heapDump, AnalysisResult result, final String leakInfo) {
        if (result.leakFound) {
            if (!result.excludedLeak) {
                String className = simpleClassName(result.className);
                String title = className;
                // With reference name "ref" the title becomes "Foo(ref) has leaked"; an empty
                // reference name gives "Foo has leaked".
                if (!heapDump.referenceName.equals("")) {
                    title += "(" + heapDump.referenceName + ")";
                }
                title += " has leaked";

                final String content;
                // A 250-character leak info is cut to its first 100 characters; a null or empty
                // one is passed on unchanged.
                if (!TextUtils.isEmpty(leakInfo)) {
                    int maxLength = leakInfo.length();
                    if (maxLength > 100) {
                        maxLength = 100;
                    }
                    content = leakInfo.substring(0, maxLength);
                } else {
                    content = leakInfo;
                }

                // title is reassigned above, so the anonymous Runnable needs this final copy.
                final String finalTitle = title;
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.log("LeakListenerService", finalTitle);
                            Logger.log("LeakListenerService", content);
                            UploadRequest req = new UploadRequest(null, heapDump.heapDumpFile.getName() + ".info.txt", finalTitle, content, "#memory", "text", leakInfo.getBytes());
                            // A null response is skipped. A NetWorkException is printed and not
                            // rethrown, so a failed upload is dropped without a retry.
                            UploadResponse resp = InternetUtil.request(LeakSlackUploadService.this, req);
                            if (resp != null) {
                                Logger.log("LeakListenerService", resp.toString());
                            }
                        } catch (NetWorkException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
