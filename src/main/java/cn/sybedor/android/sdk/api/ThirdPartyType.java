package cn.sybedor.android.sdk.api;

/**
 * The other accounts the user may sign in with.
 */
public enum ThirdPartyType implements LoginExtra {
    QQ("qq"),
    SINA_WEIBO("sina"),
    XIAOMI("xiaomi"),
    XIAOMI_NATIVE("xiaomi_native");

    private final String mType;

    ThirdPartyType(String type) {
        mType = type;
    }

    @Override
    public String getLoginType() {
        return mType;
    }
}
