package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One backed-up chat history in the cloud, read from its tag file's name: the account it came
 * from, its modification tag, the secondary path, the user name and display name, the user id,
 * the size of its media, the cloud folder that holds it and the path of its tag file.
 */
public class WeixinMessageRecord implements Parcelable {
    public static final Parcelable.Creator<WeixinMessageRecord> CREATOR =
            new Parcelable.Creator<WeixinMessageRecord>() {
                @Override
                public WeixinMessageRecord createFromParcel(Parcel source) {
                    return new WeixinMessageRecord(source);
                }

                @Override
                public WeixinMessageRecord[] newArray(int size) {
                    return new WeixinMessageRecord[size];
                }
            };

    private final String account;
    private final int modifyTag;
    private final String secondaryPath;
    private final String userName;
    private final String displayName;
    private final long userId;
    private final long mediaSize;
    private final String cloudPath;
    private final String tagPath;

    public WeixinMessageRecord(String account, int modifyTag, String secondaryPath,
            String userName, String displayName, long userId, long mediaSize, String cloudPath,
            String tagPath) {
        this.account = account;
        this.modifyTag = modifyTag;
        this.secondaryPath = secondaryPath;
        this.userName = userName;
        this.displayName = displayName;
        this.userId = userId;
        this.mediaSize = mediaSize;
        this.cloudPath = cloudPath;
        this.tagPath = tagPath;
    }

    WeixinMessageRecord(Parcel in) {
        account = in.readString();
        modifyTag = in.readInt();
        secondaryPath = in.readString();
        userName = in.readString();
        displayName = in.readString();
        userId = in.readLong();
        mediaSize = in.readLong();
        cloudPath = in.readString();
        tagPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeInt(modifyTag);
        dest.writeString(secondaryPath);
        dest.writeString(userName);
        dest.writeString(displayName);
        dest.writeLong(userId);
        dest.writeLong(mediaSize);
        dest.writeString(cloudPath);
        dest.writeString(tagPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public int getModifyTag() {
        return modifyTag;
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getUserId() {
        return userId;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getTagPath() {
        return tagPath;
    }
}
