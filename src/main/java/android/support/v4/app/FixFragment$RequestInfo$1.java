package android.support.v4.app;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds the pending child requests of a FixFragment from its saved state. */
class FixFragment$RequestInfo$1 implements Parcelable.Creator<FixFragment$RequestInfo>
{
  @Override
  public FixFragment$RequestInfo createFromParcel(Parcel paramParcel)
  {
    return new FixFragment$RequestInfo(paramParcel);
  }

  @Override
  public FixFragment$RequestInfo[] newArray(int paramInt)
  {
    return new FixFragment$RequestInfo[paramInt];
  }
}
