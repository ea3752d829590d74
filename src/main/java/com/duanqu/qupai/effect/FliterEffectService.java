/*
 * Filter effect service over the project client: it reports the client's current color effect and
 * applies one through useFliter, returning 1 on success and 0 otherwise.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.editor.ProjectClient;

/**
 * 滤镜效果提供的时间轴服务<br>
 * 负责对滤镜效果切换的对外接口封装，用于滤镜效果的初始化操作，父类提供较多必要回调
 */
class FliterEffectService extends SimpleEffectService{

    FliterEffectService(ProjectClient _Client) {
        super(_Client);
    }

    @Override
    public AssetID getActivedEffect() {
        return client.getColorEffect();
    }

    @Override
    public int useEffect(AssetID asset, boolean segment){
        return useFliter(asset)?1:0;
    }
}
