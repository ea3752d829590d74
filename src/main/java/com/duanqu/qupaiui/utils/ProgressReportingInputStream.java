package com.duanqu.qupaiui.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Passes a stream through and tells the listener how many bytes have been read so far. */
public class ProgressReportingInputStream extends FilterInputStream {

    public interface OnProgressListener {
        void onProgress(long total);
    }

    private final OnProgressListener listener;
    private long total;

    public ProgressReportingInputStream(InputStream in, OnProgressListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        if (n > 0) {
            report(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            report(skipped);
        }
        return skipped;
    }

    private void report(long n) {
        total += n;
        if (listener != null) {
            listener.onProgress(total);
        }
    }
}
