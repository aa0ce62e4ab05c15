/*
 * Holds a set of named int constants, one per name, all public static final so other code reads
 * them as ResourceIds.NAME without an instance. Names are declared in code-point order, so
 * uppercase names come before lowercase ones and an underscore sorts after digits and letters.
 * Along that order each value is one greater than the one before it. Most fields get their value
 * in the declaration, but a few are blank finals whose values are assigned in the static
 * initializer at the end. Those values fill the gaps in the same run.
 */
package com.elremex.ringtone;

/**
 * Final, so it cannot be subclassed. It declares no constructor, so Java gives it a public
 * no-argument one, but every member is static and nothing here needs an instance.
 */
public final class ResourceIds {
    /**
     * The uppercase names come first because uppercase letters sort before lowercase ones. Java
     * names are case-sensitive, so ALT through TRIANGLE are separate fields from lowercase twins
     * such as none, normal, left, right, top and bottom. For example, NONE is 2131296266 while
     * none is 2131296532, so mixing up the case reads a different value.
     */
    public static final int ALT = 2131296256;

    public static final int BLOCK = 2131296257;

    public static final int BOTH = 2131296258;

    public static final int BOTTOM = 2131296259;

    public static final int BOTTOM_END = 2131296260;

    public static final int BOTTOM_START = 2131296261;

    public static final int CTRL = 2131296262;

    public static final int FUNCTION = 2131296263;

    public static final int LEFT = 2131296264;

    public static final int META = 2131296265;

    public static final int NONE = 2131296266;

    public static final int NORMAL = 2131296267;

    public static final int RIGHT = 2131296268;

    public static final int SELECT = 2131296269;

    public static final int SHIFT = 2131296270;

    public static final int SYM = 2131296271;

    public static final int TOP = 2131296272;

    public static final int TOP_END = 2131296273;

    public static final int TOP_START = 2131296274;

    /**
     * Last uppercase name; the lowercase run starts right after it at the next value, 2131296276.
     */
    public static final int TRIANGLE = 2131296275;

    public static final int accessibility_action_clickable_span = 2131296276;

    /**
     * The custom action suffixes are sorted as text, not as numbers, so _10 through _19 sit
     * between _1 and _2. Tracing it, _0 is 2131296277, _1 is 2131296278, _10 is 2131296279 and _2
     * is 2131296289. A loop that adds the suffix to _0's value therefore gets the wrong field for
     * every suffix above 1.
     */
    public static final int accessibility_custom_action_0 = 2131296277;

    public static final int accessibility_custom_action_1 = 2131296278;

    public static final int accessibility_custom_action_10 = 2131296279;

    public static final int accessibility_custom_action_11 = 2131296280;

    public static final int accessibility_custom_action_12 = 2131296281;

    public static final int accessibility_custom_action_13 = 2131296282;

    public static final int accessibility_custom_action_14 = 2131296283;

    public static final int accessibility_custom_action_15 = 2131296284;

    public static final int accessibility_custom_action_16 = 2131296285;

    public static final int accessibility_custom_action_17 = 2131296286;

    public static final int accessibility_custom_action_18 = 2131296287;

    public static final int accessibility_custom_action_19 = 2131296288;

    public static final int accessibility_custom_action_2 = 2131296289;

    public static final int accessibility_custom_action_20 = 2131296290;

    public static final int accessibility_custom_action_21 = 2131296291;

    public static final int accessibility_custom_action_22 = 2131296292;

    public static final int accessibility_custom_action_23 = 2131296293;

    public static final int accessibility_custom_action_24 = 2131296294;

    public static final int accessibility_custom_action_25 = 2131296295;

    public static final int accessibility_custom_action_26 = 2131296296;

    public static final int accessibility_custom_action_27 = 2131296297;

    public static final int accessibility_custom_action_28 = 2131296298;

    public static final int accessibility_custom_action_29 = 2131296299;

    public static final int accessibility_custom_action_3 = 2131296300;

    public static final int accessibility_custom_action_30 = 2131296301;

    public static final int accessibility_custom_action_31 = 2131296302;

    public static final int accessibility_custom_action_4 = 2131296303;

    public static final int accessibility_custom_action_5 = 2131296304;

    public static final int accessibility_custom_action_6 = 2131296305;

    public static final int accessibility_custom_action_7 = 2131296306;

    public static final int accessibility_custom_action_8 = 2131296307;

