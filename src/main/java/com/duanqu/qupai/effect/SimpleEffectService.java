/*
 * Gives an EffectService on top of a ProjectClient. Here the public useEffect overloads all return
 * -1, and the other interface methods do nothing or return null. The package-private helpers are
 * what change the project: they set the color effect, MV or audio mix on the client and commit. MV
 * and music are not applied when the project is dubbed, unless autoScaleToOrginMusic is passed.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.editor.ProjectClient;

class SimpleEffectService implements EffectService
{
    protected ProjectClient client;
    
    SimpleEffectService(ProjectClient projectClient) {
      this.client = projectClient;
    }
    @Override
    public void changeEffectRenderMode(boolean isSmall) {
    }
    @Override
    public AssetID getActivedEffect() {
      return null;
    }
    @Override
    public void setOverlayManager(OverlaysManage manage) {
    }
    /**
     * Same as the two-argument form with stopPlayer false; the AssetInfo overload works the same
     * way.
     */
    @Override
    public int useEffect(AssetID id) {
      return useEffect(id, false);
    }
    @Override
    public int useEffect(AssetID id, boolean stopPlayer) {
      return -1;
    }
    @Override
    public int useEffect(AssetInfo info) {
      return useEffect(info, false);
    }
    public int useEffect(AssetInfo info,boolean stopPlayer) {
      // A null AssetInfo becomes a null AssetID.
      return useEffect(info != null ? info.getAssetID() : null, stopPlayer);
    }
    @Override
    public int useEffect(OverlayUIConfig config) {
      return -1;
    }
    boolean useFliter (AssetID id){
      client.setColorEffect(id);
      return true;
    }
    /**
     * A null id clears the MV even on a dubbed project. Otherwise, on a dubbed project without
     * autoScaleToOrginMusic nothing changes and false is returned; when the MV is applied, the
     * dubbing track is removed first.
     */
    boolean useMV (AssetID id,boolean autoScaleToOrginMusic){
      if(id == null){
        client.setMV(null);
        client.commit();
      }else{
        if(autoScaleToOrginMusic || !client.isDubbed()){
          client.removeDubbingTrack();
          client.setMV(id);
          client.commit();
        }else{
          return false;
        }
      }
      return true;
    }
    boolean useMusic (AssetID id,boolean autoScaleToOrginMusic){
      // A null id always clears the audio mix and keeps the dubbing track; a non-null id removes
      // that track before it is set.
      if(id == null || autoScaleToOrginMusic || !client.isDubbed()){
        if(id != null){
          client.removeDubbingTrack();
        }
        client.setAudioMix(id);
        client.commit();
        return true;
      }else{
        return false;
      }
    }
}
