package cn.pelvovex.GouJi.vivo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bpclose=0x7f020000;
        public static final int bphint=0x7f020001;
        public static final int bplogo=0x7f020002;
        public static final int icon=0x7f020003;
    }
    public static final class id {
        public static final int bp_download_progress=0x7f060000;
        public static final int bp_download_text=0x7f060001;
        public static final int btn_close=0x7f06000a;
        public static final int notification_bar_image=0x7f060002;
        public static final int notification_large_icon1=0x7f060004;
        public static final int notification_large_icon2=0x7f060008;
        public static final int notification_text=0x7f060006;
        public static final int notification_title=0x7f060005;
        public static final int upush_notification1=0x7f060003;
        public static final int upush_notification2=0x7f060007;
        public static final int webview=0x7f060009;
    }
    public static final class layout {
        public static final int bp_game_layout=0x7f030000;
        public static final int upush_bar_image_notification=0x7f030001;
        public static final int upush_notification=0x7f030002;
        public static final int webview_game_layout=0x7f030003;
        public static final int webview_layout=0x7f030004;
        public static final int webview_tools_layout=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int paths=0x7f040000;
    }
}
