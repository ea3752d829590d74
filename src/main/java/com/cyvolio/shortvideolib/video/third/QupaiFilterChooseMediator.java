/*
 * Keeps the filter list and the project's color effect in step. Tapping an entry writes that
 * entry's asset ID to the project client, and a change reported by the client moves the adapter's
 * active item to the client's current effect. The constructor fills the adapter with the
 * repository's filter assets, registers this object for clicks, and marks the effect the client
 * already holds.
 */
package com.cyvolio.shortvideolib.video.third;

import android.view.View;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupaiui.editor.AssetListAdapter;
import com.duanqu.qupaiui.editor.EditParticipant;
import com.cyvolio.shortvideolib.R;

/**
 * 滤镜选择中介器
 */

public class QupaiFilterChooseMediator extends EditParticipant implements ProjectClient.OnChangeListener, AssetListAdapter.OnItemClickListener{
    public static final int TYPE_SMOOTH_TO_LEFT = 0;
    public static final int TYPE_SMOOTH_TO_RIGHT = 1;

    private final ProjectClient _Client;
    private final AssetListAdapter _FilterAdapter;

    public QupaiFilterChooseMediator(
            ProjectClient client,AssetRepository repository
    ){
        _Client = client;
        _FilterAdapter = new AssetListAdapter(null, true);
        _FilterAdapter.setData(repository.find(AssetRepository.Kind.FILTER));
        _FilterAdapter.setOnItemClickListener(this);
        _FilterAdapter.setNullTitle(R.string.xlps_qupai_ve_none);
        _FilterAdapter.set_NullImage(R.drawable.xlps_icon_qupai_yuanpian);

        // This runs after the data is loaded, so the starting highlight matches the client's
        // existing effect.
        setCheckedItem(_Client.getColorEffect());
    }

    public void setChecked(int idx) {
        // This goes through the click handler with no view, so choosing an entry from code writes
        // to the client the same way a tap does.
        onItemClick(_FilterAdapter, null, idx);
    }

    private void setCheckedItem(AssetID id) {
        _FilterAdapter.setActiveDataItem(id);
    }

    public int getCount() {
        return _FilterAdapter.getItemCount();
    }

    public String getItemTitle(int idx) {
        AssetInfo info = _FilterAdapter.getItem(idx);
        // An index with no asset behind it gets the fixed title for the unfiltered original.
        return null != info ? info.getTitle() : "原片";
    }

    @Override
    public void onChange(ProjectClient client, int channel) {
        setCheckedItem(client.getColorEffect());
    }

    @Override
    public boolean onItemClick(AssetListAdapter adapter, View view, int idx) {
        AssetInfo item = _FilterAdapter.getItem(idx);

        // A missing asset maps to a null ID, which clears the color effect on the client.
        AssetID id = null != item ? item.getAssetID() : null;

        _Client.setColorEffect(id);

        return true;
    }

}