    /**
     * _9 is the last of the 32 custom action names (suffixes 0 to 31) and holds the highest value
     * of that group, 2131296308, even though _31 is the largest suffix.
     */
    public static final int accessibility_custom_action_9 = 2131296308;

    /**
     * action0 sorts before action_bar because the digit 0 comes before the underscore, so it takes
     * the value right after activity_chooser_view_content's group start.
     */
    public static final int action0 = 2131296309;

    public static final int action_bar = 2131296310;

    public static final int action_bar_activity_content = 2131296311;

    public static final int action_bar_container = 2131296312;

    public static final int action_bar_root = 2131296313;

    public static final int action_bar_spinner = 2131296314;

    public static final int action_bar_subtitle = 2131296315;

    public static final int action_bar_title = 2131296316;

    public static final int action_container = 2131296317;

    public static final int action_context_bar = 2131296318;

    public static final int action_divider = 2131296319;

    public static final int action_image = 2131296320;

    public static final int action_menu_divider = 2131296321;

    public static final int action_menu_presenter = 2131296322;

    public static final int action_mode_bar = 2131296323;

    public static final int action_mode_bar_stub = 2131296324;

    public static final int action_mode_close_button = 2131296325;

    public static final int action_rate = 2131296326;

    public static final int action_save = 2131296327;

    public static final int action_search = 2131296328;

    public static final int action_share = 2131296329;

    public static final int action_text = 2131296330;

    public static final int actions = 2131296331;

    public static final int activity_chooser_view_content = 2131296332;

    /**
     * Blank final: it has no initializer here and is assigned 2131296333 in the static block,
     * filling the gap between activity_chooser_view_content (2131296332) and add (2131296334).
     * Unlike the fields with initializers, it is not a constant variable. It therefore cannot be a
     * case label in a switch, and each read goes through the field after the class has been
     * initialized.
     */
    public static final int adView;

    public static final int add = 2131296334;

    public static final int alertTitle = 2131296335;

    public static final int all = 2131296336;

    public static final int always = 2131296337;

    /**
     * Blank final assigned 2131296338 in the static block, between always (2131296337) and async
     * (2131296339).
     */
    public static final int appbar_layout;

    public static final int async = 2131296339;

    public static final int auto = 2131296340;

    public static final int barrier = 2131296341;

    public static final int beginning = 2131296342;

    public static final int blocking = 2131296343;

    public static final int bottom = 2131296344;

    /**
     * The btn_ names mix blank finals with initialized constants. btn_back is 2131296345 from the
     * static block, btn_delete is 2131296346 and btn_edit is 2131296347 here, and btn_forward and
     * btn_play are 2131296348 and 2131296349 from the static block. Only btn_delete, btn_edit and
     * btn_set can appear as switch case labels.
     */
    public static final int btn_back;

    public static final int btn_delete = 2131296346;

    public static final int btn_edit = 2131296347;

    public static final int btn_forward;

    public static final int btn_play;

    public static final int btn_set = 2131296350;

    /**
     * The six btn_set_start and btn_set_end fields are all blank finals. The _end ones come first
     * because e sorts before s, giving btn_set_end 2131296351 up to btn_set_start_txt 2131296356.
     */
    public static final int btn_set_end;

    public static final int btn_set_end_icon;

    public static final int btn_set_end_txt;

    public static final int btn_set_start;

    public static final int btn_set_start_icon;

    public static final int btn_set_start_txt;

    public static final int buttonPanel = 2131296357;

    public static final int cancel_action = 2131296358;

    public static final int cancel_button = 2131296359;

    /**
     * All ten category_ fields are blank finals, assigned in text order: category_1 is 2131296360,
     * category_10 is 2131296361 and category_2 is 2131296362. category_10's value lies between _1
     * and _2, not after _9, and category_9 ends at 2131296369.
     */
    public static final int category_1;

    public static final int category_10;

    public static final int category_2;

    public static final int category_3;

    public static final int category_4;

    public static final int category_5;

    public static final int category_6;

    public static final int category_7;

    public static final int category_8;

    public static final int category_9;

    /**
     * The first initialized name after the category_ blank finals, so its value continues straight
     * on from category_9's 2131296369.
     */
    public static final int category_container = 2131296370;

    public static final int category_image = 2131296371;

    public static final int category_name = 2131296372;

    public static final int category_scrollview = 2131296373;

    public static final int cc_author = 2131296374;

    public static final int cc_icon = 2131296375;

    public static final int cc_license = 2131296376;

    public static final int cc_ringtone = 2131296377;

