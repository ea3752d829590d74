package com.duanqu.qupaiui.editor;

import android.app.Activity;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OverlayManageImpl;
import com.duanqu.qupai.effect.Player;

/**
 * The editor page's overlay manager: the effect package's overlay handling (which overlay is
 * edited, tap and drag on the preview), tied to the page, its assets and its caption service.
 */
public class EditorOverlayUIManager extends OverlayManageImpl {

    private final Activity activity;
    private final AssetRepository repository;
    private final EffectService captionService;

    public EditorOverlayUIManager(Activity activity, AssetRepository repository, EffectService captionService,
                             Player player) {
        super(player);
        this.activity = activity;
        this.repository = repository;
        this.captionService = captionService;
    }

    public EffectService getCaptionService() {
        return captionService;
    }
}
