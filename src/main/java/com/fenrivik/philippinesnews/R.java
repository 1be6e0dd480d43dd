package com.fenrivik.philippinesnews;

public final class R {
    private R() {
    }
    public static final class anim {
        private anim() {
        }

        public static int accelerate_cubic = 2130771980;
        public static int accelerate_quart = 2130771981;
        public static int accelerate_quint = 2130771982;
        public static int activity_close_enter = 2130771983;
        public static int activity_close_exit = 2130771984;
        public static int activity_open_enter = 2130771985;
        public static int activity_open_exit = 2130771986;
        public static int decelerate_cubic = 2130771999;
        public static int decelerate_quart = 2130772000;
        public static int decelerate_quint = 2130772001;
        public static int fade_in_fast = 2130772006;
        public static int fade_in_medium = 2130772007;
        public static int fade_out_fast = 2130772008;
        public static int fade_out_medium = 2130772009;
        public static int fragment_close_enter = 2130772010;
        public static int fragment_close_exit = 2130772011;
        public static int fragment_open_enter = 2130772013;
        public static int fragment_open_exit = 2130772014;
        public static int hold = 2130772015;
        public static int modal_activity_close_enter = 2130772028;
        public static int modal_activity_close_exit = 2130772029;
        public static int modal_activity_open_enter = 2130772030;
        public static int modal_activity_open_exit = 2130772031;
        public static int none = 2130772035;
        public static int popup_flyout_hide = 2130772036;
        public static int popup_flyout_show = 2130772037;
        public static int slide_down = 2130772038;
        public static int slide_in_right = 2130772039;
        public static int slide_left_in = 2130772040;
        public static int slide_out_left = 2130772041;
        public static int slide_right_out = 2130772042;
        public static int slide_up = 2130772043;
    }

    public static final class array {
        private array() {
        }

        public static int CollapseExpandArray = 2130903040;
        public static int CollapseExpandArrayValue = 2130903041;
        public static int DarkThemeArray = 2130903042;
        public static int DarkThemeArrayValue = 2130903043;
        public static int SwitchLayout = 2130903044;
        public static int SwitchLayoutValue = 2130903045;
        public static int chooseImageArray = 2130903046;
        public static int chooseImageArrayValue = 2130903047;
        public static int country_codes = 2130903048;
        public static int country_names = 2130903049;
        public static int downloadIntervalArray = 2130903050;
        public static int downloadIntervalArrayValue = 2130903051;
        public static int drawer_main_array = 2130903052;
        public static int selectLaguageArray = 2130903053;
        public static int selectLaguageArrayValue = 2130903054;
        public static int selectLaguageArrayValueCode = 2130903055;
        public static int textSizeArray = 2130903056;
        public static int textSizeArrayValue = 2130903057;
    }

    public static final class attr {
        private attr() {
        }

        public static int pstsDividerColor = 2130969651;
        public static int pstsDividerPadding = 2130969652;
        public static int pstsIndicatorColor = 2130969653;
        public static int pstsIndicatorHeight = 2130969654;
        public static int pstsScrollOffset = 2130969655;
        public static int pstsShouldExpand = 2130969656;
        public static int pstsTabBackground = 2130969657;
        public static int pstsTabPaddingLeftRight = 2130969658;
        public static int pstsTextAllCaps = 2130969659;
        public static int pstsUnderlineColor = 2130969660;
        public static int pstsUnderlineHeight = 2130969661;
    }

    public static final class color {
        private color() {
        }

