package com.talrenix;

public final class R {
    public static final class attr {
        public static int metaButtonBarButtonStyle = 0x7f030166;
        public static int metaButtonBarStyle = 0x7f030167;
    }
    public static final class color {
        public static int black_overlay = 0x7f050021;
        public static int notifications_color = 0x7f050058;
    }
    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
    }
    public static final class drawable {
        public static int closebutton = 0x7f070058;
        public static int closeoutlinebutton = 0x7f070059;
        public static int flash_off_button = 0x7f07006d;
        public static int flash_on_button = 0x7f07006e;
        public static int ic_close = 0x7f070079;
        public static int ic_launcher_background = 0x7f07007a;
        public static int ic_launcher_round = 0x7f07007b;
        public static int ic_scan_area = 0x7f07007d;
        public static int internet = 0x7f070080;
        public static int manualcapturebutton = 0x7f070081;
        public static int screen = 0x7f07008f;
        public static int settingsbutton = 0x7f070090;
        public static int small_icon = 0x7f070091;
    }
    public static final class id {
        public static int barcodeOverlay = 0x7f080058;
        public static int graphic_overlay = 0x7f0800b3;
        public static int ic_scan_area = 0x7f0800be;
        public static int imageButton = 0x7f0800c7;
        public static int imageView = 0x7f0800c8;
        public static int imgLogo = 0x7f0800c9;
        public static int noNetworkLayout = 0x7f0800e6;
        public static int previewView_cameraScanning = 0x7f0800fc;
        public static int root_container = 0x7f080107;
        public static int scanConfigButton = 0x7f080109;
        public static int scanFlashOffButton = 0x7f08010a;
        public static int scanFlashOnButton = 0x7f08010b;
        public static int scanManualCaptureButton = 0x7f08010c;
        public static int tempscreen = 0x7f08014d;
        public static int webview = 0x7f08016d;
    }
    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_mlscanner = 0x7f0b001d;
        public static int activity_splash = 0x7f0b001e;
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0001;
        public static int ic_launcher_background = 0x7f0c0002;
        public static int ic_launcher_foreground = 0x7f0c0003;
        public static int ic_launcher_round = 0x7f0c0004;
    }
    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int config_scanmode_title = 0x7f0e0039;
        public static int config_unitselector_title = 0x7f0e003a;
        public static int default_channel_id = 0x7f0e003c;
        public static int default_channel_name = 0x7f0e003d;
        public static int default_web_client_id = 0x7f0e003e;
        public static int dialog_ok = 0x7f0e003f;
        public static int dialog_view = 0x7f0e0040;
        public static int download_completed = 0x7f0e0041;
        public static int download_descargando = 0x7f0e0042;
        public static int download_error = 0x7f0e0043;
        public static int firebase_database_url = 0x7f0e0048;
        public static int gcm_defaultSenderId = 0x7f0e0049;
        public static int google_api_key = 0x7f0e004a;
        public static int google_app_id = 0x7f0e004b;
        public static int google_crash_reporting_api_key = 0x7f0e004c;
        public static int google_storage_bucket = 0x7f0e004d;
        public static int permission_camera_message = 0x7f0e0050;
        public static int permission_camera_title = 0x7f0e0051;
        public static int permission_contacts_message = 0x7f0e0052;
        public static int permission_contacts_title = 0x7f0e0053;
        public static int permission_denied_message = 0x7f0e0054;
        public static int permission_location_message = 0x7f0e0055;
        public static int permission_location_title = 0x7f0e0056;
        public static int permission_microphone_message = 0x7f0e0057;
        public static int permission_microphone_title = 0x7f0e0058;
        public static int permission_storage_message = 0x7f0e0059;
        public static int permission_storage_title = 0x7f0e005a;
        public static int project_id = 0x7f0e005b;
        public static int scan_config_accept = 0x7f0e005c;
        public static int scan_config_cancel = 0x7f0e005d;
        public static int scan_config_title = 0x7f0e005e;
        public static int scan_nocode_scanned = 0x7f0e005f;
        public static int scan_unitselectormd_message = 0x7f0e0060;
        public static int scan_unitselectormd_title = 0x7f0e0061;
    }
    public static final class style {
        public static int AppTheme = 0x7f0f0005;
        public static int ButtonBar = 0x7f0f00a2;
        public static int ButtonBarButton = 0x7f0f00a3;
        public static int FullscreenTheme = 0x7f0f00a4;
    }
    public static final class styleable {
        public static int[] ButtonBarContainerTheme = { 0x7f030166, 0x7f030167 };
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    }
    public static final class xml {
        public static int data_extraction_rules = 0x7f110000;
        public static int filepaths = 0x7f110001;
    }
}
