/*
 * Stores short-video drafts in a local SQLite database with two tables: one row per draft, and a
 * table of music records that drafts refer to by music id or by encoded url. Saving goes through
 * inserDraft, which flattens a ShotDraft into column values, upserts the draft row by its id and
 * then upserts the draft's music records. Loading goes through queryDraft or queryAutoSavedDraft.
 * These rebuild each draft from a cursor row, resolve its two music references against the music
 * table and derive any missing audio pause positions. Each public method gets its own writable
 * database per call rather than holding one, and a draft type of 1 marks the auto-saved draft.
 */
package com.sensetime.stmobile.recoder.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.common.log.AppLogger;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.model.ShotDraft;
import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema version 11: onCreate builds both tables at the current layout, while onUpgrade adds the
 * columns introduced since an older version, so the column list in createDraftSQLStatement and the
 * upgrade steps have to stay in step.
 */
public class XlpsDraftDBHelper extends SQLiteOpenHelper {
    /**
     * Table and column names for the draft table; the same strings serve as CREATE statement
     * columns, ContentValues keys and cursor lookups, so renaming one changes the on-disk schema.
     */
    private final String DRAGT_TABLE_NAME = "xlps_draft";
    private final String MUSIC_TABLE_NAME = "xlps_music";
    private final String ID = "_id";
    private final String TYPE = "type";
    private final String JSONPATH = "jsonPath";
    private final String PROJECTCONTENT = "projectContent";
    /**
     * Stored as 1 for a local video and 2 otherwise; parseDraftFrom and deleteDraft treat only 1
     * as local.
     */
    private final String ISLOCALVIDEO = "islocalvideo";
    private final String MOVINGTYPE = "movingtype";
    private final String TIME = "time";
    /**
     * Value 1 marks the auto-saved draft for queryAutoSavedDraft, clearAutoSavedVideo and
     * changeAutoDraftToNormal; the last of these sets other such rows to 2.
     */
    private final String DRAFT_TYPE = "draft_type";
    private final String MUSIC_CLIP_TIME = "musiccliptime";
    private final String MUSIC_CLIP_PATH = "musicclippath";

    private final String TITTLE = "title";
    private final String TOPIC = "topic";
    /**
     * Serialized clip list of the first track written by ShotDraft.getVideoString; parseVideos
     * reads either a JSON array or the older brace-delimited map text.
     */
    private final String VIDEOS = "videos";
    /**
     * Holds -1 when the draft has no music, which getMusicFromCursor reads as a cue to fall back
     * to the path column.
     */
    private final String MUSICID = "musicid";
    private final String MUSIC_PATH = "music_path";
    private final String CHANGEMUSICID = "change_musicid";
    private final String CHANGE_MUSIC_PATH = "change_music_path";
    private final String LOCATIONINFO = "locationInfo";
    private final String FILTERINDEX = "filter_index";
    private final String COVERTINDEX = "covert_index";
    private final String AUDIO_PAUSE_POS = "audio_pause_pos";
    private final String CAMERA_FILTER = "camera_filter_index";
    private final String SPEED_MODE = "speed_mode";
    private final String UPLOAD_TYPE = "upload_type";
    private final String EXPORT_PATH = "export_path";
    private final String FRAME_EFFECT_ID = "frame_effect_id";
    private final String FRAME_EFFECT_NAME = "frame_effect_name";
    private final String EFFECT_ID = "effect_id";
    private final String ACTIONCLASS = "action_class";
    private final String VIDEOS2 = "videos2";
    private final String CAMERA_FILTER2 = "camera_filter_index2";
    private final String ACTIONCLASS2 = "action_class2";
    private final String SCREEN_MODE = "screen_mode";
    private final String SCREEN_STATE = "screen_state";
    private final String FIRST_COMPOSED_VIDEO = "first_composed_video";
    private final String SECOND_COMPOSED_VIDEO = "second_composed_video";
    private final String COMPOSED_VIDEO = "composed_video";
    private final String AUDIO_PAUSE_POS2 = "audio_pause_pos2";
    private final String FIRST_VIDEO_PAUSE_POS = "first_video_pause_pos";

    /**
     * Column names for the music table. _MUSICID and MUSIC_TITLE carry the same strings as MUSICID
     * and TITTLE, and MUSIC_TYPE the same as TYPE, because both tables use those column names.
     */
    private final String CATEGORYID = "categoryid";
    private final String NAME = "name";
    private final String ICONURL = "iconurl";
    private final String ORDERID = "orderid";
    private final String MUSIC_VERSION = "version";
    private final String _MUSICID = "musicid";
    private final String MUSIC_TITLE = "title";
    private final String SINGER = "singer";
    private final String POSTERURL = "posterurl";
    private final String URL = "url";
    private final String MD5 = "md5";
    private final String MUSIC_TYPE = "type";
    private final String FILENAME = "filename";
    private final String DURATION = "duration";
    /**
     * 1 when the music came from local storage and 0 otherwise; resolveMusicCursor maps 1 back to
     * MusicFrom.LOCAL.
     */
    private final String FROM="music_from";

    private static final String DB_NAME = "xlps_draft.db";
    /**
     * Raising this runs onUpgrade on existing installs; a new column needs adding both to
     * createDraftSQLStatement and to a new old < VERSION step.
     */
    private static final int VERSION = 11;

    public XlpsDraftDBHelper(Context ctx) {
        super(ctx, DB_NAME, null, VERSION);
    }

