package com.oblazo.android;

public final class R {

    public static final class color {

        public static int ic_launcher_background = 2131034185;
        public static int colorAccent = 2131034160;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int colorNotificationDefault = 2131034161;
    }

    public static final class drawable {

        public static int ic_arrow_up = 2131165297;
        public static int background_pop_up = 2131165263;
        public static int ic_cancel_black_24dp = 2131165304;
        public static int ic_post_white = 2131165308;
        public static int ic_volume_off = 2131165310;
        public static int ic_volume_on = 2131165311;
    }
    public static final class layout {

        public static int notification_custom_base = 2131427366;
        public static int notification_custom_big_content = 2131427367;
        public static int notification_custom_full_width = 2131427368;
        public static int notification_custom_half_width = 2131427369;
        public static int notification_custom_header = 2131427370;
        public static int notification_custom_part_chronometer = 2131427371;
        public static int webview_popup = 2131427380;

    }

    public static final class string {

        public static int notification_header_divider_symbol = 2131624014;
        public static int notification_header_divider_symbol_with_spaces = 2131624015;
        public static int app_name = 2131623964;
        public static int app_name_commons = 2131623965;
        public static int app_name_inapp = 2131623966;
        public static int app_name_sdk = 2131623967;
    }

    public static final class id {

        public static int arrow = 2131230800;
        public static int body = 2131230816;
        public static int chronometer = 2131230841;
        public static int time = 2131231060;
        public static int title = 2131231061;
        public static int imageView = 2131230920;
        public static int layout = 2131230931;
        public static int app_content = 2131230798;
        public static int buttons_content = 2131230830;
        public static int header_content = 2131230903;
        public static int dot = 2131230868;
        public static int app_name = 2131230799;
        public static int icon_content = 2131230912;
        public static int large_icon = 2131230930;
        public static int small_icon = 2131231013;
        public static int webViewLayout = 2131231084;
        public static int layoutWebView = 2131230932;
        public static int inAppPopUp = 2131230923;
        public static int image = 2131230918;
        public static int button1 = 2131230827, button2 = 2131230828;
        public static int status_bar_latest_event_content = 2131231032;
        public static int text_button1 = 2131231058, text_button2 = 2131231059;
        public static int sendMoment = 2131231004;
    }
    public static final class dimen {

        public static int notification_header_height = 2131099755;
        public static int notification_header_icon_margin_end = 2131099756;
        public static int notification_header_app_name_margin_start = 2131099754;
        public static int notification_header_icon_size = 2131099757;
        public static int notification_header_separating_margin = 2131099758;
        public static int notification_badge_size = 2131099751;
    }
    public static final class mipmap {

        public static int ic_launcher_foreground = 2131492867;
        public static int ic_notification_round = 2131492870;
        public static int ic_notification = 2131492869;
        public static int ic_circle_black = 2131492864;
    }
}
