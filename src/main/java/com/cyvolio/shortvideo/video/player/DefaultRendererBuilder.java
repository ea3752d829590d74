package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a video from a uri (a local file or an http address), sending the user agent with
 * network requests.
 */
public class DefaultRendererBuilder implements VideoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public DefaultRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        if (uri == null) {
            player.onRenderersError(new IllegalArgumentException("no content uri"));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        player.onSource(context, uri, headers);
    }
}