    public static final int center = 2131296378;

    public static final int center_horizontal = 2131296379;

    public static final int center_vertical = 2131296380;

    public static final int chains = 2131296381;

    public static final int checkbox = 2131296382;

    public static final int checked = 2131296383;

    public static final int chip = 2131296384;

    public static final int chip_group = 2131296385;

    public static final int chronometer = 2131296386;

    public static final int circular = 2131296387;

    public static final int clear_text = 2131296388;

    public static final int clip_horizontal = 2131296389;

    public static final int clip_vertical = 2131296390;

    public static final int collapseActionView = 2131296391;

    /**
     * Blank final assigned 2131296392. It follows collapseActionView because the e in collapse
     * sorts before the i in collapsing.
     */
    public static final int collapsing_toolbar;

    public static final int confirm_button = 2131296393;

    public static final int container = 2131296394;

    public static final int content = 2131296395;

    public static final int contentPanel = 2131296396;

    public static final int coordinator = 2131296397;

    public static final int custom = 2131296398;

    public static final int customPanel = 2131296399;

    public static final int cut = 2131296400;

    public static final int date_picker_actions = 2131296401;

    public static final int decor_content_parent = 2131296402;

    public static final int default_activity_button = 2131296403;

    public static final int desc_text = 2131296404;

    public static final int design_bottom_sheet = 2131296405;

    public static final int design_menu_item_action_area = 2131296406;

    public static final int design_menu_item_action_area_stub = 2131296407;

    public static final int design_menu_item_text = 2131296408;

    public static final int design_navigation_view = 2131296409;

    public static final int dialog_button = 2131296410;

    public static final int dimensions = 2131296411;

    public static final int direct = 2131296412;

    public static final int disableHome = 2131296413;

    public static final int download_icon_layout = 2131296414;

    public static final int download_prepare_progress = 2131296415;

    public static final int download_progress = 2131296416;

    public static final int downloaded_icon = 2131296417;

    public static final int dropdown_menu = 2131296418;

    /**
     * Blank final assigned 2131296419, between dropdown_menu (2131296418) and edit_query
     * (2131296420).
     */
    public static final int duration_time;

    public static final int edit_query = 2131296420;

    public static final int end = 2131296421;

    /**
     * end_fine_tuning_back and _forward are blank finals (2131296422 and 2131296423). end_label
     * and end_padder are initialized, and end_time and endmarker are blank finals again
     * (2131296426 and 2131296427). endmarker sorts after end_time because m comes after the
     * underscore.
     */
    public static final int end_fine_tuning_back;

    public static final int end_fine_tuning_forward;

    public static final int end_label = 2131296424;

    public static final int end_padder = 2131296425;

    public static final int end_time;

    public static final int endmarker;

    public static final int enterAlways = 2131296428;

    public static final int enterAlwaysCollapsed = 2131296429;

    public static final int exitUntilCollapsed = 2131296430;

    public static final int expand_activities_button = 2131296431;

    public static final int expandable_layout = 2131296432;

    public static final int expanded_menu = 2131296433;

    public static final int fade = 2131296434;

    /**
     * Blank final assigned 2131296435, between fade and favorite_icon.
     */
    public static final int fade_sec;

    public static final int favorite_icon = 2131296436;

    public static final int fill = 2131296437;

    public static final int fill_horizontal = 2131296438;

    public static final int fill_vertical = 2131296439;

    public static final int filled = 2131296440;

    public static final int filter_chip = 2131296441;

    public static final int fitToContents = 2131296442;

    public static final int fixed = 2131296443;

    public static final int forever = 2131296444;

    public static final int ghost_view = 2131296445;

    public static final int ghost_view_holder = 2131296446;

    public static final int gone = 2131296447;

    public static final int group_divider = 2131296448;

    public static final int groups = 2131296449;

    public static final int hideable = 2131296450;

    public static final int home = 2131296451;

    public static final int homeAsUp = 2131296452;

    public static final int horizontal = 2131296453;

    public static final int icon = 2131296454;

    public static final int icon_group = 2131296455;

    public static final int ifRoom = 2131296456;

    public static final int image = 2131296457;

    public static final int info = 2131296458;

    public static final int invisible = 2131296459;

    public static final int italic = 2131296460;

    public static final int item_touch_helper_previous_elevation = 2131296461;

    public static final int iv_tab_icon = 2131296462;

    public static final int labeled = 2131296463;

    public static final int largeLabel = 2131296464;

