package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;

/**
 * Applies one kind of effect (filter, MV, music, overlay) to the project. The useEffect calls
 * answer 0 when the effect was applied.
 */
public interface EffectService {

    void changeEffectRenderMode(boolean isSmall);

    AssetID getActivedEffect();

    void setOverlayManager(OverlaysManage manage);

    int useEffect(AssetID id);

    int useEffect(AssetID id, boolean stopPlayer);

    int useEffect(AssetInfo info);

    int useEffect(AssetInfo info, boolean stopPlayer);

    int useEffect(OverlayUIConfig config);
}
