/*
 * Parcelable result holder whose entire state is one Bundle. It carries an account name, at most
 * one result value under the key "result" and an optional error. Typed setters store the value,
 * and getResult hands it back as a plain Object.
 */
package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Result
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new ResultCreator();
  private Bundle bundle;

  public Result()
  {
    this.bundle = new Bundle();
  }

  /**
   * The bundle is assigned inside readFromParcel instead of being created here.
   */
  Result(Parcel parcel)
  {
    readFromParcel(parcel);
  }

  public Result(String account)
  {
    this.bundle = new Bundle();
    this.bundle.putString("account", account);
  }

  private void readFromParcel(Parcel parcel)
  {
    this.bundle = parcel.readBundle();
    // The class loader is set so that parcelable or serializable values inside the bundle, such as
    // the error, can be rebuilt with this app's classes when they are first read.
    this.bundle.setClassLoader(getClass().getClassLoader());
  }

  public int describeContents()
  {
    return 0;
  }

  public String getAccount()
  {
    return this.bundle.getString("account");
  }

  public Bundle getBundle()
  {
    return this.bundle;
  }

  public Throwable getError()
  {
    // Returns null when no error was set.
    return (Throwable)this.bundle.getSerializable("error");
  }

  /**
   * All the set*Result methods share the key "result", so the last call wins: setIntResult(3)
   * followed by setStringResult("a") leaves "a". A ClassCastException raised while reading is
   * turned into null.
   */
  public Object getResult()
  {
    Object result;
    try
    {
      result = this.bundle.get("result");
    }
    catch (ClassCastException e)
    {
      result = null;
    }
    return result;
  }

  public void setError(Throwable error)
  {
    this.bundle.putSerializable("error", error);
  }

  public void setIntResult(int value)
  {
    this.bundle.putInt("result", value);
  }

  public void setLongResult(long value)
  {
    this.bundle.putLong("result", value);
  }

  public void setParcelableListResult(ArrayList list)
  {
    this.bundle.putParcelableArrayList("result", list);
  }

  public void setParcelableResult(Parcelable value)
  {
    this.bundle.putParcelable("result", value);
  }

  public void setStringListResult(ArrayList list)
  {
    this.bundle.putStringArrayList("result", list);
  }

  public void setStringResult(String value)
  {
    this.bundle.putString("result", value);
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeBundle(this.bundle);
  }
}
