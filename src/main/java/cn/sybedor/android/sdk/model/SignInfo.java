package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * The answer to the daily check-in: its state (1 checked in now; negative codes such as -102 for
 * "already checked in today") and the points it gave.
 */
public class SignInfo extends AbsKscData {
    public static final KscDataParser<SignInfo> PARSER = new KscDataParser<SignInfo>() {
        @Override
        public SignInfo parse(Object data) {
            return new SignInfo(asMap(data));
        }
    };

    public final int state;
    public final int points;

    public SignInfo(Map map) {
        state = asNumber(map.get("state"), 0).intValue();
        points = asNumber(map.get("points"), 0).intValue();
    }
}
