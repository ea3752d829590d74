/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An editing project: its clips (tracks), canvas, the effects chosen (colour filter, MV, music,
 * overlays), the audio mix and where it is saved ("project.json" in its directory).
 */
public class Project {

    public static final String PROJECT_FILE_NAME = "project.json";

    private int projectVersion = 1;
    private long timestamp;
    private int type;
    private int rotation;
    private int canvasWidth;
    private int canvasHeight;
    private Track[] trackArray = new Track[0];
    private AssetID colorEffect;
    private AssetID videoMV;
    private AssetID audioMix;
    private AssetID randomMusic;
    private float audioMixVolume = 0.5f;
    private float primaryAudioVolume = 1f;
    private HashMap<Object, Object> audioMixOverride = new HashMap<>();
    private HashMap<Object, Object> audioVolumeOverride = new HashMap<>();
    private ArrayList<DIYOverlayDescriptor> diyOverlays = new ArrayList<>();
    private boolean generatePreview;
    private String renderOutputFile;
    private String thumbnailFile;
    private UIConfiguration uiConfig = new UIConfiguration();
    @JsonIgnore
    private File projectDir;
    @JsonIgnore
    private File projectFile;

    /** The project file inside a project directory. */
    public static File getProjectFile(File dir) {
        return new File(dir, PROJECT_FILE_NAME);
    }

    public void setProjectDir(File dir, File file) {
        projectDir = dir;
        projectFile = file;
    }

    public File getProjectDir() {
        return projectDir;
    }

    public File getProjectFile() {
        return projectFile;
    }

    public Uri getUri() {
        return projectFile == null ? null : Uri.fromFile(projectFile);
    }

    /** The length of the longest track. */
    public long getDurationNano() {
        long max = 0;
        for (Track track : trackArray) {
            if (track != null) {
                max = Math.max(max, track.getDurationNano());
            }
        }
        return max;
    }

    /** What the renderer must generate for this project: music 2, filter 4, MV 8, overlays 16. */
    public int getGeneratorMask() {
        int mask = 0;
        if (audioMix != null) {
            mask |= 2;
        }
        if (colorEffect != null) {
            mask |= 4;
        }
        if (videoMV != null) {
            mask |= 8;
        }
        if (!diyOverlays.isEmpty()) {
            mask |= 0x10;
        }
        return mask;
    }

    public Track[] getTrackArray() {
        return trackArray;
    }

    public void setTrackArray(Track... tracks) {
        trackArray = tracks == null ? new Track[0] : tracks;
    }

    /** The first track's clips (the primary track). */
    public List<Clip> getPrimaryClips() {
        return trackArray.length == 0 ? new ArrayList<Clip>() : trackArray[0].getClipList();
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(int version) {
        projectVersion = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AssetID getColorEffect() {
        return colorEffect;
    }

    public void setColorEffect(AssetID id) {
        colorEffect = id;
    }

    public AssetID getVideoMV() {
        return videoMV;
    }

    public void setVideoMV(AssetID id) {
        videoMV = id;
    }

    public AssetID getAudioMix() {
        return audioMix;
    }

    public void setAudioMix(AssetID id) {
        audioMix = id;
    }

    public AssetID getRandomMusic() {
        return randomMusic;
    }

    public void setRandomMusic(AssetID id) {
        randomMusic = id;
    }

    public float getAudioMixVolume() {
        return audioMixVolume;
    }

    public void setAudioMixVolume(float volume) {
        audioMixVolume = volume;
    }

    public float getPrimaryAudioVolume() {
        return primaryAudioVolume;
    }

    public void setPrimaryAudioVolume(float volume) {
        primaryAudioVolume = volume;
    }

    public HashMap<Object, Object> getAudioMixOverride() {
        return audioMixOverride;
    }

    public void setAudioMixOverride(HashMap<Object, Object> map) {
        audioMixOverride = map;
    }

    public HashMap<Object, Object> getAudioVolumeOverride() {
        return audioVolumeOverride;
    }

    public void setAudioVolumeOverride(HashMap<Object, Object> map) {
        audioVolumeOverride = map;
    }

    public ArrayList<DIYOverlayDescriptor> getDIYOverlays() {
        return diyOverlays;
    }

    public void setDIYOverlays(ArrayList<DIYOverlayDescriptor> overlays) {
        diyOverlays = overlays == null ? new ArrayList<DIYOverlayDescriptor>() : overlays;
    }

    public boolean isGeneratePreview() {
        return generatePreview;
    }

    public void setGeneratePreview(boolean generate) {
        generatePreview = generate;
    }

    public String getRenderOutputFile() {
        return renderOutputFile;
    }

    public void setRenderOutputFile(String file) {
        renderOutputFile = file;
    }

    public String getThumbnailFile() {
        return thumbnailFile;
    }

    public void setThumbnailFile(String file) {
        thumbnailFile = file;
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    public void setUIConfig(UIConfiguration config) {
        uiConfig = config;
    }
}
