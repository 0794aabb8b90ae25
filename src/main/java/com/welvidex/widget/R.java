package com.welvidex.widget;

public final class R {

    public static final class anim {
        public static final int progress_heart = 2130968580;
        public static final int progress_round = 2130968581;
    }

    public static final class attr {
        public static final int activeColor = 2130771969;
        public static final int activeType = 2130771976;
        public static final int centered = 2130771973;
        public static final int circularProgressBarStyle = 2130772016;
        public static final int click_remove_id = 2130772012;
        public static final int collapsed_height = 2130771996;
        public static final int drag_enabled = 2130772006;
        public static final int drag_handle_id = 2130772010;
        public static final int drag_scroll_start = 2130771997;
        public static final int drag_start_mode = 2130772009;
        public static final int drop_animation_duration = 2130772005;
        public static final int fadeOut = 2130771974;
        public static final int fling_handle_id = 2130772011;
        public static final int float_alpha = 2130772002;
        public static final int float_background_color = 2130771999;
        public static final int gravity = 2130771968;
        public static final int inactiveColor = 2130771970;
        public static final int inactiveType = 2130771975;
        public static final int lineSpacingExtra = 2130771993;
        public static final int marker_progress = 2130771988;
        public static final int maxLines = 2130771995;
        public static final int max_drag_scroll_speed = 2130771998;
        public static final int mytextColor = 2130771992;
        public static final int mytextSize = 2130771991;
        public static final int progress = 2130771987;
        public static final int progress_background_color = 2130771990;
        public static final int progress_color = 2130771989;
        public static final int radius = 2130771971;
        public static final int remove_animation_duration = 2130772004;
        public static final int remove_enabled = 2130772008;
        public static final int remove_mode = 2130772000;
        public static final int slide_shuffle_speed = 2130772003;
        public static final int snap = 2130771977;
        public static final int sort_enabled = 2130772007;
        public static final int spacing = 2130771972;
        public static final int stroke_width = 2130771986;
        public static final int track_drag_sort = 2130772001;
        public static final int typeface = 2130771994;
        public static final int use_default_controller = 2130772013;
    }

    public static final class color {
        public static final int blue_07 = 2131361805;
        public static final int gray_29 = 2131361845;
        public static final int transparent = 2131361893;
    }

    public static final class drawable {
        public static final int btn_gray_selector = 2130837591;
        public static final int heart1 = 2130837689;
        public static final int heart10 = 2130837690;
        public static final int heart11 = 2130837691;
        public static final int heart12 = 2130837692;
        public static final int heart13 = 2130837693;
        public static final int heart14 = 2130837694;
        public static final int heart15 = 2130837695;
        public static final int heart16 = 2130837696;
        public static final int heart17 = 2130837697;
        public static final int heart18 = 2130837698;
        public static final int heart19 = 2130837699;
        public static final int heart2 = 2130837700;
        public static final int heart20 = 2130837701;
        public static final int heart21 = 2130837702;
        public static final int heart3 = 2130837703;
        public static final int heart4 = 2130837704;
        public static final int heart5 = 2130837705;
        public static final int heart6 = 2130837706;
        public static final int heart7 = 2130837707;
        public static final int heart8 = 2130837708;
        public static final int heart9 = 2130837709;
        public static final int img_error = 2130837997;
        public static final int img_no_login = 2130837999;
        public static final int progress_1 = 2130838080;
        public static final int progress_2 = 2130838081;
        public static final int progress_3 = 2130838082;
        public static final int progress_4 = 2130838083;
        public static final int progress_5 = 2130838084;
        public static final int progress_6 = 2130838085;
        public static final int progress_7 = 2130838086;
        public static final int progress_8 = 2130838087;
    }

    public static final class id {
        public static final int bottom = 2131427344;
        public static final int btnEmpty = 2131427410;
        public static final int center = 2131427345;
        public static final int center_horizontal = 2131427346;
        public static final int center_vertical = 2131427347;
        public static final int clickRemove = 2131427361;
        public static final int clip = 2131427348;
        public static final int clip_horizontal = 2131427349;
        public static final int clip_vertical = 2131427350;
        public static final int end = 2131427351;
        public static final int fill = 2131427352;
        public static final int fill_horizontal = 2131427353;
        public static final int fill_vertical = 2131427354;
        public static final int flingRemove = 2131427362;
        public static final int imgError = 2131427822;
        public static final int left = 2131427355;
        public static final int loadImageView = 2131427821;
        public static final int loadTextView = 2131427823;
        public static final int loadingImageView = 2131427484;
        public static final int onDown = 2131427363;
        public static final int onLongPress = 2131427364;
        public static final int onMove = 2131427365;
        public static final int right = 2131427356;
        public static final int start = 2131427357;
        public static final int stroke = 2131427359;
        public static final int top = 2131427358;
    }

    public static final class layout {
        public static final int customdialog = 2130903073;
        public static final int loadview = 2130903154;
    }

    public static final class string {
        public static final int app_name = 2131558432;
    }

    public static final class style {
        public static final int CircularProgressBar = 2131623940;
        public static final int CircularProgressBarLight = 2131623941;
        public static final int CustomActivityDialog = 2131623943;
        public static final int CustomDialog = 2131623944;
        public static final int CustomProgressDialog = 2131623945;
        public static final int custom_dialog = 2131623998;
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 7;
        public static final int CircleFlowIndicator_centered = 4;
        public static final int CircleFlowIndicator_fadeOut = 5;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_snap = 8;
        public static final int CircleFlowIndicator_spacing = 3;
        public static final int[] CircularProgressBar = {2130771968, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990};
        public static final int CircularProgressBar_gravity = 0;
        public static final int CircularProgressBar_marker_progress = 3;
        public static final int CircularProgressBar_progress = 2;
        public static final int CircularProgressBar_progress_background_color = 5;
        public static final int CircularProgressBar_progress_color = 4;
        public static final int CircularProgressBar_stroke_width = 1;
        public static final int[] CustomTextView = {2130771991, 2130771992, 2130771993, 2130771994, 2130771995};
        public static final int CustomTextView_lineSpacingExtra = 2;
        public static final int CustomTextView_maxLines = 4;
        public static final int CustomTextView_mytextColor = 1;
        public static final int CustomTextView_mytextSize = 0;
        public static final int CustomTextView_typeface = 3;
        public static final int[] DragSortListView = {2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013};
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] Theme = {2130772016};
        public static final int Theme_circularProgressBarStyle = 0;
    }
}
