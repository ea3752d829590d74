/* Stand-in for the closed Qupai video SDK (project editing client), whose renderer is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.SceneFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the open project: the effects chosen (colour filter, MV, music, overlays), the audio mix
 * and the editor page; each change is reported to the listener with the bits of what changed
 * (music 2, filter 4, MV 8, overlay 16). The scene and sound descriptions it builds are JSON for
 * the renderer.
 */
public class ProjectClient {

    public static final int CHANGE_MUSIC = 2;
    public static final int CHANGE_FILTER = 4;
    public static final int CHANGE_MV = 8;
    public static final int CHANGE_OVERLAY = 0x10;

    public interface OnChangeListener {
        void onChange(ProjectClient client, int changed);
    }

    private static final String DUBBING_TRACK = "dubbing";

    private final ProjectConnection connection;
    private final AssetRepository repository;
    private final SceneFactory sceneFactory;
    private final SoundProjectFactoryClient soundClient;
    private final JSONSupport json;
    private OnChangeListener listener;
    private boolean silence;
    private int videoFramerate = 25;
    private long durationLimitNano;
    private boolean started;

    public ProjectClient(ProjectConnection connection, AssetRepository repository, SceneFactory.Client sceneClient,
                         SoundProjectFactoryClient soundClient, JSONSupport json) {
        this.connection = connection;
        this.repository = repository;
        this.sceneFactory = new SceneFactory(sceneClient);
        this.soundClient = soundClient;
        this.json = json;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void changed(int bits) {
        if (listener != null) {
            listener.onChange(this, bits);
        }
    }

    public boolean hasProject() {
        return connection.getProject() != null;
    }

    public Project getProject() {
        return connection.getProject();
    }

    public SceneFactory getSceneFactory() {
        return sceneFactory;
    }

    public int getVideoWidth() {
        Project p = getProject();
        return p == null ? 0 : p.getCanvasWidth();
    }

    public int getVideoHeight() {
        Project p = getProject();
        return p == null ? 0 : p.getCanvasHeight();
    }

    /** The project's folder as a file url, for the resources the scene names. */
    public String getBaseURL() {
        Project p = getProject();
        return p == null || p.getProjectDir() == null ? null : Uri.fromFile(p.getProjectDir()).toString();
    }

    public UIEditorPage getActiveEditorPage() {
        Project p = getProject();
        return p == null ? UIEditorPage.FILTER_EFFECT : p.getUIConfig().getActiveEditorPage();
    }

    public void setActiveEditorPage(UIEditorPage page) {
        Project p = getProject();
        if (p != null) {
            p.getUIConfig().setActiveEditorPage(page);
        }
    }

    public AssetID getColorEffect() {
        Project p = getProject();
        return p == null ? null : p.getColorEffect();
    }

    public void setColorEffect(AssetID id) {
        getProject().setColorEffect(id);
        changed(CHANGE_FILTER);
    }

    public AssetID getVideoMV() {
        Project p = getProject();
        return p == null ? null : p.getVideoMV();
    }

    public void setMV(AssetID id) {
        getProject().setVideoMV(id);
        changed(CHANGE_MV);
    }

    public void setAudioMix(AssetID id) {
        getProject().setAudioMix(id);
        changed(CHANGE_MUSIC);
    }

    /** The music asset chosen, when the repository holds it. */
    public AssetInfo getResolvedAudioMix() {
        Project p = getProject();
        return p == null || repository == null ? null : repository.resolveAsset(p.getAudioMix());
    }

    /** The volume of the video's own sound: 0 while silenced. */
    public float getResolvedPrimaryAudioVolume() {
        Project p = getProject();
        return silence || p == null ? 0f : p.getPrimaryAudioVolume();
    }

    public void setPrimaryAudioWeight(float weight) {
        getProject().setPrimaryAudioVolume(weight);
        changed(CHANGE_MUSIC);
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
        changed(CHANGE_MUSIC);
    }

    /** Whether a recorded voice-over track is in the project. */
    public boolean isDubbed() {
        Project p = getProject();
        if (p == null) {
            return false;
        }
        for (Track t : p.getTrackArray()) {
            if (DUBBING_TRACK.equals(t.id)) {
                return true;
            }
        }
        return false;
    }

    public void removeDubbingTrack() {
        Project p = getProject();
        if (p == null) {
            return;
        }
        List<Track> kept = new ArrayList<>();
        for (Track t : p.getTrackArray()) {
            if (!DUBBING_TRACK.equals(t.id)) {
                kept.add(t);
            }
        }
        p.setTrackArray(kept.toArray(new Track[0]));
        changed(CHANGE_MUSIC);
    }

    public ArrayList<DIYOverlayDescriptor> getDIYOverlays() {
        Project p = getProject();
        return p == null ? new ArrayList<DIYOverlayDescriptor>() : p.getDIYOverlays();
    }

    public void setDIYOverlays(ArrayList<DIYOverlayDescriptor> overlays) {
        getProject().setDIYOverlays(overlays);
        changed(CHANGE_OVERLAY);
    }

    public void setVideoFramerate(int fps) {
        videoFramerate = fps;
    }

    public void setDurationLimit(long nanos) {
        durationLimitNano = nanos;
    }

    public SceneFactory.SceneOptions newSceneOptions() {
        SceneFactory.SceneOptions options = new SceneFactory.SceneOptions();
        options.width = getVideoWidth();
        options.height = getVideoHeight();
        Project p = getProject();
        options.rotation = p == null ? 0 : p.getRotation();
        return options;
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        SoundProjectFactory.SoundOptions options = new SoundProjectFactory.SoundOptions();
        options.primaryAudioWeight = getResolvedPrimaryAudioVolume();
        options.silence = silence;
        Project p = getProject();
        options.durationNano = p == null ? 0 : p.getDurationNano();
        return options;
    }

    /** The scene for the renderer: size, length (ns), clips and the chosen effects. */
    public String getSceneJSON(SceneFactory.SceneOptions options) {
        Project p = getProject();
        JSONObject scene = new JSONObject();
        try {
            scene.put("width", options.width);
            scene.put("height", options.height);
            scene.put("flags", options.flags);
            scene.put("fps", videoFramerate);
            long duration = p == null ? 0 : p.getDurationNano();
            if (durationLimitNano > 0) {
                duration = Math.min(duration, durationLimitNano);
            }
            scene.put("duration", duration);
            JSONArray clips = new JSONArray();
            if (p != null) {
                for (com.duanqu.qupai.project.Clip clip : p.getPrimaryClips()) {
                    clips.put(new JSONObject().put("src", clip.getPath()).put("durationNano", clip.getDurationNano()));
                }
                putAsset(scene, "filter", p.getColorEffect());
                putAsset(scene, "mv", p.getVideoMV());
                scene.put("overlays", p.getDIYOverlays().size());
            }
            scene.put("clips", clips);
            if (options.watermarkPath != null) {
                scene.put("watermark", options.watermarkPath);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return scene.toString();
    }

    /** The sound mix for the renderer: the video's own sound and the music. */
    public String getSoundJSON(SoundProjectFactory.SoundOptions options) {
        Project p = getProject();
        JSONObject sound = new JSONObject();
        try {
            sound.put("primaryWeight", options.primaryAudioWeight);
            sound.put("silence", options.silence);
            sound.put("duration", options.durationNano);
            if (p != null) {
                putAsset(sound, "music", p.getAudioMix());
                sound.put("musicWeight", p.getAudioMixVolume());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return sound.toString();
    }

    private void putAsset(JSONObject target, String key, AssetID id) throws JSONException {
        if (id != null) {
            target.put(key, id.toString());
        }
    }

    /** Saves the project and reports every part as changed. */
    public void commit() {
        connection.saveProject(UIMode.EDITOR);
        changed(Integer.MAX_VALUE);
    }

    public void onStart() {
        started = true;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
