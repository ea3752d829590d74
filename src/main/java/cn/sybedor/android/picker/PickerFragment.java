package cn.sybedor.android.picker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.sybedor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A browsable list of one source's folders and files. Folders open on a click (".." goes up); in
 * FILE mode files are checked (one at a time with IS_SINGLE), in FOLDER mode the folder shown is
 * the choice. The offered start folders (PATHS) are listed first when there are several. The
 * source's listing runs off the main thread.
 */
public abstract class PickerFragment extends ListFragment {

    /** One row: a folder or file of the source. */
    static final class Entry {
        final String path;
        final String name;
        final boolean folder;

        Entry(String path, String name, boolean folder) {
            this.path = path;
            this.name = name;
            this.folder = folder;
        }
    }

    private PickerMode mode = PickerMode.FILE;
    private boolean single;
    private Pattern filter;
    private String[] offered;
    private String currentPath;
    private final ArrayList<Entry> entries = new ArrayList<Entry>();
    private final LinkedHashSet<String> selected = new LinkedHashSet<String>();
    private ArrayAdapter<Entry> adapter;
    private PickerCallback callback;
    private AsyncTask<String, Void, List<Entry>> loading;

    /** The folders and files directly in the path (called off the main thread). */
    protected abstract List<Entry> listFolder(String path);

    /** Where the source starts. */
    protected abstract String getRootPath();

    /** The label of the source's root. */
    protected abstract CharSequence getRootName(Context context);

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
        notifyCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mode = PickerMode.parse(args.getString("PICKER_MODE"));
        single = args.getBoolean("IS_SINGLE", false);
        String regex = args.getString("FILTER");
        filter = TextUtils.isEmpty(regex) ? null : Pattern.compile(regex);
        offered = args.getStringArray("PATHS");
        if (savedInstanceState != null && savedInstanceState.containsKey("current")) {
            currentPath = savedInstanceState.getString("current");
        } else if (offered != null && offered.length == 1) {
            currentPath = PickerBuilder.itemPath(offered[0]);
        } else if (offered != null && offered.length > 1) {
            currentPath = null;
        } else {
            String start = args.getString("START_PATH");
            currentPath = TextUtils.isEmpty(start) ? getRootPath() : start;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPath != null) {
            outState.putString("current", currentPath);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<Entry>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView,
                        parent);
                Entry e = getItem(position);
                row.setText(e.folder ? e.name + "/" : e.name);
                row.setChecked(!e.folder && selected.contains(e.path));
                return row;
            }
        };
        setListAdapter(adapter);
        setEmptyText(getText(R.string.picker_empty));
        load(currentPath);
    }

    @Override
    public void onDestroy() {
        if (loading != null) {
            loading.cancel(true);
        }
        super.onDestroy();
    }

    private void load(final String path) {
        if (loading != null) {
            loading.cancel(true);
        }
        loading = new AsyncTask<String, Void, List<Entry>>() {
            @Override
            protected List<Entry> doInBackground(String... params) {
                if (params[0] == null) {
                    return offeredEntries();
                }
                return listFolder(params[0]);
            }

            @Override
            protected void onPostExecute(List<Entry> result) {
                if (isAdded()) {
                    show(path, result);
                }
            }
        };
        loading.execute(path);
    }

    private List<Entry> offeredEntries() {
        ArrayList<Entry> result = new ArrayList<Entry>();
        for (String item : offered) {
            String p = PickerBuilder.itemPath(item);
            String name = PickerBuilder.itemKind(item) < 0 || "/".equals(p)
                    ? String.valueOf(getRootName(getActivity())) : new File(p).getName();
            result.add(new Entry(p, name, true));
        }
        return result;
    }

    final void show(String path, List<Entry> list) {
        currentPath = path;
        entries.clear();
        ArrayList<Entry> folders = new ArrayList<Entry>();
        ArrayList<Entry> files = new ArrayList<Entry>();
        for (Entry e : list == null ? new ArrayList<Entry>() : list) {
            if (e.folder) {
                folders.add(e);
            } else if (mode == PickerMode.FILE
                    && (filter == null || filter.matcher(e.name).matches())) {
                files.add(e);
            }
        }
        Comparator<Entry> byName = new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        String parent = parentOf(path);
        if (parent != null) {
            entries.add(new Entry(parent, "..", true));
        }
        entries.addAll(folders);
        entries.addAll(files);
        adapter.notifyDataSetChanged();
        notifyCount();
    }

    /**
     * The folder above, or null at the top (the offered folders, or the root). A source whose
     * folders are not nested as on the disk gives its own.
     */
    protected String parentOf(String path) {
        if (path == null) {
            return null;
        }
        if (offered != null && offered.length > 1) {
            for (String item : offered) {
                if (path.equals(PickerBuilder.itemPath(item))) {
                    break;
                }
            }
        } else if (path.equals(getRootPath()) || "/".equals(path)) {
            return null;
        }
        String parent = new File(path).getParent();
        return parent == null ? null : parent;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Entry e = entries.get(position);
        if (e.folder) {
            if ("..".equals(e.name) && offered != null && offered.length > 1
                    && isOfferedRootParent(e.path)) {
                load(null);
            } else {
                load(e.path);
            }
            return;
        }
        if (selected.contains(e.path)) {
            selected.remove(e.path);
        } else {
            if (single) {
                selected.clear();
            }
            selected.add(e.path);
        }
        adapter.notifyDataSetChanged();
        notifyCount();
    }

    private boolean isOfferedRootParent(String path) {
        for (String item : offered) {
            if (path.equals(parentOf(PickerBuilder.itemPath(item)))) {
                return true;
            }
        }
        return false;
    }

    private void notifyCount() {
        if (callback != null) {
            callback.setSelectedCount(mode == PickerMode.FOLDER
                    ? (currentPath == null ? 0 : 1) : selected.size());
        }
    }

    /** The chosen paths: the checked files, or in FOLDER mode the folder shown. */
    public String[] getSelectedPaths() {
        if (mode == PickerMode.FOLDER) {
            return currentPath == null ? new String[0] : new String[] {currentPath};
        }
        return selected.toArray(new String[selected.size()]);
    }

    /** The name of the folder shown ("" while the offered folders are listed). */
    public String getFolderName() {
        if (currentPath == null) {
            return "";
        }
        if (currentPath.equals(getRootPath()) || "/".equals(currentPath)) {
            return String.valueOf(getRootName(getActivity()));
        }
        return new File(currentPath).getName();
    }

    /**
     * Default labels by selection count: which 0 gives the titles, 1 the confirm button labels.
     * "${count}" and "${name}" are filled in by the picker screen.
     */
    public String[] getLabels(Context context, int which) {
        int res;
        if (mode == PickerMode.FOLDER) {
            res = which == 0 ? R.array.picker_folder_titles : R.array.picker_folder_buttons;
        } else {
            res = which == 0 ? R.array.picker_file_titles : R.array.picker_file_buttons;
        }
        return context.getResources().getStringArray(res);
    }
}
