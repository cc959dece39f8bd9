package com.ixvofen.orun;

/**
 * Holds the integer IDs of the app's string resources, one field per resource name. Callers pass a
 * field to Context.getString or a view's setText, not the bare number. The Android resource build
 * assigns these numbers, and all of them can shift when a string resource is added or removed. So
 * they must not be kept in preferences or databases, or sent over the network, as lasting keys.
 * Each value is a static final int, a compile-time constant that Java copies into every class that
 * reads it. A changed value only takes effect in callers compiled against it.
 */
public final class R$string {
    /**
     * Each value packs three parts into one int as 0xPPTTEEEE: package, resource type and entry
     * index. Here 2131296281 is 0x7F090019: package 0x7F, type 0x09 for strings, entry 25. Every
     * field in this class shares 0x7F09 in its top half, so subtracting 2131296256 gives the entry
     * index.
     */
    public static final int about_us = 2131296281;
    public static final int action_add = 2131296282;
    public static final int action_search = 2131296283;
    public static final int action_settings = 2131296284;
    public static final int app_name = 2131296285;
    public static final int baidutieba = 2131296286;
    /**
     * Field names must match the resource names exactly, misspellings included, as with the
     * "inavailable" suffix here. Renaming a field without renaming the resource leaves the
     * resource with no matching constant.
     */
    public static final int baidutieba_client_inavailable = 2131296287;
    public static final int behind = 2131296288;
    public static final int bluetooth = 2131296289;
    public static final int button_done = 2131296290;
    public static final int button_login = 2131296291;
    public static final int button_send = 2131296292;
    public static final int button_send_message = 2131296293;
    public static final int can_not_open_market = 2131296294;
    public static final int cancel = 2131296295;
    public static final int certain = 2131296296;
    public static final int coin = 2131296297;
    public static final int custom_listitem_button = 2131296298;
    public static final int distance_unit = 2131296299;
    public static final int douban = 2131296300;
    public static final int dropbox = 2131296301;
    public static final int email = 2131296302;
    public static final int empty = 2131296303;
    public static final int evernote = 2131296304;
    public static final int facebook = 2131296305;
    public static final int facebookmessenger = 2131296306;
    public static final int fast_login = 2131296307;
    public static final int finish = 2131296308;
    public static final int flickr = 2131296309;
    public static final int forget_password = 2131296310;
    public static final int foursquare = 2131296311;
    public static final int friend = 2131296312;
    public static final int friend_request = 2131296313;
    public static final int gender_female = 2131296314;
    public static final int gender_male = 2131296315;
    public static final int gender_secret = 2131296316;
    public static final int goal = 2131296317;
    public static final int gold_add = 2131296318;
    public static final int google_plus_client_inavailable = 2131296319;
    public static final int googleplus = 2131296320;
    public static final int hello_blank_fragment = 2131296321;
    public static final int hello_world = 2131296322;
    public static final int hint_password = 2131296323;
    public static final int hint_password_confirm = 2131296324;
    public static final int hint_username = 2131296325;
    public static final int hour = 2131296326;
    public static final int how_to_use = 2131296327;
    public static final int instagram = 2131296328;
    public static final int instagram_client_inavailable = 2131296329;
    public static final int instapager_email_or_password_incorrect = 2131296330;
    public static final int instapager_login_html = 2131296331;
    public static final int instapaper = 2131296332;
    public static final int instapaper_email = 2131296333;
    public static final int instapaper_login = 2131296334;
    public static final int instapaper_logining = 2131296335;
    public static final int instapaper_pwd = 2131296336;
    public static final int kaixin = 2131296337;
    public static final int kakaostory = 2131296338;
    public static final int kakaostory_client_inavailable = 2131296339;
    public static final int kakaotalk = 2131296340;
    public static final int kakaotalk_client_inavailable = 2131296341;
    public static final int km = 2131296342;
    public static final int laiwang = 2131296343;
    public static final int laiwang_client_inavailable = 2131296344;
    public static final int laiwangmoments = 2131296345;
    public static final int lap = 2131296346;
    public static final int line = 2131296347;
    public static final int line_client_inavailable = 2131296348;
    public static final int linkedin = 2131296349;
    public static final int list_friends = 2131296350;
    public static final int logout = 2131296351;
    /**
     * The order of fields in this class does not follow the IDs. The mdtp_ group declared here
     * holds entries 13 to 24 (2131296269 to 2131296280), below about_us at entry 25. An ID cannot
     * be worked out from a field's position or alphabetical order.
     */
    public static final int mdtp_day_of_week_label_typeface = 2131296280;
    public static final int mdtp_day_picker_description = 2131296269;
    public static final int mdtp_deleted_key = 2131296270;
    public static final int mdtp_done_label = 2131296271;
    public static final int mdtp_hour_picker_description = 2131296272;
    public static final int mdtp_item_is_selected = 2131296273;
    public static final int mdtp_minute_picker_description = 2131296274;
    public static final int mdtp_select_day = 2131296275;
    public static final int mdtp_select_hours = 2131296276;
    public static final int mdtp_select_minutes = 2131296277;
    public static final int mdtp_select_year = 2131296278;
    public static final int mdtp_year_picker_description = 2131296279;
    public static final int message_beyond = 2131296352;
    public static final int message_beyonded = 2131296353;
    public static final int message_cancel = 2131296354;
    public static final int message_check_network = 2131296355;
    public static final int message_choose = 2131296356;
    public static final int message_click_to_view = 2131296357;
    public static final int message_confirm = 2131296358;
    public static final int message_content_not_found = 2131296359;
    public static final int message_continue_run = 2131296360;
    public static final int message_default_no_intro = 2131296361;
    public static final int message_finish = 2131296362;
    public static final int message_friend_add = 2131296363;
    public static final int message_friend_add_message = 2131296364;
    public static final int message_friend_add_title = 2131296365;
    public static final int message_friend_confirm_message = 2131296366;
    public static final int message_friend_confirm_title = 2131296367;
    public static final int message_friend_request = 2131296368;
    public static final int message_guest = 2131296369;
    public static final int message_input_sth = 2131296370;
    public static final int message_language_current = 2131296371;
    public static final int message_load_chat_list_failure = 2131296372;
    public static final int message_load_failure = 2131296373;
    public static final int message_login = 2131296374;
    public static final int message_mission_success = 2131296375;
    public static final int message_misstion_message = 2131296376;
    public static final int message_need_login = 2131296377;
    public static final int message_no_chat_message = 2131296378;
    public static final int message_no_content = 2131296379;
    public static final int message_noone_behind = 2131296380;
    public static final int message_noone_surpass = 2131296381;
    public static final int message_register = 2131296382;
    public static final int message_reject = 2131296383;
    public static final int message_select_distance = 2131296384;
    public static final int message_select_photo = 2131296385;
    public static final int message_send = 2131296386;
    public static final int message_send_failure = 2131296387;
    public static final int message_send_letter = 2131296388;
    public static final int message_share = 2131296389;
    public static final int message_start_game = 2131296390;
    public static final int message_start_immediately = 2131296391;
    public static final int message_the_phone_can_not_motion_detect = 2131296392;
    public static final int message_title_achievement = 2131296393;
    public static final int message_title_coins = 2131296394;
    public static final int message_title_contribution = 2131296395;
    public static final int message_title_distance = 2131296396;
    public static final int message_title_time = 2131296397;
    public static final int message_total_time = 2131296398;
    public static final int message_tour_guide_first = 2131296399;
    public static final int message_tour_guide_second = 2131296400;
    public static final int message_tour_guide_third = 2131296401;
    public static final int message_tour_welcome_first = 2131296402;
    public static final int message_tour_welcome_fourth = 2131296403;
    public static final int message_tour_welcome_second = 2131296404;
    public static final int message_tour_welcome_third = 2131296405;
    public static final int message_unknow = 2131296406;
    public static final int message_update_device_setting_failure = 2131296407;
    public static final int message_update_device_setting_success = 2131296408;
    public static final int message_update_userinfo_failure = 2131296409;
    public static final int message_update_userinfo_success = 2131296410;
    public static final int message_upload_image_failure = 2131296411;
    public static final int message_zero_is_no_target = 2131296412;
    public static final int mingdao = 2131296413;
    public static final int mingdao_share_content = 2131296414;
    public static final int multi_share = 2131296415;
    public static final int neteasemicroblog = 2131296416;
    public static final int notification_subtitle = 2131296417;
    public static final int offline = 2131296418;
    public static final int offline_to_offline_mode = 2131296419;
    public static final int online = 2131296420;
    public static final int open_run_mode_offline = 2131296421;
    public static final int pinterest = 2131296422;
    public static final int pinterest_client_inavailable = 2131296423;
    public static final int planet_earth_content = 2131296424;
    public static final int planet_is_lock = 2131296425;
    public static final int please_try_again = 2131296426;
    public static final int pocket = 2131296427;
    public static final int pull_to_refresh = 2131296428;
    public static final int qq = 2131296429;
    public static final int qq_client_inavailable = 2131296430;
    public static final int qzone = 2131296431;
    public static final int rank = 2131296432;
    public static final int rank_all = 2131296433;
    public static final int rank_app = 2131296434;
    public static final int rank_last_week = 2131296435;
    public static final int rank_today = 2131296436;
    public static final int rank_yesterday = 2131296437;
    public static final int refreshing = 2131296438;
    public static final int release_to_refresh = 2131296439;
    public static final int renren = 2131296440;
    public static final int run_goal_distance = 2131296441;
    public static final int run_goal_normal = 2131296442;
    public static final int run_goal_time = 2131296443;
    public static final int run_offline = 2131296444;
    public static final int search_hint = 2131296445;
    public static final int searching_friends = 2131296446;
    public static final int second_title = 2131296447;
    public static final int select_a_friend = 2131296448;
    public static final int select_one_plat_at_least = 2131296449;
    public static final int shake2share = 2131296450;
    public static final int share = 2131296451;
    public static final int share_canceled = 2131296452;
    public static final int share_completed = 2131296453;
    public static final int share_failed = 2131296454;
    public static final int share_to = 2131296455;
    public static final int share_to_baidutieba = 2131296456;
    public static final int share_to_mingdao = 2131296457;
    public static final int share_to_qq = 2131296458;
    public static final int share_to_qzone = 2131296459;
    public static final int share_to_qzone_default = 2131296460;
    public static final int sharing = 2131296461;
    public static final int shortmessage = 2131296462;
    public static final int sign_up = 2131296463;
    public static final int sinaweibo = 2131296464;
    public static final int sohumicroblog = 2131296465;
    public static final int sohusuishenkan = 2131296466;
    public static final int stopped_step_service = 2131296467;
    public static final int surpass = 2131296468;
    public static final int tencentweibo = 2131296469;
    public static final int title_activity_chat = 2131296470;
    public static final int title_activity_chat_list = 2131296471;
    public static final int title_activity_friend_search = 2131296472;
    public static final int title_activity_friends = 2131296473;
    public static final int title_activity_orun_mode_detail_select = 2131296474;
    public static final int title_activity_orun_mode_select = 2131296475;
    public static final int title_activity_rank = 2131296476;
    public static final int title_activity_rank_all = 2131296477;
    public static final int title_activity_rank_last_week = 2131296478;
    public static final int title_activity_rank_today = 2131296479;
    public static final int title_activity_rank_yesterday = 2131296480;
    public static final int title_activity_run_grade = 2131296481;
    public static final int title_activity_setting = 2131296482;
    public static final int title_activity_user_info = 2131296483;
    public static final int title_activity_user_info_setting = 2131296484;
    public static final int title_activity_user_run_history = 2131296485;
    public static final int title_activity_webview = 2131296486;
    public static final int title_add_friend = 2131296487;
    public static final int title_all = 2131296488;
    public static final int title_avatar = 2131296489;
    public static final int title_birthday = 2131296490;
    public static final int title_choice_gender = 2131296491;
    public static final int title_coin = 2131296492;
    public static final int title_distance = 2131296493;
    public static final int title_friend_on_off_line_notify = 2131296494;
    public static final int title_friend_practice_mode = 2131296495;
    public static final int title_gender = 2131296496;
    public static final int title_hour = 2131296497;
    public static final int title_introduction = 2131296498;
    public static final int title_language = 2131296499;
    public static final int title_leader_board = 2131296500;
    public static final int title_new_version = 2131296501;
    public static final int title_nickname = 2131296502;
    public static final int title_personal_intro = 2131296503;
    public static final int title_run_target_distance = 2131296504;
    public static final int title_run_target_time = 2131296505;
    public static final int title_send_letter = 2131296506;
    public static final int title_total_contribute = 2131296507;
    public static final int title_total_distance = 2131296508;
    public static final int title_total_time = 2131296509;
    public static final int title_update_intro = 2131296510;
    public static final int title_update_language = 2131296511;
    public static final int title_update_nickname = 2131296512;
    public static final int title_upload_avatar = 2131296513;
    public static final int title_vp_all = 2131296514;
    public static final int title_vp_city = 2131296515;
    public static final int title_vp_friends = 2131296516;
    public static final int tumblr = 2131296517;
    public static final int twitter = 2131296518;
    public static final int unit_distance = 2131296519;
    public static final int unit_time = 2131296520;
    public static final int update_app_latter = 2131296521;
    public static final int update_app_now = 2131296522;
    public static final int use_login_button = 2131296523;
    public static final int username_password_cannot_null = 2131296524;
    public static final int vkontakte = 2131296525;
    public static final int website = 2131296526;
    public static final int wechat = 2131296527;
    public static final int wechat_client_inavailable = 2131296528;
    public static final int wechatfavorite = 2131296529;
    public static final int wechatmoments = 2131296530;
    public static final int weibo_oauth_regiseter = 2131296531;
    public static final int weibo_upload_content = 2131296532;
    public static final int whatsapp = 2131296533;
    public static final int whatsapp_client_inavailable = 2131296534;
    public static final int yixin = 2131296535;
    public static final int yixin_client_inavailable = 2131296536;
    public static final int yixinmoments = 2131296537;
    public static final int youdao = 2131296538;
    /**
     * The abc_ names declared from here take the lowest entries, 0 to 12 (2131296256 to
     * 2131296268). The abc_ names just below continue at 2131296539, so a shared prefix does not
     * mean adjacent IDs.
     */
    public static final int abc_action_bar_home_description = 2131296256;
    public static final int abc_action_bar_up_description = 2131296257;
    public static final int abc_action_menu_overflow_description = 2131296258;
    public static final int abc_action_mode_done = 2131296259;
    public static final int abc_activity_chooser_view_see_all = 2131296260;
    public static final int abc_activitychooserview_choose_application = 2131296261;
    public static final int abc_searchview_description_clear = 2131296262;
    public static final int abc_searchview_description_query = 2131296263;
    public static final int abc_searchview_description_search = 2131296264;
    public static final int abc_searchview_description_submit = 2131296265;
    public static final int abc_searchview_description_voice = 2131296266;
    public static final int abc_shareactionprovider_share_with = 2131296267;
    public static final int abc_shareactionprovider_share_with_application = 2131296268;
    public static final int abc_action_bar_home_description_format = 2131296539;
    public static final int abc_action_bar_home_subtitle_description_format = 2131296540;
    public static final int abc_search_hint = 2131296541;
    public static final int abc_toolbar_collapse_description = 2131296542;
    public static final int app = 2131296543;
    public static final int assets_fonts_folder = 2131296544;
    /**
     * From here on several names sound numeric, such as speeds and multipliers, but they are still
     * string resources. getString returns their text, and any numeric use needs the caller to
     * parse it.
     */
    public static final int cpb_default_rotation_speed = 2131296545;
    public static final int cpb_default_sweep_speed = 2131296546;
    public static final int error_view_oops = 2131296547;
    public static final int error_view_retry = 2131296548;
    public static final int mdtp_ampm_circle_radius_multiplier = 2131296549;
    public static final int mdtp_circle_radius_multiplier = 2131296550;
    public static final int mdtp_circle_radius_multiplier_24HourMode = 2131296551;
    public static final int mdtp_numbers_radius_multiplier_inner = 2131296552;
    public static final int mdtp_numbers_radius_multiplier_normal = 2131296553;
    public static final int mdtp_numbers_radius_multiplier_outer = 2131296554;
    public static final int mdtp_radial_numbers_typeface = 2131296555;
    public static final int mdtp_sans_serif = 2131296556;
    public static final int mdtp_selection_radius_multiplier = 2131296557;
    public static final int mdtp_text_size_multiplier_inner = 2131296558;
    public static final int mdtp_text_size_multiplier_normal = 2131296559;
    public static final int mdtp_text_size_multiplier_outer = 2131296560;
    public static final int mdtp_time_placeholder = 2131296561;
    public static final int mdtp_time_separator = 2131296562;
    public static final int title_activity_guide = 2131296563;
    /**
     * This is the highest string ID, 2131296564, entry 308. Entries start at 0, so the 309 fields
     * cover 0 to 308 with each value used once. Every ID here is nonzero, which matters because
     * Android treats 0 as "no resource".
     */
    public static final int typeface_not_found = 2131296564;
}
