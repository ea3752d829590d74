package com.duanqu.qupai.effect;

import android.net.Uri;

import com.duanqu.qupai.project.UIMode;

/**
 * The editor of one project: its effect services (by type), its player and timeline, its render
 * settings, audio and life cycle. {@link EditorServiceFactory} makes one.
 */
public interface EditorService {

    void addOnRenderChangeListener(OnRenderChangeListener listener);

    void addOnRenderChangeListenerUnique(OnRenderChangeListener listener);

    EffectService getEffectUseService(int effectType);

    Player getPlayer();

    Uri getProjectUri();

    RenderEditService getRenderEditService();

    ThumbnailFetcher getThumbnailFetcher();

    VideoTimelineEditService getTimelineEditService();

    boolean isAudioSilence();

    void setAudioSilence(boolean silence);

    void setAudioMixWeight(float weight);

    void saveProject(UIMode currentMode);

    void setOnPlayStateChangeListener(OnPlayStateChangeListener listener);

    void setOnProgressCallback(OnProgressChangeListener listener);

    void setVideoProgressChangeListener(ProgressChangeListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
