package com.duanqu.qupaiui.editor;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV page: a horizontal list whose first entry is "no MV", then the MVs (downloaded or still
 * on the server). A tap selects the entry: a usable MV is applied (through the MV effect service
 * or the session), one not yet downloaded is handed to the use-MV listener.
 */
public class MVChooserMediator extends EditParticipant implements OnRenderChangeListener {

    /** Told of every tap; implement either form. */
    public interface OnMVItemClickListener {
        default void onItemClick(RecyclerView.Adapter adapter, int position) {
            onItemClick(adapter, null, position);
        }

        default void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
            onItemClick(adapter, position);
        }
    }

    /** An MV was chosen that must be downloaded first. */
    public interface OnUseMvListener {
        void onUseMv(VideoEditBean bean);
    }

    private final RecyclerView list;
    private final EditorSession session;
    private final EffectService mvService;
    private final ProjectClientDelegate clientDelegate;
    private final AssetRepositoryClient repositoryClient;
    private final int rotation;
    private final AssetListAdapter adapter;
    private final List<AssetInfo> items = new ArrayList<>();
    private OnMVItemClickListener itemClickListener;
    private OnUseMvListener useMvListener;

    public MVChooserMediator(RecyclerView list, EditorSession session, EffectService mvService,
                              AssetRepositoryClient repositoryClient, int rotation) {
        this(list, session, mvService, null, repositoryClient, rotation);
    }

    public MVChooserMediator(Activity activity, RecyclerView list, EditorSession session,
                              ProjectClientDelegate clientDelegate, AssetRepositoryClient repositoryClient) {
        this(list, session, null, clientDelegate, repositoryClient, 0);
    }

    private MVChooserMediator(RecyclerView list, EditorSession session, EffectService mvService,
                               ProjectClientDelegate clientDelegate, AssetRepositoryClient repositoryClient,
                               int rotation) {
        this.list = list;
        this.session = session;
        this.mvService = mvService;
        this.clientDelegate = clientDelegate;
        this.repositoryClient = repositoryClient;
        this.rotation = rotation;
        this.adapter = new AssetListAdapter(null, true);
        adapter.setOnItemClickListener(new AssetListAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(AssetListAdapter a, View view, int position) {
                select(view, position);
                return true;
            }
        });
        if (list != null) {
            if (list.getLayoutManager() == null) {
                list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
            list.setAdapter(adapter);
        }
    }

    public void setMVItemClickListener(OnMVItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnUseMvListener(OnUseMvListener listener) {
        useMvListener = listener;
    }

    /** Shows these MVs after the "no MV" entry. */
    public void setDownloadMVAsset(List<VideoEditBean> beans) {
        items.clear();
        if (beans != null) {
            items.addAll(beans);
        }
        adapter.setData(items);
    }

    /** Selects an entry without applying it (0 is "no MV"). */
    public void resetPosition(int position) {
        AssetInfo info = adapter.getItem(position);
        adapter.setActiveDataItem(info == null ? null : info.getAssetID());
        if (list != null && position >= 0 && position < adapter.getItemCount()) {
            list.scrollToPosition(position);
        }
    }

    @Override
    public void scrollTo(AssetID id) {
        super.scrollTo(id);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AssetInfo info = adapter.getItem(i);
            if (info != null && info.getAssetID().equals(id)) {
                resetPosition(i);
                return;
            }
        }
    }

    /**
     * The page is only usable while the renderer supports MVs; the list follows the MV the project
     * holds.
     */
    @Override
    public void onRenderChange(RenderEditService service) {
        if (!service.isMvSupport() && isActive()) {
            setActive(false);
        }
        if (mvService != null) {
            adapter.setActiveDataItem(mvService.getActivedEffect());
        }
    }

    private void select(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);
        }
        AssetInfo info = adapter.getItem(position);
        if (info != null && !info.isAvailable()) {
            if (useMvListener != null && info instanceof VideoEditBean) {
                useMvListener.onUseMv((VideoEditBean) info);
            }
            return;
        }
        AssetID id = info == null ? null : info.getAssetID();
        adapter.setActiveDataItem(id);
        if (mvService != null) {
            mvService.useEffect(id, true);
        } else if (session != null) {
            session.useMV(id, true);
        }
    }
}
