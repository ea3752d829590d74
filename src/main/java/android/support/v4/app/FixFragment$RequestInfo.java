package android.support.v4.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so that pending child requests survive in the saved instance state.
 */
public class FixFragment$RequestInfo
  implements Parcelable
{
  public static final Parcelable.Creator<FixFragment$RequestInfo> CREATOR = new FixFragment$RequestInfo$1();
  int count = 0;
  final String who;

  /**
   * Reads the fields in the same order writeToParcel writes them: who, then count.
   */
  FixFragment$RequestInfo(Parcel paramParcel)
  {
    this.who = paramParcel.readString();
    this.count = paramParcel.readInt();
  }

  FixFragment$RequestInfo(String paramString)
  {
    this.who = paramString;
    // A new entry counts its own first launch.
    this.count = 1;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeString(this.who);
    paramParcel.writeInt(this.count);
  }
}
