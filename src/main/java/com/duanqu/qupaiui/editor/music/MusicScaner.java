/*
 * Scans the device media store for music files on a pool thread and reports them through
 * ScanListener. scan runs scanMusicStore in the background. scanCompleted then stores a non-null
 * result in the static sMusics, readable through getMusics, and posts the listener call to the
 * Activity's UI thread. Each returned entry is a media row flagged as music whose file exists on
 * disk, filled in with cover, duration and modification time.
 */
package com.duanqu.qupaiui.editor.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyvolio.shortvideolib.utils.FileUtils;
import com.cyvolio.shortvideolib.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class MusicScaner {
    /**
     * Last non-null scan result, shared across instances. It keeps its previous value when a scan
     * returns null.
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
     * A null list, meaning no cursor, is still passed to the listener but does not overwrite
     * sMusics. Without an Activity or a listener the result is only stored.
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

    /**
     * Returns at once. The query runs on the pool, and the listener is called later on the UI
     * thread.
     */
    public void scan(final ScanListener listener) {
        ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 1).execute(new Runnable() {
            @Override
            public void run() {
                List<XlpsLocalMusic> musics = scanMusicStore();
                scanCompleted(listener, musics);
            }
        });
    }

    /**
     * 扫描媒体库的音乐
     */
    List<XlpsLocalMusic> scanMusicStore() {
        // Queries every column of external audio. A null cursor makes the method return null, not
        // an empty list.
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor songs = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        if (songs == null) {
            return null;
        }
        List<XlpsLocalMusic> musics = new ArrayList<XlpsLocalMusic>();
        while (songs.moveToNext()) {
            int isMusic = songs.getInt(songs
                    .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            // Rows whose IS_MUSIC column is 0 are skipped.
            if (isMusic == 0) {
                continue;
            }

            long id = songs.getLong(songs.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = songs.getString(songs
                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = songs.getString(songs
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = songs.getString(songs
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            // 专辑ID
            long albumId = songs.getInt(songs
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            songs.getLong(songs
                    .getColumnIndex(MediaStore.Audio.Media.DURATION));
            long size = songs.getLong(songs
                    .getColumnIndex(MediaStore.Audio.Media.SIZE));
            String url = songs.getString(songs
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            int isRingtone = songs.getInt(songs
                    .getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
            songs.getLong(songs.getColumnIndex
                    (MediaStore.Audio.Media.DATE_ADDED));


            // Rows whose DATA path does not exist on disk are dropped, so the result can be
            // shorter than the cursor.
            if (FileUtils.isFileExisted(url)) {
                XlpsLocalMusic newMusic = new XlpsLocalMusic();

                newMusic.setMusicId(id);
                newMusic.setTitle(title);
                newMusic.setArtist(artist);
                newMusic.setAlbum(album);
                newMusic.setAlbumId(albumId);
                newMusic.setSize(size);
                newMusic.setPath(url);
                newMusic.setRingTone(isRingtone == 0 ? false : true); //true为铃声
                // The cover path is derived from the cover URI set just before it, so these two
                // calls must stay in this order.
                newMusic.setCoverUri(MusicUtil.getCoverUri(mContext, id, albumId));
                newMusic.setCoverPath(MusicUtil.ConvertUriToPath(mContext, newMusic.getCoverUri()));
                musics.add(newMusic);


                // Duration and modification time are read from the file itself, after the entry is
                // already in the list.
                newMusic.setDuration(MusicUtil.getMusicDuration(url));
                newMusic.setCreateTime(FileUtils.getModifyTime(url));

            }
        }
        songs.close();
        return musics;
    }

    /**
     * Called once per scan with the result, or with null when the media store returned no cursor.
     */
    public interface ScanListener {
        void onCompleted(List<XlpsLocalMusic> musics);
    }
}
