/*
 * Shows the images passed in the launching intent's "files" list in a grid, with the layout's
 * empty view displayed whenever the adapter has no items.
 */
package cn.sybedor.android.imagemerge;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.widget.ExpandableListUtils;

import java.util.ArrayList;

public class GridImageActivity extends KpBasicActivity {
    private GridView gridView;
    private ImageGridAdapter adapter;
    private ArrayList files;

    @Override
    protected int getContainerViewId() {
        return R.layout.panel_gallery;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // If the intent carries no "files" extra this is null, and it is handed to the adapter as
        // is.
        files = getIntent().getParcelableArrayListExtra("files");
        gridView = (GridView) findViewById(R.id.grid);
        View emptyView = findViewById(android.R.id.empty);
        ExpandableListUtils.setupListView(gridView);
        adapter = new ImageGridAdapter(this, files, getAccount());
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
    }
}
