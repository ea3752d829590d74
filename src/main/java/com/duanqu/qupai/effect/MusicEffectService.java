/*
 * Applies a music asset through useMusic, returning 1 on success and 0 on failure. The active
 * effect is the asset ID of the project's resolved audio mix, or null when none is resolved.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.editor.ProjectClient;

class MusicEffectService extends SimpleEffectService {
    MusicEffectService(ProjectClient client) {
        super(client);
    }

    @Override
    public AssetID getActivedEffect() {
        final AssetInfo resolvedAudioMix = client.getResolvedAudioMix();
        return resolvedAudioMix == null? null : resolvedAudioMix.getAssetID();
    }

    @Override
    public int useEffect(AssetID asset, boolean changeRewardTimeBefore) {
        return !useMusic(asset,changeRewardTimeBefore)? 0 : 1;
    }
}
