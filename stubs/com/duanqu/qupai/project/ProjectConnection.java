/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The project currently open in a workspace: created, changed, saved and removed through it. */
public class ProjectConnection {

    public interface OnChangeListener {
        void onChange(ProjectConnection connection, Project project);
    }

    private final WorkspaceClient workspace;
    private final List<OnChangeListener> listeners = new ArrayList<>();
    private Project project;
    private int fileCounter;

    public ProjectConnection(WorkspaceClient workspace) {
        this.workspace = workspace;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
        notifyChange();
    }

    public Uri getProjectUri() {
        return project == null ? null : project.getUri();
    }

    /** Starts a new project of the given type and canvas size in the workspace. */
    public Project createNewProject(int type, int width, int height) {
        Project created = workspace == null ? null : workspace.createProject(type, 0, 0);
        if (created == null) {
            created = new Project();
        }
        created.setType(type);
        created.setCanvasSize(width, height);
        created.setTimestamp(System.currentTimeMillis());
        if (created.getTrackArray().length == 0) {
            Track primary = new Track();
            primary.id = "primary";
            created.setTrackArray(primary);
        }
        setProject(created);
        return created;
    }

    /** Adds a clip to the primary track. */
    public void addClip(Clip clip) {
        if (project == null) {
            throw new IllegalStateException("no project");
        }
        Track[] tracks = project.getTrackArray();
        if (tracks.length == 0) {
            Track primary = new Track();
            primary.id = "primary";
            project.setTrackArray(primary);
            tracks = project.getTrackArray();
        }
        tracks[0].addClip(clip);
        notifyChange();
    }

    /** A new file name (with the given suffix) in the project's directory. */
    public String newFilename(String suffix) {
        File dir = project == null ? null : project.getProjectDir();
        String name = System.currentTimeMillis() + "_" + (fileCounter++) + suffix;
        return dir == null ? name : new File(dir, name).getPath();
    }

    /** Writes the project to its file, remembering the editor mode; false without a file. */
    public boolean saveProject(UIMode mode) {
        if (project == null || project.getProjectFile() == null) {
            return false;
        }
        project.getUIConfig().setUIMode(mode);
        project.setTimestamp(System.currentTimeMillis());
        if (workspace == null) {
            return ProjectUtil.writeProject(project, project.getProjectFile(), new com.duanqu.qupai.json.JSONSupport());
        }
        workspace.writeProject(project, project.getProjectFile());
        return true;
    }

    public void removeProject() {
        Uri uri = getProjectUri();
        if (uri != null && workspace != null) {
            workspace.removeProject(uri);
        }
        project = null;
        notifyChange();
    }

    private void notifyChange() {
        for (OnChangeListener l : new ArrayList<>(listeners)) {
            l.onChange(this, project);
        }
    }
}
