/*
 * Acts as the content provider for the short video data and routes each table path to its own sub
 * provider.
 */
package com.cyvolio.shortvideo.provider;

public class ShortVideoProvider extends AbsProviderManager {
    public static final String AUTHORITY = ProviderConstants.AUTHORITY;

    /**
     * Registers seven sub providers, each under the same path constant it reports as its base path
     * and each built with this provider's context. Registration happens before handing over to the
     * base onCreate, whose result is returned.
     */
    @Override
    public boolean onCreate() {
        registerSubProvider(ProviderConstants.APPSCAN_CONFIG_PATH,
                new AppScanConfigSubProvider(getContext()));
        registerSubProvider(ProviderConstants.APP_INFO_PATH,
                new AppInfoSubProvider(getContext()));
        registerSubProvider(ProviderConstants.VERSION_INFO_PATH,
                new VersionInfoSubProvider(getContext()));
        registerSubProvider(ProviderConstants.RESPONSE_CACHE_PATH,
                new ResponseCacheSubProvider(getContext()));
        registerSubProvider(ProviderConstants.VIDEO_ITEM_PATH,
                new VideoItemSubProvider(getContext()));
        registerSubProvider(ProviderConstants.UPLOAD_ITEM_PATH,
                new UploadItemSubProvider(getContext()));
        registerSubProvider(ProviderConstants.VIDEO_LIKE_COUNT_PATH,
                new VideoLikeCountSubProvider(getContext()));
        return super.onCreate();
    }

    /**
     * Uses the authority from ProviderConstants, so URIs built by getContentUri there address this
     * provider.
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

}
