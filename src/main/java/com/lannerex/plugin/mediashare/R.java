package com.lannerex.plugin.mediashare;

public final class R {
    public static final class anim {
        public static final int rotation=0x7f040000;
    }
    public static final class attr {
        public static final int camera_kind=0x7f010000;
        public static final int camera_orientation=0x7f010001;
        public static final int camera_previewcallback=0x7f010002;
    }
    public static final class color {
        public static final int overlay_dark_color=0x7f070000;
    }
    public static final class drawable {
        public static final int ax_icon=0x7f020000;
        public static final int ax_splash=0x7f020001;
        public static final int banner=0x7f020002;
        public static final int banner_eng=0x7f020003;
        public static final int btn_album=0x7f020004;
        public static final int btn_album_dim=0x7f020005;
        public static final int btn_album_sel=0x7f020006;
        public static final int btn_album_selector=0x7f020007;
        public static final int btn_back=0x7f020008;
        public static final int btn_back_sel=0x7f020009;
        public static final int btn_back_selector=0x7f02000a;
        public static final int btn_close=0x7f02000b;
        public static final int btn_close_sel=0x7f02000c;
        public static final int btn_close_selector=0x7f02000d;
        public static final int btn_delete=0x7f02000e;
        public static final int btn_delete_sel=0x7f02000f;
        public static final int btn_finish=0x7f020010;
        public static final int btn_finish2=0x7f020011;
        public static final int btn_finish2_sel=0x7f020012;
        public static final int btn_finish2_selector=0x7f020013;
        public static final int btn_finish_dim=0x7f020014;
        public static final int btn_finish_sel=0x7f020015;
        public static final int btn_finish_selector=0x7f020016;
        public static final int btn_flash=0x7f020017;
        public static final int btn_flash_off=0x7f020018;
        public static final int btn_flash_sel=0x7f020019;
        public static final int btn_flash_selector=0x7f02001a;
        public static final int btn_self=0x7f02001b;
        public static final int btn_self_sel=0x7f02001c;
        public static final int btn_self_selector=0x7f02001d;
        public static final int btn_shooting=0x7f02001e;
        public static final int btn_shooting_dim=0x7f02001f;
        public static final int btn_shooting_sel=0x7f020020;
        public static final int btn_shooting_selector=0x7f020021;
        public static final int detect_preview=0x7f020022;
        public static final int detect_stroke=0x7f020023;
        public static final int fail=0x7f020024;
        public static final int ic_launcher_origin=0x7f020025;
        public static final int ic_puddingface=0x7f020026;
        public static final int icon_back=0x7f020027;
        public static final int loading=0x7f020028;
        public static final int loading_bg=0x7f020029;
        public static final int menu_bg=0x7f02002a;
        public static final int shoot_bg=0x7f02002b;
        public static final int shoot_finish_bg=0x7f02002c;
        public static final int tip_back2=0x7f02002d;
        public static final int tip_bg=0x7f02002e;
    }
    public static final class id {
        public static final int back=0x7f060000;
        public static final int btn_album=0x7f06002b;
        public static final int btn_back=0x7f060017;
        public static final int btn_back_layout=0x7f060016;
        public static final int btn_close=0x7f06002a;
        public static final int btn_finish=0x7f06002d;
        public static final int btn_finish2=0x7f06002e;
        public static final int btn_flash=0x7f060012;
        public static final int btn_preview1_delete=0x7f06001e;
        public static final int btn_preview2_delete=0x7f060021;
        public static final int btn_preview3_delete=0x7f060024;
        public static final int btn_preview4_delete=0x7f060027;
        public static final int btn_self=0x7f060013;
        public static final int btn_shooting=0x7f06002c;
        public static final int camera_layout=0x7f060009;
        public static final int detect_fail_layout=0x7f06000d;
        public static final int dontneed=0x7f060004;
        public static final int fl_album_layout=0x7f06000a;
        public static final int front=0x7f060001;
        public static final int img_prev1_rect=0x7f06001d;
        public static final int img_prev2_rect=0x7f060020;
        public static final int img_prev3_rect=0x7f060023;
        public static final int img_prev4_rect=0x7f060026;
        public static final int img_preview1=0x7f06001c;
        public static final int img_preview2=0x7f06001f;
        public static final int img_preview3=0x7f060022;
        public static final int img_preview4=0x7f060025;
        public static final int iv_album_img_bg=0x7f06000b;
        public static final int iv_banner=0x7f060029;
        public static final int iv_detect_fail_img=0x7f06000e;
        public static final int iv_shoot_bg=0x7f06000c;
        public static final int iv_tip=0x7f060019;
        public static final int landscape=0x7f060002;
        public static final int ll_banner_layout=0x7f060028;
        public static final int ll_preview_layout=0x7f06001b;
        public static final int need=0x7f060005;
        public static final int portrait=0x7f060003;
        public static final int preview=0x7f060008;
        public static final int progress_detecting=0x7f060007;
        public static final int progress_loading=0x7f060006;
        public static final int select_complete_alert_layout=0x7f060010;
        public static final int tip2_layout=0x7f060014;
        public static final int tip_layout=0x7f060015;
        public static final int tip_text_layout=0x7f060018;
        public static final int top_btn_layout=0x7f060011;
        public static final int tv_detect_fail=0x7f06000f;
        public static final int tv_tip_text=0x7f06001a;
    }
    public static final class layout {
        public static final int customprogressbar=0x7f030000;
        public static final int pudding_face_activity=0x7f030001;
    }
    public static final class raw {
        public static final int camera=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int ax_name=0x7f080012;
        public static final int hello=0x7f080000;
        public static final int str_analysis=0x7f080007;
        public static final int str_analysis_failed=0x7f080008;
        public static final int str_btn_ok=0x7f08000e;
        public static final int str_detect_fail_text=0x7f080003;
        public static final int str_detect_success=0x7f080010;
        public static final int str_face_detecting=0x7f08000f;
        public static final int str_fail_to_get_from_album=0x7f080006;
        public static final int str_finish_text=0x7f080005;
        public static final int str_network_error=0x7f080011;
        public static final int str_not_support_flash=0x7f08000b;
        public static final int str_not_support_front=0x7f08000c;
        public static final int str_reselector=0x7f08000a;
        public static final int str_select_complete_alert_text=0x7f080004;
        public static final int str_tip_text=0x7f080002;
        public static final int str_title_info=0x7f08000d;
        public static final int str_use_one=0x7f080009;
    }
    public static final class style {
        public static final int Theme_TransparentDialog=0x7f090000;
    }
    public static final class styleable {
        public static final int[] CameraPreview = {
                        0x7f010000, 0x7f010001, 0x7f010002
                };
        public static final int CameraPreview_camera_kind=0;
        public static final int CameraPreview_camera_orientation=1;
        public static final int CameraPreview_camera_previewcallback=2;
    }
}
