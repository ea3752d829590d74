package cn.sybedor.android.imagemerge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The outcome of scanning the picked groups of same photos: per group, the copies to remove; the
 * folders they lie in (included), and the folders whose copies stay (excluded, the folder of each
 * kept copy when no other copy of that group lies beside it).
 */
public class ScanResult {

    /** The groups of the scan. */
    public static class Groups {
        private final List<ScanGroup> list = new ArrayList<ScanGroup>();

        public List<ScanGroup> getList() {
            return list;
        }
    }

    /** A set of folders. */
    public static class Folders {
        private final HashSet<String> list = new HashSet<String>();

        public HashSet<String> getList() {
            return list;
        }
    }

    private final Groups groups = new Groups();
    private final Folders included = new Folders();
    private final HashSet<String> excluded = new HashSet<String>();

    /**
     * Adds a group of copies: the first path is kept, the others are removed.
     */
    public void addGroup(String sha1, List<String> paths) {
        if (paths.size() < 2) {
            return;
        }
        ScanGroup group = new ScanGroup(sha1);
        String keptParent = new File(paths.get(0)).getParent();
        boolean keptFolderHasCopies = false;
        for (int i = 1; i < paths.size(); i++) {
            String path = paths.get(i);
            group.getPaths().add(path);
            String parent = new File(path).getParent();
            included.getList().add(parent);
            keptFolderHasCopies |= parent != null && parent.equals(keptParent);
        }
        if (!keptFolderHasCopies && keptParent != null) {
            excluded.add(keptParent);
        }
        groups.getList().add(group);
    }

    public Groups getGroups() {
        return groups;
    }

    public Folders getIncluded() {
        return included;
    }

    public HashSet<String> getExcluded() {
        return excluded;
    }
}
