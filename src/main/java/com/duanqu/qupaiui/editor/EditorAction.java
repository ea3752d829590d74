package com.duanqu.qupaiui.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.UIEditorPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries out editor actions given as Uris ("editor://use?type=3&id=12&transaction=true",
 * "editor://scroll?type=7&id=4", "editor://page?index=1", "editor://group?type=2&id=3",
 * "editor://download?type=7&id=4", "editor://dubbing?start=true") through its executor. Actions
 * that arrive while the page is paused wait until it resumes.
 */
public class EditorAction {

    public interface Executor {
        void doDownload(int type, int id);

        void doStartDubbing(boolean start);

        void doSwitchPage(UIEditorPage page);

        void doUseAsset(int type, int id, boolean transaction);

        void doScrollTo(AssetID id);

        void doScrollToGroup(int type, int group);
    }

    private final Executor executor;
    private final List<Uri> pending = new ArrayList<>();
    private boolean resumed;

    public EditorAction(Executor executor) {
        this.executor = executor;
    }

    public void onResume() {
        resumed = true;
        List<Uri> queued = new ArrayList<>(pending);
        pending.clear();
        for (Uri uri : queued) {
            execute(uri);
        }
    }

    public void onPause() {
        resumed = false;
    }

    /** Runs the action now, or on resume when paused; false for an action it does not know. */
    public boolean execute(Uri action) {
        if (!resumed) {
            pending.add(action);
            return true;
        }
        String host = action.getHost();
        if (host == null) {
            return false;
        }
        int type = intParam(action, "type");
        int id = intParam(action, "id");
        switch (host) {
            case "use":
                executor.doUseAsset(type, id, Boolean.parseBoolean(action.getQueryParameter("transaction")));
                return true;
            case "scroll":
                executor.doScrollTo(new AssetID(type, id));
                return true;
            case "page":
                UIEditorPage page = UIEditorPage.get(intParam(action, "index"));
                if (page == null) {
                    return false;
                }
                executor.doSwitchPage(page);
                return true;
            case "group":
                executor.doScrollToGroup(type, id);
                return true;
            case "download":
                executor.doDownload(type, id);
                return true;
            case "dubbing":
                executor.doStartDubbing(Boolean.parseBoolean(action.getQueryParameter("start")));
                return true;
            default:
                return false;
        }
    }

    private static int intParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