        public static int backgroundNotification = 2131099677;
        public static int background_tab_pressed = 2131099682;
        public static int bg_dark = 2131099683;
        public static int blue = 2131099684;
        public static int button_background = 2131099695;
        public static int button_text = 2131099698;
        public static int checkbox = 2131099705;
        public static int checkmark = 2131099706;
        public static int colorAccent = 2131099707;
        public static int colorPrimary = 2131099708;
        public static int colorPrimaryDark = 2131099709;
        public static int counter_text_bg = 2131099721;
        public static int counter_text_color = 2131099722;
        public static int drawer_layout_background = 2131099765;
        public static int feed_background = 2131099768;
        public static int feed_footer = 2131099769;
        public static int flash_bg = 2131099770;
        public static int gnt_ad_green = 2131099773;
        public static int gnt_black = 2131099774;
        public static int gnt_blue = 2131099775;
        public static int gnt_gray = 2131099776;
        public static int gnt_green = 2131099777;
        public static int gnt_outline = 2131099778;
        public static int gnt_red = 2131099779;
        public static int gnt_test_background_color = 2131099780;
        public static int gnt_test_background_color_2 = 2131099781;
        public static int gnt_white = 2131099782;
        public static int green = 2131099783;
        public static int grid_header = 2131099784;
        public static int ic_feed_footer = 2131099787;
        public static int ic_news = 2131099788;
        public static int list_background = 2131099789;
        public static int list_background_pressed = 2131099790;
        public static int list_divider = 2131099791;
        public static int list_item_title = 2131099792;
        public static int main_background = 2131100399;
        public static int orange = 2131100622;
        public static int page_trip = 2131100623;
        public static int status_bar = 2131100639;
        public static int tab_header = 2131100646;
        public static int tab_text = 2131100647;
        public static int text_button = 2131100648;
        public static int text_color = 2131100649;
        public static int topic_background = 2131100652;
        public static int transparent = 2131100653;
        public static int white = 2131100654;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int drawer_width = 2131165334;
        public static int fab_margin = 2131165335;
        public static int gnt_ad_indicator_bar_height = 2131165339;
        public static int gnt_ad_indicator_bottom_margin = 2131165340;
        public static int gnt_ad_indicator_height = 2131165341;
        public static int gnt_ad_indicator_text_size = 2131165342;
        public static int gnt_ad_indicator_top_margin = 2131165343;
        public static int gnt_ad_indicator_width = 2131165344;
        public static int gnt_default_margin = 2131165345;
        public static int gnt_media_view_weight = 2131165346;
        public static int gnt_medium_cta_button_height = 2131165347;
        public static int gnt_medium_template_bottom_weight = 2131165348;
        public static int gnt_medium_template_top_weight = 2131165349;
        public static int gnt_no_margin = 2131165350;
        public static int gnt_no_size = 2131165351;
        public static int gnt_small_cta_button_height = 2131165352;
        public static int gnt_small_margin = 2131165353;
        public static int gnt_text_row_weight = 2131165354;
        public static int gnt_text_size_large = 2131165355;
        public static int gnt_text_size_small = 2131165356;
        public static int image_thumbnail_size = 2131165364;
        public static int margin_two_feed = 2131165982;
        public static int nav_activity_horizontal_margin = 2131166218;
        public static int nav_activity_vertical_margin = 2131166219;
        public static int nav_header_height = 2131166220;
        public static int nav_header_vertical_spacing = 2131166221;
        public static int padding_left = 2131166237;
        public static int padding_left_siteList = 2131166238;
        public static int padding_right = 2131166239;
        public static int padding_right_siteList = 2131166240;
        public static int tabstrip_indicator_height = 2131166248;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int background_tab = 2131230845;
        public static int background_tabs = 2131230846;
        public static int background_tabs_diagonal = 2131230847;
        public static int block = 2131230848;
        public static int button_backgroud = 2131230857;
        public static int button_background = 2131230858;
        public static int chevron_right_arrow_icon = 2131230859;
        public static int counter_bg = 2131230879;
        public static int drawer_layout_background = 2131230885;
        public static int feed_background = 2131230886;
        public static int feed_footer_background = 2131230887;
        public static int gnt_outline_shape = 2131230888;
        public static int gnt_rounded_corners_shape = 2131230889;
        public static int hot_topic_background = 2131230892;
        public static int ic_bookmark = 2131230895;
        public static int ic_bookmark_fill = 2131230896;
        public static int ic_checkmark = 2131230903;
        public static int ic_chrome = 2131230904;
        public static int ic_chrome2 = 2131230905;
        public static int ic_chrome_google = 2131230906;
        public static int ic_clear = 2131230907;
        public static int ic_clear_image = 2131230909;
        public static int ic_collapse = 2131230911;
        public static int ic_delete = 2131230912;
        public static int ic_explan_collapse = 2131230915;
        public static int ic_expland = 2131230916;
        public static int ic_global = 2131230917;
        public static int ic_image = 2131230918;
        public static int ic_language = 2131230920;
        public static int ic_layout = 2131230921;
        public static int ic_light = 2131230922;
        public static int ic_loading = 2131230923;
        public static int ic_news = 2131230932;
        public static int ic_news2 = 2131230933;
        public static int ic_no_ads = 2131230934;
        public static int ic_notification = 2131230935;
        public static int ic_remove = 2131230936;
        public static int ic_share = 2131230938;
        public static int ic_star = 2131230939;
        public static int ic_star_fill = 2131230940;
        public static int ic_textsize = 2131230941;
        public static int list_item_bg_normal = 2131230942;
        public static int list_item_bg_pressed = 2131230943;
        public static int list_selector = 2131230944;
        public static int progress_bar = 2131231021;
        public static int rounded_button = 2131231022;
        public static int search_background = 2131231023;
        public static int side_nav_bar = 2131231024;
        public static int splash_screen_shape = 2131231025;
    }

