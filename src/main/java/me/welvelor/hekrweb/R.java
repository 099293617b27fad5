package me.welvelor.hekrweb;

public final class R {

    public static final class attr {
        public static final int buttonColor = 2130772225;
        public static final int buttonRaised = 2130772226;
        public static final int leading = 2130772449;
        public static final int primaryButtonText = 2130772303;
        public static final int secondaryButtonText = 2130772304;
        public static final int select_dialog_multichoice = 2130772032;
        public static final int select_dialog_singlechoice = 2130772033;
        public static final int stackedMargin = 2130772302;
    }

    public static final class color {
        public static final int color_picker_background_color = 2131623972;
        public static final int color_picker_border_color = 2131623973;
        public static final int dropdown_dark_divider_color = 2131624050;
        public static final int dropdown_divider_color = 2131624051;
    }

    public static final class dimen {
        public static final int color_button_height = 2131361903;
        public static final int color_picker_gradient_margin = 2131361904;
        public static final int config_min_scaling_span = 2131361932;
        public static final int dropdown_item_divider_height = 2131361997;
        public static final int dropdown_item_height = 2131361998;
        public static final int keyboard_accessory_chip_height = 2131362016;
        public static final int keyboard_accessory_half_padding = 2131362017;
        public static final int keyboard_accessory_height = 2131362018;
        public static final int keyboard_accessory_padding = 2131362019;
        public static final int keyboard_accessory_text_size = 2131362020;
        public static final int link_preview_overlay_radius = 2131362021;
    }

    public static final class drawable {
        public static final int autofill_chip_inset = 2130837609;
        public static final int bubble = 2130837622;
        public static final int bubble_arrow_up = 2130837623;
        public static final int button_borderless_compat = 2130837624;
        public static final int button_compat = 2130837625;
        public static final int button_compat_shape = 2130837626;
        public static final int color_button_background = 2130837632;
        public static final int color_picker_advanced_select_handle = 2130837633;
        public static final int color_picker_border = 2130837634;
        public static final int dropdown_label_color = 2130837715;
        public static final int dropdown_popup_background = 2130837716;
        public static final int dropdown_popup_background_down = 2130837717;
        public static final int dropdown_popup_background_up = 2130837718;
        public static final int ic_menu_share_holo_light = 2130837758;
        public static final int ic_search = 2130837764;
        public static final int ic_warning = 2130837770;
        public static final int ondemand_overlay = 2130837799;
        public static final int verify_checkmark = 2130837861;
    }

    public static final class id {
        public static final int ampm = 2131755792;
        public static final int arrow_image = 2131755869;
        public static final int autofill_keyboard_accessory_item_label = 2131755484;
        public static final int autofill_keyboard_accessory_item_sublabel = 2131755485;
        public static final int color_button_swatch = 2131755873;
        public static final int color_picker_advanced = 2131755494;
        public static final int color_picker_simple = 2131755495;
        public static final int date_picker = 2131755512;
        public static final int date_time_suggestion = 2131755514;
        public static final int date_time_suggestion_label = 2131755516;
        public static final int date_time_suggestion_value = 2131755515;
        public static final int download_service_notification = 2131755015;
        public static final int dropdown_icon = 2131755547;
        public static final int dropdown_label = 2131755545;
        public static final int dropdown_label_wrapper = 2131755544;
        public static final int dropdown_popup_window = 2131755016;
        public static final int dropdown_sublabel = 2131755546;
        public static final int gradient = 2131755492;
        public static final int gradient_border = 2131755491;
        public static final int hour = 2131755786;
        public static final int icon_view = 2131755867;
        public static final int main_text = 2131755870;
        public static final int milli = 2131755791;
        public static final int minute = 2131755787;
        public static final int more_colors_button = 2131755497;
        public static final int more_colors_button_border = 2131755496;
        public static final int pickers = 2131755847;
        public static final int position_in_year = 2131755848;
        public static final int second = 2131755789;
        public static final int second_colon = 2131755788;
        public static final int second_dot = 2131755790;
        public static final int seek_bar = 2131755493;
        public static final int select_action_menu_copy = 2131755883;
        public static final int select_action_menu_cut = 2131755882;
        public static final int select_action_menu_paste = 2131755884;
        public static final int select_action_menu_select_all = 2131755886;
        public static final int select_action_menu_share = 2131755885;
        public static final int select_action_menu_text_processing_menus = 2131755887;
        public static final int select_action_menu_web_search = 2131755888;
        public static final int selected_color_view = 2131755499;
        public static final int selected_color_view_border = 2131755498;
        public static final int sub_text = 2131755871;
        public static final int text = 2131755037;
        public static final int text_wrapper = 2131755868;
        public static final int time_picker = 2131755513;
        public static final int title = 2131755041;
        public static final int top_view = 2131755866;
        public static final int year = 2131755816;
    }

