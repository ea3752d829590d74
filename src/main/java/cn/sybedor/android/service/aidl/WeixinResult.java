/*
 * Parcelable status report backed by a single Bundle, filled through setters for type, status,
 * counts, file paths, error code and error. It has no getters, so the values are only read back
 * from the parcelled Bundle.
 */
package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class WeixinResult
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new WeixinResultCreator();
  private Bundle bundle;

  public WeixinResult()
  {
    this.bundle = new Bundle();
  }

  /**
   * The bundle is assigned inside readFromParcel instead of being created here.
   */
  WeixinResult(Parcel parcel)
  {
    readFromParcel(parcel);
  }

  public WeixinResult(String type)
  {
    this.bundle = new Bundle();
    this.bundle.putString("type", type);
  }

  private void readFromParcel(Parcel parcel)
  {
    this.bundle = parcel.readBundle();
    // The class loader is needed so the serializable error stored by setError can be rebuilt on
    // the receiving side.
    this.bundle.setClassLoader(getClass().getClassLoader());
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * already_count and total_count are separate keys: setAlreadyCount(30) and setTotalCount(120)
   * store both, and neither setter checks one against the other.
   */
  public void setAlreadyCount(int count)
  {
    this.bundle.putInt("already_count", count);
  }

  public void setError(Throwable error)
  {
    this.bundle.putSerializable("error", error);
  }

  public void setErrorCode(int errorCode)
  {
    this.bundle.putInt("error_code", errorCode);
  }

  public void setLocalFile(String localFile)
  {
    this.bundle.putString("local_file", localFile);
  }

  public void setRemoteFile(String remoteFile)
  {
    this.bundle.putString("remote_file", remoteFile);
  }

  public void setStatus(int status)
  {
    this.bundle.putInt("status", status);
  }

  public void setTotalCount(int count)
  {
    this.bundle.putInt("total_count", count);
  }

  /**
   * The bundle is written whole, so an object made with the no-argument constructor and no setters
   * parcels as an empty bundle.
   */
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeBundle(this.bundle);
  }
}
