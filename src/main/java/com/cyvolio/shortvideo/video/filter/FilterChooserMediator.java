package com.cyvolio.shortvideo.video.filter;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupaiui.editor.EditParticipant;

import java.util.List;

/**
 * The filter page of the publish screen: index 0 is the original picture (no filter), then the
 * repository's filters in order. Filters are applied through the editor's filter service; the page
 * is only usable while the renderer supports filters.
 */
public class FilterChooserMediator extends EditParticipant implements OnRenderChangeListener {

    private final EffectService filterService;
    private final List<AssetInfo> filters;
    private int current;
    private boolean supported = true;

    public FilterChooserMediator(EffectService filterService, AssetRepository repository) {
        this.filterService = filterService;
        this.filters = repository.find(AssetRepository.Kind.FILTER);
        current = indexOf(filterService.getActivedEffect());
    }

    /** The original picture plus each filter. */
    public int getFilterCount() {
        return filters.size() + 1;
    }

    /** The filter's title; the original picture's name for index 0. */
    public String getFilterName(int index) {
        AssetInfo info = getFilter(index);
        return info != null ? info.getTitle() : "原片";
    }

    /** Applies the filter at index (0 clears the filter). */
    public void applyFilter(int index) {
        AssetInfo info = getFilter(index);
        filterService.useEffect(info != null ? info.getAssetID() : null, true);
        current = index;
    }

    public int getCurrentIndex() {
        return current;
    }

    public boolean isSupported() {
        return supported;
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        supported = service.isFilterSupport();
        if (!supported && isActive()) {
            setActive(false);
        }
        // Follow the filter the project holds now.
        current = indexOf(filterService.getActivedEffect());
    }

    private AssetInfo getFilter(int index) {
        return index > 0 && index <= filters.size() ? filters.get(index - 1) : null;
    }

    private int indexOf(AssetID id) {
        if (id != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (id.equals(filters.get(i).getAssetID())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }
}
