/*
 * An OAuth key and secret that can be written to and rebuilt from a Parcel.
 */
package cn.sybedor.android.sdk.oauth;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessToken extends OAuthToken implements Parcelable{
	public static final Parcelable.Creator CREATOR =
	        new ActivitiesInfoParser();
	
	/**
	 * Java evaluates the arguments left to right, so the key is read before the secret, the order
	 * writeToParcel writes them in.
	 */
	AccessToken(Parcel p){
		super(p.readString(), p.readString());
	}
	
	public AccessToken(String key, String secret) {
		super(key, secret);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getKey());
        out.writeString(getSecret());
    }
}
