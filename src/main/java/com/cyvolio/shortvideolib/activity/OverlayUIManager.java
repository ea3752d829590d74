package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.view.View;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OverlayController;
import com.duanqu.qupai.effect.OverlayUIController;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupaiui.editor.EditorOverlayUIManager;

/**
 * The overlay manager of the editor (EditorOverlayUIManager) as the SDK's album export uses it: the
 * paster just added can be put over a given view and shown for a given time span.
 */
public class OverlayUIManager extends EditorOverlayUIManager {

    public OverlayUIManager(Activity activity, AssetRepository repository, EffectService captionService,
                            Player player) {
        super(activity, repository, captionService, player);
    }

    /**
     * Moves the overlay being edited so that its content is centred on target.
     */
    public void move(View target) {
        OverlayUIController current = getCurrentEditOverlay();
        if (current == null || target == null || current.getEditOverlayView() == null) {
            return;
        }
        View overlay = current.getEditOverlayView();
        int[] overlayPos = new int[2];
        int[] targetPos = new int[2];
        overlay.getLocationOnScreen(overlayPos);
        target.getLocationOnScreen(targetPos);
        float dx = (targetPos[0] + target.getWidth() / 2f) - (overlayPos[0] + overlay.getWidth() / 2f);
        float dy = (targetPos[1] + target.getHeight() / 2f) - (overlayPos[1] + overlay.getHeight() / 2f);
        current.moveContent(dx, dy);
    }

    /**
     * Shows the overlay being edited from start to end (milliseconds of the video).
     */
    public void setStartAndEnd(long start, long end) {
        OverlayUIController current = getCurrentEditOverlay();
        if (current instanceof OverlayController) {
            ((OverlayController) current).setStartAndEnd(start, end);
        }
    }
}
