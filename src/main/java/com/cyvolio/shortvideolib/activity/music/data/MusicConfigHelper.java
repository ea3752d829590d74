/*
 * Builds the on-disk paths for downloaded, clipped and local music under SdkConfig.getMusicPath()
 * and computes MD5 hex strings of music files. Each downloaded song sits in its own song_<id>
 * folder as audio.mp3. The clip and local paths always name audio.mp3 in their fixed folders. The
 * three MD5 methods read a file in 1024-byte chunks, and bufferToHex turns the 16-byte digest into
 * 32 lowercase hex characters.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import android.util.Log;

import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.cyvolio.shortvideolib.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MusicConfigHelper {
    private static final String TAG = MusicConfigHelper.class.getSimpleName();
    private static final String DEFAULT_MUSIC_DIR_PRE = "song_";
    private static final String DEFAULT_CLIP_MUSIC_DIR = "music_clip";
    private static final String DEFAULT_LOCAL_MUSIC_DIR = "music_local";
    public static final String DEFAULT_MUSIC_FILE_NAME = "audio.mp3";
    private static final String DEFAULT_CLIP_MUSIC_NAME = "audio.mp3";

    /**
     * Example: musicId 42 gives <music path>/song_42/audio.mp3. Unlike getMusicDirByMusicId, this
     * method does not create the folder.
     */
    public static String getMusicPathByMusicId(long musicId){
        String path = SdkConfig.getMusicPath();
        path += File.separator + DEFAULT_MUSIC_DIR_PRE + musicId + File.separator + DEFAULT_MUSIC_FILE_NAME;
        return path;
    }
    // 获取完整的音乐文件路径，而不是目录名
    public static String getMusicFilePath(String fileName){
        return XunleiVideoRecorderHelper.getMusicFilePath(fileName);
    }
    public static String getMusicDirByMusicId(long musicId ){
        // Creates the song_<id> folder when it is missing, so callers can write into it at once.
        // The returned path has no trailing separator.
        String path = SdkConfig.getMusicPath() + "/" + DEFAULT_MUSIC_DIR_PRE + musicId;
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return path;
    }
    public static String getClipMusicDir(){
        // Ends with a separator so getClipMusicPath can append the file name directly. A plain
        // file at this path counts as a missing folder, and mkdirs is tried.
        String path = SdkConfig.getMusicPath() + File.separator + DEFAULT_CLIP_MUSIC_DIR + File.separator;
        File file = new File(path);
        if(!file.exists() || !file.isDirectory()){
            file.mkdirs();
        }
        return path;
    }
    private static String getLocalMusicDir(){
        String path = SdkConfig.getMusicPath() + File.separator + DEFAULT_LOCAL_MUSIC_DIR + File.separator;
        File file = new File(path);
        if(!file.exists() || !file.isDirectory()){
            file.mkdirs();
        }
        return path;
    }
    /**
     * Returns the same path on every call, so every clip written through it lands in one file.
     */
    public static String getClipMusicPath(){
        return getClipMusicDir() + DEFAULT_CLIP_MUSIC_NAME;
    }
    public static String getLocalMusicPath(){
        return getLocalMusicDir() + DEFAULT_CLIP_MUSIC_NAME;
    }


    /**
     * Hashes song_<id>/audio.mp3. If reading fails, the error is only logged and the hex of
     * whatever was hashed so far is returned. The other two MD5 methods return null on failure.
     */
    public static String getFileMD5String(long musicId) {
        MessageDigest digest = null;
        InputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            String path = SdkConfig.getMusicPath() + "/" + DEFAULT_MUSIC_DIR_PRE + musicId + "/" + DEFAULT_MUSIC_FILE_NAME;
            File f = new File(path);
            in = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            // closeQuietly in finally closes the stream again, and it also closes it when an
            // exception skips this line; a second close has no effect on a FileInputStream.
            in.close();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        } finally {
            closeQuietly(in);
        }

        return bufferToHex(digest.digest());
    }
    public static String getFileMD5String(String fileName) {
        MessageDigest digest = null;
        InputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // fileName is resolved against the music root, not against a song folder.
            String path = SdkConfig.getMusicPath() + "/" + fileName;
            File f = new File(path);
            in = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }

        return bufferToHex(digest.digest());
    }

    /*
     * hexDigits数组-16进制字符数组
     */
    private final static char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int m, int n) {
        // Sized at two hex characters per byte. m is the start index and n is a count, not an end
        // index.
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }
    /**
     * 把byte转成2位16进制字符串并添加到StringBuffer实例中去
     */
    private static void appendHexPair(byte b, StringBuffer buffer) {
        // Masking with 0xF0 before the shift stops the sign from extending. Byte -1 (0xFF) gives
        // 0xF0 >> 4 = 15, which is 'f', not a negative index. Byte 0x3C gives the pair '3','c'.
        char char1 = hexDigits[((b & 0xF0) >> 4)]; // 取字节中高 4位的字节
        char char2 = hexDigits[(b & 0xF)]; // 取字节中低 4位的字节

        buffer.append(char1);
        buffer.append(char2);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // 计算一个文件的md5值
    public static String getFileMd5(File file) {
        // The caller supplies the File, so any location works, not only the music root. null comes
        // back on any failure.
        MessageDigest digest = null;
        InputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
        return bufferToHex(digest.digest());
    }



}