    public static final class id {
        private id() {
        }

        public static int action_add = 2131296309;
        public static int action_edit = 2131296320;
        public static int action_edit_collapse_expand = 2131296321;
        public static int action_edit_downloadimage = 2131296322;
        public static int action_edit_fontsize = 2131296323;
        public static int action_menu = 2131296325;
        public static int action_search = 2131296331;
        public static int action_settings = 2131296332;
        public static int action_switch = 2131296333;
        public static int action_undo = 2131296335;
        public static int activity_main_swipe_refresh_layout = 2131296338;
        public static int ad_advertiser = 2131296339;
        public static int ad_app_icon = 2131296340;
        public static int ad_attribution = 2131296341;
        public static int ad_body = 2131296342;
        public static int ad_call_to_action = 2131296343;
        public static int ad_headline = 2131296344;
        public static int ad_media = 2131296345;
        public static int ad_notification_view = 2131296346;
        public static int ad_price = 2131296347;
        public static int ad_stars = 2131296348;
        public static int ad_store = 2131296349;
        public static int adsLayout = 2131296353;
        public static int app_main = 2131296365;
        public static int app_version = 2131296366;
        public static int article_author = 2131296368;
        public static int article_detail_main = 2131296369;
        public static int article_pub_date = 2131296370;
        public static int article_title = 2131296371;
        public static int btDone = 2131296402;
        public static int btNext = 2131296403;
        public static int btSync = 2131296404;
        public static int btnAction = 2131296405;
        public static int btnNoThanks = 2131296406;
        public static int btnPurchase = 2131296407;
        public static int btnRemindLate = 2131296408;
        public static int btnRestorePurchases = 2131296409;
        public static int btnUpdateNow = 2131296410;
        public static int button_popup = 2131296412;
        public static int button_read_full = 2131296413;
        public static int buyButton = 2131296414;
        public static int cbBox = 2131296420;
        public static int cbBoxAll = 2131296421;
        public static int cbBoxUn = 2131296422;
        public static int checkmarkIcon = 2131296433;
        public static int chipsHotTopics = 2131296434;
        public static int content = 2131296447;
        public static int content_main = 2131296449;
        public static int counter = 2131296454;
        public static int countryFlag = 2131296456;
        public static int countryListView = 2131296457;
        public static int countryName = 2131296458;
        public static int cta = 2131296460;
        public static int delete_all = 2131296471;
        public static int description = 2131296474;
        public static int detai_hottopic_main = 2131296480;
        public static int detai_site_main = 2131296481;
        public static int device_setting = 2131296482;
        public static int drawer_layout = 2131296499;
        public static int editSiteList = 2131296506;
        public static int fab = 2131296521;
        public static int fabSearch = 2131296522;
        public static int ic_menu = 2131296558;
        public static int ic_settings = 2131296559;
        public static int icon = 2131296560;
        public static int icon_chrome = 2131296561;
        public static int imageFlag = 2131296569;
        public static int imageNewspaper = 2131296570;
        public static int imageView = 2131296571;
        public static int image_notification = 2131296572;
        public static int imgFeedImage = 2131296573;
        public static int imgHotTopic = 2131296574;
        public static int imgSiteImage = 2131296575;
        public static int img_expand = 2131296576;
        public static int img_favorite = 2131296577;
        public static int img_share = 2131296578;
        public static int ivImage = 2131296589;
        public static int ivLogo = 2131296590;
        public static int layoutFeedcontent = 2131296595;
        public static int layoutMainFeed = 2131296596;
        public static int layout_article_title = 2131296597;
        public static int layout_email = 2131296598;
        public static int layout_feed_footer = 2131296599;
        public static int layout_main = 2131296600;
        public static int layout_phone = 2131296601;
        public static int listFeed = 2131296609;
        public static int listFeedNotification = 2131296610;
        public static int listTopicNotification = 2131296612;
        public static int listViewHotTrend = 2131296613;
        public static int listViewNewspapers = 2131296614;
        public static int list_slidermenu = 2131296616;
        public static int list_view = 2131296617;
        public static int loadingIndicator = 2131296618;
        public static int native_ad_view = 2131296682;
        public static int nav_about = 2131296683;
        public static int nav_addmore = 2131296684;
        public static int nav_contact = 2131296685;
        public static int nav_favorite = 2131296686;
        public static int nav_rate = 2131296687;
        public static int nav_share = 2131296688;
        public static int nav_view = 2131296689;
        public static int nested_scroll = 2131296700;
        public static int open_custom = 2131296718;
        public static int open_default = 2131296719;
        public static int open_refresh = 2131296720;
        public static int pager = 2131296742;
        public static int pbProgressAction = 2131296751;
        public static int popup_menu_item_delete = 2131296756;
        public static int popup_menu_item_edit = 2131296757;
        public static int popup_menu_item_reodering = 2131296758;
        public static int primary = 2131296765;
        public static int progessBar = 2131296766;
        public static int progessBarDetailHotTopic = 2131296767;
        public static int progessBarHotTopic = 2131296768;
        public static int progressBar = 2131296769;
        public static int pubDate = 2131296772;
        public static int publisherName = 2131296773;
        public static int rating_bar = 2131296775;
        public static int readAll = 2131296777;
        public static int relative_layout = 2131296780;
        public static int restrictedPublisherList = 2131296782;
        public static int restricted_publishers = 2131296783;
        public static int row_two = 2131296792;
        public static int secondary = 2131296814;
        public static int settings_container = 2131296820;
        public static int siteList = 2131296828;
        public static int splashscreen_main = 2131296840;
        public static int startup_main = 2131296856;
        public static int swipe_refresh_layout = 2131296865;
        public static int tabs = 2131296868;
        public static int textViewAppVersion = 2131296891;
        public static int textViewPhoneContact = 2131296892;
        public static int textViewSelectCountry = 2131296893;
        public static int textViewWhatNew = 2131296894;
        public static int tgTopic = 2131296904;
        public static int title = 2131296906;
        public static int toolbar = 2131296910;
        public static int toolbar_detail = 2131296911;
        public static int tvAdsReason = 2131296929;
        public static int tvDescription = 2131296930;
        public static int tvHeader = 2131296931;
        public static int tvPrice = 2131296932;
        public static int tvPurchasePrice = 2131296933;
        public static int tvStore = 2131296934;
        public static int txtCountryName = 2131296935;
        public static int txtEmpty = 2131296936;
        public static int txtError = 2131296937;
        public static int txtFarivoteDesc = 2131296938;
        public static int txtInstructionText = 2131296939;
        public static int txtMoreDetail = 2131296940;
        public static int txtNewspapers = 2131296941;
        public static int txtPublisherName = 2131296942;
        public static int txtReadNext = 2131296943;
        public static int txtSiteName = 2131296944;
        public static int txtTitle = 2131296945;
        public static int txtTopicName = 2131296946;
        public static int txt_setting_desc = 2131296947;
        public static int txt_topic_name = 2131296948;
        public static int url = 2131296953;
        public static int viewpager = 2131296964;
        public static int webView1 = 2131296967;
        public static int webViewArticle = 2131296968;
        public static int webview = 2131296969;
        public static int webview_main = 2131296970;
    }

