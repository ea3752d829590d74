/*
 * Holds the editor's UI settings: the layouts and activity the editor attaches to, drawable and
 * color resource ids for the timeline edit bar and overlay buttons, and the one-shot duration,
 * asset repository and font resolver. Instances are made only by EditorUIConfigBuilder.build,
 * which first fills in defaults and derives the hasOverlay and hasTimeline flags from which
 * layouts were set. After building, only the overlay layout and the two mask views can still
 * change, through package-private setters. EditorServiceImpl uses the one-shot duration as its
 * timeline window width.
 */
package com.duanqu.qupai.effect;

import android.app.Activity;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.widget.BackgroundMaskView;
import com.duanqu.qupai.widget.EditBarMaskView;
import com.duanqu.qupainilui.R;

public class EditorUIConfig {
	/**
	 * Fixed at build time; hasTimeline records whether it was non-null.
	 */
	private final ViewGroup timelineLayout;
	/**
	 * Can be replaced after build through setOverlayLayout, but hasOverlay keeps the value
	 * computed at build.
	 */
	private ViewGroup overlayLayout;
	private final Activity activity;
	/** 时间轴编辑条状态--开始*/
	private final int timelineEditUIStart;
	/** 时间轴编辑区域背景*/
	private final int timelineEditUIBackground;
	/** 时间轴编辑区域太短*/
	private final int timelineEditUIMask;
	/** 时间轴编辑条--结束 */
	private final int timelineEditUIEnd;
	/*UI部分的资源*/
	/** 水印效果-删除**/
	private final int overlayUIBDelete;
	/** 水印效果-真帮助按钮**/
	private final int overlayUIBDotte;
	/** 水印效果-是否水平翻转按钮*/
	private final int overlayUIBMirror;
	/** 水印效果-描边 **/
	private final int overlayUIBstroke;
	/** 水印效果-重新编辑**/
	private final int overlayUIBTextedit;
	/** 水印效果-水印位置**/
	private final int overlayUIBTransform;
	/** 水印效果是否展示标签（名称）*/
	private final boolean isShowTextLabel;
	/** 水印效果标签（资源id）*/
	private final int overlayTextLabel;
	/** 时间轴缩略图单元的长度*/
	private final int thumbnailLengthOneshot;

    /**
     * 时间轴一个镜头的长度
     */
    private long durationOneshot;

    /**
     * 水印的时间段由Repository获取
     */
    private AssetRepository repository;
    /**
     * The builder sets this field only as given, with no default.
     */
    private FontResolver fontResolver;

	/**「动态由EffectServiceImpl提供」带外部依赖的背景蒙板*/
	private BackgroundMaskView backgroundMaskView;
	/**「动态由EffectServiceImpl提供」带外部依赖的时间轴的编辑条*/
	private EditBarMaskView editBarMaskView;

	/**
	 * Derived in fillDefaultValueWhenUserNotSet from whether each layout was non-null; the builder
	 * has no setters for them.
	 */
	private final boolean hasTimeline;
	private final boolean hasOverlay;

	ViewGroup getOverlayLayout() {
		return overlayLayout;
	}

	void setOverlayLayout(ViewGroup overlayLayout) {
		this.overlayLayout = overlayLayout;
	}

	ViewGroup getTimelineLayout() {
		return timelineLayout;
	}

	long getDurationOneshot() {
		return durationOneshot;
	}

	AssetRepository getRepository() {
		return repository;
	}

