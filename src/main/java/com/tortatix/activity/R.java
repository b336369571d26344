package com.tortatix.activity;

/**
 * 默认的 {@code com.tortatix.activity} 的r文件
 */
public final class R {
  public static final class attr {
  }
  public static final class color {
    public static final int log_console_black        = 0x7f080000;
    public static final int log_console_gray         = 0x7f080001;
    public static final int log_console_gray_dark    = 0x7f080002;
    public static final int log_console_gray_deep    = 0x7f080003;
    public static final int log_console_gray_light   = 0x7f080004;
    public static final int log_console_green        = 0x7f080005;
    public static final int log_console_level_all    = 0x7f080006;
    public static final int log_console_level_debug  = 0x7f080007;
    public static final int log_console_level_error  = 0x7f080008;
    public static final int log_console_level_info   = 0x7f080009;
    public static final int log_console_level_warn   = 0x7f08000a;
    public static final int log_console_tab_select   = 0x7f08000b;
    public static final int log_console_white        = 0x7f08000c;
    public static final int pw_act_net_error_tip     = 0x7f08000d;
    public static final int pw_act_net_progress_bar  = 0x7f08000e;
  }
  public static final class dimen {
    public static final int console_height          = 0x7f090000;
    public static final int console_padding_h       = 0x7f090001;
    public static final int console_padding_v       = 0x7f090002;
    public static final int console_radius          = 0x7f090003;
    public static final int console_width           = 0x7f090004;
    public static final int log_console_eiditext_margin_left = 0x7f090005;
    public static final int log_console_height_tab   = 0x7f090006;
    public static final int log_console_height_tab_second = 0x7f090007;
    public static final int log_console_text_size_btn = 0x7f090008;
    public static final int log_console_text_size_log = 0x7f090009;
    public static final int log_console_text_size_tab = 0x7f09000a;
  }
  public static final class drawable {
    public static final int app_icon               = 0x7f020000;
    public static final int console_bg             = 0x7f020001;
    public static final int input_bg               = 0x7f020002;
    public static final int onesdk_ic_launcher     = 0x7f020003;
    public static final int onesdk_welcome         = 0x7f020004;
    public static final int pw_act_nav_back        = 0x7f020005;
    public static final int pw_act_nav_close       = 0x7f020006;
    public static final int pw_act_nav_front       = 0x7f020007;
    public static final int pw_act_nav_open        = 0x7f020008;
    public static final int pw_act_nav_refresh     = 0x7f020009;
    public static final int pw_act_net_error       = 0x7f02000a;
    public static final int pw_act_net_error_retry = 0x7f02000b;
  }
  public static final class layout {
    public static final int console                  = 0x7f030000;
    public static final int onesdk_activity_main     = 0x7f030001;
    public static final int onesdk_create_role_fragment = 0x7f030002;
    public static final int onesdk_demo_new          = 0x7f030003;
    public static final int onesdk_demo_old          = 0x7f030004;
    public static final int onesdk_dialog            = 0x7f030005;
    public static final int onesdk_login_fragment    = 0x7f030006;
    public static final int onesdk_pay_fragment      = 0x7f030007;
  }
  public static final class string {
    public static final int app_name                  = 0x7f050046;
    public static final int channelId                 = 0x7f050020;
    public static final int channelName               = 0x7f050021;
    public static final int console_clear             = 0x7f050026;
    public static final int console_hide              = 0x7f050027;
    public static final int console_hint              = 0x7f050028;
    public static final int console_name              = 0x7f050029;
    public static final int console_ok                = 0x7f05002a;
    public static final int console_tab_all           = 0x7f05002b;
    public static final int console_tab_debug         = 0x7f05002c;
    public static final int console_tab_error         = 0x7f05002d;
    public static final int console_tab_info          = 0x7f05002e;
    public static final int console_tab_warn          = 0x7f05002f;
    public static final int deviceId                  = 0x7f050022;
    public static final int enterGame                 = 0x7f05001d;
    public static final int gameServer                = 0x7f05001e;
    public static final int msg                       = 0x7f050025;
    public static final int newDemoHasLogin           = 0x7f050006;
    public static final int newDemoInit               = 0x7f050004;
    public static final int newDemoLogin              = 0x7f050005;
    public static final int newDemoLogout             = 0x7f050009;
    public static final int newDemoPay                = 0x7f050008;
    public static final int newDemoUserInfo           = 0x7f050007;
    public static final int oldDemoAddLog             = 0x7f05001a;
    public static final int oldDemoCrashLog           = 0x7f05001b;
    public static final int oldDemoGePassword         = 0x7f05000e;
    public static final int oldDemoGetChannelId       = 0x7f050010;
    public static final int oldDemoGetChannelconfig   = 0x7f050012;
    public static final int oldDemoGetChannelname     = 0x7f050011;
    public static final int oldDemoGetDeviceId        = 0x7f05000f;
    public static final int oldDemoGetoken            = 0x7f05000d;
    public static final int oldDemoGetuserid          = 0x7f05000c;
    public static final int oldDemoInit               = 0x7f05000a;
    public static final int oldDemoLog                = 0x7f050019;
    public static final int oldDemoLogin              = 0x7f05000b;
    public static final int oldDemoLogout             = 0x7f050017;
    public static final int oldDemoLogoutListener     = 0x7f050018;
    public static final int oldDemoPay                = 0x7f050016;
    public static final int oldDemoSubmituserinfocreaterole = 0x7f050013;
    public static final int oldDemoSubmituserinfolevelchange = 0x7f050015;
    public static final int oldDemoSubmituserinfologin = 0x7f050014;
    public static final int oldDemoUploadLog          = 0x7f05001c;
    public static final int one_app_name              = 0x7f050000;
    public static final int pw_act_dfga_not_impl      = 0x7f050030;
    public static final int pw_act_domain_invalid     = 0x7f050031;
    public static final int pw_act_error_app_not_implement = 0x7f050032;
    public static final int pw_act_error_cancel       = 0x7f050033;
    public static final int pw_act_error_function_not_exist = 0x7f050034;
    public static final int pw_act_error_net          = 0x7f050035;
    public static final int pw_act_error_no_permission = 0x7f050036;
    public static final int pw_act_error_param        = 0x7f050037;
    public static final int pw_act_img_js_failed      = 0x7f050038;
    public static final int pw_act_img_js_success     = 0x7f050039;
    public static final int pw_act_img_select         = 0x7f05003a;
    public static final int pw_act_net_error          = 0x7f05003b;
    public static final int pw_act_net_error_close    = 0x7f05003c;
    public static final int pw_act_net_error_retry    = 0x7f05003d;
    public static final int pw_act_net_error_tip      = 0x7f05003e;
    public static final int pw_act_security_domain_tip = 0x7f05003f;
    public static final int pw_act_tip_read_external_storage = 0x7f050040;
    public static final int pw_act_tip_read_write_storage = 0x7f050041;
    public static final int pw_act_tip_retry_permission = 0x7f050042;
    public static final int pw_act_tip_write_external_storage = 0x7f050043;
    public static final int pw_act_web_first_page     = 0x7f050044;
    public static final int pw_act_web_last_page      = 0x7f050045;
    public static final int selectServer              = 0x7f05001f;
    public static final int submitCreateRoleInfo      = 0x7f050002;
    public static final int submitLoginInfo           = 0x7f050001;
    public static final int submitRoleLevelChangeInfo = 0x7f050003;
    public static final int token                     = 0x7f050024;
    public static final int userId                    = 0x7f050023;
  }
  public static final class style {
    public static final int OneSDKTheme              = 0x7f060000;
    public static final int UnityThemeSelector       = 0x7f060009;
    public static final int console_average          = 0x7f060001;
    public static final int console_button           = 0x7f060002;
    public static final int console_divider_h        = 0x7f060003;
    public static final int console_divider_v        = 0x7f060004;
    public static final int console_divider_v_base   = 0x7f060005;
    public static final int console_log              = 0x7f060006;
    public static final int console_tab              = 0x7f060007;
    public static final int console_text             = 0x7f060008;
  }
  public static final class xml {
    public static final int network_security1_config = 0x7f040000;
  }
  public static final class id {
    public static final int add_log_btn             = 0x7f070029;
    public static final int adultBtn                = 0x7f07003f;
    public static final int biName                  = 0x7f070014;
    public static final int changeRoleBtn           = 0x7f07004c;
    public static final int channelInfo             = 0x7f070015;
    public static final int channel_edit_text       = 0x7f070047;
    public static final int channel_id              = 0x7f070041;
    public static final int channel_name            = 0x7f070042;
    public static final int channel_text            = 0x7f070049;
    public static final int console_bottom          = 0x7f070007;
    public static final int console_btn             = 0x7f070008;
    public static final int console_clear           = 0x7f070009;
    public static final int console_hide            = 0x7f07000a;
    public static final int console_log             = 0x7f070002;
    public static final int console_log_apk         = 0x7f070005;
    public static final int console_log_js          = 0x7f070004;
    public static final int console_log_sdk         = 0x7f070003;
    public static final int console_tab_indicator   = 0x7f070006;
    public static final int console_viewpager       = 0x7f07000b;
    public static final int container               = 0x7f07000c;
    public static final int crash_btn               = 0x7f07002a;
    public static final int custom_notch_view       = 0x7f070000;
    public static final int demo_callFunction       = 0x7f070026;
    public static final int demo_callOneSDKFunction = 0x7f070027;
    public static final int demo_changeAccount      = 0x7f07001d;
    public static final int demo_channelconfig      = 0x7f070037;
    public static final int demo_channelid          = 0x7f070035;
    public static final int demo_channelname        = 0x7f070036;
    public static final int demo_deviceid           = 0x7f070034;
    public static final int demo_haslogin           = 0x7f070018;
    public static final int demo_init               = 0x7f070016;
    public static final int demo_login              = 0x7f070017;
    public static final int demo_logout             = 0x7f07001c;
    public static final int demo_logout_listener    = 0x7f07003c;
    public static final int demo_pay                = 0x7f07001b;
    public static final int demo_submitCreateRoleInfo = 0x7f070022;
    public static final int demo_submitEnterServer  = 0x7f070021;
    public static final int demo_submitExitServerInfo = 0x7f070024;
    public static final int demo_submitRoleLevelChangeInfo = 0x7f070023;
    public static final int demo_submituserinfo_createrole = 0x7f070039;
    public static final int demo_submituserinfo_levelchange = 0x7f07003b;
    public static final int demo_submituserinfo_login = 0x7f07003a;
    public static final int demo_userInfo           = 0x7f070019;
    public static final int demo_userid             = 0x7f070031;
    public static final int demo_userpassword       = 0x7f070033;
    public static final int demo_usertoken          = 0x7f070032;
    public static final int deviceUUID              = 0x7f070013;
    public static final int device_id               = 0x7f070043;
    public static final int edit_code               = 0x7f07002d;
    public static final int edit_ip_port            = 0x7f07002c;
    public static final int edit_message            = 0x7f07002e;
    public static final int edit_text               = 0x7f070028;
    public static final int extended_text           = 0x7f070038;
    public static final int extended_text1          = 0x7f07001e;
    public static final int extended_text2          = 0x7f07001f;
    public static final int extended_text3          = 0x7f070020;
    public static final int gameloginerror_btn      = 0x7f07002f;
    public static final int get_channel_btn         = 0x7f070048;
    public static final int loginBtn                = 0x7f07003e;
    public static final int login_msg               = 0x7f070046;
    public static final int logoutBtn               = 0x7f07004b;
    public static final int message                 = 0x7f07003d;
    public static final int method_edit_text        = 0x7f070025;
    public static final int notch_statusbarutil_translucent_view = 0x7f070001;
    public static final int old_demo_btn            = 0x7f070030;
    public static final int payBtn                  = 0x7f07004a;
    public static final int payEditText             = 0x7f070054;
    public static final int pay_price               = 0x7f07001a;
    public static final int price_1                 = 0x7f07004e;
    public static final int price_2                 = 0x7f07004f;
    public static final int price_3                 = 0x7f070050;
    public static final int price_4                 = 0x7f070051;
    public static final int price_5                 = 0x7f070052;
    public static final int price_any               = 0x7f070053;
    public static final int price_group             = 0x7f07004d;
    public static final int select_server           = 0x7f070040;
    public static final int share_image_tosina      = 0x7f070012;
    public static final int share_image_towx        = 0x7f070010;
    public static final int share_image_towxm       = 0x7f070011;
    public static final int submitCreateRoleInfoBtn = 0x7f07000e;
    public static final int submitLoginInfoBtn      = 0x7f07000d;
    public static final int submitRoleLevelChangeInfoBtn = 0x7f07000f;
    public static final int token                   = 0x7f070045;
    public static final int upload_btn              = 0x7f07002b;
    public static final int user_id                 = 0x7f070044;
  }
}
