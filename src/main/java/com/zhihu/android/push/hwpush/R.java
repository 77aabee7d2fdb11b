package com.zhihu.android.push.hwpush;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968817;
        public static final int fontProviderAuthority = 2130968819;
        public static final int fontProviderCerts = 2130968820;
        public static final int fontProviderFetchStrategy = 2130968821;
        public static final int fontProviderFetchTimeout = 2130968822;
        public static final int fontProviderPackage = 2130968823;
        public static final int fontProviderQuery = 2130968824;
        public static final int fontStyle = 2130968825;
        public static final int fontWeight = 2130968827;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099783;
        public static final int notification_icon_bg_color = 2131099784;
        public static final int ripple_material_light = 2131099802;
        public static final int secondary_text_default_material_light = 2131099804;
        public static final int upsdk_black = 2131099823;
        public static final int upsdk_blue_text_007dff = 2131099824;
        public static final int upsdk_category_button_select_pressed = 2131099825;
        public static final int upsdk_category_button_select_stroke = 2131099826;
        public static final int upsdk_white = 2131099827;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int notification_action_icon_size = 2131165381;
        public static final int notification_action_text_size = 2131165382;
        public static final int notification_big_circle_margin = 2131165383;
        public static final int notification_content_margin_start = 2131165384;
        public static final int notification_large_icon_height = 2131165385;
        public static final int notification_large_icon_width = 2131165386;
        public static final int notification_main_column_padding_top = 2131165387;
        public static final int notification_media_narrow_margin = 2131165388;
        public static final int notification_right_icon_size = 2131165389;
        public static final int notification_right_side_padding_top = 2131165390;
        public static final int notification_small_icon_background_padding = 2131165391;
        public static final int notification_small_icon_size_as_large = 2131165392;
        public static final int notification_subtext_size = 2131165393;
        public static final int notification_top_pad = 2131165394;
        public static final int notification_top_pad_large_text = 2131165395;
        public static final int upsdk_dialog_content_size = 2131165411;
        public static final int upsdk_dialog_subtitle_size = 2131165412;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230996;
        public static final int notification_bg = 2131230997;
        public static final int notification_bg_low = 2131230998;
        public static final int notification_bg_low_normal = 2131230999;
        public static final int notification_bg_low_pressed = 2131231000;
        public static final int notification_bg_normal = 2131231001;
        public static final int notification_bg_normal_pressed = 2131231002;
        public static final int notification_icon_background = 2131231003;
        public static final int notification_template_icon_bg = 2131231004;
        public static final int notification_template_icon_low_bg = 2131231005;
        public static final int notification_tile_bg = 2131231006;
        public static final int notify_panel_notification_icon_bg = 2131231007;
        public static final int upsdk_btn_emphasis_normal_layer = 2131231027;
        public static final int upsdk_cancel_normal = 2131231028;
        public static final int upsdk_cancel_pressed = 2131231029;
        public static final int upsdk_third_download_bg = 2131231030;
        public static final int upsdk_update_all_button = 2131231031;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action = 2131296267;
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296286;
        public static final int appsize_textview = 2131296302;
        public static final int async = 2131296303;
        public static final int blocking = 2131296312;
        public static final int cancel_imageview = 2131296384;
        public static final int chronometer = 2131296391;
        public static final int content_layout = 2131296402;
        public static final int content_textview = 2131296403;
        public static final int divider = 2131296432;
        public static final int download_info_progress = 2131296433;
        public static final int forever = 2131296471;
        public static final int hms_message_text = 2131296545;
        public static final int hms_progress_bar = 2131296546;
        public static final int hms_progress_text = 2131296547;
        public static final int icon = 2131296555;
        public static final int icon_group = 2131296556;
        public static final int info = 2131296564;
        public static final int italic = 2131296582;
        public static final int line1 = 2131296628;
        public static final int line3 = 2131296629;
        public static final int name = 2131296658;
        public static final int name_layout = 2131296659;
        public static final int name_textview = 2131296660;
        public static final int normal = 2131296670;
        public static final int notification_background = 2131296672;
        public static final int notification_main_column = 2131296673;
        public static final int notification_main_column_container = 2131296674;
        public static final int right_icon = 2131296707;
        public static final int right_side = 2131296708;
        public static final int size = 2131296756;
        public static final int size_layout = 2131296757;
        public static final int text = 2131296794;
        public static final int text2 = 2131296795;
        public static final int third_app_dl_progress_text = 2131296806;
        public static final int third_app_dl_progressbar = 2131296807;
        public static final int third_app_warn_text = 2131296808;
        public static final int time = 2131296809;
        public static final int title = 2131296811;
        public static final int version = 2131296852;
        public static final int version_layout = 2131296853;
        public static final int version_textview = 2131296854;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361806;

        private integer() {
        }
    }

    public static final class layout {
        public static final int hms_download_progress = 2131492974;
        public static final int notification_action = 2131493063;
        public static final int notification_action_tombstone = 2131493064;
        public static final int notification_template_custom_big = 2131493071;
        public static final int notification_template_icon_group = 2131493072;
        public static final int notification_template_part_chronometer = 2131493076;
        public static final int notification_template_part_time = 2131493077;
        public static final int upsdk_app_dl_progress_dialog = 2131493095;
        public static final int upsdk_ota_update_view = 2131493096;

        private layout() {
        }
    }

    public static final class raw {
        public static final int tricker = 2131689474;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755052;
        public static final int connect_server_fail_prompt_toast = 2131755075;
        public static final int getting_message_fail_prompt_toast = 2131755106;
        public static final int hms_abort = 2131755109;
        public static final int hms_abort_message = 2131755110;
        public static final int hms_bindfaildlg_message = 2131755111;
        public static final int hms_bindfaildlg_title = 2131755112;
        public static final int hms_cancel = 2131755113;
        public static final int hms_check_failure = 2131755114;
        public static final int hms_check_no_update = 2131755115;
        public static final int hms_checking = 2131755116;
        public static final int hms_confirm = 2131755117;
        public static final int hms_download_failure = 2131755118;
        public static final int hms_download_no_space = 2131755119;
        public static final int hms_download_retry = 2131755120;
        public static final int hms_downloading = 2131755121;
        public static final int hms_downloading_loading = 2131755122;
        public static final int hms_downloading_new = 2131755123;
        public static final int hms_gamebox_name = 2131755124;
        public static final int hms_install = 2131755125;
        public static final int hms_install_message = 2131755126;
        public static final int hms_retry = 2131755127;
        public static final int hms_update = 2131755128;
        public static final int hms_update_message = 2131755129;
        public static final int hms_update_message_new = 2131755130;
        public static final int hms_update_title = 2131755131;
        public static final int no_available_network_prompt_toast = 2131755179;
        public static final int status_bar_notification_info_overflow = 2131755233;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131755234;
        public static final int third_app_dl_install_failed = 2131755235;
        public static final int third_app_dl_sure_cancel_download = 2131755236;
        public static final int upsdk_app_dl_installing = 2131755242;
        public static final int upsdk_app_download_info_new = 2131755243;
        public static final int upsdk_app_size = 2131755244;
        public static final int upsdk_app_version = 2131755245;
        public static final int upsdk_cancel = 2131755246;
        public static final int upsdk_checking_update_prompt = 2131755247;
        public static final int upsdk_choice_update = 2131755248;
        public static final int upsdk_detail = 2131755249;
        public static final int upsdk_install = 2131755250;
        public static final int upsdk_ota_app_name = 2131755251;
        public static final int upsdk_ota_cancel = 2131755252;
        public static final int upsdk_ota_force_cancel_new = 2131755253;
        public static final int upsdk_ota_notify_updatebtn = 2131755254;
        public static final int upsdk_ota_title = 2131755255;
        public static final int upsdk_update_check_no_new_version = 2131755256;
        public static final int upsdk_updating = 2131755257;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820825;
        public static final int TextAppearance_Compat_Notification_Info = 2131820826;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820828;
        public static final int TextAppearance_Compat_Notification_Time = 2131820831;
        public static final int TextAppearance_Compat_Notification_Title = 2131820833;
        public static final int Widget_Compat_NotificationActionContainer = 2131821004;
        public static final int Widget_Compat_NotificationActionText = 2131821005;
        public static final int upsdkDlDialog = 2131821053;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968817, 2130968825, 2130968826, 2130968827, 2130969165};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
