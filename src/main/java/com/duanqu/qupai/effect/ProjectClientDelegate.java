/*
 * Receives change notices from a ProjectClient, passes the new mode to the render service and then
 * notifies each registered listener in the order it was added. The service passed in has to be a
 * RenderEditServiceImpl, because onChange casts it.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;

import java.util.ArrayList;

class ProjectClientDelegate implements ProjectClient.OnChangeListener {
  
  private final ArrayList<OnRenderChangeListener> _OnChangeListenerList = new ArrayList<OnRenderChangeListener>();

  ProjectClientDelegate(RenderEditService service){
    this.service = service;
  }
  void addOnChangeListener(OnRenderChangeListener l){
    _OnChangeListenerList.add(l);
  }
  /**
   * Uses equals through contains, so a listener already present is not added twice and false is
   * returned.
   */
  boolean addOnChangeListenerUnique(OnRenderChangeListener l){
    if(_OnChangeListenerList.contains(l)){
      return false;
    }else{
      _OnChangeListenerList.add(l);
      return true;
    }
  }
  void clearListeners(){
    _OnChangeListenerList.clear();
  }
  @Override
  public void onChange(ProjectClient projectClient, int mode) {
    ((RenderEditServiceImpl)service).updateRenderMode(mode);
    for (OnRenderChangeListener listener : _OnChangeListenerList) {
      listener.onRenderChange(service);
    }
  }
  
  private RenderEditService service;

}
