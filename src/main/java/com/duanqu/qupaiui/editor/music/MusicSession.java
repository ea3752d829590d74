/*
 * Lets the editor apply a music track given by ID and file path. If the track is not in the
 * resource database, it is inserted through the content provider first. useMusic checks the
 * database on a pool thread and, when allowed, inserts and re-checks once. It then applies the
 * track to the EditorSession on the UI thread and reports the outcome to both the per-call
 * listener and the session-wide MusicInsertListener. IDs are offset so plain and clipped tracks
 * fall in different ranges, and one fixed ID is reserved for a file picked from local storage. The
 * class also runs a media-store scan and keeps the resulting list.
 */
package com.duanqu.qupaiui.editor.music;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupaiui.dao.local.database.DBHelper;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.VideoEditResources;
import com.duanqu.qupaiui.provider.ProviderUris;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.music.MusicScaner;
import com.cyvolio.shortvideolib.music.MusicUtil;
import com.cyvolio.shortvideolib.music.XlpsLocalMusic;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSession {

    /**
     * Session-wide listener that is told the outcome of each use attempt, on the UI thread.
     */
    private MusicInsertListener mUserMusicListener;
    private List<XlpsLocalMusic> mMusics;
    private MusicSessionListener mScanCompletedListener;
    private final EditorSession mEditSession;
    private Activity mContext;
    /**
     * Set before a scan starts and cleared in its completion callback. It is volatile so a read
     * from another thread sees the latest value.
     */
    private volatile boolean mIsScanning = false;

    public static interface MusicSessionListener<T> {
        public void onCompleted(T t);
    }

    public static interface MusicInsertListener {
        public abstract void onSuccess();

        public abstract void onFail();
    }

    public MusicSession(Activity context, EditorSession sesion) {
        this.mContext = context;
        mEditSession = sesion;
    }


    public void setUseMusicListener(MusicInsertListener musicListener) {
        this.mUserMusicListener = musicListener;
    }

    /**
     * Offsets the ID into the plain-music range before applying it.
     */
    public void useMusic(long musicId, String musicPath) {
        useMusic(amendMusicId(musicId, false), musicPath, null);
    }

    public void useClipedMusic(long musicId, String musicPath) {
        useMusic(amendMusicId(musicId, true), musicPath, null);
    }

    /**
     * Inserts the track into the database when it is absent, with no per-call callback.
     */
    public void useMusic(long musicId, String musicPath, String coverImagePath) {
        XlpsLocalMusic music = new XlpsLocalMusic();
        music.setMusicId(musicId);
        music.setPath(musicPath);
        music.setCoverPath(coverImagePath);
        useMusic(music, true, null);
    }

    public void useMusic(long musicId, String musicPath, String coverImagePath,
                         MusicSessionListener<Boolean> useMusicListener) {
        XlpsLocalMusic music = new XlpsLocalMusic();
        music.setMusicId(musicId);
        music.setPath(musicPath);
        music.setCoverPath(coverImagePath);
        useMusic(music, true, useMusicListener);
    }

    /**
     * ID offsets: plain music ID 5 becomes 100005, and clipped music ID 5 becomes 10000005.
     * LOCAL_MUSIC_ID is used as-is for the single file copied in by useLocalMusic.
     */
    private static final long BASE_MUSIC_ID = 100000;
    private static final long BASE_CLIP_MUSIC_ID = 10000000;
    private static final long LOCAL_MUSIC_ID = 2342345;


    public long amendMusicId(long musicId, boolean isClipMusic) {
        return isClipMusic ? BASE_CLIP_MUSIC_ID + musicId : BASE_MUSIC_ID + musicId;
    }

    /**
     * On a pool thread, replaces the local-music copy with a copy of path and applies it under
     * LOCAL_MUSIC_ID. After a successful use, the database row for that ID is deleted, so the next
     * pick inserts it again instead of reusing the old row. If the copy fails, nothing is applied
     * and no listener is called.
     */
    public void useLocalMusic(final String path) {
        asynRun(new Runnable() {
            @Override
            public void run() {
                MusicSessionListener<Boolean> useListener = new MusicSessionListener<Boolean>() {
                    @Override
                    public void onCompleted(Boolean aBoolean) {
                        if (aBoolean) {
                            deleteMusicInner(LOCAL_MUSIC_ID);
                        }
                    }
                };

                FileUtil.deletes(new File(MusicConfigHelper.getLocalMusicPath()));
                boolean result = FileUtil.copyFile(new File(path), new File(MusicConfigHelper.getLocalMusicPath()));
                if (result) {
                    useMusic(LOCAL_MUSIC_ID, MusicConfigHelper.getLocalMusicPath(), null, useListener);
                }
            }
        });
    }

    public void deleteMusic(long musicId) {
        deleteMusicInner(amendMusicId(musicId, false));
    }

    public void deleteClipedMusic(long musicId) {
        deleteMusicInner(amendMusicId(musicId, true));
    }

    /**
     * On a pool thread, deletes the provider rows whose ID equals musicId. The ID must already
     * carry its offset.
     */
    private void deleteMusicInner(final long musicId) {
        asynRun(new Runnable() {
            @Override
            public void run() {
                ProviderUris providerUris = new ProviderUris(mContext);
                Uri uri = providerUris.MUSIC;
                String where = "ID=?";
                String[] args = new String[1];
                args[0] = "" + musicId;
                mContext.getContentResolver().delete(uri, where, args);
            }
        });
    }

    /**
     * A database hit applies the track directly. On a miss with insertIfNoInDB set, the file's
     * parent folder is recorded and the method recurses with insertIfNoInDB false, so at most one
     * insert is tried. A second miss reports failure to both listeners. Null music does nothing
     * and calls no listener. The queryMusicFromDB callback runs on the pool thread, so the insert
     * happens off the UI thread.
     */
    public void useMusic(final XlpsLocalMusic music,
                         final boolean insertIfNoInDB, final MusicSessionListener useMusicListener) {
        if (null != music) {
            queryMusicFromDB(music, new MusicSessionListener<Boolean>() {
                @Override
                public void onCompleted(Boolean t) {
                    if (t) {
                        directUseMusic(music, useMusicListener);
                    } else {
                        if (insertIfNoInDB) {
                            File curFile = new File(music.getPath());
                            String musicPath = curFile.getParentFile().getAbsolutePath();
                            insertMusicToDB(music, musicPath);
                            useMusic(music, false, useMusicListener);
                        } else {
                            notifyUseMusicListener(false);
                            if (null != useMusicListener) {
                                useMusicListener.onCompleted(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the track to the editor session on the UI thread. Any exception from the session is
     * logged and reported as failure. The ID is narrowed to int, so an offset ID above the int
     * range would be truncated.
     */
    private void directUseMusic(final XlpsLocalMusic music, final MusicSessionListener<Boolean> callback) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mEditSession && null != music) {
                    AssetID assetID;
                    boolean selfFilter = false;

                    // asset type 3 is music
                    assetID = new AssetID(3, (int) music.getMusicId());

                    try {
                        mEditSession.useMusic(assetID, selfFilter);
                        notifyUseMusicListener(true);
                        if (null != callback) {
                            callback.onCompleted(true);
                        }
                    } catch (Exception e) {
                        Log.i("xlps_music", "e + " + e + " " + e.getMessage());
                        notifyUseMusicListener(false);
                        if (null != callback) {
                            callback.onCompleted(false);
                        }
                    }
                } else {
                    notifyUseMusicListener(false);
                    if (null != callback) {
                        callback.onCompleted(false);
                    }
                }
            }
        });

    }

    /**
     * Posts to the UI thread. The listener field is read when the post runs, so a listener set in
     * the meantime is the one that gets called.
     */
    private void notifyUseMusicListener(boolean success) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mUserMusicListener) {
                    if (success) {
                        mUserMusicListener.onSuccess();
                    } else {
                        mUserMusicListener.onFail();
                    }
                }
            }
        });

    }

    /**
     * Without an Activity the runnable is dropped, and then neither listener is called.
     */
    private void runOnUIThread(Runnable runnable) {
        if (null != mContext) {
            mContext.runOnUiThread(runnable);
        }
    }

    private void asynRun(Runnable runnable) {
        if (runnable != null) {
            ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0).execute(runnable);
        }
    }

    /**
     * Reports true only when a resourceType 3 row with this ID exists and the music folder for
     * that ID exists on disk. The callback runs on the pool thread. With a null music or callback,
     * nothing runs.
     */
    private void queryMusicFromDB(final XlpsLocalMusic music, final MusicSessionListener<Boolean> callback) {
        if (null != music && null != callback) {

            //先读取导入DB
            asynRun(new Runnable() {
                @Override
                public void run() {
                    DBHelper helper = new DBHelper<VideoEditResources>(mContext);
                    Map<String, Object> where = new HashMap<>();
                    where.put("ID", music.getMusicId());
                    where.put("resourceType", 3);

                    VideoEditResources dbInfo = (VideoEditResources) helper.queryForWhere(VideoEditResources.class, where);
                    String musicFolder = MusicUtil.createMusicDir(music.getMusicId());
                    File musicFile = new File(musicFolder);

                    if (dbInfo != null && musicFile != null && musicFile.exists()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onCompleted(false);
                    }

                }
            });
        }
    }

    private void insertMusicToDB(XlpsLocalMusic originMusic) {
        insertMusicToDB(originMusic, null);
    }

    /**
     * Static lock, so inserts from every session run one at a time.
     */
    private static Object sObject = new Object();

    private void insertMusicToDB(XlpsLocalMusic originMusic, String musicPath) {
        synchronized (sObject) {
            if (null != originMusic && null != mContext) {

                // Without a path, the track is first copied into its own music folder. A failed
                // copy skips the insert.
                if (musicPath == null) {
                    if (false == MusicUtil.copyToMusicDir(originMusic)) {
                        sObject.notifyAll();
                        return;
                    }

                    musicPath = MusicUtil.createMusicDir(originMusic.getMusicId());
                }

                ProviderUris providerUris = new ProviderUris(mContext);
                Uri Videoeditres_uri = providerUris.MUSIC;

                ContentValues values = new ContentValues();
                values.put("ID", originMusic.getMusicId());
                values.put("name", originMusic.getTitle());
                values.put("recommend", 1);
                values.put("isLocal", 1);
                values.put("description", "");
                values.put("url", "");
                values.put("localPath", "file://" + musicPath);
                values.put("iconUrl", "file://" + musicPath);
                values.put("isNew", 0);
                values.put("isNewRecommend", 0);
                values.put("resourceType", 3);
                values.put("downloadTime", System.currentTimeMillis());
                values.put("status", 0);
                values.put("mvVersion", 0);
                values.put("lock", 0);
                values.put("category_name", "");
                values.put("category_id", 0);
                values.put("group_id", 0);
                values.put("font_type", 0);
                mContext.getContentResolver().insert(Videoeditres_uri, values);
                sObject.notifyAll();
            }
        }
    }

    /**
     * Starts a background media-store scan. When the scanner calls back, mMusics and mIsScanning
     * are updated, and the scan listener then receives the same list, which may be null.
     */
    public void scanSdkMusic() {

        final MusicScaner scaner = new MusicScaner(mContext);
        mIsScanning = true;
        scaner.scan(new MusicScaner.ScanListener() {
            @Override
            public void onCompleted(List<XlpsLocalMusic> musics) {
                mMusics = musics;
                mIsScanning = false;
                if (mScanCompletedListener != null) {
                    mScanCompletedListener.onCompleted(musics);
                }
            }
        });
    }

    /**
     * Null before any scan completes, and also after a scan that returned null.
     */
    public List<XlpsLocalMusic> getMusics() {
        return mMusics;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    public void setScanCompletedListener(MusicSessionListener musicListener) {
        this.mScanCompletedListener = musicListener;
    }
}
