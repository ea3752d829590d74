package com.cyvolio.shortvideolib.api.music.clip.wav;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a PCM wave file with the format of a given header; the sizes in the header are set
 * from the data written when the file is closed.
 */
public class WavWriter {

    private RandomAccessFile mFile;
    private WavHeader mHeader;
    private int mDataSize;

    public void openFile(String path, WavHeader header) throws IOException {
        if (mFile != null) {
            closeFile();
        }
        mFile = new RandomAccessFile(path, "rw");
        mFile.setLength(0);
        mHeader = header;
        mDataSize = 0;
        writeHeader();
    }

    public void writeData(byte[] buffer, int offset, int count) throws IOException {
        mFile.write(buffer, offset, count);
        mDataSize += count;
    }

    public void closeFile() throws IOException {
        if (mFile == null) {
            return;
        }
        mHeader.mDataSize = mDataSize;
        mFile.seek(0);
        writeHeader();
        mFile.close();
        mFile = null;
    }

    private void writeHeader() throws IOException {
        WavHeader h = mHeader;
        mFile.writeBytes("RIFF");
        mFile.writeInt(Integer.reverseBytes(36 + mDataSize));
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        mFile.writeInt(Integer.reverseBytes(16));
        mFile.writeShort(Short.reverseBytes(h.mAudioFormat));
        mFile.writeShort(Short.reverseBytes(h.mNumChannel));
        mFile.writeInt(Integer.reverseBytes(h.mSampleRate));
        mFile.writeInt(Integer.reverseBytes(h.mByteRate));
        mFile.writeShort(Short.reverseBytes(h.mBlockAlign));
        mFile.writeShort(Short.reverseBytes(h.mBitsPerSample));
        mFile.writeBytes("data");
        mFile.writeInt(Integer.reverseBytes(mDataSize));
    }
}
