/*
 * Applies an MV asset only after checking that its files for the current canvas aspect ratio exist
 * locally. It returns 2 when the asset cannot be resolved or the ratio-specific folder is missing;
 * otherwise it returns 1 if useMV succeeds and 0 if it fails. A null asset skips the checks and
 * goes straight to useMV.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.utils.ScaleTypeUtils;

import java.io.File;

class MVEffectService extends SimpleEffectService {
    MVEffectService(ProjectClient client) {
        super(client);
    }

    @Override
    public AssetID getActivedEffect() {
        return client.getVideoMV();
    }

    @Override
    public int useEffect(AssetID asset, boolean changeRewardTimeBefore) {
        final int canvasWidth = client.getProject().getCanvasWidth();
        final int canvasHeight = client.getProject().getCanvasHeight();
        // The float cast avoids integer division, so a 480x640 canvas gives 0.75, not 0.
        final float scaleType = ((float)canvasWidth)/canvasHeight;
        final String folder = ScaleTypeUtils.getFolderFromScaleType(scaleType);
        if (asset != null){
            String url = client.getSceneFactory().getClient().resolveAsset(asset);
            if (url == null) {
                return 2;
            } else if (url.startsWith("file://")){
                // Everything from the first "/folder" onward is replaced by "/folder" plus the
                // ratio folder name; URLs without "/folder" are checked as they are, and non-file
                // URLs are not checked.
                int index = url.contains("/folder")? url.indexOf("/folder") : -1;
                String target = index !=-1
                        ? url.substring(0,index) + "/folder" + folder
                        : url;
                File mvScene = new File(target.replace("file://",""));
                if (!mvScene.exists()){
                    return 2;
                }
            }
        }
        return !useMV(asset,changeRewardTimeBefore)? 0 : 1;
    }
}
