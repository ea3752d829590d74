/*
 * Lets nested child fragments start activities for a result and get that result back. A child
 * passes its request up to the root FixFragment. The root sets bit 15 on the request code and
 * records the child's mWho in a SparseArray keyed by that flagged code, counting repeated
 * requests. When a flagged result arrives, onActivityResult looks up the record, decrements or
 * removes it, finds the child by who and hands it the result with the flag masked off. Pending
 * records survive recreation through onSaveInstanceState and onCreate under mWho +
 * ":request_info".
 */
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;

public class FixFragment extends Fragment
{
  private static final String LOG_TAG = "FixFragment";
  private static final String SAVED_REQUEST_INFO = ":request_info";
  private SparseArray<RequestInfo> mRequestInfos;

  private void startActivityForResultFromChild(String who, Intent intent, int requestCode)
  {
    if (this.mRequestInfos == null)
      this.mRequestInfos = new SparseArray();
    // bit 15 marks a request started on behalf of a child fragment
    int flaggedCode = 0x8000 | requestCode & 0x7FFF;
    // For requestCode 5 the key is 0x8005 (32773). A second pending request with the same key only
    // increments count, so the first child's who is kept.
    RequestInfo requestInfo = this.mRequestInfos.get(flaggedCode);
    if (requestInfo == null)
    {
      requestInfo = new RequestInfo(who);
      this.mRequestInfos.put(flaggedCode, requestInfo);
    }
    else
    {
      ++requestInfo.count;
    }
    _startActivityForResult(intent, flaggedCode);
  }

  /**
   * A fragment with no parent starts the activity itself. A nested one walks up to the topmost
   * ancestor, which must be a FixFragment.
   */
  public void _startActivityForResult(Intent intent, int requestCode)
  {
    if (this.mParentFragment == null)
    {
      super.startActivityForResult(intent, requestCode);
    }
    else
    {
      // the request is routed through the root fragment
      Fragment root = this.mParentFragment;
      while (root.mParentFragment != null)
        root = root.mParentFragment;
      // If the root is not a FixFragment, the request is only logged and no activity is started.
      if (!(root instanceof FixFragment))
        Logger.d("FixFragment", "startActivityForResult() be called, but the root fragment is not a FixFragment.");
      else
        ((FixFragment)root).startActivityForResultFromChild(this.mWho, intent, requestCode);
    }
  }

  protected final FragmentManager fetchChildFragmentManager()
  {
    return this.mChildFragmentManager;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only results with bit 15 set are treated as belonging to a child; all others go straight to
    // super.
    if ((0x8000 & requestCode) != 0)
    {
      RequestInfo requestInfo;
      if (this.mRequestInfos == null)
        requestInfo = null;
      else
        requestInfo = this.mRequestInfos.get(requestCode & 0xFFFF);
      if (requestInfo != null)
      {
        // The record is dropped once its last outstanding request is answered; otherwise one
        // pending request is taken off the count.
        if (requestInfo.count <= 1)
          this.mRequestInfos.remove(requestCode);
        else
          --requestInfo.count;
      }
      String who;
      if (requestInfo == null)
        who = null;
      else
        who = requestInfo.who;
      Fragment child;
      if (who == null)
        child = null;
      else
        child = findFragmentByWho(who);
      if (child == null)
        Logger.d("FixFragment", "Activity result no fragment exists for who: " + who);
      else
        child.onActivityResult(requestCode & 0x7FFF, resultCode, data);
    }
    // super runs for every result, whether it is flagged or not.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The pending records are restored before super.onCreate, so they are in place before child
    // fragments are recreated.
    if ((savedInstanceState != null) && (savedInstanceState.containsKey(this.mWho + ":request_info")))
      this.mRequestInfos = savedInstanceState.getSparseParcelableArray(this.mWho + ":request_info");
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Nothing is written when there are no pending records, so onCreate then finds no key and
    // leaves the field null.
    if ((this.mRequestInfos != null) && (this.mRequestInfos.size() > 0))
      outState.putSparseParcelableArray(this.mWho + ":request_info", this.mRequestInfos);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    // The mask rejects bit 15 and everything above it, including negative codes; for example
    // 0x8000 throws, while 0x7FFF passes.
    if ((requestCode & 0xFFFF8000) != 0)
      throw new IllegalArgumentException("Can only use lower 15 bits for requestCode");
    _startActivityForResult(intent, requestCode);
  }

  static class AccessTag
  {
  }

  /**
   * Pending-request record holding the requesting child's who and how many of its requests are
   * still outstanding.
   */
  public static class RequestInfo
    implements Parcelable
  {
    public static final Parcelable.Creator<RequestInfo> CREATOR = new ParcelCreator();
    int count = 0;
    final String who;

    /**
     * Reads who and then count, the same order that writeToParcel writes them.
     */
    RequestInfo(Parcel source)
    {
      this.who = source.readString();
      this.count = source.readInt();
    }

    RequestInfo(String who)
    {
      this.who = who;
      // A new record counts the request that created it.
      this.count = 1;
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeString(this.who);
      dest.writeInt(this.count);
    }

    /** Rebuilds the pending child requests of a FixFragment from its saved state. */
    static class ParcelCreator implements Parcelable.Creator<RequestInfo>
    {
      @Override
      public RequestInfo createFromParcel(Parcel source)
      {
        return new RequestInfo(source);
      }

      @Override
      public RequestInfo[] newArray(int size)
      {
        return new RequestInfo[size];
      }
    }
  }
}