    public static final int left = 2131296465;

    public static final int line1 = 2131296466;

    public static final int line3 = 2131296467;

    /**
     * listMode sorts before list_item because uppercase M comes before the underscore.
     */
    public static final int listMode = 2131296468;

    public static final int list_item = 2131296469;

    public static final int ll_tap = 2131296470;

    public static final int masked = 2131296471;

    public static final int md_buttonDefaultNegative = 2131296472;

    public static final int md_buttonDefaultNeutral = 2131296473;

    public static final int md_buttonDefaultPositive = 2131296474;

    public static final int md_content = 2131296475;

    public static final int md_contentListViewFrame = 2131296476;

    public static final int md_contentRecyclerView = 2131296477;

    public static final int md_contentScrollView = 2131296478;

    public static final int md_control = 2131296479;

    public static final int md_customViewFrame = 2131296480;

    public static final int md_icon = 2131296481;

    public static final int md_label = 2131296482;

    public static final int md_minMax = 2131296483;

    public static final int md_promptCheckbox = 2131296484;

    public static final int md_root = 2131296485;

    public static final int md_title = 2131296486;

    public static final int md_titleFrame = 2131296487;

    public static final int media_actions = 2131296488;

    public static final int message = 2131296489;

    public static final int middle = 2131296490;

    public static final int mini = 2131296491;

    public static final int month_grid = 2131296492;

    public static final int month_navigation_bar = 2131296493;

    public static final int month_navigation_fragment_toggle = 2131296494;

    public static final int month_navigation_next = 2131296495;

    public static final int month_navigation_previous = 2131296496;

    public static final int month_title = 2131296497;

    public static final int mtrl_calendar_day_selector_frame = 2131296498;

    public static final int mtrl_calendar_days_of_week = 2131296499;

    public static final int mtrl_calendar_frame = 2131296500;

    public static final int mtrl_calendar_main_pane = 2131296501;

    public static final int mtrl_calendar_months = 2131296502;

    public static final int mtrl_calendar_selection_frame = 2131296503;

    public static final int mtrl_calendar_text_input_frame = 2131296504;

    public static final int mtrl_calendar_year_selector_frame = 2131296505;

    public static final int mtrl_card_checked_layer_id = 2131296506;

    public static final int mtrl_child_content_container = 2131296507;

    public static final int mtrl_internal_children_alpha_tag = 2131296508;

    public static final int mtrl_picker_fullscreen = 2131296509;

    public static final int mtrl_picker_header = 2131296510;

    public static final int mtrl_picker_header_selection_text = 2131296511;

    public static final int mtrl_picker_header_title_and_selection = 2131296512;

    public static final int mtrl_picker_header_toggle = 2131296513;

    public static final int mtrl_picker_text_input_date = 2131296514;

    public static final int mtrl_picker_text_input_range_end = 2131296515;

    public static final int mtrl_picker_text_input_range_start = 2131296516;

    public static final int mtrl_picker_title_text = 2131296517;

    public static final int multiply = 2131296518;

    public static final int name = 2131296519;

    public static final int name_text = 2131296520;

    public static final int native_ad_body = 2131296521;

    public static final int native_ad_call_to_action = 2131296522;

    public static final int native_ad_icon = 2131296523;

    public static final int native_ad_title = 2131296524;

    public static final int navigation_header_container = 2131296525;

    public static final int never = 2131296526;

    public static final int new_icon = 2131296527;

    /**
     * noScroll comes before no_ringtones_icon for the same reason, and the two no_ringtones blank
     * finals that follow take 2131296530 and 2131296531.
     */
    public static final int noScroll = 2131296528;

    public static final int no_ringtones_icon = 2131296529;

    public static final int no_ringtones_layout;

    public static final int no_ringtones_text;

    public static final int none = 2131296532;

    public static final int normal = 2131296533;

    public static final int notification_background = 2131296534;

    public static final int notification_main_column = 2131296535;

    public static final int notification_main_column_container = 2131296536;

    public static final int off = 2131296537;

    public static final int on = 2131296538;

    public static final int outline = 2131296539;

    public static final int packed = 2131296540;

    public static final int parallax = 2131296541;

    public static final int parent = 2131296542;

    public static final int parentPanel = 2131296543;

    public static final int parent_matrix = 2131296544;

    public static final int password_toggle = 2131296545;

    public static final int peekHeight = 2131296546;

    public static final int percent = 2131296547;

    public static final int pin = 2131296548;