	FontResolver getFontResolver() {
		return fontResolver;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getTimelineEditUIStart() {
		return timelineEditUIStart;
	}

	public int getTimelineEditUIEnd() {
		return timelineEditUIEnd;
	}
	

	public int getTimelineEditUIBackground() {
		return timelineEditUIBackground;
	}

	public int getThumbnailLengthOneshot() {
		return thumbnailLengthOneshot;
	}

	public int getOverlayUIBDotte() {
		return overlayUIBDotte;
	}

	public int getTimelineEditUIMask() {
		return timelineEditUIMask;
	}

	public int getOverlayUIBDelete() {
		return overlayUIBDelete;
	}

	public int getOverlayUIBstroke() {
		return overlayUIBstroke;
	}

	public int getOverlayUIBMirror() {
		return overlayUIBMirror;
	}

	public int getOverlayUIBTextedit() {
		return overlayUIBTextedit;
	}

	public int getOverlayUIBTransform() {
		return overlayUIBTransform;
	}

	boolean isShowTextLabel() {
		return isShowTextLabel;
	}

	int getOverlayTextLabel() {
		return overlayTextLabel;
	}

	boolean isHasTimeline() {
		return hasTimeline;
	}

	boolean isHasOverlay() {
		return hasOverlay;
	}

	/**
	 * Neither mask view is set by the builder; both stay null until package code calls these
	 * setters.
	 */
	void setBackgroundMaskView(BackgroundMaskView backgroundMaskView) {
		this.backgroundMaskView = backgroundMaskView;
	}

	void setEditBarMaskView(EditBarMaskView editBarMaskView) {
		this.editBarMaskView = editBarMaskView;
	}

	BackgroundMaskView getBackgroundMaskView() {
		return backgroundMaskView;
	}

	EditBarMaskView getEditBarMaskView() {
		return editBarMaskView;
	}

	/**
	 * Copies the builder's state as-is; it runs only from build, after the defaults have been
	 * filled in.
	 */
	private EditorUIConfig(EditorUIConfigBuilder configBuilder){
		//基础部分
		this.activity = configBuilder.activity;
		this.overlayLayout = configBuilder.overlayLayout;
		this.timelineLayout = configBuilder.timelineLayout;
		//UI部分
		this.overlayUIBDelete = configBuilder.overlayUIBDelete;
		this.overlayUIBDotte = configBuilder.overlayUIBDotte;
		this.overlayUIBstroke = configBuilder.overlayUIBstroke;
		this.overlayUIBTextedit = configBuilder.overlayUIBTextedit;
		this.overlayUIBMirror = configBuilder.overlayUIBMirror;
		this.overlayUIBTransform = configBuilder.overlayUIBTransform;

		this.timelineEditUIBackground = configBuilder.timelineEditUIBackground;
		this.timelineEditUIEnd = configBuilder.timelineEditUIEnd;
		this.timelineEditUIStart = configBuilder.timelineEditUIStart;
		this.timelineEditUIMask = configBuilder.timelineEditUIMask;
		// Always 8; the builder has no setter for this field.
		this.thumbnailLengthOneshot = 8;

		this.overlayTextLabel = configBuilder.overlayTextLabel;
		this.isShowTextLabel = configBuilder.isShowTextLabel;
		//底层
		this.durationOneshot = configBuilder.durationOneshot;
		this.fontResolver = configBuilder.fontResolver;
		this.repository = configBuilder.assetRepository;
		this.hasOverlay = configBuilder.hasOverlay;
		this.hasTimeline = configBuilder.hasTimeline;
	}

	/**
	 * Fields start at the Java defaults of 0, null and false, and 0 means unset for resource ids
	 * and the duration. Resource ids without a default in fillDefaultValueWhenUserNotSet stay 0 if
	 * never set.
	 */
	public static class  EditorUIConfigBuilder {
		//UI部分
		/*UI部分的资源*/
		/** 水印效果-删除**/
		private int overlayUIBDelete;
		/** 水印效果-是否水平翻转按钮*/
		private int overlayUIBMirror;
		/** 水印效果-描边 **/
		private int overlayUIBstroke;
		/** 水印效果-重新编辑**/
		private int overlayUIBTextedit;
		/** 水印效果-水印位置**/
		private int overlayUIBTransform;
		/**  水印效果-真帮助按钮**/
		private int overlayUIBDotte;

		/** 水印效果是否展示标签（名称）*/
		private boolean isShowTextLabel;
		/** 水印效果标签（资源id）*/
		private int overlayTextLabel;
		/** 时间轴编辑条状态--开始*/
		private int timelineEditUIStart;
		/** 时间轴编辑条--结束*/
		private int timelineEditUIEnd;
		/** 时间轴编辑框背景*/
		private int timelineEditUIBackground;
		/** 时间轴编辑区域太短*/
		private int timelineEditUIMask;

		//基础部分
		private ViewGroup timelineLayout;
		private ViewGroup overlayLayout;
		private Activity activity;

		/**
		 * 时间轴一个镜头的长度
		 */
		private long durationOneshot;

		/**
		 * 水印的时间段由Repository获取
		 */
		private AssetRepository assetRepository;

		/**
		 * fontResolver会影响水印资源的获取
		 */
		private FontResolver fontResolver;

		/**
		 * Overwritten on every build, so these fields hold only the derived values.
		 */
		private boolean hasTimeline;
		private boolean hasOverlay;

		public EditorUIConfigBuilder	 setTimelineLayout(ViewGroup timelineLayout) {
			this.timelineLayout = timelineLayout;
			return this;
		}

		public EditorUIConfigBuilder setOverlayLayout(ViewGroup overlayLayout) {
			this.overlayLayout = overlayLayout;
			return this;
		}


		public EditorUIConfigBuilder setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public EditorUIConfigBuilder setDurationOneshot(long durationOneshot) {
			this.durationOneshot = durationOneshot;
			return this;
		}

		public EditorUIConfigBuilder setAssetRepository(AssetRepository assetRepository) {
			this.assetRepository = assetRepository;
			return this;
		}

		public EditorUIConfigBuilder setFontResolver(FontResolver fontResolver) {
			this.fontResolver = fontResolver;
			return this;
		}
		public EditorUIConfigBuilder setTimelineEditUIStart(int timelineEditUIStart) {
			this.timelineEditUIStart = timelineEditUIStart;
			return this;
		}

		public EditorUIConfigBuilder setTimelineEditUIEnd(int timelineEditUIEnd) {
			this.timelineEditUIEnd = timelineEditUIEnd;
			return this;
		}
		public EditorUIConfigBuilder setTimelineEditUIBackground(int timelineEditUIBackground) {
			this.timelineEditUIBackground = timelineEditUIBackground;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBDelete(int overlayUIBDelete) {
			this.overlayUIBDelete = overlayUIBDelete;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBDotte(int overlayUIBDotte) {
			this.overlayUIBDotte = overlayUIBDotte;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBMirror(int overlayUIBMirror) {
			this.overlayUIBMirror = overlayUIBMirror;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBstroke(int overlayUIBstroke) {
			this.overlayUIBstroke = overlayUIBstroke;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBTextedit(int overlayUIBTextedit) {
			this.overlayUIBTextedit = overlayUIBTextedit;
			return this;
		}

		public EditorUIConfigBuilder setOverlayUIBTransform(int overlayUIBTransform) {
			this.overlayUIBTransform = overlayUIBTransform;
			return this;
		}

		public EditorUIConfigBuilder setTimelineEditUIMask(int timelineEditUIMask) {
			this.timelineEditUIMask = timelineEditUIMask;
			return this;
		}

		public EditorUIConfigBuilder setOverlayTextLabel(int overlayTextLabel) {
			this.overlayTextLabel = overlayTextLabel;
			return this;
		}

		public EditorUIConfigBuilder setShowTextLabel(boolean showTextLabel) {
			isShowTextLabel = showTextLabel;
			return this;
		}

		/**
		 * Changes the builder's own fields, so the defaults stay in the builder if it is built
		 * again.
		 */
		private void fillDefaultValueWhenUserNotSet(){
			//Step1 判断Layout是否都有设置
			hasOverlay = overlayLayout != null;
			hasTimeline = timelineLayout != null;
			//如果用户没有设置Activity，从Layout的Context获取
			if(hasOverlay && activity == null){
				activity = (Activity)overlayLayout.getContext();
			}
			if(hasTimeline && activity == null){
				activity = (Activity)timelineLayout.getContext();
			}

			//Step2 管理用户视频时长
			if(durationOneshot == 0){
				// Only 0 is treated as unset; it becomes 15L*1000, which is 15000.
				durationOneshot =15L*1000;
			}

			//Step3 如果用户开启时间轴模块，初始化此处的Builder默认值
			if(hasOverlay && hasTimeline){
				if(timelineEditUIStart == 0){
					timelineEditUIStart = R.drawable.theme_default_diy_editbar_start;
				}
				if(timelineEditUIEnd == 0){
					timelineEditUIEnd = R.drawable.theme_default_diy_editbar_end_selector;
				}
				if(timelineEditUIBackground == 0){
					timelineEditUIBackground = R.drawable.theme_default_diy_editbar_rectstroke;
				}
				if(timelineEditUIMask == 0){
					timelineEditUIMask = R.color.defalut_primary_color_alpha30;
				}
			}
		}

		/**
		 * Derives the flags and defaults before constructing, so the config never sees them unset.
		 */
		public EditorUIConfig build(){
			fillDefaultValueWhenUserNotSet();
			return new EditorUIConfig(this);
		}
	}
}
