package com.cyvolio.shortvideolib.api.music.clip.wav;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a PCM wave file: its header first, then the sample data. Positions are given in
 * milliseconds of audio.
 */
public class WavReader {

    private DataInputStream mInputStream;
    private WavHeader mWavFileHeader;

    public void openFile(String path) throws IOException {
        if (mInputStream != null) {
            closeFile();
        }
        mInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        mWavFileHeader = readHeader();
    }

    public WavHeader getmWavFileHeader() {
        return mWavFileHeader;
    }

    private WavHeader readHeader() throws IOException {
        WavHeader header = new WavHeader();
        if (!"RIFF".equals(readTag())) {
            throw new IOException("not a RIFF file");
        }
        readLeInt();
        if (!"WAVE".equals(readTag())) {
            throw new IOException("not a WAVE file");
        }
        boolean hasFormat = false;
        while (true) {
            String tag = readTag();
            int size = readLeInt();
            if ("fmt ".equals(tag)) {
                header.mAudioFormat = readLeShort();
                header.mNumChannel = readLeShort();
                header.mSampleRate = readLeInt();
                header.mByteRate = readLeInt();
                header.mBlockAlign = readLeShort();
                header.mBitsPerSample = readLeShort();
                skipFully(size - 16);
                hasFormat = true;
            } else if ("data".equals(tag)) {
                if (!hasFormat) {
                    throw new IOException("data before fmt");
                }
                header.mDataSize = size;
                return header;
            } else {
                skipFully(size + (size & 1L));
            }
        }
    }

    /** Skips ms milliseconds of audio. */
    public void skip(int ms) throws IOException {
        skipFully(getIntervalSize(ms));
    }

    /** Bytes of sample data in ms milliseconds, whole sample frames only. */
    public int getIntervalSize(int ms) {
        if (mWavFileHeader == null || ms <= 0) {
            return 0;
        }
        long bytes = (long) mWavFileHeader.mByteRate * ms / 1000;
        int align = Math.max(1, mWavFileHeader.mBlockAlign);
        return (int) (bytes - bytes % align);
    }

    /** Like InputStream.read: bytes read, or -1 at the end. */
    public int readData(byte[] buffer, int offset, int count) throws IOException {
        if (mInputStream == null) {
            return -1;
        }
        return mInputStream.read(buffer, offset, count);
    }

    public void closeFile() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }
    }

    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long skipped = mInputStream.skip(n);
            if (skipped <= 0) {
                if (mInputStream.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private String readTag() throws IOException {
        byte[] tag = new byte[4];
        mInputStream.readFully(tag);
        return new String(tag, "US-ASCII");
    }

    private int readLeInt() throws IOException {
        return Integer.reverseBytes(mInputStream.readInt());
    }

    private short readLeShort() throws IOException {
        return Short.reverseBytes(mInputStream.readShort());
    }
}
