package com.duanqu.qupaiui.editor;

import android.app.Activity;
import android.util.SparseArray;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupaiui.render.RenderConf;

/**
 * The editor page's session: its pages (by editor page index) and which one is active, the
 * player's life cycle, and the assets chosen through it (music, MV), which it hands to the
 * project client and then replays.
 */
public class EditorSession {

    private final Activity activity;
    private final AssetRepository repository;
    private final PageNavigator navigator;
    private final ProjectPlayerControl player;
    private final RenderConf renderConf;
    private final ProjectClient client;
    private final SparseArray<EditParticipant> parts = new SparseArray<>();
    private int currentActiveIndex = -1;

    public EditorSession(Activity activity, AssetRepository repository, PageNavigator navigator) {
        this(activity, null, repository, null, navigator, null);
    }

    public EditorSession(Activity activity, ProjectPlayerControl player, AssetRepository repository,
                         RenderConf renderConf, PageNavigator navigator, ProjectClient client) {
        this.activity = activity;
        this.player = player;
        this.repository = repository;
        this.renderConf = renderConf;
        this.navigator = navigator;
        this.client = client;
    }

    public void setPart(int index, EditParticipant part) {
        parts.put(index, part);
    }

    public void setPart(UIEditorPage page, EditParticipant part) {
        setPart(page.index(), part);
    }

    public EditParticipant getPart(int index) {
        return parts.get(index);
    }

    public EditParticipant getPart(UIEditorPage page) {
        return getPart(page.index());
    }

    /** The active page's index, -1 before one is chosen. */
    public int getCurrentActiveIndex() {
        return currentActiveIndex;
    }

    public void setCurrentActiveIndex(int index) {
        currentActiveIndex = index;
    }

    public EditParticipant getCurentActivePart() {
        return currentActiveIndex < 0 ? null : parts.get(currentActiveIndex);
    }

    /** Makes the page active (and the one before inactive) and remembers it in the project. */
    public void setActiveEditorPage(UIEditorPage page) {
        EditParticipant before = getCurentActivePart();
        if (before != null) {
            before.setActive(false);
        }
        currentActiveIndex = page.index();
        EditParticipant now = getCurentActivePart();
        if (now != null) {
            now.setActive(true);
        }
        if (client != null && client.hasProject()) {
            client.setActiveEditorPage(page);
        }
    }

    /** Gives the player the project's current scene and sound; changed is what changed. */
    public void updatePlayer(int changed) {
        if (player == null || renderConf == null) {
            return;
        }
        SceneFactory.SceneOptions sceneOptions = renderConf.newSceneOptions();
        sceneOptions.flags = client != null && client.hasProject() ? client.getProject().getGeneratorMask() : 0;
        SoundProjectFactory.SoundOptions soundOptions = renderConf.newSoundOptions();
        player.setContent(renderConf.getSceneJSON(sceneOptions), renderConf.getSoundJSON(soundOptions),
                renderConf.getBaseURL());
    }

    /** Sets the music; in a transaction the project is saved at once. */
    public void useMusic(AssetID id, boolean transaction) {
        if (client == null) {
            return;
        }
        client.setAudioMix(id);
        if (transaction) {
            client.commit();
        }
    }

    public void useMV(AssetID id, boolean transaction) {
        if (client == null) {
            return;
        }
        client.setMV(id);
        if (transaction) {
            client.commit();
        }
    }

    public AssetRepository getRepository() {
        return repository;
    }

    public PageNavigator getPageNavigator() {
        return navigator;
    }

    public void onStart() {
        if (player != null) {
            player.onStart();
        }
        if (client != null) {
            client.onStart();
        }
    }

    public void onResume() {
        if (player != null) {
            player.onResume();
        }
    }

    public void onPause() {
        if (player != null) {
            player.onPause();
        }
    }

    public void onStop() {
        if (player != null) {
            player.onStop();
        }
    }
}
