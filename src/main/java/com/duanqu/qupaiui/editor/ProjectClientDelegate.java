package com.duanqu.qupaiui.editor;

import com.duanqu.qupai.editor.ProjectClient;

import java.util.ArrayList;
import java.util.List;

/** Passes each change of the project client on to every page that listens. */
public class ProjectClientDelegate implements ProjectClient.OnChangeListener {

    private final ProjectClient client;
    private final List<ProjectClient.OnChangeListener> listeners = new ArrayList<>();

    public ProjectClientDelegate(ProjectClient client) {
        this.client = client;
    }

    public ProjectClient getClient() {
        return client;
    }

    public void addOnChangeListener(ProjectClient.OnChangeListener listener) {
        listeners.add(listener);
    }

    /** Adds the listener unless it is already there; false when it was. */
    public boolean addOnChangeListenerUnique(ProjectClient.OnChangeListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        listeners.add(listener);
        return true;
    }

    public void removeOnChangeListener(ProjectClient.OnChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onChange(ProjectClient projectClient, int changed) {
        for (ProjectClient.OnChangeListener l : new ArrayList<>(listeners)) {
            l.onChange(projectClient, changed);
        }
    }
}
