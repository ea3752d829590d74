package cn.sybedor.android.sdk.api;

import cn.sybedor.android.sdk.exception.KscException;

import org.json.JSONArray;

/**
 * The calls of the cloud album.
 */
public final class AlbumApiHelper {

    private AlbumApiHelper() {
    }

    /** Marks the pictures at the paths as favourites (or clears the mark). */
    public static void setFavorite(RemoteApi api, boolean favorite, String[] paths)
            throws KscException, InterruptedException {
        JSONArray list = new JSONArray();
        for (String p : paths) {
            list.put(p);
        }
        api.request("POST", "1/album/favorite", RemoteApi.params("favorite", favorite,
                "paths", list.toString()));
    }
}
