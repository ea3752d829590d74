package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The cloud user's profile as the account service hands it out: id, name, the largest file size
 * allowed, the quota (total, used, in the recycle bin), phone number, e-mail and portrait URL.
 * The nine fields travel in this order in the parcel.
 */
public class UserInfo implements Parcelable {
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private long userId;
    private String userName;
    private long maxFileSize;
    private long totalSpace;
    private long usedSpace;
    private long recycledSpace;
    private String phoneNumber;
    private String email;
    private String portraitUrl;

    public UserInfo() {
    }

    public UserInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public UserInfo(long userId, String userName, long maxFileSize, long totalSpace,
            long usedSpace, long recycledSpace, String phoneNumber, String email,
            String portraitUrl) {
        set(userId, userName, maxFileSize, totalSpace, usedSpace, recycledSpace, phoneNumber,
                email, portraitUrl);
    }

    public void set(long userId, String userName, long maxFileSize, long totalSpace,
            long usedSpace, long recycledSpace, String phoneNumber, String email,
            String portraitUrl) {
        this.userId = userId;
        this.userName = userName;
        this.maxFileSize = maxFileSize;
        this.totalSpace = totalSpace;
        this.usedSpace = usedSpace;
        this.recycledSpace = recycledSpace;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.portraitUrl = portraitUrl;
    }

    protected void readFromParcel(Parcel parcel) {
        userId = parcel.readLong();
        userName = parcel.readString();
        maxFileSize = parcel.readLong();
        totalSpace = parcel.readLong();
        usedSpace = parcel.readLong();
        recycledSpace = parcel.readLong();
        phoneNumber = parcel.readString();
        email = parcel.readString();
        portraitUrl = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(userId);
        parcel.writeString(userName);
        parcel.writeLong(maxFileSize);
        parcel.writeLong(totalSpace);
        parcel.writeLong(usedSpace);
        parcel.writeLong(recycledSpace);
        parcel.writeString(phoneNumber);
        parcel.writeString(email);
        parcel.writeString(portraitUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return userName;
    }

    /** The part of the e-mail address before the '@', or null without an e-mail. */
    public String getNickname() {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    /** The name the user signs in with: the phone number, else the e-mail address. */
    public String getAccountName() {
        return TextUtils.isEmpty(phoneNumber) ? email : phoneNumber;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public long getRecycledSpace() {
        return recycledSpace;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    // The fields in parcel order, as KscUser copies them.
    public long getFirstField() {
        return userId;
    }

    public String getSecondField() {
        return userName;
    }

    public long getThirdField() {
        return maxFileSize;
    }

    public long getFourthField() {
        return totalSpace;
    }

    public long getFifthField() {
        return usedSpace;
    }

    public long getSixthField() {
        return recycledSpace;
    }

    public String getSeventhField() {
        return phoneNumber;
    }

    public String getEighthField() {
        return email;
    }

    public String getNinthField() {
        return portraitUrl;
    }
}