    public static final class layout {
        private layout() {
        }

        public static int action_view_progress = 2131492892;
        public static int activity_article_detail = 2131492893;
        public static int activity_detail_hottopic_page = 2131492894;
        public static int activity_detail_site = 2131492895;
        public static int activity_detail_site_pager = 2131492896;
        public static int activity_edit_site = 2131492897;
        public static int activity_hot_topic_search = 2131492898;
        public static int activity_in_app_billing = 2131492899;
        public static int activity_inappbilling = 2131492900;
        public static int activity_main = 2131492901;
        public static int activity_notification = 2131492902;
        public static int activity_notification_topic = 2131492903;
        public static int activity_restricted_publisher = 2131492904;
        public static int activity_search_result = 2131492905;
        public static int activity_select_country = 2131492906;
        public static int activity_select_newspapers = 2131492907;
        public static int activity_settings = 2131492908;
        public static int activity_sitecompact_pager = 2131492909;
        public static int activity_splashscreen = 2131492910;
        public static int activity_startup = 2131492911;
        public static int activity_webview = 2131492912;
        public static int ad_small_adview = 2131492913;
        public static int ad_unified = 2131492914;
        public static int adinstalllistview_item = 2131492915;
        public static int app_bar_main = 2131492917;
        public static int contact_custom_layout = 2131492920;
        public static int content_main = 2131492921;
        public static int country_item = 2131492922;
        public static int custom_dialog_add_item = 2131492924;
        public static int dialog_add_topic = 2131492940;
        public static int dialog_whatsnew = 2131492941;
        public static int drawer_list_item = 2131492942;
        public static int drawer_list_item1 = 2131492943;
        public static int edit_site_rows = 2131492944;
        public static int fcm_topic_row = 2131492946;
        public static int feed_list_rows = 2131492947;
        public static int fragment_detail_hot_topic = 2131492948;
        public static int hot_topic_list = 2131492949;
        public static int hot_topic_rows = 2131492950;
        public static int hot_trend_list = 2131492951;
        public static int item_chip_category = 2131492955;
        public static int item_loading = 2131492956;
        public static int loading_view = 2131492957;
        public static int native_ad_layout = 2131493011;
        public static int nav_header_main = 2131493012;
        public static int rating_app = 2131493045;
        public static int restricted_publisher_dialog = 2131493046;
        public static int restricted_publisher_row = 2131493047;
        public static int select_newspapers_rows = 2131493051;
        public static int settings_toolbar = 2131493052;
        public static int site_list_rows = 2131493053;
        public static int spinner_country_rows = 2131493054;
        public static int update_database = 2131493056;
        public static int webview = 2131493057;
    }

