/*
 * Hosts one PickerFragment, chosen by the PICKER_TYPE extra, and returns the chosen paths to the
 * caller. The fragment reports how many items are selected through setSelectedCount. That count
 * picks the title and confirm-button label and fills their ${count} and ${name} placeholders. When
 * a DEST_INTENT extra is present, a second panel shows a destination folder. That folder is chosen
 * through a copy of the intent forced into single-folder mode (request 1) and kept in the copy's
 * START_PATH extra. Confirming returns RESULT_SELECTED, plus RESULT_DEST when a destination
 * exists, with RESULT_OK.
 */
package cn.sybedor.android.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragmentActivity;
import cn.sybedor.android.display.PathDisplayUtils;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.FileUtils;

import java.util.regex.Matcher;

public class FilePickerActivity extends BaseFragmentActivity 
                                implements PickerCallback {
    /**
     * Parsed from PICKER_TYPE. It selects the fragment class and supplies the default start path.
     */
    private PickerSource pickerType;
    /**
     * Indexed by the selection count. The last entry is reused for every larger count.
     */
    private String[] titles;
    private String[] buttonLabels;
    /**
     * Copy of DEST_INTENT. Its START_PATH extra is the only record of the chosen destination, and
     * it is saved across recreation.
     */
    private Intent destIntent;

    /**
     * Points at button1 of whichever panel is visible. Both panels use that id, so onClick handles
     * them the same way.
     */
    private TextView confirmButton;
    private TextView destPathText;
    private int selectedCount;

    private void initViews() {
        View buttonPanel = findViewById(R.id.buttonPanel);
        View destPanel = findViewById(R.id.destPanel); 
        TextView buttonPanelConfirm = (TextView) setupOnClick(buttonPanel, android.R.id.button1);
        TextView destPanelConfirm = (TextView) setupOnClick(destPanel, android.R.id.button1);
        setupOnClick(destPanel, R.id.btn_dest);

        TextView destLabelText = (TextView) destPanel.findViewById(R.id.label_dest);
        // This local shadows the field. The field is set only in the destination case, so
        // updateDestPath does nothing without a destination.
        TextView destPathText = (TextView) destPanel.findViewById(R.id.text_dest);

        if (destIntent != null) {
            buttonPanel.setVisibility(View.GONE);
            destPanel.setVisibility(View.VISIBLE);
            this.confirmButton = destPanelConfirm;
            this.destPathText = destPathText;
        } else {
            buttonPanel.setVisibility(View.VISIBLE);
            destPanel.setVisibility(View.GONE);
            this.confirmButton = buttonPanelConfirm;
            this.destPathText = null;
        }

        Intent intent = getIntent();
        if (destLabelText != null) {
            String destLabel = intent.getStringExtra("DEST_LABEL");
            destLabelText.setText(destLabel);
            // The label row is hidden when DEST_LABEL is missing or empty.
            destLabelText.setVisibility(TextUtils.isEmpty(destLabel) ? View.GONE : View.VISIBLE);
        }

        updateDestPath();
    }

    /**
     * Replaces ${count} with selectedCount and ${name} with the current fragment's folder name, or
     * "" when there is no fragment. quoteReplacement keeps any $ or \ in a folder name literal.
     * Example: "Send ${count}" with 3 selected gives "Send 3". A null or empty label gives "".
     */
    private CharSequence formatLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        label = label.replaceAll("\\$\\{count\\}", String.valueOf(selectedCount));
        if (label.contains("${name}")) {
            PickerFragment fragment = (PickerFragment) getCurrentFragment();
            String name;
            if (fragment != null) {
                name = fragment.getFolderName();
            } else {
                name = "";
            }
            label = label.replaceAll("\\$\\{name\\}", Matcher.quoteReplacement(name));
        }
        return label;
    }

    private void updateTitle() {
        // Example: with 2 titles and 5 selected, min(5, 1) = 1 picks titles[1], and 0 selected
        // picks titles[0]. A null or empty array gives -1, which ends up as an empty title.
        int titleLen = titles == null ? -1 : titles.length - 1;
        int i = Math.min(selectedCount, titleLen);
        String title = i < 0 ? null : titles[i];
        setTitle(formatLabel(title));
    }

    private void updateConfirmButton() {
        if (confirmButton != null) {
            int buttonLen = buttonLabels == null ? -1 : buttonLabels.length - 1;
            int i = Math.min(selectedCount, buttonLen);
            String labels = i < 0 ? null : buttonLabels[i];
            confirmButton.setText(formatLabel(labels));
            // Confirming is possible only while at least one item is selected.
            confirmButton.setEnabled(selectedCount > 0);
        }
    }

    private void updateDestPath() {
        if (destPathText != null && destIntent != null) {
            String path = getStartPath();
            PickerSource type = PickerSource.parse(destIntent
                    .getStringExtra("PICKER_TYPE"));
            if (type == PickerSource.REMOTE) {
                // Remote paths are converted for display, and local paths are shown unchanged.
                path = PathDisplayUtils.getDisplayPath(this, path);
            }
            destPathText.setText(path);
        }
    }

    private String getStartPath() {
        // Normalizing before every read keeps both the displayed path and RESULT_DEST consistent
        // with the root rule.
        fixStartPath();
        return destIntent == null ? null : destIntent.getStringExtra("START_PATH");
    }

    /**
     * A missing start path gets the picker type's default. A start outside a non-empty ROOT_PATH
     * is replaced by the root, with a toast only when the bad path came from the caller rather
     * than the default. The extra is rewritten only when something changed.
     */
    private void fixStartPath() {
        if (destIntent != null) {
            String start = destIntent.getStringExtra("START_PATH");
            String root = destIntent.getStringExtra("ROOT_PATH");

            boolean dirty = false;
            if (start == null && pickerType != null) {
                dirty = true;
                start = pickerType.getDefaultPath();
            }

            // the start path has to lie under the root path
            if (!TextUtils.isEmpty(root) && !FileUtils.isSubPath(root, start)) {
                if (!dirty) {
                    Logger.d("FilePickerActivity", String.format(
                            "Start path (%s) is not under root path (%s). " +
                            "Change start path to \"%s\"", start, root, root));
                    showToast(R.string.toast_auto_fix_error);
                }
                start = root;
                dirty = true;
            }

            if (dirty) {
                destIntent.putExtra("START_PATH", start);
            }
        }
    }

    private void openDestPicker() {
        if (destIntent != null) {
            // Request code 1 is the one onActivityResult reads back as the new destination.
            startActivityForResult(destIntent, 1);
        }
    }

    private void confirmSelection() {
        PickerFragment fragment = (PickerFragment) getCurrentFragment();
        // With no fragment attached there is nothing to return, so the caller gets
        // RESULT_CANCELED.
        if (fragment == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            String[] selected = fragment.getSelectedPaths();
            Intent data = new Intent();
            data.putExtra("RESULT_SELECTED", selected);
            if (destIntent != null) {
                data.putExtra("RESULT_DEST", getStartPath());
            }

            setResult(RESULT_OK, data);
            finish();
            // The toast appears only when the top-level activity is not also finishing.
            if (!isRootFinishing()) {
                showToast(R.string.toast_selected_too_much, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Follows getParent up to the outermost activity. For an activity that is not embedded, root
     * stays this.
     */
    private boolean isRootFinishing() {
        Activity root = this;
        for (Activity parent = getParent(); parent != null;
                parent = root.getParent()) {
            root = parent;
        }
        return root.isFinishing();
    }

    @Override
    protected Fragment createFragment() {
        return createPickerFragment();
    }

    @Override
    public void setSelectedCount(int count) {
        this.selectedCount = count;
        updateTitle();
        updateConfirmButton();
    }

    @Override
    protected void attachFragment(Fragment f) {
        // Routing through setPickerFragment keeps base attachment, callback wiring and label
        // loading in one place.
        setPickerFragment((PickerFragment) f);
    }

    protected void setPickerFragment(PickerFragment fragment) {
        super.attachFragment(fragment);
        if (fragment != null) {
            fragment.setCallback(this);
        }
        loadLabels(fragment);
        updateTitle();
        updateConfirmButton();
    }

    protected void loadLabels(PickerFragment f) {
        if (f == null) return;

        Bundle args = getIntent().getExtras();
        // TITLE and BUTTON extras win. When they are absent or empty, the fragment supplies them
        // (kind 0 for titles, 1 for buttons).
        String[] titles = args.getStringArray("TITLE");
        String[] buttons = args.getStringArray("BUTTON");
        if (titles == null || titles.length <= 0) {
            titles = f.getLabels(this, 0);
        }
        if (buttons == null || buttons.length <= 0) {
            buttons = f.getLabels(this, 1);
        }
        this.titles = titles;
        this.buttonLabels = buttons;
    }

    protected PickerFragment createPickerFragment() {
        PickerFragment result = null;
        // Each picker fragment receives all of the intent's extras as arguments. Any type not
        // listed falls back to the remote fragment.
        switch(pickerType) {
        case LOCAL:
            result = new LocalPickerFragment();
            break;
        case LOCAL_ALBUM:
            result = new AlbumPickerFragment();
            break;
        case LOCAL_SEARCH:
            result = new SearchPickerFragment();
            break;
        case REMOTE:
            result = new RemotePickerFragment();
            break;
        default:
            result = new RemotePickerFragment();
            break;
        }
        if (result != null) {
            result.setArguments(getIntent().getExtras());
        }
        return result;
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_file_picker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            case 1:
                // Get new destination start path
                String[] selected = data
                        .getStringArrayExtra("RESULT_SELECTED");
                // Only the first returned entry is used. updateDestPath then runs it through
                // fixStartPath, so it is clamped to the root.
                if (selected != null && selected.length > 0
                        && selected[0] != null && destIntent != null) {
                    destIntent.putExtra("START_PATH", selected[0]);
                    updateDestPath();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onClick(View v) {
        switch(v.getId()) {
        case android.R.id.button1:
            confirmSelection();
            break;
        case R.id.btn_dest:
            openDestPicker();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pickerType = PickerSource.parse(intent.getStringExtra("PICKER_TYPE"));
        Intent dest = null;
        if (savedInstanceState != null) {
            // A saved copy is preferred, because its START_PATH may hold a destination chosen
            // before recreation.
            dest = savedInstanceState.getParcelable("DEST_INTENT");
        }
        if (dest == null) {
            dest = intent.getParcelableExtra("DEST_INTENT");
        }
        if (dest != null) {
            // The copy is always a single-item folder picker, whatever mode the caller set.
            destIntent = new Intent(dest);
            destIntent.putExtra("IS_SINGLE", true);
            destIntent.putExtra("PICKER_MODE", PickerMode.FOLDER.toString());
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = false;
        switch(item.getItemId()) {
        case android.R.id.home:
            break;
        default:
            bReturn = super.onOptionsItemSelected(item);
            break;
        }
        return bReturn;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (destIntent != null) {
            // Saved so the chosen destination survives recreation, and onCreate reads it back.
            outState.putParcelable("DEST_INTENT", destIntent);
        }
        super.onSaveInstanceState(outState);
    }
}
