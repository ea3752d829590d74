/*
 * Shows animated overlays over the editor's video preview and keeps them in step with the project.
 * Each overlay's animation data is read through the scene client, an edit overlay view is inflated
 * for it, and a controller is built around that view and tracked in the controllers list.
 * Switching the render mode moves between UI-drawn overlays (player stopped, overlay layout
 * visible, animations running) and player playback, and restores stored overlays when the layout
 * is empty. Timeline property events drive player seeks and, when the timeline panel is enabled,
 * the per-overlay time edit bars and their mask. Saving rebuilds descriptors from the overlay
 * layout's children and hands them to the project client.
 */
package com.duanqu.qupai.effect;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.FrameTime;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.player.play.Clock;
import com.duanqu.qupai.player.play.ClockImpl;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.EditBarMaskView;
import com.duanqu.qupainilui.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class OverlayEffectService extends SimpleEffectService{

    private Player player;
    private Timeline timeline;
    private SceneFactory.Client sceneClient;

    private EditorUIConfig overlayUIConfig;
    private OverlaysManage overlayManage ;
    private FrameLayout timeeditContainer;
    private FontResolver fontManager ;
    private boolean useUIRender ;

    /**
     * Single clock handed to every controller built in showOverlay, so all overlays animate
     * against the same time source.
     */
    private Clock photoClock;
    /**
     * Counter for view ids of overlays added to the layout; it is pre-incremented, so the first id
     * is 1, and ids are not reused after removal.
     */
    private int order ;

    /**
     * Controllers currently shown, used for starting, pausing and stopping animations and for the
     * asset checks in onResume; entries are added by useEffect and by mode restore, and removed
     * through the onOverlayRemoved callback.
     */
    private List<OverlayController> controllers = new ArrayList<OverlayController>();

    OverlayEffectService(ProjectClient client, Player player, Timeline timeline, EditorUIConfig uiConfig) {
        super(client);
        this.player = player;
        this.timeline = timeline;
        this.overlayUIConfig = uiConfig;
        sceneClient = client.getSceneFactory().getClient();
        fontManager = uiConfig.getFontResolver();
        photoClock = new ClockImpl();
        overlayManage = new OverlayManageImpl(this.player);
        // The cursor value is treated as milliseconds and divided by 1000 for the player, e.g.
        // 2500 seeks to 2.5f; while the timeline is playing the event is ignored.
        timeline.addPropertyChangeListener("cursor_progress", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Long newValue = (Long)event.getNewValue();
                if(OverlayEffectService.this.timeline.isVideoPlayPaused()){
                    Log.e("LOG", "pull seek "+newValue);
                    OverlayEffectService.this.player.seek(newValue.longValue()/1000.0f);
                }
            }
        });

        // A false value ends start/end editing on the timeline's current edit bar, if there is
        // one.
        timeline.addPropertyChangeListener("pause_or_play", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Boolean newValue = (Boolean)event.getNewValue();
                if(!newValue){
                    EditBarData currentEditOverlay = OverlayEffectService.this.timeline.getCurrentEditOverlay();
                    if(null!=currentEditOverlay) currentEditOverlay.setStartOrEndEditing(false);
                }
            }
        });

        // The time edit panel is built only when the config asks for it; otherwise
        // timeeditContainer stays null and the four edit bar listeners below are never registered.
        if(uiConfig.isHasTimeline()){
            View v = View.inflate(uiConfig.getActivity(), R.layout.timeline_edit_layout,null);
            uiConfig.getTimelineLayout().addView(v);
            timeeditContainer = (FrameLayout)v.findViewById(R.id.overlay_time_edit_container);
            EditBarMaskView mask = (EditBarMaskView)v.findViewById(R.id.mask);
            mask.setMaskColor(uiConfig.getTimelineEditUIMask());
            mask.setThumbnailLengthOneshot(uiConfig.getThumbnailLengthOneshot());
            uiConfig.setEditBarMaskView(mask);

            this.timeline.setThumbnailLengthOneshot(uiConfig.getThumbnailLengthOneshot());
            this.timeline.addPropertyChangeListener("add_edit_item", addEditBarListener);
            this.timeline.addPropertyChangeListener("remove_edit_item", removeEditBarListener);
            this.timeline.addPropertyChangeListener("change_timeline_quantum", quantunChangeListener);
            this.timeline.addPropertyChangeListener("timeline_editing", timelineOnEditingListener);
        }
    }

    /**
     * A true value shows the mask; a false value hides it and every edit bar view found by id in
     * the timeline layout.
     */
    private final PropertyChangeListener timelineOnEditingListener = new PropertyChangeListener(){
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            Boolean newValue = (Boolean)event.getNewValue();
            if(newValue){
                OverlayEffectService.this.overlayUIConfig.getEditBarMaskView().setVisibility(View.VISIBLE);
            }else{
                OverlayEffectService.this.overlayUIConfig.getEditBarMaskView().setVisibility(View.GONE);
            }
            for (EditBarData editBarData : timeline.getEditBarDataList()) {
                View view = overlayUIConfig.getTimelineLayout().findViewById(editBarData.getId());
                if(view != null && !newValue){
                    view.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Copies the timeline's visible range and duration to the mask; all three values are narrowed
     * to int.
     */
    private final PropertyChangeListener quantunChangeListener = new PropertyChangeListener(){
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            long quantumStart = OverlayEffectService.this.timeline.getQuantumStart();
            long quantumEnd = OverlayEffectService.this.timeline.getQuantumEnd();
            OverlayEffectService.this.overlayUIConfig.getEditBarMaskView().setCurrentStartAndEnd((int)quantumStart, (int)quantumEnd, (int)timeline.getDuration());
        }
    };

    /**
     * Creates one edit bar per added item and gives its view the item's id, which is how the
     * remove and editing listeners find it again. The view is added to the container before
     * setData and editStart run.
     */
    private final PropertyChangeListener addEditBarListener = new PropertyChangeListener(){
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            EditBarData editBarData = (EditBarData)event.getNewValue();
            DynamicEditBar editBar = new DynamicEditBar(overlayUIConfig, overlayUIConfig.getEditBarMaskView(),timeline);

            View editView = editBar.getEditView();
            editView.setId(editBarData.getId());
            timeeditContainer.addView(editView);
            editBar.setData(editBarData);
            editBar.editStart();
        }
    };

    /**
     * The cast expects the removed view's tag to hold its DynamicEditBar; the mask entry is keyed
     * by the edit view's hash code.
     */
    private final PropertyChangeListener removeEditBarListener = new PropertyChangeListener(){
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            EditBarData editBarData = (EditBarData)event.getNewValue();
            View view = timeeditContainer.findViewById(editBarData.getId());
            if(view != null){
                DynamicEditBar editBar = (DynamicEditBar)view.getTag();
                timeeditContainer.removeView(view);
                editBar.clearListener();
                overlayUIConfig.getEditBarMaskView().removeMask(editBar.getEditView().hashCode());
            }
        }
    };

    /**
     * Turns a chosen asset into an overlay config; asset type 2 is treated as a text-only overlay.
     */
    private OverlayUIConfig buildOverlayUIConfig(AssetInfo info){
        OverlayUIConfig.OverlayUIConfigBuilder builder = new OverlayUIConfig.OverlayUIConfigBuilder();
        builder.setOverlayId(info.getID())
                .setOverlayResourceUri(info.getContentURIString())
                .setTextOnly(info.getType() == 2)
                .setTextLabelColor(overlayUIConfig.getOverlayTextLabel())
                .setOverlayFont(info.getFontType());

        return builder.get();
    }

    /**
     * Returns early when the mode is unchanged, so repeated calls neither restart the player nor
     * add overlays twice. Entering UI mode stops the player, shows the overlay layout, rewinds
     * progress to 0 and starts animations; leaving it finishes the current overlay's time edit,
     * pauses animations and starts the player.
     */
    private void changeOverlayEffectUI(List<DIYOverlayDescriptor> descriptors, boolean useUI){
        if(useUIRender == useUI){
            return;
        }
        useUIRender = useUI;
        if(useUIRender){
            player.stop();
        }else{
            player.start();
        }
        timeline.setIsOnOverlayTab(useUIRender);
        overlayUIConfig.getOverlayLayout().setVisibility(useUIRender? View.VISIBLE:View.GONE);
        if(useUIRender){
            timeline.setProgress(0);
            startOverlayAnimation();
        }else{
            if(null != overlayManage.getCurrentEditOverlay()){
                overlayManage.getCurrentEditOverlay().editTimeCompleted();
            }
            pauseOverlayAnimation();
        }
        // Descriptors are restored only when entering UI mode with no overlay children in the
        // layout, which keeps a second entry from duplicating overlays.
        if(useUIRender && generateDynamicImageDescriptors().size() == 0) {
            OverlayController controller ;
            for(DIYOverlayDescriptor descriptor : descriptors){
                // Text-only overlays load the bundled text sample animation instead of their own
                // uri.
                String uri = descriptor.isTextOnly ? "assets://Qupai/paster/text_sample":descriptor.uri;
                DynamicImage dynamicImage =sceneClient.readDIYAnimation(uri);
                Log.d("TRANSFORM", "resore transform : "+descriptor.transform.toString());
                if(dynamicImage != null){
                    // a descriptor pointing at the text sample is a text overlay
                    if(!descriptor.isTextOnly && !TextUtils.isEmpty(descriptor.uri)){
                        descriptor.isTextOnly = descriptor.uri.contains("text_sample")? true:false;
                    }
                    controller = showOverlay(descriptor, dynamicImage, true);
                    // Restoring stops at the first descriptor whose layout does not inflate to an
                    // AbstractEditOverlay; later descriptors are not shown.
                    if(controller == null) return;
                    overlayManage.onOverlayAdded(controller.getOverlayUIController());
                    controllers.add(controller);
                }
            }
        }
    }


    /**
     * Only visible overlays are paused; hidden ones keep their animation state.
     */
    private void pauseOverlayAnimation(){
        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if(uiController.isVisible()) uiController.pauseAnimation();
        }
    }

    /**
     * An assets uri counts as present without any check; a file uri is present only if the file at
     * host plus path exists; null input and any other scheme give false.
     */
    private boolean resolveURI(String uriString){
        if (null == uriString) {
            return false;
        }

        Uri uri = Uri.parse(uriString);
        String path = null;

        if (uri == null) {
            return false;
        }

        path = uri.getHost() + uri.getPath();

        if ("assets".equals(uri.getScheme())) {
            return true;
        }else if ("file".equals(uri.getScheme())) {
            return new File(path).exists();
        }

        return false;

    }

    /**
     * Inflates the descriptor's layout and returns null unless its root is an AbstractEditOverlay.
     * Only when addOverlayToLayout is true does the view get an id and join the overlay layout;
     * otherwise it stays detached.
     */
    private OverlayController showOverlay(DIYOverlayDescriptor imageDescriptor, DynamicImage dynamicImage, boolean addOverlayToLayout){
        ViewGroup overlayLayout = overlayUIConfig.getOverlayLayout();
        View view = View.inflate(overlayLayout.getContext(), imageDescriptor.overlayLayout, null);
        if(!(view instanceof AbstractEditOverlay)){
            return  null;
        }
        AbstractEditOverlay editOverlay = (AbstractEditOverlay)view;
        if(addOverlayToLayout ){
            editOverlay.setId(++order);
            overlayLayout.addView(editOverlay);
        }
        OverlayDisplayer.OverlayDisplayBuilder controllerBuilder = new OverlayDisplayer.OverlayDisplayBuilder();
        // Every controller shares the photo clock, the overlayAction callbacks, the font resolver
        // and the timeline, and sizes itself to the timeline's display width and height.
        OverlayController controller = controllerBuilder.setDynamicData(dynamicImage)
        .setExternalClock(photoClock)
        .setEditOverlay(editOverlay)
        .setOverlayDisplayWidthAndHeight(timeline.getDisplayWidth(), timeline.getDisplayHeight())
        .setOverlayEditAction(overlayAction)
        .setOverlayDescriptor(imageDescriptor)
        .setTextSupport(fontManager)
        .setTimelineData(timeline)
        .build();
        return controller;
    }

    /**
     * Forwards each controller's edit events to the overlay manager; on removal it also detaches
     * the view and drops the controller, so the overlay is no longer animated or saved.
     */
    private final OverlayDisplayer.OverlayAction overlayAction = new OverlayDisplayer.OverlayAction() {
        @Override
        public void onOverlayRemoved(OverlayController controller) {
            OverlayUIController uiController = controller.getOverlayUIController();
            View editView = uiController.getEditOverlayView();
            OverlayEffectService.this.overlayUIConfig.getOverlayLayout().removeView(editView);
            controllers.remove(controller);
            overlayManage.onOverlayRemoved(uiController);
        }

        @Override
        public void onOverlayEditCompleted() {
            overlayManage.onOverlayEditCompleted();
        }

        @Override
        public void onOverlayTransform(OverlayController controller) {
            overlayManage.onOverlayTransform(controller.getOverlayUIController());
        }

        @Override
        public void onOverlayEditStart() {
            overlayManage.onOverlayEditStart();
        }

        @Override
        public void onOverlayTimeEditing(boolean b) {
            overlayManage.onOverlayTimeEditing(b);
        }

        @Override
        public void onOverlayTextEditing(OverlayController controller) {
            // Playback is stopped before text editing begins.
            player.stop();
            OverlayEffectService.this.overlayManage.onOverlayTextEditing(controller.getOverlayUIController());
        }
    };



    /**
     * Returns null when a non-text overlay has no resource uri or when its animation data cannot
     * be read.
     */
    private OverlayController showOverlayInUIMode(OverlayUIConfig overlayUIConfig){
        if(!overlayUIConfig.isTextOnly() && overlayUIConfig.getOverlayResourceUri() == null){
            return null;
        }
        OverlayController controller ;
        OverlayUIController currentEditOverlay = overlayManage.getCurrentEditOverlay();
        // Adding a new overlay finishes the time edit of the current one, unless the new overlay
        // is attached to the user.
        if(null != currentEditOverlay && !overlayUIConfig.isAttachTouser() && !currentEditOverlay.isEditCompleted()){
            currentEditOverlay.editTimeCompleted();
        }
        String uri;
        boolean isTextOnly = overlayUIConfig.isTextOnly();
        if(isTextOnly ){
            uri = "assets://Qupai/paster/text_sample";
        }else{
            uri = overlayUIConfig.getOverlayResourceUri();
        }
        DynamicImage animationData = client.getSceneFactory().getClient().readDIYAnimation(uri);
        Log.d("DIYOVERLAY", overlayUIConfig.getOverlayResourceUri()+" data : "+(animationData == null));
        if(animationData == null){
            return null;
        }
        String text= isTextOnly?null:animationData.pText;
        // On timelines of at least 10 s, animations shorter than 2 s are lengthened (du is in
        // seconds, as the later *1000 shows). With one frame-time entry du doubles, e.g. 1.5
        // becomes 3.0; otherwise the second entry's span is added, e.g. 1.5 with entry 0.4 to 1.2
        // becomes 2.3.
        if(timeline.getDuration() >= 10000L && animationData.du < 2.0f ){
            if(animationData.timeArry.size() == 1){
                animationData.du *= 2;
            }else {
                FrameTime frame = animationData.timeArry.get(1);
                animationData.du += (frame.endTime - frame.beginTime);
            }
        }
        // New overlays always start at the fixed position 320, 320.
        animationData.x = 320.0f;
        animationData.y = 320.0f;
        long end, start;
        // The overlay window starts at the current progress; if it would run past the end it is
        // shifted to end at the duration, with start floored at 0. Duration 8000, progress 7000
        // and du 3000 give 5000 to 8000; duration 2000 and du 3000 give 0 to 2000.
        long du = (long)(animationData.du*1000);
        start = timeline.getProgress();
        end = start + du;
        if(end > timeline.getDuration()){
            end = timeline.getDuration();
            start = timeline.getDuration()- du;
            if(start < 0){
                start = 0;
            }
        }
        // The descriptor's uri is the animation uri followed by "/" and the animation's n.
        DIYOverlayDescriptor descriptor = new DIYOverlayDescriptor(uri + "/" +animationData.n, null, text,0,0,start,end, 0,0,isTextOnly,false,this.overlayUIConfig.isShowTextLabel());
        descriptor.id= overlayUIConfig.getOverlayId();
        // Text-only overlays take their own id as font id, but a non-zero config font set further
        // down replaces it.
        if(isTextOnly){
            descriptor.fontId = descriptor.id;
        }else{
            descriptor.fontId = overlayUIConfig.getOverlayFont();
        }
        if(descriptor.isTextOnly){
            descriptor.overlayLayout= R.layout.qupai_text_edit_overlay;
        }else{
            descriptor.overlayLayout= R.layout.qupai_edit_overlay;
        }
        // Each config value below is applied only when it is non-null or non-zero, so 0 means keep
        // the default and cannot itself be set as a colour or layout.
        if(overlayUIConfig.getOverlayText() != null) descriptor.text= overlayUIConfig.getOverlayText();
        // Full-time overlays span the whole timeline, overriding the clamped window computed
        // above.
        if(overlayUIConfig.isOverlayFullTime()){
            descriptor.start = 0;
            descriptor.end = timeline.getDuration();
        }
        if(overlayUIConfig.getTextLabelColor() !=0) descriptor.textLabelColor = overlayUIConfig.getTextLabelColor();
        if(overlayUIConfig.getOverlayLayout() != 0) descriptor.overlayLayout = overlayUIConfig.getOverlayLayout();
        if(overlayUIConfig.getOverlayTextColor() != 0) descriptor.textColor = overlayUIConfig.getOverlayTextColor();
        if(overlayUIConfig.getOverlayTextStrokeColor() != 0) descriptor.textStrokeColor = overlayUIConfig.getOverlayTextStrokeColor();
        if(overlayUIConfig.getOverlayFont() != 0) descriptor.fontId = overlayUIConfig.getOverlayFont();
        // Overlays attached to the user are not added to the overlay layout, so
        // generateDynamicImageDescriptors will not include them.
        controller = showOverlay(descriptor,animationData, overlayUIConfig.isAttachTouser()? false:true);
        return controller;
    }


    /**
     * Only visible overlays are started.
     */
    private void startOverlayAnimation(){
        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if(uiController.isVisible()) uiController.startAnimation();
        }
    }

    private void stopOverlayAnimation(){
        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if(uiController.isVisible()) uiController.stopAnimation();
        }
    }

    @Override
    public void changeEffectRenderMode(boolean useUIRender){
        changeOverlayEffectUI( client.getDIYOverlays(), useUIRender);
        saveEffects();
    }

    /**
     * Builds one descriptor per overlay layout child, in child order, and expects every child's
     * tag to be an OverlayDisplayer.
     */
    public List<DIYOverlayDescriptor> generateDynamicImageDescriptors() {
        List<DIYOverlayDescriptor> ret = new ArrayList< DIYOverlayDescriptor>();
        ViewGroup layout = overlayUIConfig.getOverlayLayout();
        int childLayoutCount = layout.getChildCount();
        for(int i=0; i<childLayoutCount; i++){
            View child = layout.getChildAt(i);
            OverlayDisplayer controller = (OverlayDisplayer)child.getTag();
            ret.add(controller.getImageDescriptor());
        }
        return ret;
    }

    /**
     * Only stops overlay animations.
     */
    public void onDestory(){
        stopOverlayAnimation();
    }

    public void onPause(){
        pauseOverlayAnimation();
    }

    /**
     * Non-text overlays whose asset (kind 1, with the descriptor's id) no longer resolves are
     * collected and removed after the loop, so the controllers list is not changed while it is
     * walked. Overlays whose font is missing switch to the fixed font id 10001.
     */
    public void onResume(){
        List<OverlayController> rems = new ArrayList<OverlayController>();
            for (OverlayController controller : controllers) {
                DIYOverlayDescriptor desc = controller.getImageDescriptor();
                if(!desc.isTextOnly){
                    AssetID id = new AssetID(1, (int)desc.id);
                    if( !resolveURI(sceneClient.resolveAsset(id))){
                        rems.add(controller);
                    }
                }
                if(!fontManager.isFontExit(desc.fontId)){
                    controller.getOverlayUIController().setFontId(10001L);
                }
            }
        for (OverlayController controller : rems) {
            controller.getOverlayUIController().removeOverlay();
        }
        startOverlayAnimation();
        saveEffects();
    }

    /**
     * Copies the descriptors into an ArrayList before handing them to the project client.
     */
    void saveEffects(){
        ArrayList<DIYOverlayDescriptor> diy =new ArrayList<DIYOverlayDescriptor>();
        diy.addAll(generateDynamicImageDescriptors());
        client.setDIYOverlays(diy);
    }

    @Override
    public int useEffect(AssetInfo info, boolean addToList) {
        OverlayUIConfig uiConfig = buildOverlayUIConfig(info);
        return useEffect(uiConfig);
    }

    @Override
    public int useEffect(OverlayUIConfig uiConfig) {
        OverlayController controller = showOverlayInUIMode(uiConfig);
        if(controller == null){
            return 0;
        }
        overlayManage.onOverlayAdded(controller.getOverlayUIController());
        controllers.add(controller);
        return 1;
    }


    @Override
    public void setOverlayManager(OverlaysManage overlayManage) {
        if(overlayManage != null){
            this.overlayManage = overlayManage;
        }
    }
}