    public static final int preview_prepare_progress = 2131296549;

    public static final int privacy_txt = 2131296550;

    public static final int profile_bg = 2131296551;

    public static final int progress_circular = 2131296552;

    public static final int progress_horizontal = 2131296553;

    public static final int radio = 2131296554;

    /**
     * Blank final assigned 2131296555, between radio and right.
     */
    public static final int recycler_view;

    public static final int right = 2131296556;

    public static final int right_icon = 2131296557;

    public static final int right_side = 2131296558;

    public static final int rounded = 2131296559;

    public static final int rtv_msg_tip = 2131296560;

    public static final int save_non_transition_alpha = 2131296561;

    public static final int save_overlay_view = 2131296562;

    public static final int scale = 2131296563;

    public static final int screen = 2131296564;

    public static final int scroll = 2131296565;

    public static final int scrollIndicatorDown = 2131296566;

    public static final int scrollIndicatorUp = 2131296567;

    public static final int scrollView = 2131296568;

    public static final int scrollable = 2131296569;

    public static final int search_badge = 2131296570;

    public static final int search_bar = 2131296571;

    public static final int search_button = 2131296572;

    public static final int search_close_btn = 2131296573;

    public static final int search_edit_frame = 2131296574;

    public static final int search_go_btn = 2131296575;

    public static final int search_mag_icon = 2131296576;

    public static final int search_plate = 2131296577;

    public static final int search_src_text = 2131296578;

    /**
     * Blank final assigned 2131296579, between search_src_text (2131296578) and search_voice_btn
     * (2131296580).
     */
    public static final int search_view;

    public static final int search_voice_btn = 2131296580;

    /**
     * Blank final assigned 2131296581, right after search_voice_btn.
     */
    public static final int seekbar_fade;

    public static final int select_dialog_listview = 2131296582;

    public static final int selected = 2131296583;

    public static final int shortcut = 2131296584;

    public static final int showCustom = 2131296585;

    public static final int showHome = 2131296586;

    public static final int showTitle = 2131296587;

    public static final int size_icon = 2131296588;

    public static final int skipCollapsed = 2131296589;

    public static final int slide = 2131296590;

    public static final int smallLabel = 2131296591;

    public static final int snackbar_action = 2131296592;

    public static final int snackbar_text = 2131296593;

    public static final int snap = 2131296594;

    public static final int snapMargins = 2131296595;

    public static final int song_count = 2131296596;

    public static final int song_progress = 2131296597;

    public static final int spacer = 2131296598;

    public static final int split_action_bar = 2131296599;

    public static final int spread = 2131296600;

    public static final int spread_inside = 2131296601;

    public static final int src_atop = 2131296602;

    public static final int src_in = 2131296603;

    public static final int src_over = 2131296604;

    public static final int standard = 2131296605;

    public static final int start = 2131296606;

    /**
     * The start_ names repeat the end_ pattern. The two fine-tuning blank finals (2131296607 and
     * 2131296608) and start_icon (2131296609) come from the static block, start_label keeps its
     * initializer, and start_time and startmarker (2131296611 and 2131296612) are blank finals.
     */
    public static final int start_fine_tuning_back;

    public static final int start_fine_tuning_forward;

    public static final int start_icon;

    public static final int start_label = 2131296610;

    public static final int start_time;

    public static final int startmarker;

    public static final int status_bar_latest_event_content = 2131296613;

    public static final int stretch = 2131296614;

    public static final int submenuarrow = 2131296615;

    public static final int submit_area = 2131296616;

    public static final int tabMode = 2131296617;

    /**
     * Blank final assigned 2131296618. It follows tabMode because uppercase M sorts before the
     * underscore.
     */
    public static final int tab_layout1;

    public static final int tag_accessibility_actions = 2131296619;

    public static final int tag_accessibility_clickable_spans = 2131296620;

    public static final int tag_accessibility_heading = 2131296621;

    public static final int tag_accessibility_pane_title = 2131296622;

    public static final int tag_screen_reader_focusable = 2131296623;

    public static final int tag_transition_group = 2131296624;

    public static final int tag_unhandled_key_event_manager = 2131296625;

    public static final int tag_unhandled_key_listeners = 2131296626;

    public static final int test_checkbox_android_button_tint = 2131296627;

    public static final int test_checkbox_app_button_tint = 2131296628;

    public static final int text = 2131296629;

    /**
     * text2 sorts before textEnd because digits come before uppercase letters, which in turn come
     * before the underscore in text_input_end_icon.
     */
    public static final int text2 = 2131296630;