    public static final class menu {
        private menu() {
        }

        public static int activity_main_drawer = 2131623936;
        public static int detail_site_menu_main = 2131623937;
        public static int device_notification_settings = 2131623938;
        public static int edit_site_main_menu = 2131623939;
        public static int favorite_menu_main = 2131623940;
        public static int hot_topic_search_menu = 2131623941;
        public static int main = 2131623942;
        public static int notification_menu = 2131623943;
        public static int open_browser = 2131623944;
        public static int restricted_publisher_menu = 2131623945;
        public static int restricted_publisher_popup = 2131623946;
        public static int site_compact_menu = 2131623947;
        public static int site_compact_popup = 2131623948;
        public static int site_list_menu_main = 2131623949;
        public static int site_list_popup = 2131623950;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int background_card = 2131689472;
        public static int blockads = 2131689473;
        public static int ic_action_collapse = 2131689474;
        public static int ic_action_collapse1 = 2131689475;
        public static int ic_action_expand = 2131689476;
        public static int ic_action_expand1 = 2131689477;
        public static int ic_action_important = 2131689478;
        public static int ic_action_important1 = 2131689479;
        public static int ic_action_new = 2131689480;
        public static int ic_action_not_important = 2131689481;
        public static int ic_action_not_important1 = 2131689482;
        public static int ic_action_overflow = 2131689483;
        public static int ic_action_overflow1 = 2131689484;
        public static int ic_action_overflow_dark = 2131689485;
        public static int ic_action_save = 2131689486;
        public static int ic_action_search = 2131689487;
        public static int ic_action_share = 2131689488;
        public static int ic_action_undo = 2131689489;
        public static int ic_compact = 2131689490;
        public static int ic_contact = 2131689491;
        public static int ic_drawer = 2131689492;
        public static int ic_information = 2131689493;
        public static int ic_launcher = 2131689494;
        public static int ic_menu = 2131689495;
        public static int ic_menu_share_holo_dark = 2131689496;
        public static int ic_more = 2131689497;
        public static int ic_settings = 2131689498;
        public static int ic_share = 2131689499;
        public static int ic_star = 2131689500;
        public static int ic_vote = 2131689501;
        public static int icon_notification = 2131689502;
        public static int tabs_pattern = 2131689503;
        public static int tabs_pattern_diagonal = 2131689504;
    }

    public static final class string {
        private string() {
        }

