package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;

/**
 * Makes the effect service for an effect type: {@link #TYPE_OVERLAY} captions and stickers,
 * {@link #TYPE_MUSIC} background music, {@link #TYPE_FILTER} colour filters, {@link #TYPE_MV}
 * MV templates. Other types get the plain service, which applies assets as they are.
 */
class EffectServiceManager {

    static final int TYPE_OVERLAY = 1;
    static final int TYPE_MUSIC = 3;
    static final int TYPE_FILTER = 4;
    static final int TYPE_MV = 7;

    private final ProjectClient client;
    private final Player player;
    private final EditorUIConfig config;
    private final Timeline timeline;

    EffectServiceManager(ProjectClient client, Player player, EditorUIConfig config, Timeline timeline) {
        this.client = client;
        this.player = player;
        this.config = config;
        this.timeline = timeline;
    }

    EffectService getEffectUseService(int effectType) {
        switch (effectType) {
            case TYPE_OVERLAY:
                return new OverlayEffectService(client, player, timeline, config);
            case TYPE_MUSIC:
                return new MusicEffectService(client);
            case TYPE_FILTER:
                return new FliterEffectService(client);
            case TYPE_MV:
                return new MVEffectService(client);
            default:
                return new SimpleEffectService(client);
        }
    }
}
