package awem.libsdl.app.sd4;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int DISABLE_KEYBOARD=0x7f070005;
        public static final int IS_CHEATED=0x7f070000;
        public static final int SHOW_RATER=0x7f070001;
        public static final int USE_APPFLOOD=0x7f070002;
        public static final int USE_GREE_PLATFORM=0x7f070004;
        public static final int USE_STATISTICS=0x7f070003;
    }
    public static final class drawable {
        public static final int bkgrnd=0x7f020000;
        public static final int close=0x7f020001;
        public static final int close_button_normal=0x7f020002;
        public static final int close_button_pressed=0x7f020003;
        public static final int default_video_poster=0x7f020004;
        public static final int icon_free_sd3=0x7f020005;
        public static final int icon_free_sd4=0x7f020006;
        public static final int icon_sd3=0x7f020007;
        public static final int icon_sd4=0x7f020008;
        public static final int leftarrow=0x7f020009;
        public static final int refresh=0x7f02000a;
        public static final int rightarrow=0x7f02000b;
        public static final int tinymonstersico=0x7f02000c;
        public static final int unleftarrow=0x7f02000d;
        public static final int unrightarrow=0x7f02000e;
    }
    public static final class id {
        public static final int browserBackButton=0x7f090002;
        public static final int browserCloseButton=0x7f090005;
        public static final int browserForwardButton=0x7f090003;
        public static final int browserRefreshButton=0x7f090004;
        public static final int image=0x7f090007;
        public static final int linearLayout1=0x7f090001;
        public static final int progress_indicator=0x7f090009;
        public static final int relativeLayout1=0x7f090000;
        public static final int text=0x7f090008;
        public static final int webView=0x7f090006;
    }
    public static final class layout {
        public static final int mraid_browser=0x7f030000;
        public static final int tiny_offer_layout=0x7f030001;
        public static final int video_loading_progress=0x7f030002;
    }
    public static final class raw {
        public static final int mraid=0x7f050000;
    }
    public static final class string {
        public static final int Player=0x7f060025;
        public static final int app_free_name=0x7f060026;
        public static final int app_free_name_sd3=0x7f060023;
        public static final int app_free_name_sd4=0x7f060021;
        public static final int app_full_name=0x7f06002a;
        public static final int app_full_name_sd3=0x7f060024;
        public static final int app_full_name_sd4=0x7f060022;
        public static final int app_name=0x7f06002c;
        public static final int auto_button=0x7f06002f;
        public static final int exit_confirm=0x7f06001e;
        public static final int flurry_app_api_key_sd3=0x7f060005;
        public static final int flurry_app_api_key_sd4=0x7f060007;
        public static final int flurry_app_free_api_key_sd3=0x7f060004;
        public static final int flurry_app_free_api_key_sd4=0x7f060006;
        public static final int ga_app_api_free_key_sd3=0x7f060001;
        public static final int ga_app_api_free_key_sd4=0x7f060003;
        public static final int ga_app_api_full_key_sd3=0x7f060000;
        public static final int ga_app_api_full_key_sd4=0x7f060002;
        public static final int got_new_achievment=0x7f060028;
        public static final int gree_sd3_M0_LEADERBOARD=0x7f060008;
        public static final int gree_sd3_M1_LEADERBOARD=0x7f060009;
        public static final int gree_sd3_M2_LEADERBOARD=0x7f06000a;
        public static final int gree_sd3_M3_LEADERBOARD=0x7f06000b;
        public static final int gree_sd3_M4_LEADERBOARD=0x7f06000c;
        public static final int gree_sd3_M5_LEADERBOARD=0x7f06000d;
        public static final int gree_sd3_M6_LEADERBOARD=0x7f06000e;
        public static final int gree_sd3_M7_LEADERBOARD=0x7f06000f;
        public static final int gree_sd3_M8_LEADERBOARD=0x7f060010;
        public static final int gree_sd4_M0_LEADERBOARD=0x7f060011;
        public static final int gree_sd4_M1_LEADERBOARD=0x7f060012;
        public static final int gree_sd4_M2_LEADERBOARD=0x7f060013;
        public static final int gree_sd4_M3_LEADERBOARD=0x7f060014;
        public static final int gree_sd4_M4_LEADERBOARD=0x7f060015;
        public static final int gree_sd4_M5_LEADERBOARD=0x7f060016;
        public static final int gree_sd4_M6_LEADERBOARD=0x7f060017;
        public static final int gree_sd4_M7_LEADERBOARD=0x7f060018;
        public static final int gree_sd4_M8_LEADERBOARD=0x7f060019;
        public static final int hello_world=0x7f06002d;
        public static final int imageDesc=0x7f060032;
        public static final int manual_button=0x7f060030;
        public static final int manual_button2=0x7f060031;
        public static final int no=0x7f06001f;
        public static final int no_internet=0x7f06002b;
        public static final int progress_error=0x7f060029;
        public static final int progress_published=0x7f060027;
        public static final int sd3_free_APPFLOOD_APPKEY=0x7f06001a;
        public static final int sd3_free_APPFLOOD_SKEY=0x7f06001b;
        public static final int sd4_free_APPFLOOD_APPKEY=0x7f06001c;
        public static final int sd4_free_APPFLOOD_SKEY=0x7f06001d;
        public static final int title_activity_tiny_partners_example=0x7f06002e;
        public static final int yes=0x7f060020;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class xml {
        public static final int gree_platform_configuration_sd3=0x7f040000;
        public static final int gree_platform_configuration_sd4=0x7f040001;
    }
}