    /**
     * Flattens a draft into one row of column values. List and map fields go through ShotDraft's
     * string helpers so parseDraftFrom can split them back. Missing music is written as id -1 with
     * an empty path, and missing clip info as time 0 with an empty path, which the readers treat
     * as none.
     */
    private ContentValues createContentFrom(ShotDraft draft) {
        ContentValues values = new ContentValues();
        values.put(ID, draft.mId);
        values.put(TYPE, draft.mType);
        values.put(DRAFT_TYPE, draft.mDraftType);
        values.put(ISLOCALVIDEO,draft.mIsLocalVideo?1:2);
        values.put(MOVINGTYPE, draft.mMovingType);

        values.put(TITTLE, draft.mTitle);
        values.put(TOPIC, draft.mTopic);
        values.put(TIME, draft.mTime);

        values.put(COVERTINDEX, draft.mCoverId);
        values.put(FILTERINDEX, draft.mFilterId);

        values.put(UPLOAD_TYPE,draft.mUploadType);
        values.put(EXPORT_PATH,draft.mExportPath);
        values.put(FRAME_EFFECT_ID,draft.mFrameEffectId);
        values.put(FRAME_EFFECT_NAME,draft.mFrameEffectName);
        values.put(EFFECT_ID,draft.mEffectId);

        // parseDraftFrom rebuilds clip info only when the path is non-empty, so the empty path
        // written here is what makes a missing clip come back unset.
        if (draft.mMusicClipInfo != null) {
            values.put(MUSIC_CLIP_TIME, draft.mMusicClipInfo.getClipStartTime());
            values.put(MUSIC_CLIP_PATH, draft.mMusicClipInfo.getClipPath());
        }else{
            values.put(MUSIC_CLIP_TIME, 0);
            values.put(MUSIC_CLIP_PATH, "");
        }



        // When mVideos is null the VIDEOS key is left out: on insert the column stays NULL, and on
        // update the old value is kept, since an update only sets the supplied keys.
        if (draft.mVideos != null) {
            values.put(VIDEOS,draft.getVideoString(draft.mVideos,draft.mVideosActions));
        }
        if (draft.mVideos2 != null) {
            values.put(VIDEOS2,draft.getVideoString(draft.mVideos2,draft.mVideosActions2));
        }


        if (draft.mMusicInfo != null) {
            values.put(MUSICID, draft.mMusicInfo.musicId);
            // The url is URL-encoded before storage; the music table stores url the same way, so
            // queryMusicInfo can match this column's text directly.
            values.put(MUSIC_PATH, URLCodeUtil.URLEncodeUTF8(draft.mMusicInfo.url));

        } else {
            // -1 is the sentinel that getMusicFromCursor checks before it tries the path column.
            values.put(MUSICID, -1L);
            values.put(MUSIC_PATH, "");
        }
        if (draft.mChangeMusicInfo != null) {
            values.put(CHANGEMUSICID, draft.mChangeMusicInfo.musicId);
            values.put(CHANGE_MUSIC_PATH, URLCodeUtil.URLEncodeUTF8(draft.mChangeMusicInfo.url));
        } else {
            values.put(CHANGEMUSICID, -1L);
            values.put(CHANGE_MUSIC_PATH, "");
        }
        values.put(LOCATIONINFO, XlpsLocationInfo.toJsonString(draft.mLocationInfo));

        values.put(AUDIO_PAUSE_POS, ShotDraft.getAudioPosString(draft.mAudioPausePos));
        values.put(AUDIO_PAUSE_POS2,ShotDraft.getAudioPosString(draft.mAudioPausePos2));
        values.put(SPEED_MODE, ShotDraft.speedModeToStr(draft.mSpeeds));
        values.put(ACTIONCLASS, ShotDraft.actionClassToStr(draft.mActionClass));
        // A null filter list stores NULL, which parseDraftFrom replaces with one placeholder entry
        // per clip.
        values.put(CAMERA_FILTER, draft.mCameraFilters!=null ? draft.getCameraFilterStringForDb(draft.mCameraFilters):null);

        values.put(SCREEN_MODE,draft.mScreenMode);
        values.put(SCREEN_STATE,draft.mScreenState);
        values.put(ACTIONCLASS2,ShotDraft.actionClassToStr(draft.mActionClass2));
        values.put(CAMERA_FILTER2,draft.getCameraFilterStringForDb(draft.mCameraFilters2));
        values.put(COMPOSED_VIDEO,draft.mComposeVideoPath );
        values.put(JSONPATH, draft.mJsonPath);
        values.put(PROJECTCONTENT, draft.mProjectContent);
        values.put(FIRST_COMPOSED_VIDEO,draft.mFirstComposedVideo);
        values.put(SECOND_COMPOSED_VIDEO,draft.mSecondComposedVideo);
        // Read back through ShotDraft.convertStrToVideoPausePos in parseDraftFrom.
        values.put(FIRST_VIDEO_PAUSE_POS,ShotDraft.convertPauseListToStr(draft.mFirstVideoPauseList));
        AppLogger.log("xlps_screen", " save to db =");


        return values;
    }

