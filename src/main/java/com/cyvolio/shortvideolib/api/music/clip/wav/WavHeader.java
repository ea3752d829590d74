package com.cyvolio.shortvideolib.api.music.clip.wav;

/**
 * The canonical 44-byte header of a PCM wave file.
 */
public class WavHeader {
    public static final int SIZE = 44;

    public short mAudioFormat = 1;
    public short mNumChannel;
    public int mSampleRate;
    public int mByteRate;
    public short mBlockAlign;
    public short mBitsPerSample;
    /** Bytes of sample data after the header. */
    public int mDataSize;

    /** RIFF chunk size: everything after the first 8 bytes. */
    public int getChunkSize() {
        return 36 + mDataSize;
    }
}
