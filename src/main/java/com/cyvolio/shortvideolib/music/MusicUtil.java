/*
 * Helpers for local music: finding a track's cover art in the media store, probing and decoding
 * images from content URIs or files, and mapping a content URI to a file path. They also copy a
 * track and a resized cover into its own folder under the external storage root. MusicScaner calls
 * getCoverUri and ConvertUriToPath while building each XlpsLocalMusic. copyToMusicDir takes such
 * an object, builds 00_music/song_<id>/ through getMusicRootDir and createMusicDir, and writes
 * audio.mp3 plus an icon there. Most methods report failure with null or false, using a
 * do-while(false) block as a breakable early exit.
 */
package com.cyvolio.shortvideolib.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicUtil {

    public static final String TAG = "MusicUtil";

    /**
     * Folder and file names of the copy layout: <storage>/00_music/song_<id>/audio.mp3 and
     * icon_without_name.png.
     */
    private static final String MUSIC_ROOT_DIR = "00_music";
    private static final String MUSIC_DIR_PREFIX = "song_";
    private static final String MUSIC_FILE_NAME = "audio.mp3";
    private static final String ICON_FILE_NAME = "icon_without_name.png";

    /**
     * Side length in pixels the saved icon is scaled to.
     */
    private static final int ICON_DEFAULT_SIZE = 200;
    /**
     * Marks an entry without a usable cover; copyToMusicDir sets the cover path to it and then
     * skips the icon.
     */
    private static final String DEFAULT_ICON_PATH = "";

    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Returns the first art URI that decodes to a bitmap: album art when albumId is non-negative,
     * else the per-track art when musicId is non-negative, else null. A null context or two
     * negative ids return null without any lookup.
     */
    public static Uri getCoverUri(Context context, long musicId, long albumId) {
        Uri uri = null;
        do {
            if (context == null) {
                break;
            }
            if (musicId < 0 && albumId < 0) {
                break;
            }
            if (albumId >= 0) {
                Uri albumUri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                if (isValidUri(context, albumUri)) {
                    uri = albumUri;
                    break;
                }
            }
            if (musicId >= 0) {
                Uri musicUri = Uri.parse("content://media/external/audio/media/" + musicId + "/albumart");
                if (isValidUri(context, musicUri)) {
                    uri = musicUri;
                    break;
                }
            }
        } while (false);
        return uri;
    }

    /**
     * Counts a URI as valid when its bounds can be read and a subsampled decode yields a bitmap.
     * That bitmap is recycled at once, since only success matters.
     */
    public static boolean isValidUri(Context context, Uri uri) {
        Log.d(TAG, "--isValidUri----" + uri.toString());
        boolean valid = false;
        do {
            Size size = BitmapUtils.getBitmapBoundWithUri(context, uri);
            if (size == null) {
                break;
            }
            int width = size.mWidth;
            int height = size.mHeight;
            // Sample size from the natural log of the shorter side over 8, with integer division
            // first. E.g. a 600x400 image gives 400/8 = 50, ln 50 ≈ 3.9, truncated to 3, so
            // inSampleSize is 2^3 = 8. A shorter side under 24 px gives ratio 0 or less, hence a
            // sample size of 1.
            int ratio = (int) Math.log(Math.min(width, height) / 8);
            int rato = ratio > 0 ? (int) Math.pow(2, ratio) : 1;
            Bitmap bitmap = getBitmapFromUri(context, uri, rato);
            if (bitmap != null) {
                bitmap.recycle();
            } else {
                break;
            }
            valid = true;
        } while (false);
        return valid;
    }

    /**
     * Decodes the whole stream with the given inSampleSize as ARGB_8888. Returns null when
     * decoding fails or an IOException is caught.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int scale) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads only the image dimensions via inJustDecodeBounds, so no pixel memory is allocated.
     * Returns null for a missing file or an I/O error. For a file the decoder cannot read,
     * BitmapFactory leaves outWidth and outHeight at -1, and those go into the returned Size.
     */
    public static Size getBitmapBoundWithPath(String path) {
        Size size = null;
        do {
            if (!FileUtil.isFileExisted(path)) {
                break;
            }
            BitmapFactory.Options options = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                if (inputStream == null) {
                    break;
                }
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                // Cleared so the finally block does not close the stream a second time.
                inputStream = null;
                size = new Size(options.outWidth, options.outHeight);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputStream = null;
                }
            }
        } while (false);
        return size;
    }

    /**
     * Returns the _data column of the URI's first row. Returns null when the context or URI is
     * null, the query gives no cursor or no row, or any exception is caught.
     */
    public static String ConvertUriToPath(Context context, Uri srcUri) {
        if (context == null || srcUri == null) {
            return null;
        }

        String path = null;
        Cursor cursor = null;
        do {
            try {
                cursor = context.getContentResolver().query(srcUri, null, null, null, null);
                if (cursor == null) {
                    break;
                }
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
                // Cleared so the finally block does not close the cursor again.
                cursor = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (false);
        return path;
    }

    /**
     * Returns <external storage>/00_music/ with a trailing separator, so callers can append a
     * folder name directly. Returns null when FileUtil.createDirectory reports failure.
     */
    public static String getMusicRootDir() {
        String rootDir = null;
        do {
            String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + MUSIC_ROOT_DIR + File.separator;
            File sdFile = new File(sdDir);
            boolean isCreated = FileUtil.createDirectory(sdDir);

            if (!isCreated) {
                break;
            }
            rootDir = sdDir;
        } while (false);
        return rootDir;
    }

    public static String createMusicDir(long musicId) {
        String musicDir = null;
        do {
            String rootDir = getMusicRootDir();
            if (rootDir == null) {
                break;
            }
            // E.g. musicId 42 gives <root>/00_music/song_42, with no trailing separator.
            String dir = rootDir + MUSIC_DIR_PREFIX + musicId;
            boolean isCreated = FileUtil.createDirectory(dir);
            if (!isCreated) {
                break;
            }
            musicDir = dir;
        } while (false);
        return musicDir;
    }

    /**
     * Copies the track as audio.mp3 and the cover, if it has one, as icon_without_name.png; only
     * both succeeding counts, otherwise both files and the folder are removed.
     */
    public static boolean copyToMusicDir(XlpsLocalMusic music) {
        boolean copied = false;
        do {
            // Without the track file nothing is created and false is returned.
            if (!FileUtil.isFileExisted(music.getPath())) {
                break;
            }
            if (!FileUtil.isFileExisted(music.getCoverPath())) {
                // This changes the caller's object too, so its cover path stays empty afterwards.
                music.setCoverPath(DEFAULT_ICON_PATH);
            }
            String musicDir = MusicUtil.createMusicDir(music.getMusicId());
            if (musicDir == null) {
                break;
            }
            File musicDirFile = new File(musicDir);
            File musicFile = new File(musicDirFile, MUSIC_FILE_NAME);
            File iconFile = new File(musicDirFile, ICON_FILE_NAME);
            boolean isMusicOK = false;
            boolean isIconOK = false;
            // The track is copied first; the icon step runs whatever that result is.
            isMusicOK = standardAndSaveMusic(new File(music.getPath()), musicFile);
            // A track without a cover is copied without an icon.
            isIconOK = DEFAULT_ICON_PATH.equals(music.getCoverPath())
                    || standardAndSaveIcon(new File(music.getCoverPath()), iconFile);
            copied = isMusicOK && isIconOK;
            if (!copied) {
                FileUtil.deleteFile(musicFile);
                FileUtil.deleteFile(iconFile);
                FileUtil.deleteDir(musicDirFile);
            }
        } while (false);
        return copied;
    }

    /**
     * Reads the source size, decodes the image subsampled by shorter side / 200, scales it with
     * BitmapUtils.scaleBitmap to 200 by 200 and saves it to dstFile. Returns false at the first
     * step that fails. E.g. a 1000x600 cover gives scale 600/200 = 3, while a source under 200 px
     * gives scale 0, which is passed on as is.
     */
    private static boolean standardAndSaveIcon(File srcFile, File dstFile) {
        boolean done = false;
        do {
            Size size = getBitmapBoundWithPath(srcFile.getAbsolutePath());
            if (size == null) {
                break;
            }
            int scale = Math.min(size.mHeight, size.mWidth) / ICON_DEFAULT_SIZE;
            Bitmap bitmap = BitmapUtils.getBitmapWithPath(srcFile.getAbsolutePath(), scale);
            if (bitmap == null) {
                break;
            }
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, ICON_DEFAULT_SIZE, ICON_DEFAULT_SIZE);
            // A bitmap of the icon's size comes back as the same bitmap, which is still to be saved.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            if (scaledBitmap == null) {
                break;
            }
            boolean saved = BitmapUtils.saveBitmap(scaledBitmap, dstFile);
            if (!saved) {
                // The scaled bitmap is recycled whether or not saving worked.
                scaledBitmap.recycle();
                break;
            }
            scaledBitmap.recycle();
            done = true;
        } while (false);
        return done;
    }

    /**
     * Only copies the file through FileUtil.copyFile and returns that call's outcome.
     */
    private static boolean standardAndSaveMusic(File srcFile, File dstFile) {
        boolean done = false;
        do {
            if (!FileUtil.copyFile(srcFile, dstFile)) {
                break;
            }
            done = true;
        } while (false);
        return done;
    }

}
