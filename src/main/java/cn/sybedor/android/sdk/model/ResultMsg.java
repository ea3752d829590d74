/*
 * Wraps the single msg string of a result, with the known values ignore, ok and shared kept as
 * constants, and a shared parser.
 */
package cn.sybedor.android.sdk.model;

public class ResultMsg implements KscResult {
    private static final String KEY_MSG = "msg";

    public static final String MSG_IGNORE = "ignore";
    public static final String MSG_OK = "ok";
    public static final String MSG_SHARED = "shared";

    public static final KscDataParser PARSER = new ResultMsgParser();

    public final String msg;
    ResultMsg(String msg){
        this.msg = msg;
    }
}