    public static final class layout {
        public static final int autofill_keyboard_accessory_icon = 2130968658;
        public static final int autofill_keyboard_accessory_item = 2130968659;
        public static final int color_picker_advanced_component = 2130968664;
        public static final int color_picker_dialog_content = 2130968665;
        public static final int color_picker_dialog_title = 2130968666;
        public static final int date_time_picker_dialog = 2130968672;
        public static final int date_time_suggestion = 2130968673;
        public static final int dropdown_item = 2130968698;
        public static final int multi_field_time_picker_dialog = 2130968772;
        public static final int two_field_date_picker = 2130968796;
        public static final int validation_message_bubble = 2130968799;
    }

    public static final class menu {
        public static final int select_action_menu = 2131820547;
    }

    public static final class raw {
        public static final int empty = 2131230722;
        public static final int webviewjavascriptbridge = 2131230727;
        public static final int webviewjavascriptbridge2 = 2131230728;
    }

    public static final class string {
        public static final int accessibility_date_picker_month = 2131296325;
        public static final int accessibility_date_picker_week = 2131296326;
        public static final int accessibility_date_picker_year = 2131296327;
        public static final int accessibility_datetime_picker_date = 2131296328;
        public static final int accessibility_datetime_picker_time = 2131296329;
        public static final int accessibility_time_picker_ampm = 2131296330;
        public static final int accessibility_time_picker_hour = 2131296331;
        public static final int accessibility_time_picker_milli = 2131296332;
        public static final int accessibility_time_picker_minute = 2131296333;
        public static final int accessibility_time_picker_second = 2131296334;
        public static final int actionbar_share = 2131296335;
        public static final int actionbar_textselection_title = 2131296336;
        public static final int actionbar_web_search = 2131296337;
        public static final int app_name = 2131296537;
        public static final int autofill_keyboard_accessory_content_description = 2131296338;
        public static final int autofill_popup_content_description = 2131296339;
        public static final int color_picker_button_black = 2131296340;
        public static final int color_picker_button_blue = 2131296341;
        public static final int color_picker_button_cancel = 2131296342;
        public static final int color_picker_button_cyan = 2131296343;
        public static final int color_picker_button_green = 2131296344;
        public static final int color_picker_button_magenta = 2131296345;
        public static final int color_picker_button_more = 2131296346;
        public static final int color_picker_button_red = 2131296347;
        public static final int color_picker_button_set = 2131296348;
        public static final int color_picker_button_white = 2131296349;
        public static final int color_picker_button_yellow = 2131296350;
        public static final int color_picker_dialog_title = 2131296351;
        public static final int color_picker_hue = 2131296352;
        public static final int color_picker_saturation = 2131296353;
        public static final int color_picker_value = 2131296354;
        public static final int copy_to_clipboard_failure_message = 2131296356;
        public static final int crosswalk_install_title = 2131297041;
        public static final int date_picker_dialog_clear = 2131296357;
        public static final int date_picker_dialog_other_button_label = 2131296358;
        public static final int date_picker_dialog_set = 2131296359;
        public static final int date_picker_dialog_title = 2131296360;
        public static final int date_time_picker_dialog_title = 2131296361;
        public static final int decompression_progress_message = 2131297042;
        public static final int download_already_exists_toast = 2131297043;
        public static final int download_failed_message = 2131297044;
        public static final int download_failed_toast = 2131297045;
        public static final int download_finished_toast = 2131297046;
        public static final int download_no_permission_toast = 2131297047;
        public static final int download_progress_message = 2131297048;
        public static final int download_start_toast = 2131297049;
        public static final int google_play_store = 2131297058;
        public static final int http_auth_log_in = 2131297062;
        public static final int http_auth_password = 2131297063;
        public static final int http_auth_title = 2131297064;
        public static final int http_auth_user_name = 2131297065;
        public static final int js_alert_title = 2131297067;
        public static final int js_confirm_title = 2131297068;
        public static final int js_prompt_title = 2131297069;
        public static final int low_memory_error = 2131296385;
        public static final int media_player_error_button = 2131296386;
        public static final int media_player_error_text_invalid_progressive_playback = 2131296387;
        public static final int media_player_error_text_unknown = 2131296388;
        public static final int media_player_error_title = 2131296389;
        public static final int media_player_loading_video = 2131296390;
        public static final int month_picker_dialog_title = 2131296391;
        public static final int opening_file_error = 2131296393;
        public static final int password_generation_popup_content_description = 2131296394;
        public static final int profiler_error_toast = 2131296395;
        public static final int profiler_no_storage_toast = 2131296396;
        public static final int profiler_started_toast = 2131296397;
        public static final int profiler_stopped_toast = 2131296398;
        public static final int select_store_message = 2131297079;
        public static final int ssl_alert_title = 2131297081;
        public static final int ssl_error_deny_request = 2131297082;
        public static final int startup_architecture_mismatch_message = 2131297083;
        public static final int startup_architecture_mismatch_title = 2131297084;
        public static final int startup_newer_version_message = 2131297085;
        public static final int startup_newer_version_title = 2131297086;
        public static final int startup_not_found_message = 2131297087;
        public static final int startup_not_found_title = 2131297088;
        public static final int startup_older_version_message = 2131297089;
        public static final int startup_older_version_title = 2131297090;
        public static final int startup_signature_check_error_message = 2131297091;
        public static final int startup_signature_check_error_title = 2131297092;
        public static final int time_picker_dialog_am = 2131296402;
        public static final int time_picker_dialog_hour_minute_separator = 2131296403;
        public static final int time_picker_dialog_minute_second_separator = 2131296404;
        public static final int time_picker_dialog_pm = 2131296405;
        public static final int time_picker_dialog_second_subsecond_separator = 2131296406;
        public static final int time_picker_dialog_title = 2131296407;
        public static final int unsupported_store_message = 2131297098;
        public static final int updating_chrome = 2131296408;
        public static final int week_picker_dialog_title = 2131296425;
        public static final int xwalk_cancel = 2131297101;
        public static final int xwalk_close = 2131297102;
        public static final int xwalk_continue = 2131297103;
        public static final int xwalk_get_crosswalk = 2131297104;
        public static final int xwalk_retry = 2131297105;
    }

    public static final class style {
        public static final int ButtonCompat = 2131427341;
        public static final int ButtonCompatBase = 2131427342;
        public static final int ButtonCompatBorderless = 2131427343;
        public static final int ButtonCompatBorderlessOverlay = 2131427344;
        public static final int ButtonCompatOverlay = 2131427345;
        public static final int DropdownPopupWindow = 2131427346;
        public static final int SelectActionMenuShare = 2131427361;
        public static final int SelectActionMenuWebSearch = 2131427362;
        public static final int SelectPopupDialog = 2131427363;
    }

    public static final class styleable {
        public static final int[] ButtonCompat = {2130772225, 2130772226};
        public static final int[] DualControlLayout = {2130772302, 2130772303, 2130772304};
        public static final int[] TextViewWithLeading = {2130772449};
        public static final int ButtonCompat_buttonColor = 0;
        public static final int ButtonCompat_buttonRaised = 1;
        public static final int DualControlLayout_primaryButtonText = 1;
        public static final int DualControlLayout_secondaryButtonText = 2;
        public static final int DualControlLayout_stackedMargin = 0;
        public static final int TextViewWithLeading_leading = 0;
    }
}
