package com.cyvolio.shortvideo.common;

import com.cyvolio.shortvideo.R;

/**
 * The resource ids of the common widgets and utils, gathered by kind so that these classes name
 * them in one place.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class ArrayRes {
        public static final int common_array_star_sign = R.array.common_array_star_sign;
    }

    public static final class DrawableIds {
        public static final int common_ic_toast_arrow = R.drawable.common_ic_toast_arrow;
        public static final int common_ic_toast_close = R.drawable.common_ic_toast_close;
        public static final int common_load_not_anymore = R.drawable.common_load_not_anymore;
    }

    public static final class Id {
        public static final int content_list = R.id.content_list;
        public static final int custom = R.id.custom;
        public static final int icon = R.id.icon;
        public static final int menu_item_text = R.id.menu_item_text;
        public static final int message = R.id.message;
        public static final int progress = R.id.progress;
        public static final int ptr_footer_hint_textview = R.id.ptr_footer_hint_textview;
        public static final int ptr_footer_progressbar = R.id.ptr_footer_progressbar;
        public static final int ptr_header_content = R.id.ptr_header_content;
        public static final int ptr_header_logo = R.id.ptr_header_logo;
        public static final int ptr_header_progressbar = R.id.ptr_header_progressbar;
        public static final int rlv_footer_content = R.id.rlv_footer_content;
        public static final int rlv_footer_hint_textview = R.id.rlv_footer_hint_textview;
        public static final int rlv_footer_progressbar = R.id.rlv_footer_progressbar;
        public static final int rlv_header_content = R.id.rlv_header_content;
        public static final int rlv_header_logo = R.id.rlv_header_logo;
        public static final int rlv_header_progressbar = R.id.rlv_header_progressbar;
        public static final int text = R.id.text;
    }

    public static final class Layout2 {
        public static final int common_custom_alert_dialog = R.layout.common_custom_alert_dialog;
        public static final int common_custom_alert_dialog_item = R.layout.common_custom_alert_dialog_item;
        public static final int common_dialog_circle_progressbar = R.layout.common_dialog_circle_progressbar;
        public static final int common_layout_custom_toast = R.layout.common_layout_custom_toast;
        public static final int common_layout_toast_text = R.layout.common_layout_toast_text;
        public static final int common_popup_menu = R.layout.common_popup_menu;
        public static final int common_popup_menu_item = R.layout.common_popup_menu_item;
        public static final int common_ptr_default_footer = R.layout.common_ptr_default_footer;
        public static final int common_ptr_default_header = R.layout.common_ptr_default_header;
        public static final int common_rlv_footer = R.layout.common_rlv_footer;
        public static final int common_rlv_header = R.layout.common_rlv_header;
    }

    public static final class PluralsRes {
        public static final int common_days_ago = R.plurals.common_days_ago;
        public static final int common_hours_ago = R.plurals.common_hours_ago;
        public static final int common_mins_ago = R.plurals.common_mins_ago;
    }

    public static final class StringIds {
        public static final int common_byteShort = R.string.common_byteShort;
        public static final int common_fileSizeSuffix = R.string.common_fileSizeSuffix;
        public static final int common_gigabyteShort = R.string.common_gigabyteShort;
        public static final int common_just_now = R.string.common_just_now;
        public static final int common_kilobyteShort = R.string.common_kilobyteShort;
        public static final int common_megabyteShort = R.string.common_megabyteShort;
        public static final int common_month_day_format = R.string.common_month_day_format;
        public static final int common_petabyteShort = R.string.common_petabyteShort;
        public static final int common_read_less = R.string.common_read_less;
        public static final int common_read_more = R.string.common_read_more;
        public static final int common_terabyteShort = R.string.common_terabyteShort;
        public static final int common_year_month_day_format = R.string.common_year_month_day_format;
        public static final int common_yesterday = R.string.common_yesterday;
        public static final int rlv_loading_more = R.string.rlv_loading_more;
        public static final int rlv_loading_no_data = R.string.rlv_loading_no_data;
    }

    public static final class Style {
        public static final int CommonTheme_Dialog_Transparent = R.style.CommonTheme_Dialog_Transparent;
        public static final int CustomDialogTheme = R.style.CustomDialogTheme;
    }

    public static final class Styleable {
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int CircleProgressBar_cpb_height = R.styleable.CircleProgressBar_cpb_height;
        public static final int CircleProgressBar_cpb_progress_color = R.styleable.CircleProgressBar_cpb_progress_color;
        public static final int CircleProgressBar_cpb_progress_text_size = R.styleable.CircleProgressBar_cpb_progress_text_size;
        public static final int CircleProgressBar_cpb_progress_thickness = R.styleable.CircleProgressBar_cpb_progress_thickness;
        public static final int CircleProgressBar_cpb_progress_thickness_color = R.styleable.CircleProgressBar_cpb_progress_thickness_color;
        public static final int CircleProgressBar_cpb_progress_width = R.styleable.CircleProgressBar_cpb_progress_width;
        public static final int CircleProgressBar_cpb_width = R.styleable.CircleProgressBar_cpb_width;
        public static final int[] FixedImageView = R.styleable.FixedImageView;
        public static final int FixedImageView_whRatio = R.styleable.FixedImageView_whRatio;
        public static final int[] ReadMoreTextView = R.styleable.ReadMoreTextView;
        public static final int ReadMoreTextView_clickableTextColor = R.styleable.ReadMoreTextView_clickableTextColor;
        public static final int ReadMoreTextView_collapsedText = R.styleable.ReadMoreTextView_collapsedText;
        public static final int ReadMoreTextView_expandedText = R.styleable.ReadMoreTextView_expandedText;
        public static final int ReadMoreTextView_showExpandedText = R.styleable.ReadMoreTextView_showExpandedText;
        public static final int ReadMoreTextView_trimLines = R.styleable.ReadMoreTextView_trimLines;
        public static final int[] ToastTextView = R.styleable.ToastTextView;
        public static final int ToastTextView_backGround = R.styleable.ToastTextView_backGround;
        public static final int ToastTextView_iconType = R.styleable.ToastTextView_iconType;
        public static final int ToastTextView_locationMode = R.styleable.ToastTextView_locationMode;
        public static final int ToastTextView_textColor = R.styleable.ToastTextView_textColor;
        public static final int ToastTextView_textGravity = R.styleable.ToastTextView_textGravity;
        public static final int ToastTextView_textSize = R.styleable.ToastTextView_textSize;
    }

}