    public static final int textEnd = 2131296631;

    public static final int textSpacerNoButtons = 2131296632;

    public static final int textSpacerNoTitle = 2131296633;

    public static final int textStart = 2131296634;

    public static final int text_input_end_icon = 2131296635;

    public static final int text_input_start_icon = 2131296636;

    public static final int textinput_counter = 2131296637;

    public static final int textinput_error = 2131296638;

    public static final int textinput_helper_text = 2131296639;

    public static final int time = 2131296640;

    public static final int time_icon = 2131296641;

    public static final int title = 2131296642;

    public static final int titleDividerNoCustom = 2131296643;

    public static final int title_template = 2131296644;

    /**
     * toolbar and toolbar_bg are blank finals assigned 2131296645 and 2131296646, between
     * title_template and top.
     */
    public static final int toolbar;

    public static final int toolbar_bg;

    public static final int top = 2131296647;

    public static final int topPanel = 2131296648;

    public static final int touch_outside = 2131296649;

    public static final int transition_current_scene = 2131296650;

    public static final int transition_layout_save = 2131296651;

    public static final int transition_position = 2131296652;

    public static final int transition_scene_layoutid_cache = 2131296653;

    public static final int transition_transform = 2131296654;

    public static final int tv_tab_title = 2131296655;

    public static final int txt_download_progress = 2131296656;

    public static final int txt_name = 2131296657;

    public static final int txt_size = 2131296658;

    public static final int txt_time = 2131296659;

    public static final int unchecked = 2131296660;

    public static final int uniform = 2131296661;

    public static final int unlabeled = 2131296662;

    public static final int up = 2131296663;

    public static final int useLogo = 2131296664;

    public static final int view_offset_helper = 2131296665;

    /**
     * Blank final assigned 2131296666, between view_offset_helper and visible.
     */
    public static final int view_pager;

    public static final int visible = 2131296667;

    /**
     * wave_bar, wave_bg and waveform are blank finals (2131296668 to 2131296670). waveform sorts
     * last because f comes after the underscore.
     */
    public static final int wave_bar;

    public static final int wave_bg;

    public static final int waveform;

    public static final int withText = 2131296671;

    public static final int wrap = 2131296672;

    /**
     * Highest value in the run, 2131296673, so a new name added after it in sort order would take
     * the next integer.
     */
    public static final int wrap_content = 2131296673;

    static {
        // Runs once, when the class is initialized, so no read of these fields from another class
        // sees them unassigned. Java requires each blank final above to be assigned exactly once
        // here. A new blank final without a line in this block, or with a second assignment, fails
        // to compile. The assignments follow the declaration order.
        adView = 2131296333;
        appbar_layout = 2131296338;
        btn_back = 2131296345;
        btn_forward = 2131296348;
        btn_play = 2131296349;
        btn_set_end = 2131296351;
        btn_set_end_icon = 2131296352;
        btn_set_end_txt = 2131296353;
        btn_set_start = 2131296354;
        btn_set_start_icon = 2131296355;
        btn_set_start_txt = 2131296356;
        category_1 = 2131296360;
        category_10 = 2131296361;
        category_2 = 2131296362;
        category_3 = 2131296363;
        category_4 = 2131296364;
        category_5 = 2131296365;
        category_6 = 2131296366;
        category_7 = 2131296367;
        category_8 = 2131296368;
        category_9 = 2131296369;
        collapsing_toolbar = 2131296392;
        duration_time = 2131296419;
        end_fine_tuning_back = 2131296422;
        end_fine_tuning_forward = 2131296423;
        end_time = 2131296426;
        endmarker = 2131296427;
        fade_sec = 2131296435;
        no_ringtones_layout = 2131296530;
        no_ringtones_text = 2131296531;
        recycler_view = 2131296555;
        search_view = 2131296579;
        seekbar_fade = 2131296581;
        start_fine_tuning_back = 2131296607;
        start_fine_tuning_forward = 2131296608;
        start_icon = 2131296609;
        start_time = 2131296611;
        startmarker = 2131296612;
        tab_layout1 = 2131296618;
        toolbar = 2131296645;
        toolbar_bg = 2131296646;
        view_pager = 2131296666;
        wave_bar = 2131296668;
        wave_bg = 2131296669;
        // Last blank-final assignment; waveform's 2131296670 sits just below withText's
        // 2131296671.
        waveform = 2131296670;
    }
}
