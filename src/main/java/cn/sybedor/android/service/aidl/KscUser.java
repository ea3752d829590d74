/*
 * Extends UserInfo with an account, a token and a component name, and appends these three values
 * after the parent's fields when the object is parcelled.
 */
package cn.sybedor.android.service.aidl;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

public class KscUser extends UserInfo
{
  public static final Parcelable.Creator CREATOR = new KscUserCreator();
  public String account;
  public ComponentName component;
  public String token;

  /**
   * Unparcelling goes through the parent constructor; the three extra fields get values from the
   * readFromParcel override only if that constructor calls it.
   */
  public KscUser(Parcel parcel)
  {
    super(parcel);
  }

  public KscUser(UserInfo info, String account, String token, ComponentName component)
  {
    // Copies the nine parent fields through info's getters, so info must not be null.
    super(info.getFirstField(), info.getSecondField(), info.getThirdField(), info.getFourthField(), info.getFifthField(), info.getSixthField(), info.getSeventhField(), info.getEighthField(), info.getNinthField());
    this.account = account;
    this.token = token;
    this.component = component;
  }

  protected void readFromParcel(Parcel parcel)
  {
    // The parent's fields are read first, then account, token and component, the same order
    // writeToParcel uses. Reordering either method would corrupt the other side's read.
    super.readFromParcel(parcel);
    this.account = parcel.readString();
    this.token = parcel.readString();
    this.component = ((ComponentName)parcel.readParcelable(ComponentName.class.getClassLoader()));
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeString(this.account);
    parcel.writeString(this.token);
    // writeParcelable records the component's class before its data, which is why the read side
    // supplies ComponentName's class loader; a null component is allowed.
    parcel.writeParcelable(this.component, 0);
  }
}
