/*
 * Scans the device's external audio media store on a pool thread and hands the resulting list of
 * XlpsLocalMusic to a ScanListener on the activity's UI thread. Only rows flagged as music whose
 * file still exists on disk are kept. Each kept entry gets a cover URI and path from MusicUtil,
 * and its title, duration and time come from the file rather than from the store's columns. The
 * last non-null result is kept in a static list shared by all instances and read through
 * getMusics().
 */
package com.cyvolio.shortvideolib.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MusicScaner {

    /**
     * Shared by all instances and replaced only by a non-null scan result, so it keeps the
     * previous list when a query yields no cursor.
     */
    private static List<XlpsLocalMusic> sMusics;
    private final Activity mContext;

    public MusicScaner(Activity context) {
        mContext = context;
    }

    static List<XlpsLocalMusic> getMusics() {
        return sMusics;
    }

    /**
     * Stores a non-null result first, then posts the callback to the UI thread. With a null
     * listener the result is still stored but nothing is posted, and a null result is still passed
     * to the listener.
     */
    private void scanCompleted(final ScanListener listener, final List<XlpsLocalMusic> musics) {
        if (musics != null) {
            sMusics = musics;
        }
        if (mContext != null && listener != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(musics);
                }
            });
        }
    }

    public void scan(final ScanListener listener) {
        // The query and all per-file reads run on this pool, off the calling thread.
        Executor service = ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 1);
        service.execute(new Runnable() {
            @Override
            public void run() {
                List<XlpsLocalMusic> musics = scanMusicStore();
                scanCompleted(listener, musics);
            }
        });
    }

    public interface ScanListener {
        void onCompleted(List<XlpsLocalMusic> musics);
    }

    /**
     * Runs synchronously on the caller's thread. Returns null when the query gives no cursor,
     * otherwise a list that may be empty.
     */
    List<XlpsLocalMusic> scanMusicStore() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<XlpsLocalMusic> lists = new ArrayList<XlpsLocalMusic>();

        while (cursor.moveToNext()) {
            int is_music = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            // Rows with IS_MUSIC 0, such as other audio, are skipped.
            if (is_music == 0) {
                continue;
            }
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            int isRingTone = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
            long createTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

            // Rows whose path no longer exists are left out.
            if (!FileUtil.isFileExisted(path)) {
                continue;
            }

            XlpsLocalMusic localMusic = new XlpsLocalMusic();
            localMusic.setMusicId(id);
            localMusic.setArtist(artist);
            localMusic.setAlbum(album);
            localMusic.setAlbumId(album_id);
            localMusic.setSize(size);
            localMusic.setPath(path);
            localMusic.setRingTone(isRingTone == 0 ? false : true);
            // Tries the album art first, then the per-track art, and may yield null.
            // ConvertUriToPath returns null for a null URI, so the cover path is then null too.
            Uri coverUri = MusicUtil.getCoverUri(mContext, id, album_id);
            localMusic.setCoverUri(coverUri);
            String coverPath = MusicUtil.ConvertUriToPath(mContext, coverUri);
            localMusic.setCoverPath(coverPath);
            // The entry is added before its remaining fields are set; the same object is filled in
            // below.
            lists.add(localMusic);

            // Duration and creation time are taken from the file itself, not from the media store
            long time = MediaUtils.getMediaDuration(path);
            localMusic.setDuration(time);
            long modifyTime = FileUtil.getModifyTime(path);
            localMusic.setCreateTime(modifyTime);

            if (FileUtil.isFileExisted(path)) {
                String fileName = new File(path).getName();
                // Strips a trailing .mp3, e.g. song.mp3 becomes song. A name of exactly .mp3
                // (length 4) and other extensions are kept as they are.
                if (fileName.length() > 4 && fileName.endsWith(".mp3")) {
                    fileName = fileName.substring(0, fileName.length() - 4);
                }
                localMusic.setTitle(fileName);
            }

        }

        cursor.close();
        return lists;
    }

}