        public static int about = 2131886107;
        public static int action_settings = 2131886108;
        public static int ad_attribution = 2131886109;
        public static int add = 2131886110;
        public static int add_more_newspapers = 2131886111;
        public static int add_topic_title = 2131886112;
        public static int ads = 2131886113;
        public static int ads_banner = 2131886114;
        public static int ads_native = 2131886115;
        public static int ads_reason = 2131886116;
        public static int ads_type = 2131886117;
        public static int always = 2131886118;
        public static int app_name = 2131886120;
        public static int app_version = 2131886121;
        public static int article_favorite_desc = 2131886123;
        public static int automatically = 2131886124;
        public static int breaking_news = 2131886130;
        public static int buy_now = 2131886131;
        public static int cancel = 2131886139;
        public static int change_language_notify = 2131886140;
        public static int check_all = 2131886144;
        public static int checking_feed_content = 2131886145;
        public static int clear_all = 2131886146;
        public static int clear_all_data_confirm = 2131886147;
        public static int clear_all_data_success = 2131886148;
        public static int clear_all_data_summary = 2131886149;
        public static int clear_cache = 2131886150;
        public static int clear_cache_detail = 2131886151;
        public static int clear_cache_exclude_favorite = 2131886152;
        public static int clear_data_confirm = 2131886153;
        public static int clear_data_success = 2131886154;
        public static int clear_image = 2131886155;
        public static int clear_image_confirm = 2131886156;
        public static int clear_image_success = 2131886157;
        public static int clearing_cache = 2131886159;
        public static int clearing_image = 2131886160;
        public static int collapse = 2131886161;
        public static int collapse_expand = 2131886162;
        public static int compact_layout = 2131886181;
        public static int compact_layout_summary = 2131886182;
        public static int confirm = 2131886183;
        public static int confirm_country_change = 2131886184;
        public static int confirm_country_message = 2131886185;
        public static int contact = 2131886186;
        public static int contact_desc = 2131886187;
        public static int content_description = 2131886188;
        public static int content_download_summary = 2131886189;
        public static int content_download_title = 2131886190;
        public static int country_changed = 2131886193;
        public static int country_code = 2131886194;
        public static int country_name = 2131886195;
        public static int dark_theme = 2131886196;
        public static int data_processing = 2131886197;
        public static int default_notification_channel_id = 2131886198;
        public static int default_notification_channel_id_night = 2131886199;
        public static int default_notification_channel_name = 2131886200;
        public static int default_notification_channel_name_night = 2131886201;
        public static int delete = 2131886202;
        public static int delete_all = 2131886203;
        public static int delete_all_confirm = 2131886204;
        public static int delete_confirm = 2131886205;
        public static int delete_newspaper_success = 2131886206;
        public static int delete_title_success = 2131886207;
        public static int deleted = 2131886208;
        public static int details = 2131886209;
        public static int done = 2131886210;
        public static int download_background_on_off_summary = 2131886211;
        public static int download_background_on_off_title = 2131886212;
        public static int download_background_summary = 2131886213;
        public static int download_background_title = 2131886214;
        public static int download_background_wifi_only = 2131886215;
        public static int downloading_data = 2131886216;
        public static int edit = 2131886217;
        public static int edit_newspaper = 2131886218;
        public static int empty = 2131886219;
        public static int error = 2131886220;
        public static int error_mess = 2131886223;
        public static int expand = 2131886224;
        public static int favorite_article = 2131886232;
        public static int favorite_articles = 2131886233;
        public static int feed_back = 2131886235;
        public static int full_layout = 2131886236;
        public static int gcm_defaultSenderId = 2131886237;
        public static int google_api_key = 2131886238;
        public static int google_app_id = 2131886239;
        public static int google_crash_reporting_api_key = 2131886240;
        public static int google_storage_bucket = 2131886241;
        public static int hide_details = 2131886243;
        public static int hot_topic = 2131886244;
        public static int huge = 2131886245;
        public static int image_clear_detail = 2131886247;
        public static int import_newspapers = 2131886248;
        public static int large = 2131886250;
        public static int load_and_save = 2131886251;
        public static int load_but_not_save = 2131886252;
        public static int load_image = 2131886253;
        public static int loading_country = 2131886254;
        public static int loading_newspaper = 2131886255;
        public static int loading_price = 2131886256;
        public static int mark_read = 2131886274;
        public static int navigation_drawer_close = 2131886368;
        public static int navigation_drawer_open = 2131886369;
        public static int never = 2131886370;
        public static int next = 2131886371;
        public static int no = 2131886372;
        public static int no_connection = 2131886373;
        public static int no_connection_initial = 2131886374;
        public static int no_image = 2131886375;
        public static int no_newspaper = 2131886376;
        public static int no_newspaper_selected = 2131886377;
        public static int no_notification = 2131886378;
        public static int no_thanks = 2131886379;
        public static int normal = 2131886380;
        public static int notification = 2131886382;
        public static int notification_detail = 2131886383;
        public static int notification_device_setting = 2131886384;
        public static int ok = 2131886396;
        public static int open_custom = 2131886397;
        public static int open_with = 2131886398;
        public static int project_id = 2131886405;
        public static int purchase_status = 2131886406;
        public static int quick_read = 2131886407;
        public static int quick_read_description_off = 2131886408;
        public static int quick_read_description_on = 2131886409;
        public static int rate = 2131886410;
        public static int rate_app = 2131886411;
        public static int rate_message = 2131886412;
        public static int rate_now = 2131886413;
        public static int read_next = 2131886414;
        public static int reading_mode = 2131886415;
        public static int recommend_app = 2131886416;
        public static int remind_late = 2131886417;
        public static int remove_ads = 2131886418;
        public static int remove_ads_summary = 2131886419;
        public static int reordering = 2131886420;
        public static int reordering_item = 2131886421;
        public static int reordering_newspaper = 2131886422;
        public static int reset_confirm = 2131886423;
        public static int reset_to_default = 2131886424;
        public static int restore_purchases = 2131886425;
        public static int restricted_publisher_duplicate = 2131886426;
        public static int restricted_publisher_empty = 2131886427;
        public static int restricted_publisher_hint = 2131886428;
        public static int restricted_publisher_name = 2131886429;
        public static int restricted_publishers_summary = 2131886430;
        public static int restricted_publishers_title = 2131886431;
        public static int save = 2131886439;
        public static int saved_success = 2131886440;
        public static int search_article = 2131886441;
        public static int search_hint = 2131886442;
        public static int search_result = 2131886444;
        public static int search_topic = 2131886445;
        public static int select_country = 2131886449;
        public static int select_language = 2131886450;
        public static int select_newspaper_detail_download = 2131886451;
        public static int select_newspaper_item_download = 2131886452;
        public static int share = 2131886453;
        public static int share_app = 2131886454;
        public static int site_list = 2131886457;
        public static int site_url_exist = 2131886458;
        public static int small = 2131886459;
        public static int support_email = 2131886462;
        public static int support_phone = 2131886463;
        public static int switch_layout = 2131886464;
        public static int tap_to_read = 2131886465;
        public static int testDeviceID = 2131886466;
        public static int text_size = 2131886467;
        public static int title = 2131886468;
        public static int title_not_empty = 2131886469;
        public static int topic_name = 2131886470;
        public static int total_items_downloaded = 2131886471;
        public static int trend = 2131886472;
        public static int uncheck_all = 2131886473;
        public static int undo = 2131886474;
        public static int update_message = 2131886475;
        public static int update_now = 2131886476;
        public static int updating_newspaper = 2131886477;
        public static int url = 2131886478;
        public static int url_feed_invalid = 2131886479;
        public static int url_not_empty = 2131886480;
        public static int using_extra_browser = 2131886481;
        public static int using_internal_browser = 2131886482;
        public static int view_full_article = 2131886485;
        public static int what_new = 2131886487;
        public static int what_new_content = 2131886488;
        public static int yes = 2131886489;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131951627;
        public static int AppTheme_AdAttribution = 2131951628;
        public static int AppTheme_AppBarOverlay = 2131951629;
        public static int AppTheme_NoActionBar = 2131951630;
        public static int AppTheme_PopupOverlay = 2131951631;
        public static int Base_MyTheme = 2131951643;
        public static int CustomActivityTheme = 2131951916;
        public static int CustomMaterialButton = 2131951917;
        public static int MyActionBar = 2131951944;
        public static int MyActionBarTabText = 2131951945;
        public static int MyActionBarTitleText = 2131951946;
        public static int MyTheme = 2131951947;
        public static int Toolbar_TitleText = 2131952483;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] PagerSlidingTabStrip = { 
    2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 
    2130969657, 2130969658, 2130969659, 2130969660, 2130969661
     };
        public static int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static int PagerSlidingTabStrip_pstsUnderlineHeight = 10;
    }

    public static final class xml {
        private xml() {
        }

        public static int down_from_top = 2132082689;
        public static int searchable = 2132082695;
        public static int up_from_bottom = 2132082696;
        public static int user_settings = 2132082697;
    }
}