    /**
     * Builds the CREATE TABLE for drafts at the current schema. The id is a plain LONG primary key
     * with no autoincrement because inserDraft supplies it, normally the creation time. LONG is
     * not a native SQLite type name, so under SQLite's affinity rules these columns get numeric
     * affinity, and the id is not a rowid alias.
     */
    private String createDraftSQLStatement() {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ").append(DRAGT_TABLE_NAME).append(" ( ")
                .append(ID).append(" LONG PRIMARY KEY,  ")
                .append(TYPE).append(" INTEGER , ")
                .append(DRAFT_TYPE).append(" INTEGER , ")
                .append(JSONPATH).append("  TEXT , ")
                .append(PROJECTCONTENT).append(" TEXT , ")
                .append(ISLOCALVIDEO).append(" INTEGER,  ")
                .append(MOVINGTYPE).append(" TEXT , ")
                .append(TIME).append(" LONG , ")
                .append(MUSIC_CLIP_TIME).append(" LONG , ")
                .append(MUSIC_CLIP_PATH).append(" TEXT , ")
                .append(TITTLE).append(" TEXT , ")
                .append(TOPIC).append(" TEXT , ")
                .append(VIDEOS).append(" TEXT , ")
                .append(MUSICID).append(" INTEGER , ")
                .append(MUSIC_PATH).append(" TEXT , ")
                .append(CHANGEMUSICID).append(" INTEGER , ")
                .append(CHANGE_MUSIC_PATH).append(" TEXT , ")
                .append(FILTERINDEX).append("  INTEGER , ")
                .append(COVERTINDEX).append("  INTEGER , ")
                .append(SPEED_MODE).append("  TEXT ,  ")
                .append(AUDIO_PAUSE_POS).append("   TEXT , ")
                .append(CAMERA_FILTER).append("  TEXT , ")
                .append(UPLOAD_TYPE).append("  INTEGER ,  ")
                .append(EXPORT_PATH).append("  TEXT , ")
                .append(FRAME_EFFECT_ID).append("  TEXT , ")
                .append(FRAME_EFFECT_NAME).append("  TEXT , ")
                .append(EFFECT_ID).append("  TEXT , ")
                .append(ACTIONCLASS).append("  TEXT , ")
                .append(VIDEOS2).append(" TEXT , ")
                .append(ACTIONCLASS2).append("  TEXT , ")
                .append(CAMERA_FILTER2).append("  TEXT , ")
                .append(SCREEN_MODE).append("  INTEGER , ")
                .append(SCREEN_STATE).append("  INTEGER , ")
                .append(COMPOSED_VIDEO).append("  TEXT , ")
                .append(FIRST_COMPOSED_VIDEO).append("  TEXT , ")
                .append(SECOND_COMPOSED_VIDEO).append("  TEXT , ")
                .append(FIRST_VIDEO_PAUSE_POS).append("  TEXT , ")
                .append(AUDIO_PAUSE_POS2).append("  TEXT , ")
                .append(LOCATIONINFO ).append(" TEXT) ");

        String sql = sb.toString();
        return sql;
    }

    /**
     * Builds the music row for an insert or update, or returns null for null input. _id is not
     * set, so SQLite's autoincrement assigns it on insert and an update leaves it unchanged. The
     * url is encoded the same way as the draft's music path columns.
     */
    private ContentValues createMusicContentFrom(MusicInfo music) {
        if (music == null) return null;
        ContentValues values = new ContentValues();
        values.put(CATEGORYID, music.categoryId);
        values.put(NAME, music.name);
        values.put(ICONURL, music.iconUrl);
        values.put(ORDERID, music.orderId);
        values.put(MUSIC_VERSION, music.version);
        values.put(_MUSICID, music.musicId);
        values.put(MUSIC_TITLE, music.title);
        values.put(SINGER, music.singer);
        values.put(POSTERURL, music.posterUrl);
        values.put(URL, URLCodeUtil.URLEncodeUTF8(music.url));

        values.put(MD5, music.md5);
        values.put(MUSIC_TYPE, music.type);
        values.put(FILENAME, music.fileName);
        values.put(DURATION, music.duration);
        values.put(FROM, music.isFromLocal() ? 1 : 0);
        return values;
    }

    /**
     * The music table's own _id autoincrements, but lookups never use it; they match on musicid or
     * url instead.
     */
    private String createMusicSQLStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(MUSIC_TABLE_NAME)
                .append(" ( ").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,  ")
                .append(CATEGORYID).append("  LONG, ")
                .append(NAME).append(" TEXT , ")
                .append(ICONURL).append(" TEXT , ")
                .append(ORDERID).append("  LONG , ")
                .append(MUSIC_VERSION).append(" LONG , ")
                .append(_MUSICID).append(" LONG ,  ")
                .append(MUSIC_TITLE).append(" TEXT , ")
                .append(SINGER).append(" TEXT , ")
                .append(POSTERURL).append(" TEXT , ")
                .append(URL).append(" TEXT , ")
                .append(MD5).append(" TEXT , ")
                .append(MUSIC_TYPE).append(" TEXT , ")
                .append(FILENAME).append(" TEXT , ")
                .append(DURATION).append(" LONG , ")
                .append(FROM).append(" INTEGER")
                .append(")");
        return sb.toString();
    }

    /**
     * Resolves one of a draft row's music references. The id column is read first: any value other
     * than -1 is looked up in the music table by musicid, and -1 falls back to the url in the
     * paired path column. Returns null when the cursor is null, both column names are empty, the
     * path is empty, or no music row matches.
     */
    private MusicInfo getMusicFromCursor(SQLiteDatabase db, Cursor cursor,
                                         String musicIdName, String musicPathName) {
        MusicInfo musicInfo = null;
        if (cursor != null && (!TextUtils.isEmpty(musicIdName) ||
                !TextUtils.isEmpty(musicPathName))) {
            int musicId = cursor.getInt(cursor.getColumnIndex(musicIdName));
            if (musicId != -1) {
                musicInfo = queryMusicInfo(db, musicId);
            } else {
                String url = cursor.getString(cursor.getColumnIndex(musicPathName));
                if (!TextUtils.isEmpty(url)) {
                    musicInfo = queryMusicInfo(db, url);
                }
            }
        }
        return musicInfo;
    }

    /**
     * Fills in audio pause positions that were not stored by adding each clip's duration to a
     * running total that starts at the music clip's start time. Example: clip start 1000 and
     * first-track durations 4 and 6 give [1004, 1010]. Runs only when the draft has music, and
     * leaves lists that already exist untouched.
     */
    private void initAudioPos(ShotDraft draft) {

        if (draft.mMusicInfo != null) {
            long clipTime = 0;
            if (draft.mAudioPausePos == null) {
                draft.mAudioPausePos = new ArrayList<>();

                if (draft.mMusicClipInfo != null) {
                    clipTime = draft.mMusicClipInfo.getClipStartTime();
                }
                for (long v : draft.mVideos.values()) {
                    clipTime += v;
                    draft.mAudioPausePos.add(clipTime);
                }
            }
            // The running total restarts at the clip start for the second track, so the same start
            // with second-track durations 2 and 3 gives [1002, 1005]. Without clip info the total
            // is not reset, and it continues from the first track's total when that list was
            // rebuilt.
            if (draft.mMusicClipInfo != null) {
                clipTime = draft.mMusicClipInfo.getClipStartTime();
            }
            // The second track is optional, so this list is derived only when mVideos2 exists.
            if (draft.mAudioPausePos2 == null && draft.mVideos2!=null){
                draft.mAudioPausePos2 = new ArrayList<>();
                for (long v : draft.mVideos2.values()) {
                    clipTime += v;
                    draft.mAudioPausePos2.add(clipTime);
                }
            }


        }
    }

