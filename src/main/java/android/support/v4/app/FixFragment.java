package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;

/**
 * Lets nested child fragments start activities for a result through the root FixFragment, so each
 * result comes back to the child that asked for it.
 */
public class FixFragment extends Fragment
{
  private static final String LOG_TAG = "FixFragment";
  private static final String SAVED_REQUEST_INFO = ":request_info";
  /**
   * Keyed by the flagged request code. Each entry holds the requesting child's mWho and how many
   * launches with that code are still pending.
   */
  private SparseArray<RequestInfo> mRequestInfos;

  /**
   * Runs on the root fragment. A repeat launch with the same code only raises the count, and the
   * who of the first launch is kept.
   */
  private void startActivityForResultFromChild(String paramString, Intent paramIntent, int paramInt)
  {
    if (this.mRequestInfos == null)
      this.mRequestInfos = new SparseArray();
    // bit 15 marks a request started on behalf of a child fragment
    int i = 0x8000 | paramInt & 0x7FFF;
    // For example, request code 5 is stored under 0x8005 (32773).
    RequestInfo localRequestInfo = this.mRequestInfos.get(i);
    if (localRequestInfo == null)
    {
      localRequestInfo = new RequestInfo(paramString);
      this.mRequestInfos.put(i, localRequestInfo);
    }
    else
    {
      ++localRequestInfo.count;
    }
    _startActivityForResult(paramIntent, i);
  }

  public void _startActivityForResult(Intent paramIntent, int paramInt)
  {
    if (this.mParentFragment == null)
    {
      super.startActivityForResult(paramIntent, paramInt);
    }
    else
    {
      // the request is routed through the root fragment
      Fragment localObject = this.mParentFragment;
      while (localObject.mParentFragment != null)
        localObject = localObject.mParentFragment;
      if (!(localObject instanceof FixFragment))
        Logger.d("FixFragment", "startActivityForResult() be called, but the root fragment is not a FixFragment.");
      else
        ((FixFragment)localObject).startActivityForResultFromChild(this.mWho, paramIntent, paramInt);
    }
  }

  protected final FragmentManager fetchChildFragmentManager()
  {
    return this.mChildFragmentManager;
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only results carrying the child flag are looked up. The child receives the code without the
    // flag, so 0x8005 arrives as 5.
    if ((0x8000 & paramInt1) != 0)
    {
      RequestInfo localRequestInfo;
      if (this.mRequestInfos == null)
        localRequestInfo = null;
      else
        localRequestInfo = this.mRequestInfos.get(paramInt1 & 0xFFFF);
      if (localRequestInfo != null)
      {
        // The last pending launch drops the entry; earlier ones only lower the count.
        if (localRequestInfo.count <= 1)
          this.mRequestInfos.remove(paramInt1);
        else
          --localRequestInfo.count;
      }
      String str;
      if (localRequestInfo == null)
        str = null;
      else
        str = localRequestInfo.who;
      Fragment localFragment;
      if (str == null)
        localFragment = null;
      else
        localFragment = findFragmentByWho(str);
      if (localFragment == null)
        Logger.d("FixFragment", "Activity result no fragment exists for who: " + str);
      else
        localFragment.onActivityResult(paramInt1 & 0x7FFF, paramInt2, paramIntent);
    }
    // The root's own handling runs as well, with the flagged code unchanged.
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Pending requests are restored under this fragment's mWho, so results that arrive after
    // recreation can still find their child.
    if ((paramBundle != null) && (paramBundle.containsKey(this.mWho + ":request_info")))
      this.mRequestInfos = paramBundle.getSparseParcelableArray(this.mWho + ":request_info");
    super.onCreate(paramBundle);
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    // Nothing is saved when no request is pending.
    if ((this.mRequestInfos != null) && (this.mRequestInfos.size() > 0))
      paramBundle.putSparseParcelableArray(this.mWho + ":request_info", this.mRequestInfos);
    super.onSaveInstanceState(paramBundle);
  }

  @Override
  public void startActivityForResult(Intent paramIntent, int paramInt)
  {
    // Bit 15 and above are reserved for the child flag, so callers may only use codes 0 to 32767.
    if ((paramInt & 0xFFFF8000) != 0)
      throw new IllegalArgumentException("Can only use lower 15 bits for requestCode");
    _startActivityForResult(paramIntent, paramInt);
  }

  /**
   * Declares no fields or methods.
   */
  static class AccessTag
  {
  }

  /**
   * Parcelable so that pending child requests survive in the saved instance state.
   */
  public static class RequestInfo
    implements Parcelable
  {
    public static final Parcelable.Creator<RequestInfo> CREATOR = new ParcelCreator();
    int count = 0;
    final String who;

    /**
     * Reads the fields in the same order writeToParcel writes them: who, then count.
     */
    RequestInfo(Parcel paramParcel)
    {
      this.who = paramParcel.readString();
      this.count = paramParcel.readInt();
    }

    RequestInfo(String paramString)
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

    /** Rebuilds the pending child requests of a FixFragment from its saved state. */
    static class ParcelCreator implements Parcelable.Creator<RequestInfo>
    {
      @Override
      public RequestInfo createFromParcel(Parcel paramParcel)
      {
        return new RequestInfo(paramParcel);
      }

      @Override
      public RequestInfo[] newArray(int paramInt)
      {
        return new RequestInfo[paramInt];
      }
    }
  }
}
