package com.lannerex.waikiki.filesystem;

public final class R {

    public static final class anim {
        public static final int rotation = 2130968576;
    }

    public static final class attr {
        public static final int camera_kind = 2130771968;
        public static final int camera_orientation = 2130771969;
        public static final int camera_previewcallback = 2130771970;
    }

    public static final class color {
        public static final int overlay_dark_color = 2131165184;
    }

    public static final class drawable {
        public static final int ax_icon = 2130837504;
        public static final int ax_splash = 2130837505;
        public static final int banner = 2130837506;
        public static final int banner_eng = 2130837507;
        public static final int btn_album = 2130837508;
        public static final int btn_album_dim = 2130837509;
        public static final int btn_album_sel = 2130837510;
        public static final int btn_album_selector = 2130837511;
        public static final int btn_back = 2130837512;
        public static final int btn_back_sel = 2130837513;
        public static final int btn_back_selector = 2130837514;
        public static final int btn_close = 2130837515;
        public static final int btn_close_sel = 2130837516;
        public static final int btn_close_selector = 2130837517;
        public static final int btn_delete = 2130837518;
        public static final int btn_delete_sel = 2130837519;
        public static final int btn_finish = 2130837520;
        public static final int btn_finish2 = 2130837521;
        public static final int btn_finish2_sel = 2130837522;
        public static final int btn_finish2_selector = 2130837523;
        public static final int btn_finish_dim = 2130837524;
        public static final int btn_finish_sel = 2130837525;
        public static final int btn_finish_selector = 2130837526;
        public static final int btn_flash = 2130837527;
        public static final int btn_flash_off = 2130837528;
        public static final int btn_flash_sel = 2130837529;
        public static final int btn_flash_selector = 2130837530;
        public static final int btn_self = 2130837531;
        public static final int btn_self_sel = 2130837532;
        public static final int btn_self_selector = 2130837533;
        public static final int btn_shooting = 2130837534;
        public static final int btn_shooting_dim = 2130837535;
        public static final int btn_shooting_sel = 2130837536;
        public static final int btn_shooting_selector = 2130837537;
        public static final int detect_preview = 2130837538;
        public static final int detect_stroke = 2130837539;
        public static final int fail = 2130837540;
        public static final int ic_launcher_origin = 2130837541;
        public static final int ic_puddingface = 2130837542;
        public static final int icon_back = 2130837543;
        public static final int loading = 2130837544;
        public static final int loading_bg = 2130837545;
        public static final int menu_bg = 2130837546;
        public static final int shoot_bg = 2130837547;
        public static final int shoot_finish_bg = 2130837548;
        public static final int tip_back2 = 2130837549;
        public static final int tip_bg = 2130837550;
    }

    public static final class id {
        public static final int back = 2131099648;
        public static final int btn_album = 2131099691;
        public static final int btn_back = 2131099671;
        public static final int btn_back_layout = 2131099670;
        public static final int btn_close = 2131099690;
        public static final int btn_finish = 2131099693;
        public static final int btn_finish2 = 2131099694;
        public static final int btn_flash = 2131099666;
        public static final int btn_preview1_delete = 2131099678;
        public static final int btn_preview2_delete = 2131099681;
        public static final int btn_preview3_delete = 2131099684;
        public static final int btn_preview4_delete = 2131099687;
        public static final int btn_self = 2131099667;
        public static final int btn_shooting = 2131099692;
        public static final int camera_layout = 2131099657;
        public static final int detect_fail_layout = 2131099661;
        public static final int dontneed = 2131099652;
        public static final int fl_album_layout = 2131099658;
        public static final int front = 2131099649;
        public static final int img_prev1_rect = 2131099677;
        public static final int img_prev2_rect = 2131099680;
        public static final int img_prev3_rect = 2131099683;
        public static final int img_prev4_rect = 2131099686;
        public static final int img_preview1 = 2131099676;
        public static final int img_preview2 = 2131099679;
        public static final int img_preview3 = 2131099682;
        public static final int img_preview4 = 2131099685;
        public static final int iv_album_img_bg = 2131099659;
        public static final int iv_banner = 2131099689;
        public static final int iv_detect_fail_img = 2131099662;
        public static final int iv_shoot_bg = 2131099660;
        public static final int iv_tip = 2131099673;
        public static final int landscape = 2131099650;
        public static final int ll_banner_layout = 2131099688;
        public static final int ll_preview_layout = 2131099675;
        public static final int need = 2131099653;
        public static final int portrait = 2131099651;
        public static final int preview = 2131099656;
        public static final int progress_detecting = 2131099655;
        public static final int progress_loading = 2131099654;
        public static final int select_complete_alert_layout = 2131099664;
        public static final int tip2_layout = 2131099668;
        public static final int tip_layout = 2131099669;
        public static final int tip_text_layout = 2131099672;
        public static final int top_btn_layout = 2131099665;
        public static final int tv_detect_fail = 2131099663;
        public static final int tv_tip_text = 2131099674;
    }

    public static final class layout {
        public static final int customprogressbar = 2130903040;
        public static final int pudding_face_activity = 2130903041;
    }

    public static final class raw {
        public static final int camera = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131230721;
        public static final int ax_name = 2131230738;
        public static final int hello = 2131230720;
        public static final int str_analysis = 2131230727;
        public static final int str_analysis_failed = 2131230728;
        public static final int str_btn_ok = 2131230734;
        public static final int str_detect_fail_text = 2131230723;
        public static final int str_detect_success = 2131230736;
        public static final int str_face_detecting = 2131230735;
        public static final int str_fail_to_get_from_album = 2131230726;
        public static final int str_finish_text = 2131230725;
        public static final int str_network_error = 2131230737;
        public static final int str_not_support_flash = 2131230731;
        public static final int str_not_support_front = 2131230732;
        public static final int str_reselector = 2131230730;
        public static final int str_select_complete_alert_text = 2131230724;
        public static final int str_tip_text = 2131230722;
        public static final int str_title_info = 2131230733;
        public static final int str_use_one = 2131230729;
    }

    public static final class style {
        public static final int Theme_TransparentDialog = 2131296256;
    }

    public static final class styleable {
        public static final int CameraPreview_camera_kind = 0;
        public static final int CameraPreview_camera_orientation = 1;
        public static final int CameraPreview_camera_previewcallback = 2;
        public static final int[] CameraPreview = new int[]{R.attr.camera_kind, R.attr.camera_orientation, R.attr.camera_previewcallback};
    }
}