    /**
     * Splits comma-separated numbers into a list, so "1004,1010" gives [1004, 1010]. Null or empty
     * text returns null, which lets initAudioPos derive the list later. An element that is not a
     * number makes Long.valueOf throw NumberFormatException to the caller.
     */
    private ArrayList<Long> parseAudioPausePos(String str) {
        ArrayList<Long> mVideos = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        DebugLog.i("dev.log.pauseAudio", str);
        String[] vi = str.split(",");
        mVideos = new ArrayList<>();
        for (String s : vi) {
            mVideos.add(Long.valueOf(s));
        }
        return mVideos;
    }
    /**
     * Uses the same comma split as parseAudioPausePos but keeps the names as text; empty input
     * returns null so parseDraftFrom fills in placeholders.
     */
    private ArrayList<String> parseCameraFilter(String str) {
        ArrayList<String> filters = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        DebugLog.i("dev.log.pauseAudio", str);
        String[] vi = str.split(",");
        filters = new ArrayList<>();
        for (String s : vi) {
            filters.add(s);
        }
        return filters;
    }
    /**
     * Rebuilds a draft from the cursor's current row without touching the music table or moving
     * the cursor; callers attach music afterwards through getMusicFromCursor. Per-clip lists that
     * are missing or empty, namely camera filters, speeds and action classes, are padded with one
     * default entry per clip.
     */
    private ShotDraft parseDraftFrom(Cursor cursor) {
        ShotDraft draft = new ShotDraft();
        draft.mId = cursor.getLong(cursor.getColumnIndex(ID));
        draft.mType = cursor.getInt(cursor.getColumnIndex(TYPE));
        draft.mDraftType = cursor.getInt(cursor.getColumnIndex(DRAFT_TYPE));

        // Only 1 counts as local; createContentFrom writes 2 for non-local drafts.
        draft.mIsLocalVideo = cursor.getInt(cursor.getColumnIndex(ISLOCALVIDEO))==1 ? true:false;
        draft.mMovingType = cursor.getString(cursor.getColumnIndex(MOVINGTYPE));
        draft.mTime = cursor.getLong(cursor.getColumnIndex(TIME));

        String path = cursor.getString(cursor.getColumnIndex(MUSIC_CLIP_PATH));
        long startTime = cursor.getLong(cursor.getColumnIndex(MUSIC_CLIP_TIME));
        // An empty path means no clip was saved, so mMusicClipInfo is not assigned here and the
        // stored start time is ignored.
        if (!TextUtils.isEmpty(path)) {
            draft.mMusicClipInfo = new MusicClipInfo();
            draft.mMusicClipInfo.setClipPath(path);
            draft.mMusicClipInfo.setClipStartTime(startTime);
        }
        draft.mFilterId = cursor.getInt(cursor.getColumnIndex(FILTERINDEX));
        draft.mCoverId = cursor.getInt(cursor.getColumnIndex(COVERTINDEX));

        draft.mTitle = cursor.getString(cursor.getColumnIndex(TITTLE));
        draft.mTopic = cursor.getString(cursor.getColumnIndex(TOPIC));
        draft.mUploadType = cursor.getInt(cursor.getColumnIndex(UPLOAD_TYPE));
        draft.mExportPath = cursor.getString(cursor.getColumnIndex(EXPORT_PATH));
        draft.mFrameEffectId = cursor.getString(cursor.getColumnIndex(FRAME_EFFECT_ID));
        draft.mFrameEffectName = cursor.getString(cursor.getColumnIndex(FRAME_EFFECT_NAME));
        draft.mEffectId = cursor.getString(cursor.getColumnIndex(EFFECT_ID));
        draft.mScreenMode = cursor.getInt(cursor.getColumnIndex(SCREEN_MODE));
        draft.mScreenState = cursor.getInt(cursor.getColumnIndex(SCREEN_STATE));


        // Has to run before the padding steps below, which read mVideos.size(); parseVideos always
        // assigns both track maps, empty when the column is empty.
        String video = cursor.getString(cursor.getColumnIndex(VIDEOS));
        parseVideos(draft,video,true);
        String video2 = cursor.getString(cursor.getColumnIndex(VIDEOS2));
        parseVideos(draft,video2,false);
        DebugLog.i("log.backDraft", "  video: " + draft.mVideos + "  video2: " + draft.mVideos2);


        String audioPos = cursor.getString(cursor.getColumnIndex(AUDIO_PAUSE_POS));
        // A NULL column leaves mAudioPausePos unassigned here, so initAudioPos can compute it once
        // music is attached.
        if (audioPos != null) {
            draft.mAudioPausePos = parseAudioPausePos(audioPos);
        }
        DebugLog.i("dev.log.playAudio", " audioPos:  " + audioPos + "   mAudioPos:   " + draft.mAudioPausePos);

        String audioPos2 = cursor.getString(cursor.getColumnIndex(AUDIO_PAUSE_POS2));
        if (audioPos2 !=null){
            draft.mAudioPausePos2 = parseAudioPausePos(audioPos2);
        }

        String filter = cursor.getString(cursor.getColumnIndex(CAMERA_FILTER));

        if (filter != null) {
            draft.mCameraFilters = parseCameraFilter(filter);
        }

        // Example: three clips and no stored filters give three copies of the placeholder filter
        // name.
        if (draft.mCameraFilters==null ||
                draft.mCameraFilters.size()==0){
            draft.mCameraFilters = new ArrayList<>();
            for (int i=0; i<draft.mVideos.size(); i++){
                draft.mCameraFilters.add("无");
            }
        }

        String filter2 = cursor.getString(cursor.getColumnIndex(CAMERA_FILTER2));
        if (filter2 != null) {
            draft.mCameraFilters2 = parseCameraFilter(filter2);
        }

        // The second track may have no clips, and then this stays an empty list.
        if (draft.mCameraFilters2 ==null ||
                draft.mCameraFilters2.size()==0){
            draft.mCameraFilters2 = new ArrayList<>();
            if (draft.mVideos2!=null){
                for (int i=0; i<draft.mVideos2.size(); i++){
                    draft.mCameraFilters2.add("无");
                }
            }

        }


        String speedMode = cursor.getString(cursor.getColumnIndex(SPEED_MODE));
        // Each clip defaults to speed 0 when nothing usable is stored.
        draft.mSpeeds = ShotDraft.parseSpeedMode(speedMode);
        if (draft.mSpeeds ==null || draft.mSpeeds.size()==0){
            draft.mSpeeds = new ArrayList<>();
            for (int i=0; i<draft.mVideos.size(); i++){
                draft.mSpeeds.add(0);
            }
        }

        String actions = cursor.getString(cursor.getColumnIndex(ACTIONCLASS));
        // Each clip defaults to XlpsActionItem.NO_CLASS when nothing usable is stored.
        draft.mActionClass = ShotDraft.parseActionClass(actions);
        if (draft.mActionClass ==null || draft.mActionClass.size() ==0){
            draft.mActionClass = new ArrayList<>();
            for (int i=0; i<draft.mVideos.size(); i++){
                draft.mActionClass.add(XlpsActionItem.NO_CLASS);
            }
        }

        String actions2 = cursor.getString(cursor.getColumnIndex(ACTIONCLASS2));
        draft.mActionClass2 = ShotDraft.parseActionClass(actions2);
        if (draft.mActionClass2 ==null || draft.mActionClass2.size() ==0){
            draft.mActionClass2 = new ArrayList<>();
            if (draft.mVideos2!=null) {
                for (int i = 0; i < draft.mVideos2.size(); i++) {
                    draft.mActionClass2.add(XlpsActionItem.NO_CLASS);
                }
            }
        }




        draft.mFirstComposedVideo = cursor.getString(cursor.getColumnIndex(FIRST_COMPOSED_VIDEO));
        draft.mComposeVideoPath = cursor.getString(cursor.getColumnIndex(COMPOSED_VIDEO));
        draft.mJsonPath = cursor.getString(cursor.getColumnIndex(JSONPATH));
        draft.mProjectContent = cursor.getString(cursor.getColumnIndex(PROJECTCONTENT));
        draft.mSecondComposedVideo = cursor.getString(cursor.getColumnIndex(SECOND_COMPOSED_VIDEO));
        // The stored pause text is converted through ShotDraft's helper; the log line below reads
        // the same column a second time.
        draft.mFirstVideoPauseList = ShotDraft.convertStrToVideoPausePos(cursor.getString(cursor.getColumnIndex(FIRST_VIDEO_PAUSE_POS)));
        AppLogger.log("xlps_screen", " get from db ="+cursor.getString(cursor.getColumnIndex(FIRST_VIDEO_PAUSE_POS)));

        // Location is stored as JSON text from XlpsLocationInfo.toJsonString and parsed back by
        // its counterpart.
        String locationInfoJson = cursor.getString(cursor.getColumnIndex(LOCATIONINFO));
        draft.mLocationInfo = XlpsLocationInfo.parseFromJsonString(locationInfoJson);
        return draft;
    }

