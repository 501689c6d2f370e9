package com.example.appupdater;

public final class R {
    public static final class color {
        public static final int transparent=0x7f070000;
    }
    public static final class drawable {
        public static final int callwith_pop_close_normal=0x7f020038;
        public static final int callwith_pop_close_pressed=0x7f020039;
        public static final int callwith_pop_messages_normal=0x7f02003a;
        public static final int dialog_title_sos=0x7f02004b;
        public static final int ic_launcher=0x7f020073;
        public static final int icon_app=0x7f020074;
    }
    public static final class id {
        public static final int iv_appicon=0x7f0900f7;
        public static final int pb_downloader=0x7f0900f9;
        public static final int tv_content=0x7f09009a;
        public static final int tv_currentProgress=0x7f0900fa;
        public static final int tv_later=0x7f09009c;
        public static final int tv_tips=0x7f0900f8;
        public static final int tv_title=0x7f090099;
        public static final int tv_toast=0x7f09015e;
        public static final int tv_update=0x7f09009b;
    }
    public static final class layout {
        public static final int dialog_update_msg=0x7f03001e;
        public static final int notification_downloader=0x7f030039;
        public static final int toast_update_msg=0x7f030053;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int net_problem=0x7f05000c;
        public static final int sdnotfound=0x7f05000d;
        public static final int trynexttime=0x7f05000b;
        public static final int wht_update_downloadfailed=0x7f050007;
        public static final int wht_update_downloading=0x7f050005;
        public static final int wht_update_downloadover=0x7f050006;
        public static final int wht_update_later=0x7f05000a;
        public static final int wht_update_startdownload=0x7f050004;
        public static final int wht_update_titlefornewversion=0x7f050008;
        public static final int wht_update_update=0x7f050009;
        public static final int wtf=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Diy_Dialog=0x7f060002;
    }
}
