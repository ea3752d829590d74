package cn.sybedor.android.sdk.model;

import java.util.ArrayList;

/**
 * Wrapper data from KSC server to a Result Object.
 * @see KscResult
 */
public class ExifInfoResult implements KscResult {
    public static final String KEY_RESULT = "result";
    public static final String FILES = "files";
    public String mResult;

    public ArrayList mFileInfos;
    
    public static final KscDataParser PARSER = new ExifInfoResultParser();

    /**
     * Keeps the given list reference, and the public fields stay writable afterwards.
     */
    ExifInfoResult(
            String result, ArrayList fileInfos) {
        mResult = result;
        mFileInfos = fileInfos;
    }
}
