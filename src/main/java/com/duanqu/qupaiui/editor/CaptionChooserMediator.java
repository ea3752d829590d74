package com.duanqu.qupaiui.editor;

import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;

/**
 * The caption page: it applies captions through the caption service and is only usable while the
 * renderer supports overlays.
 */
public class CaptionChooserMediator extends EditParticipant implements OnRenderChangeListener {

    private final EffectService captionService;
    private boolean supported = true;

    public CaptionChooserMediator(EffectService captionService) {
        this.captionService = captionService;
    }

    public EffectService getCaptionService() {
        return captionService;
    }

    public boolean isSupported() {
        return supported;
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        supported = service.isOverlaySupport();
        if (!supported && isActive()) {
            setActive(false);
        }
    }
}