    /**
     * Parses a serialized clip list into an ordered path-to-duration map and a path-to-action map,
     * storing them on the first track when hasPrior is true or on the second when it is false.
     * Durations are divided by 1000 on the way in, so a stored 3000 becomes 3. LinkedHashMap keeps
     * clip order through the round trip; a repeated path overwrites the earlier value but keeps
     * its first position.
     */
    private void parseVideos(ShotDraft shotDraft,String video,boolean hasPrior) {
        DebugLog.i("dev.log.xlps", "videos: " + video);
        LinkedHashMap<String,Long> videoMap;
        LinkedHashMap<String,String> actionMap ;

        videoMap = new LinkedHashMap<String,Long>();
        actionMap = new LinkedHashMap<String, String>();

        // Empty or null text still installs empty maps, so callers can call size() without a null
        // check.
        if (TextUtils.isEmpty(video)){
            if (hasPrior) {
                shotDraft.mVideos = videoMap;
                shotDraft.mVideosActions = actionMap;
            }else{
                shotDraft.mVideos2 = videoMap;
                shotDraft.mVideosActions2 = actionMap;
            }
            return;
        }


        // A '[' anywhere in the text selects the JSON branch; otherwise the text is taken as the
        // legacy map form.
        if (!video.contains("[")){
            // legacy format: "{path=duration, path=duration}"
            try {
                if (video != null) {
                    // Strips the outer braces and splits the entries, so "{a=3000, b=5000}" gives
                    // a=3 and b=5. The legacy form has no actions, so actionMap stays empty.
                    String[] entryStr = video.substring(1, video.length() - 1).split(",");
                    for (String s : entryStr) {
                        // An entry without '=' throws ArrayIndexOutOfBoundsException, which is
                        // swallowed, so the entries parsed before it are kept.
                        String[] pair = s.trim().split("=");
                        videoMap.put(pair[0], Long.valueOf(pair[1]) / 1000);
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }else{

            JSONArray vs = null;
            try {
                // Each element needs path and duration, and action defaults to "0". Example:
                // [{"path":"a","duration":3000,"action":"2"}] gives a=3 with action "2". A
                // JSONException stops parsing but keeps the entries already read.
                vs = new JSONArray(video);
                for (int i= 0; i<vs.length(); i++){
                    JSONObject  vi =(JSONObject)vs.get(i);
                    String path = vi.getString("path");
                    Long time = vi.getLong("duration");
                    String action = vi.optString("action","0");
                    videoMap.put(path, time/1000);
                    actionMap.put(path,action);
                }
            } catch (JSONException e) {

            }

        }

        DebugLog.i("log.backDraft", " ================= " + videoMap);
        if (hasPrior) {
            shotDraft.mVideos = videoMap;
            shotDraft.mVideosActions = actionMap;

        }else{
            shotDraft.mVideos2 = videoMap;
            shotDraft.mVideosActions2 = actionMap;
        }
    }

    /**
     * Looks up music by musicid; only the first matching row is used.
     */
    private MusicInfo queryMusicInfo(SQLiteDatabase db, int musicId) {
        Cursor cc = db.rawQuery("SELECT * from " + MUSIC_TABLE_NAME + "  WHERE " + _MUSICID + "=" + musicId, null);
        return resolveMusicCursor(cc);
    }

    /**
     * Matches on the url column, which holds the encoded form; callers pass the encoded path read
     * from the draft row.
     */
    private MusicInfo queryMusicInfo(SQLiteDatabase db, String url) {
        Cursor cc = db.rawQuery("SELECT * from " + MUSIC_TABLE_NAME + "  WHERE " + URL + "=?", new String[]{url});
        return resolveMusicCursor(cc);
    }

    /**
     * Builds a MusicInfo from the first row only, returning null when there is none, and closes
     * any non-null cursor it is given, so callers cannot reuse it.
     */
    private MusicInfo resolveMusicCursor(Cursor cc) {
        MusicInfo musicInfo = null;
        if (cc != null && cc.moveToNext()) {
            musicInfo = new MusicInfo();
            musicInfo.categoryId = cc.getLong(cc.getColumnIndex(CATEGORYID));
            musicInfo.name = cc.getString(cc.getColumnIndex(NAME));
            musicInfo.iconUrl = cc.getString(cc.getColumnIndex(ICONURL));
            musicInfo.orderId = cc.getLong(cc.getColumnIndex(ORDERID));
            musicInfo.version = cc.getLong(cc.getColumnIndex(MUSIC_VERSION));

            musicInfo.musicId = cc.getLong(cc.getColumnIndex(_MUSICID));
            musicInfo.title = cc.getString(cc.getColumnIndex(MUSIC_TITLE));
            musicInfo.singer = cc.getString(cc.getColumnIndex(SINGER));
            musicInfo.url = cc.getString(cc.getColumnIndex(URL));
            // Undoes the encoding applied by createMusicContentFrom.
            musicInfo.url = URLCodeUtil.URLDecodeUTF8(musicInfo.url);
            musicInfo.md5 = cc.getString(cc.getColumnIndex(MD5));
            musicInfo.posterUrl = cc.getString(cc.getColumnIndex(POSTERURL));
            musicInfo.type = cc.getString(cc.getColumnIndex(MUSIC_TYPE));
            musicInfo.fileName = cc.getString(cc.getColumnIndex(FILENAME));
            musicInfo.duration = cc.getLong(cc.getColumnIndex(DURATION));
            //设置from,对localpath赋值
            int from = cc.getInt(cc.getColumnIndex(FROM));
            MusicInfo.MusicFrom musicFrom=from==1? MusicInfo.MusicFrom.LOCAL : MusicInfo.MusicFrom.APP;
            musicInfo.setFrom(musicFrom);
            // For local music the decoded url doubles as the file path.
            if (musicFrom== MusicInfo.MusicFrom.LOCAL){
                musicInfo.localPath=musicInfo.url;
            }
        }
        if (cc != null) {
            cc.close();
        }
        return musicInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full version-11 layout here and never run onUpgrade.
        db.execSQL(createDraftSQLStatement());
        db.execSQL(createMusicSQLStatement());
    }

    /**
     * Steps are cumulative: an upgrade from version v runs every later old < N block in order, so
     * a version-5 database gains the columns of versions 6 through 11.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int news) {
        // This first block runs only when upgrading from version 1.
        if (old == 1) {
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + " ADD " + FILTERINDEX + " INTEGER DEFAULT '0'");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + " ADD " + COVERTINDEX + " INTEGER DEFAULT '-1'");
        }
        if(old < 3){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + " ADD " + MUSIC_PATH + " TEXT");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + " ADD " + CHANGE_MUSIC_PATH + " TEXT");

            // This step also alters the music table, adding the origin flag with default 0, so
            // older music rows read back as app music.
            db.execSQL("ALTER TABLE " + MUSIC_TABLE_NAME + " ADD " + FROM + " INTEGER DEFAULT '0'");
        }

        if (old < 4){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ CAMERA_FILTER +"  TEXT  ");
        }

        if (old < 5){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ SPEED_MODE +"  TEXT  ");
        }

        if (old < 6){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ AUDIO_PAUSE_POS +"  TEXT  ");
        }

        if (old < 7){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ UPLOAD_TYPE +"  INTEGER  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ EXPORT_PATH  +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ FRAME_EFFECT_ID +"  TEXT  ");
            db.execSQL("ALTER TABLE "+ DRAGT_TABLE_NAME + "  ADD " + FRAME_EFFECT_NAME +"  TEXT  ");
            db.execSQL("ALTER TABLE "+ DRAGT_TABLE_NAME + "  ADD " + EFFECT_ID + "  TEXT  ");
        }

        if (old < 8){
            db.execSQL("ALTER TABLE "+ DRAGT_TABLE_NAME + "  ADD "+ ACTIONCLASS +"  TEXT  ");
        }



        if (old <9){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ VIDEOS2  +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ ACTIONCLASS2  +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ CAMERA_FILTER2  +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ SCREEN_MODE +"  INTEGER  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ SCREEN_STATE +"  INTEGER  ");
        }

        if (old < 10){
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ COMPOSED_VIDEO +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ FIRST_COMPOSED_VIDEO +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ SECOND_COMPOSED_VIDEO +"  TEXT  ");
            db.execSQL("ALTER TABLE " + DRAGT_TABLE_NAME + "  ADD "+ FIRST_VIDEO_PAUSE_POS +"  TEXT  ");

        }

        if (old <11){
            // This is the latest step; a further schema change needs a new old < 12 block, with
            // VERSION raised to 12.
            db.execSQL("ALTER TABLE "+ DRAGT_TABLE_NAME + "  ADD "+ AUDIO_PAUSE_POS2 +"  TEXT  ");
        }
    }

    /**
     * Saves a draft by inserting it when no row has its id and updating it otherwise, then upserts
     * its change-music and main-music records. A draft without a positive id gets the current time
     * in milliseconds as its id, and the save time is refreshed on every call; both are written
     * back into the passed draft. Returns true unless the draft row write reported -1, so an
     * update matching zero rows still returns true.
     */
    public boolean inserDraft(ShotDraft draft) {
        DebugLog.i("xlps.load.shoft","insert1");
        if (draft == null) return false;
        Date curDate = new Date();
        if (draft.mId <= 0) {
            draft.mId = curDate.getTime();// 用创建时间区分本地缓存。
        }
        draft.mTime = curDate.getTime();
        SQLiteDatabase db = this.getWritableDatabase();
        DebugLog.i("xlps.load.shoft","insert2 : "+draft.mId+" isLocal:  "+draft.mIsLocalVideo);
        if (db != null) {
            ContentValues values = createContentFrom(draft);
            // The existence check by id chooses between update and insert, because the id is the
            // primary key and inserting an existing id would fail with -1.
            Cursor cursor = db.query(DRAGT_TABLE_NAME, new String[]{ID}, ID + "=?", new String[]{draft.mId + ""}, null, null, null);
            long row;
            if (cursor != null && cursor.moveToNext()) {
                row = db.update(DRAGT_TABLE_NAME, values, ID + "=?", new String[]{draft.mId + ""});
               DebugLog.i("xlps.load.back","insert4: row: "+row);
            } else {
                row = db.insert(DRAGT_TABLE_NAME, null, values);
                DebugLog.i("xlps.load.shoft","insert3: row: "+row);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The change music is saved before the main music; both blocks run the same lookup and
            // upsert on their own.
            if (draft.mChangeMusicInfo != null) {
                Cursor c = null;
                c = db.query(MUSIC_TABLE_NAME, new String[]{_MUSICID}, _MUSICID + "=?",
                        new String[]{draft.mChangeMusicInfo.musicId + ""}, null, null, null);

                // For local music the musicid lookup is replaced by a lookup on the encoded url,
                // and the first cursor is closed before it is replaced.
                if (draft.mChangeMusicInfo.isFromLocal()){
                    if (c != null) {
                        c.close();
                    }
                    c = db.query(MUSIC_TABLE_NAME, new String[]{URL}, URL + "=?",
                            new String[]{URLCodeUtil.URLEncodeUTF8(draft.mChangeMusicInfo.url) + ""}, null, null, null);
                }

                // An existing row is updated, matched by musicid, or by url for local music (all
                // local music shares musicid -1).
                if (c != null && c.moveToNext()) {
                    db.update(MUSIC_TABLE_NAME, createMusicContentFrom(draft.mChangeMusicInfo),
                            (draft.mChangeMusicInfo.isFromLocal() ? URL : _MUSICID) + "=?",
                            new String[]{draft.mChangeMusicInfo.isFromLocal()
                                    ? URLCodeUtil.URLEncodeUTF8(draft.mChangeMusicInfo.url)
                                    : draft.mChangeMusicInfo.musicId + ""});
                } else {
                    db.insert(MUSIC_TABLE_NAME, null,
                            createMusicContentFrom(draft.mChangeMusicInfo));
                }
                if (c != null) {
                    c.close();
                }
            }

            // Same upsert as above for the main music, so a later load can resolve MUSICID or
            // MUSIC_PATH against this table.
            if (draft.mMusicInfo != null) {
                Cursor c = null;
                c = db.query(MUSIC_TABLE_NAME, new String[]{_MUSICID}, _MUSICID + "=?",
                        new String[]{draft.mMusicInfo.musicId + ""}, null, null, null);

                if (draft.mMusicInfo.isFromLocal()){
                    if (c != null) {
                        c.close();
                    }
                     c = db.query(MUSIC_TABLE_NAME, new String[]{URL}, URL + "=?",
                            new String[]{URLCodeUtil.URLEncodeUTF8(draft.mMusicInfo.url) + ""}, null, null, null);
                }

                if (c != null && c.moveToNext()) {
                    db.update(MUSIC_TABLE_NAME, createMusicContentFrom(draft.mMusicInfo),
                             (draft.mMusicInfo.isFromLocal() ? URL : _MUSICID) + "=?",
                            new String[]{draft.mMusicInfo.isFromLocal()
                                    ? URLCodeUtil.URLEncodeUTF8(draft.mMusicInfo.url)
                                    : draft.mMusicInfo.musicId + ""});
                } else {
                    db.insert(MUSIC_TABLE_NAME, null,
                            createMusicContentFrom(draft.mMusicInfo));
                }
                if (c != null) {
                    c.close();
                }
            }
            // The music writes do not affect the returned result, which reflects only the draft
            // row.
            db.close();
            return row >= 0;

        } else {
            return false;
        }
    }

    /**
     * Deletes the draft row with this draft's id, skipping drafts whose id is -1. For a
     * local-video draft it then also deletes every other local draft that shares any clip path
     * with it. The music table is left unchanged.
     */
    public void deleteDraft(ShotDraft draft) {

        if (draft != null) {
            AppLogger.log("dev.log.backdraft", "dbhelper:  deleteDraft delete id: "+draft.mId);
            if (draft.mId != -1) {
                SQLiteDatabase db = this.getWritableDatabase();
                if (db != null) {
                    int row = db.delete(DRAGT_TABLE_NAME, ID + "=?", new String[]{draft.mId + ""});
                    AppLogger.log("xlps.load.shoft", "dbhelper: delete draft: " + row +"   isLocal:   "+draft.mIsLocalVideo );

                    // also delete other local drafts that share one of this draft's videos
                    if(draft.mIsLocalVideo) {
                        Cursor cursor = db.rawQuery("SELECT * FROM xlps_draft  WHERE  islocalvideo=?", new String[]{1+""});
                        Set<String> videos = draft.mVideos.keySet();
                        AppLogger.log("xlps.load.shoft", "cursor: " + cursor);
                        if (cursor != null) {
                            for (String v: videos){
                                AppLogger.log("xlps.load.shoft", "the path:: "+v);
                                // The cursor is rewound for each path so every local row is
                                // checked against every path. Example: deleting A with clips p1
                                // and p2 also removes a local draft B that holds p2, whatever
                                // other clips B has.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    ShotDraft d = parseDraftFrom(cursor);
                                    if (d.mVideos != null && d.mVideos.size()>0) {
                                        if (d.mVideos.containsKey(v)) {
                                            db.delete(DRAGT_TABLE_NAME, ID + "=?", new String[]{d.mId + ""});
                                        }
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                }
                db.close();
            }
        }
    }

    /**
     * Removes every draft row, auto-saved ones included, and returns the count; music rows are
     * kept.
     */
    public int clearAllDraft(){
        DebugLog.i("dev.log.backdraft", "clear All  draft =========  ");
        int row =0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            row =db.delete(DRAGT_TABLE_NAME, null, null);
        }
        db.close();
        return row;
    }

    /**
     * Loads the first draft whose type is 1, with its music and derived audio positions, or
     * returns null when there is none. Any exception is caught, and then the draft built so far,
     * or null, is returned; once the query has run, the cursor and database are closed in the
     * finally block.
     */
    public ShotDraft queryAutoSavedDraft(){
        ShotDraft draft = null;
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            if (db != null) {
                Cursor cc = db.rawQuery("SELECT * FROM " + DRAGT_TABLE_NAME + "  WHERE  "
                        + DRAFT_TYPE + "=?", new String[]{1+""});
                try {
                    if (cc != null && cc.moveToNext()) {
                        draft = parseDraftFrom(cc);
                        draft.mMusicInfo = getMusicFromCursor(db, cc, MUSICID, MUSIC_PATH);
                        if (draft.mMusicClipInfo != null) {
                            // The clip info gets the resolved main music, so the clip and the
                            // draft share the same MusicInfo object.
                            draft.mMusicClipInfo.setMusicInfo(draft.mMusicInfo);
                        }
                        draft.mChangeMusicInfo = getMusicFromCursor(db, cc, CHANGEMUSICID, CHANGE_MUSIC_PATH);
                        initAudioPos(draft);

                        if (draft.mCameraFilters ==null || draft.mCameraFilters.size() ==0){
                            draft.mCameraFilters = new ArrayList<>();
                            for (int i=0; i<draft.mVideos.size();i++){
                                draft.mCameraFilters.add("无");
                            }
                        }
                    }
                } finally {
                    if (cc != null) {
                        cc.close();
                    }
                    db.close();
                }
            }
        }catch (Exception e){

        }



        return draft;
    }

    /**
     * Deletes every draft of type 1 and returns how many rows were removed.
     */
    public int clearAutoSavedVideo(){
        DebugLog.i("dev.log.backdraft", "clear Auto saved ");
        int result=0;
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            result = db.delete(DRAGT_TABLE_NAME, DRAFT_TYPE + "=?", new String[]{1 + ""});
            db.close();
        }
        return result;
    }

    /**
     * Returns every draft row, auto-saved included, newest save time first, since inserDraft
     * refreshes TIME on each save. Each row is parsed, its two music references are resolved, the
     * clip info is linked and missing audio positions are derived. The database stays open through
     * the loop because getMusicFromCursor queries it for each row.
     */
    public List<ShotDraft> queryDraft() {
        List<ShotDraft> drafts = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor mCursor = db.query(DRAGT_TABLE_NAME, null,
                    null,
                    null, null, null, TIME + " DESC ");
            DebugLog.i("dev.log.backDraft","back draft : "+ mCursor);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ShotDraft draft = parseDraftFrom(mCursor);

                    DebugLog.i("log.backDraft", "query back draft--- : " +  draft.mVideos.size());
                    draft.mMusicInfo = getMusicFromCursor(db, mCursor, MUSICID, MUSIC_PATH);
                    if (draft.mMusicClipInfo != null) {
                        draft.mMusicClipInfo.setMusicInfo(draft.mMusicInfo);
                    }
                    draft.mChangeMusicInfo = getMusicFromCursor(db, mCursor, CHANGEMUSICID, CHANGE_MUSIC_PATH);
                    DebugLog.i("dev.log.upgrade", "musicInfo: " + draft.mMusicInfo +" pause:  "+draft.mAudioPausePos);
                    initAudioPos(draft);
                    drafts.add(draft);
                }
                mCursor.close();
                db.close();
            }
        }
        return drafts;
    }

    /**
     * Turns auto-saved drafts into ordinary ones by setting their type to 2, except for the row
     * whose id equals notUpdateId. Example: type-1 rows 100 and 200 with notUpdateId 200 leave 200
     * as type 1 and change 100 to 2. An id that matches no row converts all of them.
     */
    public void changeAutoDraftToNormal(long notUpdateId){
        SQLiteDatabase db = getWritableDatabase();
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT "+ID+" FROM " + DRAGT_TABLE_NAME + "  WHERE  "
                    + DRAFT_TYPE + "=?", new String[]{1+""});
            while (cursor.moveToNext()){
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                if (id != notUpdateId){
                    ContentValues values = new ContentValues();
                    values.put(DRAFT_TYPE,2);
                    db.update(DRAGT_TABLE_NAME,values,ID+"=?",new String[]{""+id});
                }
            }
            cursor.close();
            db.close();
        }
    }
}
