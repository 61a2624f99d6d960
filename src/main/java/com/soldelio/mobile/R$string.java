/*
 * Maps each string resource name used by the app and its libraries to a fixed int ID, one public
 * static final int per name, with no methods and no mutable state. Code elsewhere passes these IDs
 * to Android lookups such as Context.getString(int) or Resources.getString(int), which return the
 * text held in the app's compiled resources, so no text appears here. Fields are listed in plain
 * character-code order of their names, so every name starting with an upper-case letter comes
 * before every name starting with a lower-case one. Values rise by one per line except around
 * com_google_firebase_crashlytics_mapping_file_id. All values share the prefix 0x7f12, and their
 * low parts cover 0x0000 through 0x0251.
 */
package com.soldelio.mobile;

/**
 * The class is declared final and has only static members, so it serves purely as a holder for
 * constants. Callers write its name exactly as shown, dollar sign included, which Java allows in
 * identifiers; for example, R$string.app_name yields 0x7f120049. Each field is a constant variable
 * of type int, so javac copies its value into every class that reads it. A changed value here
 * therefore reaches a caller only after that caller is compiled again.
 */
public final class R$string {
    /**
     * This is the first entry of the upper-case block and holds the lowest value, 0x7f120000. Like
     * every field here it is only an ID. Passing it to getString returns the text the resource
     * table stores for that ID, and an ID the table lacks makes Resources.getString throw
     * Resources.NotFoundException rather than return null. Values step by one from here, so this
     * field and APP_SETTINGS_KEY just below differ by exactly 1.
     */
    public static final int APP_SETTINGS_ENDPOINT = 0x7f120000;
    public static final int APP_SETTINGS_KEY = 0x7f120001;
    /**
     * The three CODE_PUSH_ names sort by the text after their shared prefix: ANDROID_KEY, then
     * APK_BUILD_TIME, then IOS_KEY, because N precedes P and A precedes I. Their IDs run
     * 0x7f120002, 0x7f120003 and 0x7f120004 in that same order.
     */
    public static final int CODE_PUSH_ANDROID_KEY = 0x7f120002;
    public static final int CODE_PUSH_APK_BUILD_TIME = 0x7f120003;
    public static final int CODE_PUSH_IOS_KEY = 0x7f120004;
    /**
     * CUSTOMER_IO_API_KEY and CUSTOMER_IO_SITE_ID sit at 0x7f120005 and 0x7f120006. Nothing in
     * this class links the two beyond their adjacent values, and each one resolves only the text
     * stored under its own ID.
     */
    public static final int CUSTOMER_IO_API_KEY = 0x7f120005;
    public static final int CUSTOMER_IO_SITE_ID = 0x7f120006;
    /**
     * Mixed-case CodePushDeploymentKey sorts after both CUSTOMER_IO_ names rather than beside the
     * CODE_PUSH_ block, because the order compares character codes. At the second character,
     * lower-case o (0x6f) is greater than upper-case O (0x4f) and U (0x55). It is a separate
     * resource from the CODE_PUSH_ keys with its own ID, 0x7f120007, and it still precedes DEBUG_
     * because C comes before D.
     */
    public static final int CodePushDeploymentKey = 0x7f120007;
    /**
     * The DEBUG_, PRODUCTION_ and QA_ groups each hold six names with the same suffixes in the
     * same order, so a suffix sits at the same offset from its group's start. Worked example:
     * AUTH_ENDPOINT is the third suffix, so DEBUG_AUTH_ENDPOINT is 0x7f120008 + 2 = 0x7f12000a,
     * PRODUCTION_AUTH_ENDPOINT is 0x7f120018 + 2 = 0x7f12001a, and QA_AUTH_ENDPOINT is 0x7f12001e
     * + 2 = 0x7f120020. The gap between group starts is not constant: 0x10 from DEBUG_ to
     * PRODUCTION_ but 0x6 from PRODUCTION_ to QA_. To pick the matching field in another group,
     * swap the prefix and keep the suffix rather than adding a fixed amount.
     */
    public static final int DEBUG_API_ENDPOINT = 0x7f120008;
    public static final int DEBUG_AUTH_API_KEY = 0x7f120009;
    public static final int DEBUG_AUTH_ENDPOINT = 0x7f12000a;
    public static final int DEBUG_BANKING_API_KEY = 0x7f12000b;
    public static final int DEBUG_BANKING_ENDPOINT = 0x7f12000c;
    public static final int DEBUG_STOCKS_ENDPOINT = 0x7f12000d;
    /**
     * ENDPOINTS_ENV (0x7f12000e) and ENV_NAME (0x7f12000f) are two separate resources.
     * ENDPOINTS_ENV sorts first because D precedes V at the fourth character, and together they
     * fall between the DEBUG_ and FACEBOOK_ blocks.
     */
    public static final int ENDPOINTS_ENV = 0x7f12000e;
    public static final int ENV_NAME = 0x7f12000f;
    /**
     * Upper-case FACEBOOK_APP_ID (0x7f120010) and lower-case facebook_app_id (0x7f1200df) are
     * different fields with different IDs, because Java names are case-sensitive. The same holds
     * for FACEBOOK_CLIENT_TOKEN (0x7f120011) and facebook_client_token (0x7f1200e0). Picking the
     * wrong case compiles without any warning and reads a different resource.
     */
    public static final int FACEBOOK_APP_ID = 0x7f120010;
    public static final int FACEBOOK_CLIENT_TOKEN = 0x7f120011;
    /**
     * FIREBASE_API_KEY, at 0x7f120012, is a separate field from the lower-case google_api_key at
     * 0x7f1200f1 and from firebase_database_url at 0x7f1200ec. A lookup by any one of these IDs
     * returns only the text stored under that ID.
     */
    public static final int FIREBASE_API_KEY = 0x7f120012;
    public static final int GEO_API_KEY = 0x7f120013;
    public static final int HELP_SCOUT_BEACON_ID = 0x7f120014;
    public static final int IOS_APP_ID = 0x7f120015;
    public static final int LOCAL_IP = 0x7f120016;
    public static final int ONESIGNAL_APP_ID = 0x7f120017;
    /**
     * The PRODUCTION_ block spans 0x7f120018 to 0x7f12001d, six values for six names. It follows
     * ONESIGNAL_APP_ID (0x7f120017) because P comes after O.
     */
    public static final int PRODUCTION_API_ENDPOINT = 0x7f120018;
    public static final int PRODUCTION_AUTH_API_KEY = 0x7f120019;
    public static final int PRODUCTION_AUTH_ENDPOINT = 0x7f12001a;
    public static final int PRODUCTION_BANKING_API_KEY = 0x7f12001b;
    public static final int PRODUCTION_BANKING_ENDPOINT = 0x7f12001c;
    public static final int PRODUCTION_STOCKS_ENDPOINT = 0x7f12001d;
    /**
     * The QA_ block spans 0x7f12001e to 0x7f120023 and sorts after PRODUCTION_ because Q follows
     * P. QA_STOCKS_ENDPOINT, the sixth suffix, is 0x7f12001e + 5 = 0x7f120023.
     */
    public static final int QA_API_ENDPOINT = 0x7f12001e;
    public static final int QA_AUTH_API_KEY = 0x7f12001f;
    public static final int QA_AUTH_ENDPOINT = 0x7f120020;
    public static final int QA_BANKING_API_KEY = 0x7f120021;
    public static final int QA_BANKING_ENDPOINT = 0x7f120022;
    public static final int QA_STOCKS_ENDPOINT = 0x7f120023;
    /**
     * SEGMENT_ANDROID_WRITE_KEY and SEGMENT_IOS_WRITE_KEY have separate IDs, 0x7f120024 and
     * 0x7f120025, just like the two CODE_PUSH_ platform keys. The class has no methods and offers
     * no lookup by platform, so the calling code chooses the field.
     */
    public static final int SEGMENT_ANDROID_WRITE_KEY = 0x7f120024;
    public static final int SEGMENT_IOS_WRITE_KEY = 0x7f120025;
    public static final int SENTRY_DSN = 0x7f120026;
    public static final int SIFT_ACCOUNT_ID = 0x7f120027;
    public static final int SIFT_BEACON_KEY = 0x7f120028;
    public static final int SINGULAR_API_KEY = 0x7f120029;
    public static final int SINGULAR_SECRET = 0x7f12002a;
    /**
     * SPLIT_IO_API_KEY is the last upper-case name and holds 0x7f12002b. The upper-case block
     * therefore spans 0x0000 through 0x002b, which is 44 fields.
     */
    public static final int SPLIT_IO_API_KEY = 0x7f12002b;
    /**
     * Lower-case names start here at 0x7f12002c. Every lower-case letter has a higher character
     * code than every upper-case one, which is why no lower-case name appears above this point.
     * The abc_ group runs to abc_toolbar_collapse_description at 0x7f120046, 27 entries in all.
     */
    public static final int abc_action_bar_home_description = 0x7f12002c;
    public static final int abc_action_bar_up_description = 0x7f12002d;
    public static final int abc_action_menu_overflow_description = 0x7f12002e;
    public static final int abc_action_mode_done = 0x7f12002f;
    public static final int abc_activity_chooser_view_see_all = 0x7f120030;
    public static final int abc_activitychooserview_choose_application = 0x7f120031;
    public static final int abc_capital_off = 0x7f120032;
    public static final int abc_capital_on = 0x7f120033;
    /**
     * The abc_menu_*_shortcut_label names sort by their middle word: alt, ctrl, delete, enter,
     * function, meta, shift, space, sym. That gives IDs 0x7f120034 through 0x7f12003c.
     * abc_prepend_shortcut_label follows at 0x7f12003d because p comes after m.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f120034;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f120035;
    public static final int abc_menu_delete_shortcut_label = 0x7f120036;
    public static final int abc_menu_enter_shortcut_label = 0x7f120037;
    public static final int abc_menu_function_shortcut_label = 0x7f120038;
    public static final int abc_menu_meta_shortcut_label = 0x7f120039;
    public static final int abc_menu_shift_shortcut_label = 0x7f12003a;
    public static final int abc_menu_space_shortcut_label = 0x7f12003b;
    public static final int abc_menu_sym_shortcut_label = 0x7f12003c;
    public static final int abc_prepend_shortcut_label = 0x7f12003d;
    public static final int abc_search_hint = 0x7f12003e;
    public static final int abc_searchview_description_clear = 0x7f12003f;
    public static final int abc_searchview_description_query = 0x7f120040;
    public static final int abc_searchview_description_search = 0x7f120041;
    public static final int abc_searchview_description_submit = 0x7f120042;
    public static final int abc_searchview_description_voice = 0x7f120043;
    public static final int abc_shareactionprovider_share_with = 0x7f120044;
    public static final int abc_shareactionprovider_share_with_application = 0x7f120045;
    public static final int abc_toolbar_collapse_description = 0x7f120046;
    public static final int alert_description = 0x7f120047;
    /**
     * androidx_startup (0x7f120048) comes before app_name (0x7f120049) because n precedes p at the
     * second character. appbar_scrolling_view_behavior then follows app_name because the
     * underscore (0x5f) is lower than b (0x62).
     */
    public static final int androidx_startup = 0x7f120048;
    public static final int app_name = 0x7f120049;
    public static final int appbar_scrolling_view_behavior = 0x7f12004a;
    /**
     * bottom_sheet_behavior precedes bottomsheet_action_expand_halfway because the underscore
     * after bottom (0x5f) is lower than s (0x73).
     */
    public static final int bottom_sheet_behavior = 0x7f12004b;
    public static final int bottomsheet_action_expand_halfway = 0x7f12004c;
    /**
     * The catalyst_ group spans 0x7f12004d to 0x7f12006a, 30 entries. A shorter name comes before
     * any longer name that extends it. So catalyst_debug (0x7f12004f) comes before
     * catalyst_debug_chrome (0x7f120050), and catalyst_reload (0x7f120063) comes before
     * catalyst_reload_button (0x7f120064).
     */
    public static final int catalyst_change_bundle_location = 0x7f12004d;
    public static final int catalyst_copy_button = 0x7f12004e;
    public static final int catalyst_debug = 0x7f12004f;
    public static final int catalyst_debug_chrome = 0x7f120050;
    public static final int catalyst_debug_chrome_stop = 0x7f120051;
    public static final int catalyst_debug_connecting = 0x7f120052;
    public static final int catalyst_debug_error = 0x7f120053;
    public static final int catalyst_debug_open = 0x7f120054;
    public static final int catalyst_debug_stop = 0x7f120055;
    public static final int catalyst_devtools_open = 0x7f120056;
    public static final int catalyst_dismiss_button = 0x7f120057;
    public static final int catalyst_heap_capture = 0x7f120058;
    public static final int catalyst_hot_reloading = 0x7f120059;
    public static final int catalyst_hot_reloading_auto_disable = 0x7f12005a;
    public static final int catalyst_hot_reloading_auto_enable = 0x7f12005b;
    public static final int catalyst_hot_reloading_stop = 0x7f12005c;
    public static final int catalyst_inspector = 0x7f12005d;
    public static final int catalyst_inspector_stop = 0x7f12005e;
    public static final int catalyst_loading_from_url = 0x7f12005f;
    public static final int catalyst_open_flipper_error = 0x7f120060;
    public static final int catalyst_perf_monitor = 0x7f120061;
    public static final int catalyst_perf_monitor_stop = 0x7f120062;
    public static final int catalyst_reload = 0x7f120063;
    public static final int catalyst_reload_button = 0x7f120064;
    public static final int catalyst_reload_error = 0x7f120065;
    public static final int catalyst_report_button = 0x7f120066;
    public static final int catalyst_sample_profiler_disable = 0x7f120067;
    public static final int catalyst_sample_profiler_enable = 0x7f120068;
    public static final int catalyst_settings = 0x7f120069;
    public static final int catalyst_settings_title = 0x7f12006a;
    /**
     * The three character_counter_ names hold 0x7f12006b to 0x7f12006d and sort by their next
     * word: content, then overflowed, then pattern, because c precedes o and o precedes p.
     */
    public static final int character_counter_content_description = 0x7f12006b;
    public static final int character_counter_overflowed_content_description = 0x7f12006c;
    public static final int character_counter_pattern = 0x7f12006d;
    public static final int chip_text = 0x7f12006e;
    /**
     * This is the last field whose value equals its zero-based position in the list. It is the
     * 112th field and holds 0x6f, which is 111. For the next stretch of fields, list order and IDs
     * no longer line up one to one.
     */
    public static final int clear_text_end_icon_content_description = 0x7f12006f;
    /**
     * From here to com_facebook_tooltip_default, each value is one higher than its list position
     * would give. The stretch starts at 0x7f120071 instead of 0x7f120070, because 0x7f120070 is
     * held by com_google_firebase_crashlytics_mapping_file_id further down. The 23 com_facebook_
     * entries span 0x7f120071 to 0x7f120087.
     */
    public static final int com_facebook_device_auth_instructions = 0x7f120071;
    public static final int com_facebook_image_download_unknown_error = 0x7f120072;
    public static final int com_facebook_internet_permission_error_message = 0x7f120073;
    public static final int com_facebook_internet_permission_error_title = 0x7f120074;
    public static final int com_facebook_like_button_liked = 0x7f120075;
    public static final int com_facebook_like_button_not_liked = 0x7f120076;
    public static final int com_facebook_loading = 0x7f120077;
    public static final int com_facebook_loginview_cancel_action = 0x7f120078;
    public static final int com_facebook_loginview_log_in_button = 0x7f120079;
    public static final int com_facebook_loginview_log_in_button_continue = 0x7f12007a;
    public static final int com_facebook_loginview_log_in_button_long = 0x7f12007b;
    public static final int com_facebook_loginview_log_out_action = 0x7f12007c;
    public static final int com_facebook_loginview_log_out_button = 0x7f12007d;
    public static final int com_facebook_loginview_logged_in_as = 0x7f12007e;
    public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f12007f;
    public static final int com_facebook_send_button_text = 0x7f120080;
    public static final int com_facebook_share_button_text = 0x7f120081;
    public static final int com_facebook_smart_device_instructions = 0x7f120082;
    public static final int com_facebook_smart_device_instructions_or = 0x7f120083;
    public static final int com_facebook_smart_login_confirmation_cancel = 0x7f120084;
    public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f120085;
    public static final int com_facebook_smart_login_confirmation_title = 0x7f120086;
    public static final int com_facebook_tooltip_default = 0x7f120087;
    /**
     * This field breaks the rise-by-one pattern. It sorts after every com_facebook_ name, since f
     * precedes g, yet it holds 0x7f120070, which is lower than all of them. Do not derive an ID
     * from a field's place in the list; read the value that is written.
     */
    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f120070;
    /**
     * combobox_description sorts after com_google_ because the underscore (0x5f) is lower than b
     * (0x62). Its value, 0x7f120088, is one above com_facebook_tooltip_default's 0x7f120087, so
     * the sequence carries on as if the out-of-place field were absent.
     */
    public static final int combobox_description = 0x7f120088;
    /**
     * The common_google_play_services_ group spans 0x7f120089 to 0x7f120097, 15 names ordered by
     * their next word: enable, install, notification, unknown, unsupported, update, updating,
     * wear. update sorts before updating because e precedes i. common_open_on_phone and the two
     * common_signin_ names follow at 0x7f120098 to 0x7f12009a.
     */
    public static final int common_google_play_services_enable_button = 0x7f120089;
    public static final int common_google_play_services_enable_text = 0x7f12008a;
    public static final int common_google_play_services_enable_title = 0x7f12008b;
    public static final int common_google_play_services_install_button = 0x7f12008c;
    public static final int common_google_play_services_install_text = 0x7f12008d;
    public static final int common_google_play_services_install_title = 0x7f12008e;
    public static final int common_google_play_services_notification_channel_name = 0x7f12008f;
    public static final int common_google_play_services_notification_ticker = 0x7f120090;
    public static final int common_google_play_services_unknown_issue = 0x7f120091;
    public static final int common_google_play_services_unsupported_text = 0x7f120092;
    public static final int common_google_play_services_update_button = 0x7f120093;
    public static final int common_google_play_services_update_text = 0x7f120094;
    public static final int common_google_play_services_update_title = 0x7f120095;
    public static final int common_google_play_services_updating_text = 0x7f120096;
    public static final int common_google_play_services_wear_update_text = 0x7f120097;
    public static final int common_open_on_phone = 0x7f120098;
    public static final int common_signin_button_text = 0x7f120099;
    public static final int common_signin_button_text_long = 0x7f12009a;
    public static final int confirm_device_credential_password = 0x7f12009b;
    public static final int copy_toast_msg = 0x7f12009c;
    public static final int default_error_msg = 0x7f12009d;
    public static final int default_web_client_id = 0x7f12009e;
    /**
     * The eight error_ names run from 0x7f12009f to 0x7f1200a6. error_icon_content_description
     * sits between the error_drm_ names and error_instantiating_decoder because ic precedes in.
     */
    public static final int error_drm_not_supported = 0x7f12009f;
    public static final int error_drm_unknown = 0x7f1200a0;
    public static final int error_drm_unsupported_scheme = 0x7f1200a1;
    public static final int error_icon_content_description = 0x7f1200a2;
    public static final int error_instantiating_decoder = 0x7f1200a3;
    public static final int error_no_decoder = 0x7f1200a4;
    public static final int error_no_secure_decoder = 0x7f1200a5;
    public static final int error_querying_decoders = 0x7f1200a6;
    /**
     * The exo_ group spans 0x7f1200a7 to 0x7f1200db, 53 names. Its controls names fill 0x7f1200a7
     * to 0x7f1200c0, followed by the download, item and track names in name order.
     * exposed_dropdown_menu_content_description comes right after at 0x7f1200dc, outside the
     * group, because o (0x6f) precedes p (0x70) at the third character.
     */
    public static final int exo_controls_cc_disabled_description = 0x7f1200a7;
    public static final int exo_controls_cc_enabled_description = 0x7f1200a8;
    public static final int exo_controls_custom_playback_speed = 0x7f1200a9;
    public static final int exo_controls_fastforward_description = 0x7f1200aa;
    public static final int exo_controls_fullscreen_enter_description = 0x7f1200ab;
    public static final int exo_controls_fullscreen_exit_description = 0x7f1200ac;
    public static final int exo_controls_hide = 0x7f1200ad;
    public static final int exo_controls_next_description = 0x7f1200ae;
    public static final int exo_controls_overflow_hide_description = 0x7f1200af;
    public static final int exo_controls_overflow_show_description = 0x7f1200b0;
    public static final int exo_controls_pause_description = 0x7f1200b1;
    public static final int exo_controls_play_description = 0x7f1200b2;
    public static final int exo_controls_playback_speed = 0x7f1200b3;
    public static final int exo_controls_previous_description = 0x7f1200b4;
    public static final int exo_controls_repeat_all_description = 0x7f1200b5;
    public static final int exo_controls_repeat_off_description = 0x7f1200b6;
    public static final int exo_controls_repeat_one_description = 0x7f1200b7;
    public static final int exo_controls_rewind_description = 0x7f1200b8;
    public static final int exo_controls_seek_bar_description = 0x7f1200b9;
    public static final int exo_controls_settings_description = 0x7f1200ba;
    public static final int exo_controls_show = 0x7f1200bb;
    public static final int exo_controls_shuffle_off_description = 0x7f1200bc;
    public static final int exo_controls_shuffle_on_description = 0x7f1200bd;
    public static final int exo_controls_stop_description = 0x7f1200be;
    public static final int exo_controls_time_placeholder = 0x7f1200bf;
    public static final int exo_controls_vr_description = 0x7f1200c0;
    /**
     * The exo_download_ names run 0x7f1200c1 to 0x7f1200c9. exo_download_paused (0x7f1200c6)
     * precedes its two longer variants, and those two compare at n versus w, so the _for_network
     * name comes first.
     */
    public static final int exo_download_completed = 0x7f1200c1;
    public static final int exo_download_description = 0x7f1200c2;
    public static final int exo_download_downloading = 0x7f1200c3;
    public static final int exo_download_failed = 0x7f1200c4;
    public static final int exo_download_notification_channel_name = 0x7f1200c5;
    public static final int exo_download_paused = 0x7f1200c6;
    public static final int exo_download_paused_for_network = 0x7f1200c7;
    public static final int exo_download_paused_for_wifi = 0x7f1200c8;
    public static final int exo_download_removing = 0x7f1200c9;
    public static final int exo_item_list = 0x7f1200ca;
    /**
     * Within exo_track_, the long exo_track_selection_ run separates exo_track_mono (0x7f1200cc)
     * from exo_track_stereo (0x7f1200d7). stereo sorts after every selection_ name because t
     * follows e at the first differing letter.
     */
    public static final int exo_track_bitrate = 0x7f1200cb;
    public static final int exo_track_mono = 0x7f1200cc;
    public static final int exo_track_resolution = 0x7f1200cd;
    public static final int exo_track_role_alternate = 0x7f1200ce;
    public static final int exo_track_role_closed_captions = 0x7f1200cf;
    public static final int exo_track_role_commentary = 0x7f1200d0;
    public static final int exo_track_role_supplementary = 0x7f1200d1;
    public static final int exo_track_selection_auto = 0x7f1200d2;
    public static final int exo_track_selection_none = 0x7f1200d3;
    public static final int exo_track_selection_title_audio = 0x7f1200d4;
    public static final int exo_track_selection_title_text = 0x7f1200d5;
    public static final int exo_track_selection_title_video = 0x7f1200d6;
    public static final int exo_track_stereo = 0x7f1200d7;
    public static final int exo_track_surround = 0x7f1200d8;
    public static final int exo_track_surround_5_point_1 = 0x7f1200d9;
    public static final int exo_track_surround_7_point_1 = 0x7f1200da;
    public static final int exo_track_unknown = 0x7f1200db;
    public static final int exposed_dropdown_menu_content_description = 0x7f1200dc;
    public static final int fab_transformation_scrim_behavior = 0x7f1200dd;
    public static final int fab_transformation_sheet_behavior = 0x7f1200de;
    /**
     * These are the lower-case counterparts of FACEBOOK_APP_ID and FACEBOOK_CLIENT_TOKEN, at
     * 0x7f1200df and 0x7f1200e0. They follow the fab_transformation_ names because b precedes c at
     * the third character.
     */
    public static final int facebook_app_id = 0x7f1200df;
    public static final int facebook_client_token = 0x7f1200e0;
    public static final int fallback_menu_item_copy_link = 0x7f1200e1;
    public static final int fallback_menu_item_open_in_browser = 0x7f1200e2;
    public static final int fallback_menu_item_share_link = 0x7f1200e3;
    public static final int fcm_fallback_notification_channel_label = 0x7f1200e4;
    /**
     * Seven fingerprint_ names hold 0x7f1200e5 to 0x7f1200eb: one dialog name, then five
     * fingerprint_error_ names, then fingerprint_not_recognized last, because n follows e.
     */
    public static final int fingerprint_dialog_touch_sensor = 0x7f1200e5;
    public static final int fingerprint_error_hw_not_available = 0x7f1200e6;
    public static final int fingerprint_error_hw_not_present = 0x7f1200e7;
    public static final int fingerprint_error_lockout = 0x7f1200e8;
    public static final int fingerprint_error_no_fingerprints = 0x7f1200e9;
    public static final int fingerprint_error_user_canceled = 0x7f1200ea;
    public static final int fingerprint_not_recognized = 0x7f1200eb;
    public static final int firebase_database_url = 0x7f1200ec;
    /**
     * gcm_defaultSenderId keeps its mixed-case name. Its capitals do not affect its place in the
     * order, because it already differs from generic_ at the second character, where c precedes e.
     * Its ID is 0x7f1200ed.
     */
    public static final int gcm_defaultSenderId = 0x7f1200ed;
    public static final int generic_error_no_device_credential = 0x7f1200ee;
    public static final int generic_error_no_keyguard = 0x7f1200ef;
    public static final int generic_error_user_canceled = 0x7f1200f0;
    /**
     * The four google_ names run 0x7f1200f1 to 0x7f1200f4. A lookup of google_app_id, for example,
     * returns only the text stored under 0x7f1200f2.
     */
    public static final int google_api_key = 0x7f1200f1;
    public static final int google_app_id = 0x7f1200f2;
    public static final int google_crash_reporting_api_key = 0x7f1200f3;
    public static final int google_storage_bucket = 0x7f1200f4;
    public static final int grant_camera_permission_to_continue = 0x7f1200f5;
    public static final int header_description = 0x7f1200f6;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f1200f7;
    /**
     * The hs_beacon_ group is the largest here, with 172 names from 0x7f1200f8 to 0x7f1201a3.
     * Names with a short segment come before longer words that share their start. So
     * hs_beacon_a_few_hours and hs_beacon_a_few_mins precede hs_beacon_add_attachment, because the
     * underscore after a (0x5f) is lower than d (0x64).
     */
    public static final int hs_beacon_a_few_hours = 0x7f1200f8;
    public static final int hs_beacon_a_few_mins = 0x7f1200f9;
    public static final int hs_beacon_add_attachment = 0x7f1200fa;
    public static final int hs_beacon_add_your_message_here = 0x7f1200fb;
    public static final int hs_beacon_answers = 0x7f1200fc;
    public static final int hs_beacon_article_search_empty_try_broader_term = 0x7f1200fd;
    public static final int hs_beacon_ask = 0x7f1200fe;
    public static final int hs_beacon_attachment_downloading_please_wait = 0x7f1200ff;
    public static final int hs_beacon_cant_find_any_articles = 0x7f120100;
    /**
     * The nine hs_beacon_cd_ names occupy 0x7f120101 to 0x7f120109. They sit before every
     * hs_beacon_chat_ name because d precedes h.
     */
    public static final int hs_beacon_cd_back = 0x7f120101;
    public static final int hs_beacon_cd_close = 0x7f120102;
    public static final int hs_beacon_cd_exit = 0x7f120103;
    public static final int hs_beacon_cd_handle = 0x7f120104;
    public static final int hs_beacon_cd_rating_negative = 0x7f120105;
    public static final int hs_beacon_cd_rating_positive = 0x7f120106;
    public static final int hs_beacon_cd_rating_search = 0x7f120107;
    public static final int hs_beacon_cd_rating_talk = 0x7f120108;
    public static final int hs_beacon_cd_unread_thread = 0x7f120109;
    public static final int hs_beacon_chat_agent_name_if_missing = 0x7f12010a;
    public static final int hs_beacon_chat_attachment_image_download = 0x7f12010b;
    public static final int hs_beacon_chat_attachment_invalid_extension_error = 0x7f12010c;
    public static final int hs_beacon_chat_attachment_upload_error = 0x7f12010d;
    public static final int hs_beacon_chat_availability_change_message = 0x7f12010e;
    public static final int hs_beacon_chat_bot_agent_disconnected_message = 0x7f12010f;
    public static final int hs_beacon_chat_bot_confirm_message = 0x7f120110;
    public static final int hs_beacon_chat_bot_email_prompt = 0x7f120111;
    public static final int hs_beacon_chat_bot_generic_error = 0x7f120112;
    public static final int hs_beacon_chat_bot_greet = 0x7f120113;
    public static final int hs_beacon_chat_bot_inactivity_prompt = 0x7f120114;
    public static final int hs_beacon_chat_bot_invalid_email_message = 0x7f120115;
    public static final int hs_beacon_chat_bot_name = 0x7f120116;
    public static final int hs_beacon_chat_button = 0x7f120117;
    public static final int hs_beacon_chat_button_description = 0x7f120118;
    public static final int hs_beacon_chat_connected = 0x7f120119;
    public static final int hs_beacon_chat_download_error = 0x7f12011a;
    public static final int hs_beacon_chat_downloading_image_attachment = 0x7f12011b;
    public static final int hs_beacon_chat_downloading_image_attachment_failed = 0x7f12011c;
    public static final int hs_beacon_chat_email_hint = 0x7f12011d;
    /**
     * hs_beacon_chat_end (0x7f12011e) comes before the longer names that extend it.
     * hs_beacon_chat_end_call_out_link comes before hs_beacon_chat_end_callout because the
     * underscore after call (0x5f) is lower than o (0x6f).
     */
    public static final int hs_beacon_chat_end = 0x7f12011e;
    public static final int hs_beacon_chat_end_call_out_link = 0x7f12011f;
    public static final int hs_beacon_chat_end_callout = 0x7f120120;
    public static final int hs_beacon_chat_end_callout_heading = 0x7f120121;
    public static final int hs_beacon_chat_end_callout_message = 0x7f120122;
    public static final int hs_beacon_chat_end_chat_description_success = 0x7f120123;
    public static final int hs_beacon_chat_end_chat_description_unassigned = 0x7f120124;
    public static final int hs_beacon_chat_end_chat_dialog_header = 0x7f120125;
    public static final int hs_beacon_chat_end_chat_header_success = 0x7f120126;
    public static final int hs_beacon_chat_end_chat_unassigned_header = 0x7f120127;
    public static final int hs_beacon_chat_end_unassigned_heading = 0x7f120128;
    public static final int hs_beacon_chat_end_unassigned_message = 0x7f120129;
    public static final int hs_beacon_chat_end_waiting_heading = 0x7f12012a;
    public static final int hs_beacon_chat_end_waiting_message = 0x7f12012b;
    public static final int hs_beacon_chat_ended = 0x7f12012c;
    public static final int hs_beacon_chat_ended_title = 0x7f12012d;
    public static final int hs_beacon_chat_heading = 0x7f12012e;
    public static final int hs_beacon_chat_max_attachments_reached = 0x7f12012f;
    public static final int hs_beacon_chat_menu_download_file = 0x7f120130;
    public static final int hs_beacon_chat_message_failed = 0x7f120131;
    public static final int hs_beacon_chat_minimize = 0x7f120132;
    public static final int hs_beacon_chat_notification_agent_replied_default_title = 0x7f120133;
    /**
     * hs_beacon_chat_notification_channel_id (0x7f120134) and hs_beacon_notification_channel_id
     * (0x7f120185) are separate resources, 0x51 apart. Their _channel_name partners, 0x7f120135
     * and 0x7f120186, are apart by the same amount. Each lookup returns only the text stored under
     * its own ID.
     */
    public static final int hs_beacon_chat_notification_channel_id = 0x7f120134;
    public static final int hs_beacon_chat_notification_channel_name = 0x7f120135;
    public static final int hs_beacon_chat_notification_default_agent_name = 0x7f120136;
    public static final int hs_beacon_chat_notification_inactivity_title = 0x7f120137;
    public static final int hs_beacon_chat_open_button = 0x7f120138;
    public static final int hs_beacon_chat_rating_button = 0x7f120139;
    public static final int hs_beacon_chat_rating_button_skip = 0x7f12013a;
    public static final int hs_beacon_chat_rating_comments_placeholder = 0x7f12013b;
    public static final int hs_beacon_chat_rating_discard_changes_button_negative = 0x7f12013c;
    public static final int hs_beacon_chat_rating_discard_changes_button_positive = 0x7f12013d;
    public static final int hs_beacon_chat_rating_discard_changes_message = 0x7f12013e;
    public static final int hs_beacon_chat_rating_label = 0x7f12013f;
    public static final int hs_beacon_chat_sub_label = 0x7f120140;
    public static final int hs_beacon_chat_tap_to_retry = 0x7f120141;
    public static final int hs_beacon_chat_view_conversation = 0x7f120142;
    public static final int hs_beacon_confirm_email_address_to_view_conversations = 0x7f120143;
    public static final int hs_beacon_continue_to = 0x7f120144;
    public static final int hs_beacon_continue_writing = 0x7f120145;
    public static final int hs_beacon_conversation_notification_default_agent_name = 0x7f120146;
    public static final int hs_beacon_conversation_notification_default_title = 0x7f120147;
    public static final int hs_beacon_conversation_show_more = 0x7f120148;
    public static final int hs_beacon_custom_field_date = 0x7f120149;
    public static final int hs_beacon_custom_fields_required = 0x7f12014a;
    public static final int hs_beacon_customfield_dropdown_leave_blank = 0x7f12014b;
    public static final int hs_beacon_customfield_select_option = 0x7f12014c;
    public static final int hs_beacon_discard = 0x7f12014d;
    public static final int hs_beacon_email_address = 0x7f12014e;
    public static final int hs_beacon_email_continue_conversation = 0x7f12014f;
    public static final int hs_beacon_email_not_valid = 0x7f120150;
    public static final int hs_beacon_empty = 0x7f120151;
    public static final int hs_beacon_ending = 0x7f120152;
    public static final int hs_beacon_error_article = 0x7f120153;
    public static final int hs_beacon_error_article_error_title = 0x7f120154;
    public static final int hs_beacon_error_article_not_found = 0x7f120155;
    public static final int hs_beacon_error_article_not_found_go_back = 0x7f120156;
    public static final int hs_beacon_error_article_search = 0x7f120157;
    public static final int hs_beacon_error_config = 0x7f120158;
    public static final int hs_beacon_error_config_title = 0x7f120159;
    public static final int hs_beacon_error_custom_fields_required = 0x7f12015a;
    public static final int hs_beacon_error_field_required = 0x7f12015b;
    public static final int hs_beacon_error_loading_more = 0x7f12015c;
    public static final int hs_beacon_error_network = 0x7f12015d;
    public static final int hs_beacon_error_open_activity_not_found = 0x7f12015e;
    public static final int hs_beacon_error_open_unknown = 0x7f12015f;
    public static final int hs_beacon_error_previous_message = 0x7f120160;
    public static final int hs_beacon_error_sending_message = 0x7f120161;
    public static final int hs_beacon_error_server = 0x7f120162;
    public static final int hs_beacon_error_timeout = 0x7f120163;
    public static final int hs_beacon_error_unknown = 0x7f120164;
    public static final int hs_beacon_escalation_question_feedback = 0x7f120165;
    public static final int hs_beacon_escalation_question_feedback_no = 0x7f120166;
    public static final int hs_beacon_escalation_question_feedback_yes = 0x7f120167;
    public static final int hs_beacon_escalation_search_text = 0x7f120168;
    public static final int hs_beacon_escalation_search_title = 0x7f120169;
    public static final int hs_beacon_escalation_talk_text = 0x7f12016a;
    public static final int hs_beacon_escalation_talk_title = 0x7f12016b;
    public static final int hs_beacon_escalation_thanks_feedback = 0x7f12016c;
    public static final int hs_beacon_escalation_whats_next = 0x7f12016d;
    public static final int hs_beacon_estimated_usually_response = 0x7f12016e;
    public static final int hs_beacon_first_a_few_questions = 0x7f12016f;
    public static final int hs_beacon_get_in_touch = 0x7f120170;
    public static final int hs_beacon_history = 0x7f120171;
    public static final int hs_beacon_just_now = 0x7f120172;
    public static final int hs_beacon_last_updated = 0x7f120173;
    public static final int hs_beacon_menu_close = 0x7f120174;
    public static final int hs_beacon_message = 0x7f120175;
    public static final int hs_beacon_message_agent_avatar_content_description = 0x7f120176;
    public static final int hs_beacon_message_attachments_section_title = 0x7f120177;
    public static final int hs_beacon_message_button = 0x7f120178;
    public static final int hs_beacon_message_error_attachment_too_large = 0x7f120179;
    public static final int hs_beacon_message_error_deleting_attachment = 0x7f12017a;
    public static final int hs_beacon_message_error_downloading_attachment = 0x7f12017b;
    public static final int hs_beacon_message_error_invalid_attachment_extension = 0x7f12017c;
    public static final int hs_beacon_message_error_invalid_link_tapped = 0x7f12017d;
    public static final int hs_beacon_message_error_no_previous_messages_found = 0x7f12017e;
    public static final int hs_beacon_message_error_too_many_files = 0x7f12017f;
    public static final int hs_beacon_message_error_uploading_attachment = 0x7f120180;
    public static final int hs_beacon_name = 0x7f120181;
    public static final int hs_beacon_next = 0x7f120182;
    public static final int hs_beacon_no_time_to_wait_around = 0x7f120183;
    public static final int hs_beacon_nothing_found = 0x7f120184;
    public static final int hs_beacon_notification_channel_id = 0x7f120185;
    public static final int hs_beacon_notification_channel_name = 0x7f120186;
    public static final int hs_beacon_notification_default_users_name = 0x7f120187;
    public static final int hs_beacon_notification_mark_as_read_action_label = 0x7f120188;
    public static final int hs_beacon_notification_reply_action_label = 0x7f120189;
    public static final int hs_beacon_previous_messages = 0x7f12018a;
    public static final int hs_beacon_received = 0x7f12018b;
    public static final int hs_beacon_related_articles = 0x7f12018c;
    public static final int hs_beacon_reply = 0x7f12018d;
    public static final int hs_beacon_reply_sent = 0x7f12018e;
    public static final int hs_beacon_respond_in = 0x7f12018f;
    public static final int hs_beacon_respond_within_hours = 0x7f120190;
    public static final int hs_beacon_response_a_day = 0x7f120191;
    public static final int hs_beacon_response_a_few_hours = 0x7f120192;
    public static final int hs_beacon_search = 0x7f120193;
    public static final int hs_beacon_search_error_more = 0x7f120194;
    public static final int hs_beacon_send = 0x7f120195;
    public static final int hs_beacon_send_a_message_title = 0x7f120196;
    public static final int hs_beacon_send_message = 0x7f120197;
    public static final int hs_beacon_sorry_attachment_failed = 0x7f120198;
    public static final int hs_beacon_subject = 0x7f120199;
    public static final int hs_beacon_suggested_for_you = 0x7f12019a;
    public static final int hs_beacon_try_again = 0x7f12019b;
    public static final int hs_beacon_upload_image = 0x7f12019c;
    public static final int hs_beacon_view_and_update = 0x7f12019d;
    public static final int hs_beacon_waiting_answer = 0x7f12019e;
    public static final int hs_beacon_we_are_on_it = 0x7f12019f;
    public static final int hs_beacon_were_here_to_help = 0x7f1201a0;
    public static final int hs_beacon_what_help_with = 0x7f1201a1;
    public static final int hs_beacon_what_method_works = 0x7f1201a2;
    public static final int hs_beacon_you = 0x7f1201a3;
    /**
     * icon_content_description through link_description hold 0x7f1201a4 to 0x7f1201a9, directly
     * after hs_beacon_you closes its group at 0x7f1201a3. image_description sorts before
     * imagebutton_description because the underscore (0x5f) is lower than b (0x62).
     */
    public static final int icon_content_description = 0x7f1201a4;
    public static final int image_description = 0x7f1201a5;
    public static final int imagebutton_description = 0x7f1201a6;
    public static final int item_view_role_description = 0x7f1201a7;
    public static final int label = 0x7f1201a8;
    public static final int link_description = 0x7f1201a9;
    /**
     * The m3_ group, 0x7f1201aa to 0x7f1201b8, sorts before material_ because the digit 3 (0x33)
     * is lower than a (0x61). Its motion_easing_ names order emphasized, legacy, linear, standard,
     * with each base name followed by its suffixed variants. For example,
     * m3_sys_motion_easing_standard is 0x7f1201b6, then _accelerate is 0x7f1201b7 and _decelerate
     * is 0x7f1201b8.
     */
    public static final int m3_ref_typeface_brand_medium = 0x7f1201aa;
    public static final int m3_ref_typeface_brand_regular = 0x7f1201ab;
    public static final int m3_ref_typeface_plain_medium = 0x7f1201ac;
    public static final int m3_ref_typeface_plain_regular = 0x7f1201ad;
    public static final int m3_sys_motion_easing_emphasized = 0x7f1201ae;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f1201af;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f1201b0;
    public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f1201b1;
    public static final int m3_sys_motion_easing_legacy = 0x7f1201b2;
    public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f1201b3;
    public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f1201b4;
    public static final int m3_sys_motion_easing_linear = 0x7f1201b5;
    public static final int m3_sys_motion_easing_standard = 0x7f1201b6;
    public static final int m3_sys_motion_easing_standard_accelerate = 0x7f1201b7;
    public static final int m3_sys_motion_easing_standard_decelerate = 0x7f1201b8;
    /**
     * The material_ names run 0x7f1201b9 to 0x7f1201cc, 20 entries. material_minute_suffix
     * precedes the material_motion_easing_ names because i precedes o, which is why the timepicker
     * hour and minute names sit apart, at the end of the group.
     */
    public static final int material_clock_display_divider = 0x7f1201b9;
    public static final int material_clock_toggle_content_description = 0x7f1201ba;
    public static final int material_hour_selection = 0x7f1201bb;
    public static final int material_hour_suffix = 0x7f1201bc;
    public static final int material_minute_selection = 0x7f1201bd;
    public static final int material_minute_suffix = 0x7f1201be;
    public static final int material_motion_easing_accelerated = 0x7f1201bf;
    public static final int material_motion_easing_decelerated = 0x7f1201c0;
    public static final int material_motion_easing_emphasized = 0x7f1201c1;
    public static final int material_motion_easing_linear = 0x7f1201c2;
    public static final int material_motion_easing_standard = 0x7f1201c3;
    public static final int material_slider_range_end = 0x7f1201c4;
    public static final int material_slider_range_start = 0x7f1201c5;
    public static final int material_timepicker_am = 0x7f1201c6;
    public static final int material_timepicker_clock_mode_description = 0x7f1201c7;
    public static final int material_timepicker_hour = 0x7f1201c8;
    public static final int material_timepicker_minute = 0x7f1201c9;
    public static final int material_timepicker_pm = 0x7f1201ca;
    public static final int material_timepicker_select_time = 0x7f1201cb;
    public static final int material_timepicker_text_input_mode_description = 0x7f1201cc;
    /**
     * menu_description precedes menubar_description and menuitem_description because the
     * underscore (0x5f) is lower than any lower-case letter. The three hold 0x7f1201cd to
     * 0x7f1201cf.
     */
    public static final int menu_description = 0x7f1201cd;
    public static final int menubar_description = 0x7f1201ce;
    public static final int menuitem_description = 0x7f1201cf;
    public static final int messenger_send_button_text = 0x7f1201d0;
    /**
     * The mtrl_ names run 0x7f1201d1 to 0x7f1201f4, 36 entries, including 31 mtrl_picker_ names
     * from 0x7f1201d5 to 0x7f1201f3. mtrl_picker_a11y_next_month precedes
     * mtrl_picker_announce_current_selection because the digit 1 (0x31) is lower than n (0x6e).
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f1201d1;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1201d2;
    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1201d3;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1201d4;
    public static final int mtrl_picker_a11y_next_month = 0x7f1201d5;
    public static final int mtrl_picker_a11y_prev_month = 0x7f1201d6;
    public static final int mtrl_picker_announce_current_selection = 0x7f1201d7;
    public static final int mtrl_picker_cancel = 0x7f1201d8;
    public static final int mtrl_picker_confirm = 0x7f1201d9;
    public static final int mtrl_picker_date_header_selected = 0x7f1201da;
    public static final int mtrl_picker_date_header_title = 0x7f1201db;
    public static final int mtrl_picker_date_header_unselected = 0x7f1201dc;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f1201dd;
    public static final int mtrl_picker_invalid_format = 0x7f1201de;
    public static final int mtrl_picker_invalid_format_example = 0x7f1201df;
    public static final int mtrl_picker_invalid_format_use = 0x7f1201e0;
    public static final int mtrl_picker_invalid_range = 0x7f1201e1;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f1201e2;
    public static final int mtrl_picker_out_of_range = 0x7f1201e3;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1201e4;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1201e5;
    public static final int mtrl_picker_range_header_selected = 0x7f1201e6;
    public static final int mtrl_picker_range_header_title = 0x7f1201e7;
    public static final int mtrl_picker_range_header_unselected = 0x7f1201e8;
    public static final int mtrl_picker_save = 0x7f1201e9;
    public static final int mtrl_picker_text_input_date_hint = 0x7f1201ea;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1201eb;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1201ec;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f1201ed;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f1201ee;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f1201ef;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201f0;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1201f1;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1201f2;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1201f3;
    public static final int mtrl_timepicker_confirm = 0x7f1201f4;
    /**
     * The seven offline_ names, 0x7f1201f5 to 0x7f1201fb, list the two offline_notification_ names
     * before the five offline_opt_in_ names, because n precedes o.
     */
    public static final int offline_notification_text = 0x7f1201f5;
    public static final int offline_notification_title = 0x7f1201f6;
    public static final int offline_opt_in_confirm = 0x7f1201f7;
    public static final int offline_opt_in_confirmation = 0x7f1201f8;
    public static final int offline_opt_in_decline = 0x7f1201f9;
    public static final int offline_opt_in_message = 0x7f1201fa;
    public static final int offline_opt_in_title = 0x7f1201fb;
    /**
     * password_toggle_content_description (0x7f1201fc) precedes the four path_password_ names
     * (0x7f1201fd to 0x7f120200) because s precedes t at the third character.
     */
    public static final int password_toggle_content_description = 0x7f1201fc;
    public static final int path_password_eye = 0x7f1201fd;
    public static final int path_password_eye_mask_strike_through = 0x7f1201fe;
    public static final int path_password_eye_mask_visible = 0x7f1201ff;
    public static final int path_password_strike_through = 0x7f120200;
    /**
     * The plaid_ group spans 0x7f120201 to 0x7f12022d, 45 names. The two plaid_loadingPane_ names
     * keep their capitals and fall after
     * plaid_link_connection_missing_required_field_display_message, because o follows i after
     * plaid_l. Between them, Authorizing (0x7f120222) precedes Sending (0x7f120223), because A
     * precedes S.
     */
    public static final int plaid_app_name = 0x7f120201;
    public static final int plaid_back = 0x7f120202;
    public static final int plaid_cancel = 0x7f120203;
    public static final int plaid_client_side_validation_error = 0x7f120204;
    public static final int plaid_close = 0x7f120205;
    public static final int plaid_confirm_question = 0x7f120206;
    public static final int plaid_continue = 0x7f120207;
    public static final int plaid_deprecated_client_version = 0x7f120208;
    public static final int plaid_dont_see_your_bank = 0x7f120209;
    public static final int plaid_empty_string = 0x7f12020a;
    public static final int plaid_error_fallback_button_text = 0x7f12020b;
    public static final int plaid_error_fallback_content = 0x7f12020c;
    public static final int plaid_error_fallback_header = 0x7f12020d;
    public static final int plaid_error_initialization_button_text = 0x7f12020e;
    public static final int plaid_error_initialization_content = 0x7f12020f;
    public static final int plaid_error_initialization_header = 0x7f120210;
    public static final int plaid_error_internal_error_exit = 0x7f120211;
    public static final int plaid_error_internal_server_error_something_went_wrong = 0x7f120212;
    public static final int plaid_error_internal_server_error_try_again_later = 0x7f120213;
    public static final int plaid_error_local_error_button_text = 0x7f120214;
    public static final int plaid_error_local_error_content = 0x7f120215;
    public static final int plaid_error_local_error_header = 0x7f120216;
    public static final int plaid_error_no_network_connection_content = 0x7f120217;
    public static final int plaid_error_no_network_connection_exit = 0x7f120218;
    public static final int plaid_error_no_network_connection_title = 0x7f120219;
    public static final int plaid_error_session_expired_content = 0x7f12021a;
    public static final int plaid_error_session_expired_exit = 0x7f12021b;
    public static final int plaid_error_session_expired_title = 0x7f12021c;
    public static final int plaid_exit = 0x7f12021d;
    public static final int plaid_information_icon = 0x7f12021e;
    public static final int plaid_institution_logo = 0x7f12021f;
    public static final int plaid_library_name = 0x7f120220;
    public static final int plaid_link_connection_missing_required_field_display_message = 0x7f120221;
    public static final int plaid_loadingPane_requiresCredentialsAuthorizingWithServers = 0x7f120222;
    public static final int plaid_loadingPane_requiresCredentialsSendingCredentials = 0x7f120223;
    public static final int plaid_missing_required_field_display_message = 0x7f120224;
    public static final int plaid_missing_required_field_message = 0x7f120225;
    public static final int plaid_please_upgrade_your_sdk_version = 0x7f120226;
    public static final int plaid_search = 0x7f120227;
    public static final int plaid_select_your_bank = 0x7f120228;
    public static final int plaid_sentry_android_consumer_portal_api_key = 0x7f120229;
    public static final int plaid_sentry_android_link_sdk_api_key = 0x7f12022a;
    public static final int plaid_try_again = 0x7f12022b;
    /**
     * The two plaid_user_agent_string_format_ names differ only in their last segment, so android
     * (0x7f12022c) precedes react_native (0x7f12022d).
     */
    public static final int plaid_user_agent_string_format_android = 0x7f12022c;
    public static final int plaid_user_agent_string_format_react_native = 0x7f12022d;
    /**
     * progressbar_description (0x7f12022e) precedes project_id (0x7f12022f) because g precedes j
     * at the fourth character.
     */
    public static final int progressbar_description = 0x7f12022e;
    public static final int project_id = 0x7f12022f;
    /**
     * radiogroup_description and rn_tab_description hold 0x7f120230 and 0x7f120231, ordered
     * because a precedes n at the second character.
     */
    public static final int radiogroup_description = 0x7f120230;
    public static final int rn_tab_description = 0x7f120231;
    public static final int s1 = 0x7f120232;
    public static final int s2 = 0x7f120233;
    public static final int s3 = 0x7f120234;
    public static final int s4 = 0x7f120235;
    public static final int s5 = 0x7f120236;
    public static final int s6 = 0x7f120237;
    public static final int s7 = 0x7f120238;
    /**
     * scrollbar_description carries on the description names at 0x7f120239, right after the block
     * of short names above, which ends at 0x7f120238.
     */
    public static final int scrollbar_description = 0x7f120239;
    public static final int search_menu_title = 0x7f12023a;
    public static final int spinbutton_description = 0x7f12023b;
    /**
     * The seven state_ names run 0x7f12023c to 0x7f120242. status_bar_notification_info_overflow
     * follows at 0x7f120243 because e precedes u at the fifth character.
     */
    public static final int state_busy_description = 0x7f12023c;
    public static final int state_collapsed_description = 0x7f12023d;
    public static final int state_expanded_description = 0x7f12023e;
    public static final int state_mixed_description = 0x7f12023f;
    public static final int state_off_description = 0x7f120240;
    public static final int state_on_description = 0x7f120241;
    public static final int state_unselected_description = 0x7f120242;
    public static final int status_bar_notification_info_overflow = 0x7f120243;
    public static final int summary_description = 0x7f120244;
    /**
     * tablist_description (0x7f120245) and take_photo (0x7f120246) differ at the third character,
     * where b comes before k.
     */
    public static final int tablist_description = 0x7f120245;
    public static final int take_photo = 0x7f120246;
    public static final int timer_description = 0x7f120247;
    public static final int toolbar_description = 0x7f120248;
    /**
     * The eight ucrop_ names span 0x7f120249 to 0x7f120250. ucrop_label_edit_photo and
     * ucrop_label_original are ordered by e versus o, and menu, mutate, rotate and scale follow in
     * letter order.
     */
    public static final int ucrop_crop = 0x7f120249;
    public static final int ucrop_error_input_data_is_absent = 0x7f12024a;
    public static final int ucrop_label_edit_photo = 0x7f12024b;
    public static final int ucrop_label_original = 0x7f12024c;
    public static final int ucrop_menu_crop = 0x7f12024d;
    public static final int ucrop_mutate_exception_hint = 0x7f12024e;
    public static final int ucrop_rotate = 0x7f12024f;
    public static final int ucrop_scale = 0x7f120250;
    /**
     * This is the last field and holds the highest value, 0x7f120251. With the lowest at
     * 0x7f120000, that makes 0x252, or 594, values for 594 fields, each value used once.
     */
    public static final int unrecognized_media_format = 0x7f120251;

    /**
     * Being private, the constructor stops any instance from being created outside the class, and
     * no code here calls it. All access therefore goes through the static fields.
     */
    private R$string() {
    }
}
