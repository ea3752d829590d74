package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The answer to the daily check-in: its state (1 checked in now; negative codes such as -102 for
 * "already checked in today") and the points it gave.
 */
public class SignInfo extends AbsKscData implements Parcelable {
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

    private SignInfo(Parcel in) {
        state = in.readInt();
        points = in.readInt();
    }

    public static final Parcelable.Creator<SignInfo> CREATOR = new Parcelable.Creator<SignInfo>() {
        @Override
        public SignInfo createFromParcel(Parcel source) {
            return new SignInfo(source);
        }

        @Override
        public SignInfo[] newArray(int size) {
            return new SignInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(points);
    }
}
