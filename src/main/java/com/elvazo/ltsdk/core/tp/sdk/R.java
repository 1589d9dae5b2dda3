package com.elvazo.ltsdk.core.tp.sdk;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int lmb_color_40000000 = 2131099859;

        public static final int lmb_color_73000000 = 2131099860;

        public static final int lmb_color_99000000 = 2131099861;

        public static final int lmb_color_999999 = 2131099862;

        public static final int lmb_color_cccccc = 2131099863;

        public static final int lmb_color_confirm_dialog_continue = 2131099864;

        public static final int lmb_color_confirm_dialog_line = 2131099865;

        public static final int lmb_color_cta_text = 2131099866;

        public static final int lmb_color_d9ffffff = 2131099867;

        public static final int lmb_color_ff000000 = 2131099868;

        public static final int lmb_color_red_packet_glod = 2131099869;

        public static final int lmb_color_red_packet_glod2 = 2131099870;

        public static final int lmb_color_reload_button = 2131099871;

        public static final int lmb_color_spread = 2131099872;

        public static final int lmb_confirm_dialog_0244e5 = 2131099873;

        public static final int lmb_confirm_dialog_cccccc = 2131099874;

        public static final int lmb_confirm_dialog_d8d8d8 = 2131099875;

        public static final int lmb_confirm_dialog_d9000000 = 2131099876;

        public static final int lmb_dailog_background_color = 2131099877;

        public static final int lmb_splash_background_color = 2131099878;

        public static final int lmb_splash_cta_color_single = 2131099879;
    }

    public static final class dimen {
        private dimen() {}

        public static final int lmb_confirm_dialog_btn_height = 2131165388;

        public static final int lmb_confirm_dialog_margin = 2131165389;

        public static final int lmb_confirm_dialog_text_size_large = 2131165390;

        public static final int lmb_confirm_dialog_text_size_normal = 2131165391;

        public static final int lmb_myoffer_ad_choice_margin_bottom = 2131165392;

        public static final int lmb_myoffer_ad_choice_margin_right = 2131165393;

        public static final int lmb_myoffer_ad_choice_margin_right_media_view = 2131165394;

        public static final int lmb_myoffer_banner_ad_logo_height = 2131165395;

        public static final int lmb_myoffer_banner_ad_logo_height_l = 2131165396;

        public static final int lmb_myoffer_banner_ad_logo_height_s = 2131165397;

        public static final int lmb_myoffer_banner_ad_logo_height_xs = 2131165398;

        public static final int lmb_myoffer_banner_ad_logo_width = 2131165399;

        public static final int lmb_myoffer_banner_ad_logo_width_l = 2131165400;

        public static final int lmb_myoffer_banner_ad_logo_width_s = 2131165401;

        public static final int lmb_myoffer_banner_ad_logo_width_xs = 2131165402;

        public static final int lmb_myoffer_half_screen_button_size = 2131165403;

        public static final int lmb_myoffer_half_screen_desc_size_landscape = 2131165404;

        public static final int lmb_myoffer_half_screen_desc_size_portrait = 2131165405;

        public static final int lmb_myoffer_half_screen_feedback_button_padding_left_right = 2131165406;

        public static final int lmb_myoffer_half_screen_feedback_button_padding_top_bottom = 2131165407;

        public static final int lmb_myoffer_half_screen_icon_size = 2131165408;

        public static final int lmb_myoffer_half_screen_title_size_landscape = 2131165409;

        public static final int lmb_myoffer_half_screen_title_size_portrait = 2131165410;

        public static final int lmb_myoffer_landscape_banner_cta_max_width = 2131165411;

        public static final int lmb_myoffer_landscape_banner_cta_padding_horizontal = 2131165412;

        public static final int lmb_myoffer_normal_ad_logo_height = 2131165413;

        public static final int lmb_myoffer_normal_ad_logo_width = 2131165414;

        public static final int lmb_myoffer_panel_text_size_large = 2131165415;

        public static final int lmb_myoffer_panel_text_size_middle = 2131165416;

        public static final int lmb_myoffer_panel_text_size_small = 2131165417;

        public static final int lmb_myoffer_splash_cta_height = 2131165418;

        public static final int lmb_myoffer_splash_cta_padding_horizontal = 2131165419;

        public static final int lmb_myoffer_splash_cta_padding_horizontal_v2 = 2131165420;

        public static final int lmb_myoffer_splash_cta_text_size = 2131165421;

        public static final int lmb_myoffer_spread_max_distance_large = 2131165422;

        public static final int lmb_myoffer_spread_max_distance_normal = 2131165423;

        public static final int lmb_myoffer_template_margin_bottom = 2131165424;

        public static final int lmb_myoffer_template_margin_white = 2131165425;
    }

    public static final class drawable {
        private drawable() {}

        public static final int lmb_browser_close_icon = 2131231168;

        public static final int lmb_browser_left_icon = 2131231169;

        public static final int lmb_browser_refresh_icon = 2131231170;

        public static final int lmb_browser_right_icon = 2131231171;

        public static final int lmb_browser_unleft_icon = 2131231172;

        public static final int lmb_browser_unright_icon = 2131231173;

        public static final int lmb_confirm_dialog_btn_cta = 2131231174;

        public static final int lmb_core_blue_corner_button_bg = 2131231175;

        public static final int lmb_core_icon_close = 2131231176;

        public static final int lmb_core_loading = 2131231177;

        public static final int lmb_core_warn_icon = 2131231178;

        public static final int lmb_interaction_arrow_hor = 2131231179;

        public static final int lmb_interaction_arrow_up = 2131231180;

        public static final int lmb_interaction_arrow_vert = 2131231181;

        public static final int lmb_interaction_gesture = 2131231182;

        public static final int lmb_interaction_swipe_tv_bg = 2131231183;

        public static final int lmb_interaction_twist_icon = 2131231184;

        public static final int lmb_interaction_twist_left_arrow = 2131231185;

        public static final int lmb_interaction_twist_right_arrow = 2131231186;

        public static final int lmb_myoffer_ad_logo = 2131231187;

        public static final int lmb_myoffer_ad_logo_default = 2131231188;

        public static final int lmb_myoffer_arrow_down_v2 = 2131231189;

        public static final int lmb_myoffer_arrow_up = 2131231190;

        public static final int lmb_myoffer_banner_close = 2131231191;

        public static final int lmb_myoffer_base_close_icon = 2131231192;

        public static final int lmb_myoffer_base_skip_icon = 2131231193;

        public static final int lmb_myoffer_bg_ambience_border = 2131231194;

        public static final int lmb_myoffer_bg_banner = 2131231195;

        public static final int lmb_myoffer_bg_banner_ad_choice = 2131231196;

        public static final int lmb_myoffer_bg_banner_native = 2131231197;

        public static final int lmb_myoffer_bg_bottom_banner = 2131231198;

        public static final int lmb_myoffer_bg_btn_cta_banner = 2131231199;

        public static final int lmb_myoffer_bg_btn_cta_banner_radius_24 = 2131231200;

        public static final int lmb_myoffer_bg_btn_player_action_36 = 2131231201;

        public static final int lmb_myoffer_bg_button_radius_12 = 2131231202;

        public static final int lmb_myoffer_bg_button_round_border_white = 2131231203;

        public static final int lmb_myoffer_bg_circle_white = 2131231204;

        public static final int lmb_myoffer_bg_feedback_button = 2131231205;

        public static final int lmb_myoffer_bg_feedback_dialog = 2131231206;

        public static final int lmb_myoffer_bg_feedback_submit = 2131231207;

        public static final int lmb_myoffer_bg_feedback_submit_normal = 2131231208;

        public static final int lmb_myoffer_bg_feedback_submit_pressed = 2131231209;

        public static final int lmb_myoffer_bg_feedback_textview = 2131231210;

        public static final int lmb_myoffer_bg_feedback_textview_color = 2131231211;

        public static final int lmb_myoffer_bg_feedback_textview_cta_color = 2131231212;

        public static final int lmb_myoffer_bg_feedback_textview_normal = 2131231213;

        public static final int lmb_myoffer_bg_feedback_textview_pressed = 2131231214;

        public static final int lmb_myoffer_bg_red_radius_4 = 2131231215;

        public static final int lmb_myoffer_bg_shake_border_thumb = 2131231216;

        public static final int lmb_myoffer_bg_shake_native_border_thumb = 2131231217;

        public static final int lmb_myoffer_bg_shake_thumb_hint = 2131231218;

        public static final int lmb_myoffer_bg_single_pic_splash_shake = 2131231219;

        public static final int lmb_myoffer_bg_splash_bottom = 2131231220;

        public static final int lmb_myoffer_bg_splash_card_bottom = 2131231221;

        public static final int lmb_myoffer_bg_splash_card_cta = 2131231222;

        public static final int lmb_myoffer_bg_splash_card_top = 2131231223;

        public static final int lmb_myoffer_bg_white_radius_14 = 2131231224;

        public static final int lmb_myoffer_close_icon = 2131231225;

        public static final int lmb_myoffer_dash_white_line = 2131231226;

        public static final int lmb_myoffer_feedback_dialog_close = 2131231227;

        public static final int lmb_myoffer_feedback_icon = 2131231228;

        public static final int lmb_myoffer_finger_white_v1 = 2131231229;

        public static final int lmb_myoffer_g2c_fullori_bg = 2131231230;

        public static final int lmb_myoffer_g2c_fullori_corner_bg = 2131231231;

        public static final int lmb_myoffer_g2c_fullori_finger = 2131231232;

        public static final int lmb_myoffer_g2c_gesture_arrow = 2131231233;

        public static final int lmb_myoffer_g2c_gesture_bg = 2131231234;

        public static final int lmb_myoffer_g2c_gift_chop = 2131231235;

        public static final int lmb_myoffer_g2c_jump_confirm_bg = 2131231236;

        public static final int lmb_myoffer_g2c_jump_confirm_cta_bg = 2131231237;

        public static final int lmb_myoffer_g2c_lucky_bag_arrow = 2131231238;

        public static final int lmb_myoffer_g2c_lucky_bag_mask = 2131231239;

        public static final int lmb_myoffer_g2c_question_dialog_bg = 2131231240;

        public static final int lmb_myoffer_g2c_question_dialog_cta_bg = 2131231241;

        public static final int lmb_myoffer_g2c_seek_bar_bg = 2131231242;

        public static final int lmb_myoffer_g2c_slide_finger = 2131231243;

        public static final int lmb_myoffer_g2c_white_line = 2131231244;

        public static final int lmb_myoffer_g2c_white_line_2 = 2131231245;

        public static final int lmb_myoffer_g2c_white_point = 2131231246;

        public static final int lmb_myoffer_half_screen_bg_feedback_normal = 2131231247;

        public static final int lmb_myoffer_half_screen_bg_feedback_pressed = 2131231248;

        public static final int lmb_myoffer_icon_close_with_border = 2131231249;

        public static final int lmb_myoffer_icon_red_packet = 2131231250;

        public static final int lmb_myoffer_invalid_button_shape = 2131231251;

        public static final int lmb_myoffer_invalid_button_shape_radius_24 = 2131231252;

        public static final int lmb_myoffer_left_white_arrow = 2131231253;

        public static final int lmb_myoffer_letter_bottom = 2131231254;

        public static final int lmb_myoffer_loading = 2131231255;

        public static final int lmb_myoffer_mask_half_shadow_bg = 2131231256;

        public static final int lmb_myoffer_native_bg_desc = 2131231257;

        public static final int lmb_myoffer_open_icon_gold = 2131231258;

        public static final int lmb_myoffer_panel_textview_2 = 2131231259;

        public static final int lmb_myoffer_panel_textview_banner = 2131231260;

        public static final int lmb_myoffer_player_fail = 2131231261;

        public static final int lmb_myoffer_player_replay = 2131231262;

        public static final int lmb_myoffer_player_resume = 2131231263;

        public static final int lmb_myoffer_red_packet_bottom_half = 2131231264;

        public static final int lmb_myoffer_red_packet_cta_button = 2131231265;

        public static final int lmb_myoffer_red_packet_ec_bottom = 2131231266;

        public static final int lmb_myoffer_red_packet_ec_icon = 2131231267;

        public static final int lmb_myoffer_red_packet_frame1 = 2131231268;

        public static final int lmb_myoffer_red_packet_frame2 = 2131231269;

        public static final int lmb_myoffer_red_packet_frame3 = 2131231270;

        public static final int lmb_myoffer_red_packet_frame4 = 2131231271;

        public static final int lmb_myoffer_red_packet_frame5 = 2131231272;

        public static final int lmb_myoffer_red_packet_frame6 = 2131231273;

        public static final int lmb_myoffer_red_packet_receive_page_top = 2131231274;

        public static final int lmb_myoffer_reward_icon = 2131231275;

        public static final int lmb_myoffer_right_arrow = 2131231276;

        public static final int lmb_myoffer_rp_second_endcard_bg = 2131231277;

        public static final int lmb_myoffer_second_endcard_bg = 2131231278;

        public static final int lmb_myoffer_seek_bar_icon = 2131231279;

        public static final int lmb_myoffer_shake_icon = 2131231280;

        public static final int lmb_myoffer_skip_icon = 2131231281;

        public static final int lmb_myoffer_slide_up_arrow_1 = 2131231282;

        public static final int lmb_myoffer_slide_up_arrow_2 = 2131231283;

        public static final int lmb_myoffer_slide_up_arrow_3 = 2131231284;

        public static final int lmb_myoffer_splash_ad_label_bg = 2131231285;

        public static final int lmb_myoffer_splash_bg_info = 2131231286;

        public static final int lmb_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131231287;

        public static final int lmb_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor = 2131231288;

        public static final int lmb_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor_white = 2131231289;

        public static final int lmb_myoffer_splash_bg_rectangle_btn_cta_close_minor = 2131231290;

        public static final int lmb_myoffer_splash_bg_rectangle_btn_cta_close_minor_active = 2131231291;

        public static final int lmb_myoffer_splash_bg_shake_hint_text = 2131231292;

        public static final int lmb_myoffer_splash_bg_skip = 2131231293;

        public static final int lmb_myoffer_splash_star = 2131231294;

        public static final int lmb_myoffer_splash_star_gray = 2131231295;

        public static final int lmb_myoffer_video_mute_icon = 2131231296;

        public static final int lmb_myoffer_video_mute_icon_s = 2131231297;

        public static final int lmb_myoffer_video_mute_v2 = 2131231298;

        public static final int lmb_myoffer_video_no_mute_v2 = 2131231299;

        public static final int lmb_myoffer_webview_bg_reload_button = 2131231300;

        public static final int lmb_myoffer_webview_reload_icon = 2131231301;

        public static final int lmb_player_view_placeholder_icon = 2131231302;

        public static final int lmb_reward_tips_icon = 2131231303;

        public static final int lmb_reward_tips_icon_check = 2131231304;
    }

    public static final class id {
        private id() {}

        public static final int lmb_base_media_ad_close = 2131362754;

        public static final int lmb_base_media_view_content = 2131362755;

        public static final int lmb_confirm_dialog_center_line = 2131362756;

        public static final int lmb_confirm_dialog_center_line2 = 2131362757;

        public static final int lmb_confirm_dialog_container = 2131362758;

        public static final int lmb_confirm_dialog_desc = 2131362759;

        public static final int lmb_confirm_dialog_download_now = 2131362760;

        public static final int lmb_confirm_dialog_give_up = 2131362761;

        public static final int lmb_confirm_dialog_icon = 2131362762;

        public static final int lmb_confirm_dialog_permission_manage = 2131362763;

        public static final int lmb_confirm_dialog_privacy_agreement = 2131362764;

        public static final int lmb_confirm_dialog_publisher_name = 2131362765;

        public static final int lmb_confirm_dialog_title = 2131362766;

        public static final int lmb_confirm_dialog_version_name = 2131362767;

        public static final int lmb_iv_left = 2131362768;

        public static final int lmb_iv_left_01 = 2131362769;

        public static final int lmb_iv_left_02 = 2131362770;

        public static final int lmb_iv_left_03 = 2131362771;

        public static final int lmb_iv_left_04 = 2131362772;

        public static final int lmb_iv_left_bottom = 2131362773;

        public static final int lmb_iv_left_top = 2131362774;

        public static final int lmb_iv_right_01 = 2131362775;

        public static final int lmb_iv_right_02 = 2131362776;

        public static final int lmb_iv_right_03 = 2131362777;

        public static final int lmb_iv_right_bottom = 2131362778;

        public static final int lmb_iv_right_top = 2131362779;

        public static final int lmb_ll_title_desc = 2131362780;

        public static final int lmb_myoffer_ad_lable = 2131362781;

        public static final int lmb_myoffer_ad_local_logo = 2131362782;

        public static final int lmb_myoffer_ad_logo = 2131362783;

        public static final int lmb_myoffer_ad_logo_container = 2131362784;

        public static final int lmb_myoffer_banner_ad_desc = 2131362785;

        public static final int lmb_myoffer_banner_ad_from = 2131362786;

        public static final int lmb_myoffer_banner_ad_install_btn = 2131362787;

        public static final int lmb_myoffer_banner_ad_install_btn_container = 2131362788;

        public static final int lmb_myoffer_banner_ad_logo_container = 2131362789;

        public static final int lmb_myoffer_banner_ad_title = 2131362790;

        public static final int lmb_myoffer_banner_center_line = 2131362791;

        public static final int lmb_myoffer_banner_center_line2 = 2131362792;

        public static final int lmb_myoffer_banner_close = 2131362793;

        public static final int lmb_myoffer_banner_desc = 2131362794;

        public static final int lmb_myoffer_banner_icon = 2131362795;

        public static final int lmb_myoffer_banner_icon_container = 2131362796;

        public static final int lmb_myoffer_banner_root = 2131362797;

        public static final int lmb_myoffer_banner_self_ad_logo = 2131362798;

        public static final int lmb_myoffer_banner_self_ad_logo_label = 2131362799;

        public static final int lmb_myoffer_banner_template_view = 2131362800;

        public static final int lmb_myoffer_banner_view_for_anim_player_id = 2131362801;

        public static final int lmb_myoffer_banner_view_id = 2131362802;

        public static final int lmb_myoffer_banner_web = 2131362803;

        public static final int lmb_myoffer_btn_close_ch_id = 2131362804;

        public static final int lmb_myoffer_btn_close_header_view_id = 2131362805;

        public static final int lmb_myoffer_btn_close_id = 2131362806;

        public static final int lmb_myoffer_btn_countdown_close_id = 2131362807;

        public static final int lmb_myoffer_btn_mute_id = 2131362808;

        public static final int lmb_myoffer_button_group = 2131362809;

        public static final int lmb_myoffer_center_line = 2131362810;

        public static final int lmb_myoffer_center_line1 = 2131362811;

        public static final int lmb_myoffer_center_line2 = 2131362812;

        public static final int lmb_myoffer_center_line3 = 2131362813;

        public static final int lmb_myoffer_confirm_continue = 2131362814;

        public static final int lmb_myoffer_confirm_give_up = 2131362815;

        public static final int lmb_myoffer_confirm_line_1 = 2131362816;

        public static final int lmb_myoffer_confirm_line_2 = 2131362817;

        public static final int lmb_myoffer_confirm_msg = 2131362818;

        public static final int lmb_myoffer_count_down_view_id = 2131362819;

        public static final int lmb_myoffer_cta_button_major = 2131362820;

        public static final int lmb_myoffer_cta_button_minor = 2131362821;

        public static final int lmb_myoffer_disclaimer = 2131362822;

        public static final int lmb_myoffer_end_card_id = 2131362823;

        public static final int lmb_myoffer_feedback_container = 2131362824;

        public static final int lmb_myoffer_feedback_et = 2131362825;

        public static final int lmb_myoffer_feedback_iv_close = 2131362826;

        public static final int lmb_myoffer_feedback_ll_abnormal = 2131362827;

        public static final int lmb_myoffer_feedback_ll_id = 2131362828;

        public static final int lmb_myoffer_feedback_ll_nobg_id = 2131362829;

        public static final int lmb_myoffer_feedback_ll_report_ad_1 = 2131362830;

        public static final int lmb_myoffer_feedback_ll_report_ad_2 = 2131362831;

        public static final int lmb_myoffer_feedback_privacy_web_container = 2131362832;

        public static final int lmb_myoffer_feedback_tv_1 = 2131362833;

        public static final int lmb_myoffer_feedback_tv_2 = 2131362834;

        public static final int lmb_myoffer_feedback_tv_3 = 2131362835;

        public static final int lmb_myoffer_feedback_tv_4 = 2131362836;

        public static final int lmb_myoffer_feedback_tv_5 = 2131362837;

        public static final int lmb_myoffer_feedback_tv_6 = 2131362838;

        public static final int lmb_myoffer_feedback_tv_7 = 2131362839;

        public static final int lmb_myoffer_feedback_tv_8 = 2131362840;

        public static final int lmb_myoffer_feedback_tv_9 = 2131362841;

        public static final int lmb_myoffer_feedback_tv_abnormal = 2131362842;

        public static final int lmb_myoffer_feedback_tv_commit = 2131362843;

        public static final int lmb_myoffer_feedback_tv_other_suggestion = 2131362844;

        public static final int lmb_myoffer_feedback_tv_report_ad = 2131362845;

        public static final int lmb_myoffer_feedback_tv_title = 2131362846;

        public static final int lmb_myoffer_fl_invalid_btn = 2131362847;

        public static final int lmb_myoffer_four_element_container = 2131362848;

        public static final int lmb_myoffer_four_element_container_bg = 2131362849;

        public static final int lmb_myoffer_four_element_container_subinfo = 2131362850;

        public static final int lmb_myoffer_full_screen_top_banner_cta = 2131362851;

        public static final int lmb_myoffer_full_screen_top_banner_desc = 2131362852;

        public static final int lmb_myoffer_full_screen_top_banner_icon = 2131362853;

        public static final int lmb_myoffer_full_screen_top_banner_title = 2131362854;

        public static final int lmb_myoffer_full_screen_view_id = 2131362855;

        public static final int lmb_myoffer_function_manage = 2131362856;

        public static final int lmb_myoffer_g2c_click_text = 2131362857;

        public static final int lmb_myoffer_g2c_ct_cta = 2131362858;

        public static final int lmb_myoffer_g2c_ct_min = 2131362859;

        public static final int lmb_myoffer_g2c_ct_sec = 2131362860;

        public static final int lmb_myoffer_g2c_fullori_bg = 2131362861;

        public static final int lmb_myoffer_g2c_fullori_container = 2131362862;

        public static final int lmb_myoffer_g2c_fullori_finger = 2131362863;

        public static final int lmb_myoffer_g2c_fullori_text = 2131362864;

        public static final int lmb_myoffer_g2c_gift_chop = 2131362865;

        public static final int lmb_myoffer_g2c_gift_group = 2131362866;

        public static final int lmb_myoffer_g2c_hint_text = 2131362867;

        public static final int lmb_myoffer_g2c_item_close_iv = 2131362868;

        public static final int lmb_myoffer_g2c_item_container = 2131362869;

        public static final int lmb_myoffer_g2c_item_finger = 2131362870;

        public static final int lmb_myoffer_g2c_item_g2c_finger = 2131362871;

        public static final int lmb_myoffer_g2c_item_g2c_fingerview = 2131362872;

        public static final int lmb_myoffer_g2c_item_gift_icon = 2131362873;

        public static final int lmb_myoffer_g2c_item_line = 2131362874;

        public static final int lmb_myoffer_g2c_item_lucky_bag_icon = 2131362875;

        public static final int lmb_myoffer_g2c_item_lucky_bag_iv = 2131362876;

        public static final int lmb_myoffer_g2c_item_lucky_bag_mask_iv = 2131362877;

        public static final int lmb_myoffer_g2c_item_point = 2131362878;

        public static final int lmb_myoffer_g2c_item_ribbon = 2131362879;

        public static final int lmb_myoffer_g2c_jump_confirm_ignore = 2131362880;

        public static final int lmb_myoffer_g2c_picvertify = 2131362881;

        public static final int lmb_myoffer_g2c_picvertify_seekbar = 2131362882;

        public static final int lmb_myoffer_g2c_question_answer1 = 2131362883;

        public static final int lmb_myoffer_g2c_question_answer2 = 2131362884;

        public static final int lmb_myoffer_g2c_question_title = 2131362885;

        public static final int lmb_myoffer_g2c_slide_finger = 2131362886;

        public static final int lmb_myoffer_g2c_slide_hint = 2131362887;

        public static final int lmb_myoffer_g2c_white_line = 2131362888;

        public static final int lmb_myoffer_guide2click_container = 2131362889;

        public static final int lmb_myoffer_guide2click_mask = 2131362890;

        public static final int lmb_myoffer_guide_to_click_finger = 2131362891;

        public static final int lmb_myoffer_guide_to_click_hint = 2131362892;

        public static final int lmb_myoffer_half_screen_view_id = 2131362893;

        public static final int lmb_myoffer_header_panel_view_id = 2131362894;

        public static final int lmb_myoffer_img_red_packet_header = 2131362895;

        public static final int lmb_myoffer_include_4_element = 2131362896;

        public static final int lmb_myoffer_include_invalid_button_full_screen = 2131362897;

        public static final int lmb_myoffer_inctask_answer_hint = 2131362898;

        public static final int lmb_myoffer_inctask_answer_right = 2131362899;

        public static final int lmb_myoffer_inctask_answer_wrong = 2131362900;

        public static final int lmb_myoffer_inctask_close_view = 2131362901;

        public static final int lmb_myoffer_inctask_container = 2131362902;

        public static final int lmb_myoffer_inctask_cta = 2131362903;

        public static final int lmb_myoffer_inctask_desc = 2131362904;

        public static final int lmb_myoffer_inctask_icon = 2131362905;

        public static final int lmb_myoffer_inctask_right_hint = 2131362906;

        public static final int lmb_myoffer_inctask_subtitle = 2131362907;

        public static final int lmb_myoffer_inctask_title = 2131362908;

        public static final int lmb_myoffer_invalid_btn = 2131362909;

        public static final int lmb_myoffer_iv_banner_icon = 2131362910;

        public static final int lmb_myoffer_letter_icon = 2131362911;

        public static final int lmb_myoffer_letter_top = 2131362912;

        public static final int lmb_myoffer_ll_ad_mute = 2131362913;

        public static final int lmb_myoffer_ll_jump_confirm_container = 2131362914;

        public static final int lmb_myoffer_ll_red_packet_price = 2131362915;

        public static final int lmb_myoffer_ll_title_desc_container = 2131362916;

        public static final int lmb_myoffer_ll_top_content = 2131362917;

        public static final int lmb_myoffer_loading_id = 2131362918;

        public static final int lmb_myoffer_main_resouce_container = 2131362919;

        public static final int lmb_myoffer_media_ad_bg_blur = 2131362920;

        public static final int lmb_myoffer_media_ad_container = 2131362921;

        public static final int lmb_myoffer_media_ad_cta = 2131362922;

        public static final int lmb_myoffer_media_ad_cta_container = 2131362923;

        public static final int lmb_myoffer_media_ad_icon = 2131362924;

        public static final int lmb_myoffer_media_ad_main_image = 2131362925;

        public static final int lmb_myoffer_media_ad_main_image_container = 2131362926;

        public static final int lmb_myoffer_media_ad_simple_player_view_no_g2c = 2131362927;

        public static final int lmb_myoffer_media_ad_video_player = 2131362928;

        public static final int lmb_myoffer_panel_cta_layout = 2131362929;

        public static final int lmb_myoffer_panel_view_blank = 2131362930;

        public static final int lmb_myoffer_permission_manage = 2131362931;

        public static final int lmb_myoffer_player_view_container_id = 2131362932;

        public static final int lmb_myoffer_player_view_cover_icon_id = 2131362933;

        public static final int lmb_myoffer_player_view_cover_img_id = 2131362934;

        public static final int lmb_myoffer_player_view_fail_id = 2131362935;

        public static final int lmb_myoffer_player_view_id = 2131362936;

        public static final int lmb_myoffer_player_view_progress_bar_id = 2131362937;

        public static final int lmb_myoffer_player_view_replay_img_id = 2131362938;

        public static final int lmb_myoffer_player_view_resume_img_id = 2131362939;

        public static final int lmb_myoffer_privacy_agreement = 2131362940;

        public static final int lmb_myoffer_publisher_name = 2131362941;

        public static final int lmb_myoffer_red_packet_ad_bless = 2131362942;

        public static final int lmb_myoffer_red_packet_ad_bless_2 = 2131362943;

        public static final int lmb_myoffer_red_packet_ad_hint_link = 2131362944;

        public static final int lmb_myoffer_red_packet_ad_icon = 2131362945;

        public static final int lmb_myoffer_red_packet_ad_icon_2 = 2131362946;

        public static final int lmb_myoffer_red_packet_ad_title = 2131362947;

        public static final int lmb_myoffer_red_packet_ad_title_2 = 2131362948;

        public static final int lmb_myoffer_red_packet_anim_open_icon = 2131362949;

        public static final int lmb_myoffer_red_packet_cover = 2131362950;

        public static final int lmb_myoffer_red_packet_cta = 2131362951;

        public static final int lmb_myoffer_red_packet_half_bottombg = 2131362952;

        public static final int lmb_myoffer_red_packet_half_topbg = 2131362953;

        public static final int lmb_myoffer_red_packet_open_icon = 2131362954;

        public static final int lmb_myoffer_red_packet_receive_page = 2131362955;

        public static final int lmb_myoffer_rl = 2131362956;

        public static final int lmb_myoffer_rl_root = 2131362957;

        public static final int lmb_myoffer_rl_title = 2131362958;

        public static final int lmb_myoffer_second_ec_ad_desc = 2131362959;

        public static final int lmb_myoffer_second_ec_ad_icon = 2131362960;

        public static final int lmb_myoffer_second_ec_ad_poster = 2131362961;

        public static final int lmb_myoffer_second_ec_ad_title = 2131362962;

        public static final int lmb_myoffer_second_ec_container = 2131362963;

        public static final int lmb_myoffer_second_ec_cta = 2131362964;

        public static final int lmb_myoffer_shake_border_view = 2131362965;

        public static final int lmb_myoffer_shake_hint_text = 2131362966;

        public static final int lmb_myoffer_shake_text_hint_img = 2131362967;

        public static final int lmb_myoffer_shake_text_hint_title = 2131362968;

        public static final int lmb_myoffer_simple_background = 2131362969;

        public static final int lmb_myoffer_simple_main_image = 2131362970;

        public static final int lmb_myoffer_special_cancel_text = 2131362971;

        public static final int lmb_myoffer_special_countdown_text = 2131362972;

        public static final int lmb_myoffer_splash_ad_bottom_bg = 2131362973;

        public static final int lmb_myoffer_splash_ad_bottom_container = 2131362974;

        public static final int lmb_myoffer_splash_ad_bottom_slide_hint = 2131362975;

        public static final int lmb_myoffer_splash_ad_bottom_slide_icon = 2131362976;

        public static final int lmb_myoffer_splash_ad_bottom_slide_title = 2131362977;

        public static final int lmb_myoffer_splash_ad_content_image_area = 2131362978;

        public static final int lmb_myoffer_splash_ad_cta_layout = 2131362979;

        public static final int lmb_myoffer_splash_ad_lable = 2131362980;

        public static final int lmb_myoffer_splash_ad_lable_area = 2131362981;

        public static final int lmb_myoffer_splash_ad_title = 2131362982;

        public static final int lmb_myoffer_splash_ambience_bg = 2131362983;

        public static final int lmb_myoffer_splash_bg = 2131362984;

        public static final int lmb_myoffer_splash_cta_shake = 2131362985;

        public static final int lmb_myoffer_splash_cta_text = 2131362986;

        public static final int lmb_myoffer_splash_desc = 2131362987;

        public static final int lmb_myoffer_splash_endcard_count_down_text = 2131362988;

        public static final int lmb_myoffer_splash_endcard_cta = 2131362989;

        public static final int lmb_myoffer_splash_endcard_desc = 2131362990;

        public static final int lmb_myoffer_splash_endcard_header_container = 2131362991;

        public static final int lmb_myoffer_splash_endcard_icon = 2131362992;

        public static final int lmb_myoffer_splash_endcard_shake_hint_text = 2131362993;

        public static final int lmb_myoffer_splash_endcard_title = 2131362994;

        public static final int lmb_myoffer_splash_endcard_top_bg = 2131362995;

        public static final int lmb_myoffer_splash_icon = 2131362996;

        public static final int lmb_myoffer_splash_root = 2131362997;

        public static final int lmb_myoffer_splash_shake_border_img = 2131362998;

        public static final int lmb_myoffer_splash_shake_hint_text = 2131362999;

        public static final int lmb_myoffer_splash_skip = 2131363000;

        public static final int lmb_myoffer_splash_skip_area = 2131363001;

        public static final int lmb_myoffer_splash_web = 2131363002;

        public static final int lmb_myoffer_template_bg_desc = 2131363003;

        public static final int lmb_myoffer_title_desc = 2131363004;

        public static final int lmb_myoffer_tv_banner_desc = 2131363005;

        public static final int lmb_myoffer_tv_banner_desc2 = 2131363006;

        public static final int lmb_myoffer_tv_banner_title = 2131363007;

        public static final int lmb_myoffer_tv_countdown_text = 2131363008;

        public static final int lmb_myoffer_tv_red_packet_number = 2131363009;

        public static final int lmb_myoffer_tv_reward_tips_icon_id = 2131363010;

        public static final int lmb_myoffer_tv_reward_tips_id = 2131363011;

        public static final int lmb_myoffer_tv_reward_tips_ll_id = 2131363012;

        public static final int lmb_myoffer_version_name = 2131363013;

        public static final int lmb_myoffer_wave_anim_image = 2131363014;

        public static final int lmb_myoffer_wave_anim_image2 = 2131363015;

        public static final int lmb_swipe_arrow_horizontal_full = 2131363016;

        public static final int lmb_swipe_arrow_vertical_full = 2131363017;

        public static final int lmb_swipe_cross_horizontal_full = 2131363018;

        public static final int lmb_swipe_cross_vertical_full = 2131363019;

        public static final int lmb_swipe_finger_cross = 2131363020;

        public static final int lmb_swipe_finger_horizontal = 2131363021;

        public static final int lmb_swipe_finger_vertical = 2131363022;

        public static final int lmb_swipe_hint_text = 2131363023;

        public static final int lmb_swipe_interaction_host = 2131363024;

        public static final int lmb_swipe_stack_cross = 2131363025;

        public static final int lmb_swipe_stack_horizontal = 2131363026;

        public static final int lmb_swipe_stack_vertical = 2131363027;

        public static final int lmb_tv_splash_shake_hint_icon = 2131363028;

        public static final int lmb_tv_splash_shake_hint_text = 2131363029;

        public static final int lmb_tv_splash_shake_view_hint_text = 2131363030;

        public static final int lmb_tv_splash_shake_view_icon = 2131363031;

        public static final int lmb_twist_arrows_phone_row = 2131363032;

        public static final int lmb_twist_bottom_guide_container = 2131363033;

        public static final int lmb_twist_left_arrow = 2131363034;

        public static final int lmb_twist_main_title = 2131363035;

        public static final int lmb_twist_phone_icon = 2131363036;

        public static final int lmb_twist_right_arrow = 2131363037;

        public static final int lmb_twist_subtitle = 2131363038;

        public static final int lmb_twist_title_subtitle_column = 2131363039;

        public static final int lmb_web_load_fail_refresh = 2131363040;

        public static final int view_main = 2131364669;
    }

    public static final class layout {
        private layout() {}

        public static final int lmb_base_myoffer_media_ad_view = 2131558592;

        public static final int lmb_confirm = 2131558593;

        public static final int lmb_myoffer_banner_ad_layout_300x250 = 2131558594;

        public static final int lmb_myoffer_banner_ad_layout_320x50 = 2131558595;

        public static final int lmb_myoffer_banner_ad_layout_320x90 = 2131558596;

        public static final int lmb_myoffer_banner_ad_layout_728x90 = 2131558597;

        public static final int lmb_myoffer_banner_ad_layout_no_main_res_320x90 = 2131558598;

        public static final int lmb_myoffer_banner_ad_layout_pure_picture = 2131558599;

        public static final int lmb_myoffer_banner_ad_layout_template = 2131558600;

        public static final int lmb_myoffer_banner_native_ad_layout_300x250 = 2131558601;

        public static final int lmb_myoffer_banner_native_ad_layout_320x50 = 2131558602;

        public static final int lmb_myoffer_banner_native_ad_layout_320x90 = 2131558603;

        public static final int lmb_myoffer_banner_native_ad_layout_728x90 = 2131558604;

        public static final int lmb_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558605;

        public static final int lmb_myoffer_close_cta_button_layout = 2131558606;

        public static final int lmb_myoffer_close_header_view = 2131558607;

        public static final int lmb_myoffer_confirm_dialog = 2131558608;

        public static final int lmb_myoffer_cta_button_layout = 2131558609;

        public static final int lmb_myoffer_endcard_improve_red_packet = 2131558610;

        public static final int lmb_myoffer_endcard_improve_rp_second_endcard = 2131558611;

        public static final int lmb_myoffer_endcard_improve_second_endcard = 2131558612;

        public static final int lmb_myoffer_feedback = 2131558613;

        public static final int lmb_myoffer_feedback_button = 2131558614;

        public static final int lmb_myoffer_feedback_land = 2131558615;

        public static final int lmb_myoffer_full_screen = 2131558616;

        public static final int lmb_myoffer_full_screen_top_panel = 2131558617;

        public static final int lmb_myoffer_g2c_inner_count_down_view = 2131558618;

        public static final int lmb_myoffer_g2c_v2_chop_once = 2131558619;

        public static final int lmb_myoffer_g2c_v2_finger_slide_up = 2131558620;

        public static final int lmb_myoffer_g2c_v2_finger_slide_up_s = 2131558621;

        public static final int lmb_myoffer_g2c_v2_full_orientation = 2131558622;

        public static final int lmb_myoffer_g2c_v2_gesture = 2131558623;

        public static final int lmb_myoffer_g2c_v2_gesture_v2 = 2131558624;

        public static final int lmb_myoffer_g2c_v2_hint_text = 2131558625;

        public static final int lmb_myoffer_g2c_v2_jump_confirm = 2131558626;

        public static final int lmb_myoffer_g2c_v2_lucky_bag = 2131558627;

        public static final int lmb_myoffer_g2c_v2_pic_vertify = 2131558628;

        public static final int lmb_myoffer_g2c_v2_puzzle_v2 = 2131558629;

        public static final int lmb_myoffer_g2c_v2_question_dialog = 2131558630;

        public static final int lmb_myoffer_guide_to_click = 2131558631;

        public static final int lmb_myoffer_guide_to_click_v2 = 2131558632;

        public static final int lmb_myoffer_h5_template_half_screen = 2131558633;

        public static final int lmb_myoffer_h5_template_splash = 2131558634;

        public static final int lmb_myoffer_half_screen_empty_info = 2131558635;

        public static final int lmb_myoffer_half_screen_horizontal = 2131558636;

        public static final int lmb_myoffer_half_screen_letter_vertical = 2131558637;

        public static final int lmb_myoffer_half_screen_vertical = 2131558638;

        public static final int lmb_myoffer_include_4_element = 2131558639;

        public static final int lmb_myoffer_include_4_element_banner = 2131558640;

        public static final int lmb_myoffer_include_4_element_with_disclaimer = 2131558641;

        public static final int lmb_myoffer_include_4_element_with_feedback = 2131558642;

        public static final int lmb_myoffer_include_4_element_withbg = 2131558643;

        public static final int lmb_myoffer_include_banner_video_play_fail = 2131558644;

        public static final int lmb_myoffer_include_guide2click_container = 2131558645;

        public static final int lmb_myoffer_include_guide2click_mask = 2131558646;

        public static final int lmb_myoffer_include_invalid_button = 2131558647;

        public static final int lmb_myoffer_include_splash_ad_layout_ad_label = 2131558648;

        public static final int lmb_myoffer_include_splash_ad_layout_skip_area = 2131558649;

        public static final int lmb_myoffer_include_video_play_fail = 2131558650;

        public static final int lmb_myoffer_inctask_count_down_skip = 2131558651;

        public static final int lmb_myoffer_inctask_qa = 2131558652;

        public static final int lmb_myoffer_large_cta_button_layout = 2131558653;

        public static final int lmb_myoffer_letter_full_screen = 2131558654;

        public static final int lmb_myoffer_letter_top_layout = 2131558655;

        public static final int lmb_myoffer_media_ad_view = 2131558656;

        public static final int lmb_myoffer_native_player_view = 2131558657;

        public static final int lmb_myoffer_panel_view_bottom_banner = 2131558658;

        public static final int lmb_myoffer_panel_view_bottom_banner_without_icon = 2131558659;

        public static final int lmb_myoffer_panel_view_empty_info = 2131558660;

        public static final int lmb_myoffer_panel_view_endcard_horizontal_portrait = 2131558661;

        public static final int lmb_myoffer_panel_view_endcard_landscape = 2131558662;

        public static final int lmb_myoffer_panel_view_endcard_landscape_without_icon = 2131558663;

        public static final int lmb_myoffer_panel_view_endcard_portrait_without_icon = 2131558664;

        public static final int lmb_myoffer_panel_view_endcard_vertical_portrait = 2131558665;

        public static final int lmb_myoffer_panel_view_full_screen_empty_info = 2131558666;

        public static final int lmb_myoffer_panel_view_horizontal = 2131558667;

        public static final int lmb_myoffer_panel_view_horizontal_without_icon = 2131558668;

        public static final int lmb_myoffer_panel_view_letter = 2131558669;

        public static final int lmb_myoffer_panel_view_vertical = 2131558670;

        public static final int lmb_myoffer_panel_view_vertical_without_icon = 2131558671;

        public static final int lmb_myoffer_scale_first = 2131558672;

        public static final int lmb_myoffer_scale_second = 2131558673;

        public static final int lmb_myoffer_scale_third = 2131558674;

        public static final int lmb_myoffer_shake_border_thumb = 2131558675;

        public static final int lmb_myoffer_shake_native_border_thumb = 2131558676;

        public static final int lmb_myoffer_shake_text_hint = 2131558677;

        public static final int lmb_myoffer_shake_text_hint_splash = 2131558678;

        public static final int lmb_myoffer_shake_text_hint_splash_bottom = 2131558679;

        public static final int lmb_myoffer_shake_text_hint_white = 2131558680;

        public static final int lmb_myoffer_simple_guide_to_click = 2131558681;

        public static final int lmb_myoffer_simple_guide_to_click_cta = 2131558682;

        public static final int lmb_myoffer_simple_guide_to_click_s = 2131558683;

        public static final int lmb_myoffer_simple_media_ad_view = 2131558684;

        public static final int lmb_myoffer_simple_player_banner_media_ad_view = 2131558685;

        public static final int lmb_myoffer_simple_player_media_ad_view = 2131558686;

        public static final int lmb_myoffer_simple_player_no_g2c_media_ad_view = 2131558687;

        public static final int lmb_myoffer_special_note = 2131558688;

        public static final int lmb_myoffer_special_note_simple = 2131558689;

        public static final int lmb_myoffer_splash_ad_layout_asseblem_card_horizontal = 2131558690;

        public static final int lmb_myoffer_splash_ad_layout_asseblem_card_vertical = 2131558691;

        public static final int lmb_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558692;

        public static final int lmb_myoffer_splash_ad_layout_asseblem_vertical_port = 2131558693;

        public static final int lmb_myoffer_splash_ad_layout_single_bottom_slide = 2131558694;

        public static final int lmb_myoffer_splash_ad_layout_single_land = 2131558695;

        public static final int lmb_myoffer_splash_ad_layout_single_port = 2131558696;

        public static final int lmb_myoffer_splash_endcard = 2131558697;

        public static final int lmb_myoffer_splash_shake_button = 2131558698;

        public static final int lmb_myoffer_splash_shake_hint_text = 2131558699;

        public static final int lmb_myoffer_template_left_image = 2131558700;

        public static final int lmb_myoffer_template_left_text = 2131558701;

        public static final int lmb_myoffer_template_text_float = 2131558702;

        public static final int lmb_myoffer_template_top_image = 2131558703;

        public static final int lmb_myoffer_template_top_text = 2131558704;

        public static final int lmb_myoffer_thirdparty_full_screen = 2131558705;

        public static final int lmb_myoffer_web_banner_ad_layout = 2131558706;

        public static final int lmb_myoffer_web_splash_ad_layout = 2131558707;

        public static final int lmb_swipe_g2c_v2_guide = 2131558708;

        public static final int lmb_twist_g2c_v2_guide = 2131558709;

        public static final int lmb_web_load_fail_refresh = 2131558710;
    }

    public static final class string {
        private string() {}

        public static final int lmb_basead_ad_text = 2131952372;

        public static final int lmb_basead_click_empty = 2131952373;

        public static final int lmb_basead_click_fail = 2131952374;

        public static final int lmb_btn_cancel = 2131952375;

        public static final int lmb_btn_install = 2131952376;

        public static final int lmb_btn_install_tip = 2131952377;

        public static final int lmb_btn_open = 2131952378;

        public static final int lmb_btn_open_tip = 2131952379;

        public static final int lmb_confirm_dialog_application_desc = 2131952380;

        public static final int lmb_confirm_dialog_application_permission = 2131952381;

        public static final int lmb_confirm_dialog_download_now = 2131952382;

        public static final int lmb_confirm_dialog_give_up = 2131952383;

        public static final int lmb_confirm_dialog_install_give_up = 2131952384;

        public static final int lmb_confirm_dialog_privacy_agreement = 2131952385;

        public static final int lmb_confirm_dialog_publisher = 2131952386;

        public static final int lmb_confirm_dialog_version = 2131952387;

        public static final int lmb_cta_download_finished = 2131952388;

        public static final int lmb_cta_download_installed = 2131952389;

        public static final int lmb_cta_download_paused = 2131952390;

        public static final int lmb_cta_downloading = 2131952391;

        public static final int lmb_g2c_swipe_hint_text = 2131952392;

        public static final int lmb_g2c_twist_main_title = 2131952393;

        public static final int lmb_g2c_twist_subtitle = 2131952394;

        public static final int lmb_location_allow = 2131952395;

        public static final int lmb_location_ask_title = 2131952396;

        public static final int lmb_location_deny = 2131952397;

        public static final int lmb_myoffer_anim_reward_exit_confirm_continue = 2131952398;

        public static final int lmb_myoffer_anim_reward_exit_confirm_msg = 2131952399;

        public static final int lmb_myoffer_click_no_response = 2131952400;

        public static final int lmb_myoffer_confirm_msg = 2131952401;

        public static final int lmb_myoffer_continue = 2131952402;

        public static final int lmb_myoffer_count_down_finish_rewarded = 2131952403;

        public static final int lmb_myoffer_count_down_to_rewarded = 2131952404;

        public static final int lmb_myoffer_cta_install_now = 2131952405;

        public static final int lmb_myoffer_cta_learn_more = 2131952406;

        public static final int lmb_myoffer_feedback_abnormal = 2131952407;

        public static final int lmb_myoffer_feedback_black_white_screen = 2131952408;

        public static final int lmb_myoffer_feedback_can_not_close = 2131952409;

        public static final int lmb_myoffer_feedback_fraud_ads = 2131952410;

        public static final int lmb_myoffer_feedback_hint = 2131952411;

        public static final int lmb_myoffer_feedback_induce_click = 2131952412;

        public static final int lmb_myoffer_feedback_not_interesting = 2131952413;

        public static final int lmb_myoffer_feedback_plagiarism = 2131952414;

        public static final int lmb_myoffer_feedback_report = 2131952415;

        public static final int lmb_myoffer_feedback_submit = 2131952416;

        public static final int lmb_myoffer_feedback_suggestion = 2131952417;

        public static final int lmb_myoffer_feedback_text = 2131952418;

        public static final int lmb_myoffer_feedback_video_freeze = 2131952419;

        public static final int lmb_myoffer_feedback_violation_of_laws = 2131952420;

        public static final int lmb_myoffer_feedback_vulgar_porn = 2131952421;

        public static final int lmb_myoffer_g2c_chop_once_subtitle = 2131952422;

        public static final int lmb_myoffer_g2c_chop_once_title = 2131952423;

        public static final int lmb_myoffer_g2c_fuu_ori_hint = 2131952424;

        public static final int lmb_myoffer_g2c_fuu_ori_hint_small = 2131952425;

        public static final int lmb_myoffer_g2c_hint_text = 2131952426;

        public static final int lmb_myoffer_g2c_inner_ct_cta = 2131952427;

        public static final int lmb_myoffer_g2c_inner_ct_hint = 2131952428;

        public static final int lmb_myoffer_g2c_inner_ct_subtitle = 2131952429;

        public static final int lmb_myoffer_g2c_inner_ct_tile_end = 2131952430;

        public static final int lmb_myoffer_g2c_inner_ct_tile_start = 2131952431;

        public static final int lmb_myoffer_g2c_inner_ct_title = 2131952432;

        public static final int lmb_myoffer_g2c_jump_confirm_hint_text1 = 2131952433;

        public static final int lmb_myoffer_g2c_jump_confirm_hint_text2 = 2131952434;

        public static final int lmb_myoffer_g2c_jump_confirm_ignore = 2131952435;

        public static final int lmb_myoffer_g2c_lucky_bag_subtitle = 2131952436;

        public static final int lmb_myoffer_g2c_lucky_bag_title = 2131952437;

        public static final int lmb_myoffer_g2c_puzzle_v2_hint = 2131952438;

        public static final int lmb_myoffer_g2c_puzzle_v2_subtitle = 2131952439;

        public static final int lmb_myoffer_g2c_puzzle_v2_title = 2131952440;

        public static final int lmb_myoffer_g2c_question_dialog_default_answer = 2131952441;

        public static final int lmb_myoffer_g2c_question_dialog_hint = 2131952442;

        public static final int lmb_myoffer_g2c_question_dialog_title = 2131952443;

        public static final int lmb_myoffer_g2c_seek_to_click = 2131952444;

        public static final int lmb_myoffer_g2c_slide_to_click = 2131952445;

        public static final int lmb_myoffer_g2c_slide_to_click2 = 2131952446;

        public static final int lmb_myoffer_give_up = 2131952447;

        public static final int lmb_myoffer_inctask_cts_completed = 2131952448;

        public static final int lmb_myoffer_inctask_cts_completed_cta = 2131952449;

        public static final int lmb_myoffer_inctask_cts_cta_text = 2131952450;

        public static final int lmb_myoffer_inctask_cts_hint = 2131952451;

        public static final int lmb_myoffer_inctask_cts_hint2 = 2131952452;

        public static final int lmb_myoffer_inctask_cts_subtitle = 2131952453;

        public static final int lmb_myoffer_inctask_cts_time = 2131952454;

        public static final int lmb_myoffer_inctask_cts_title = 2131952455;

        public static final int lmb_myoffer_inctask_qa_default_wrong = 2131952456;

        public static final int lmb_myoffer_inctask_qa_subtitle = 2131952457;

        public static final int lmb_myoffer_inctask_qa_title = 2131952458;

        public static final int lmb_myoffer_inctask_qa_toast_right = 2131952459;

        public static final int lmb_myoffer_inctask_qa_toast_wrong = 2131952460;

        public static final int lmb_myoffer_intercept_web_file_download = 2131952461;

        public static final int lmb_myoffer_minor_cta_text = 2131952462;

        public static final int lmb_myoffer_next_step = 2131952463;

        public static final int lmb_myoffer_panel_disclaimer = 2131952464;

        public static final int lmb_myoffer_panel_funtion = 2131952465;

        public static final int lmb_myoffer_panel_permission = 2131952466;

        public static final int lmb_myoffer_panel_privacy = 2131952467;

        public static final int lmb_myoffer_panel_version = 2131952468;

        public static final int lmb_myoffer_red_packet_bless_text = 2131952469;

        public static final int lmb_myoffer_red_packet_cta_text = 2131952470;

        public static final int lmb_myoffer_red_packet_currency = 2131952471;

        public static final int lmb_myoffer_red_packet_hint_link4_text = 2131952472;

        public static final int lmb_myoffer_red_packet_hint_linkother_text = 2131952473;

        public static final int lmb_myoffer_red_packet_title_text = 2131952474;

        public static final int lmb_myoffer_reward_exit_confirm_continue = 2131952475;

        public static final int lmb_myoffer_reward_exit_confirm_give_up = 2131952476;

        public static final int lmb_myoffer_reward_exit_confirm_msg = 2131952477;

        public static final int lmb_myoffer_reward_exit_tips_msg = 2131952478;

        public static final int lmb_myoffer_reward_tips = 2131952479;

        public static final int lmb_myoffer_reward_tips_rewarded = 2131952480;

        public static final int lmb_myoffer_rp_second_endcard_title = 2131952481;

        public static final int lmb_myoffer_rp_second_hint_link4_text = 2131952482;

        public static final int lmb_myoffer_rp_second_hint_linkother_text = 2131952483;

        public static final int lmb_myoffer_second_endcard_title = 2131952484;

        public static final int lmb_myoffer_shake_desc = 2131952485;

        public static final int lmb_myoffer_shake_full_title = 2131952486;

        public static final int lmb_myoffer_shake_full_title_download_type = 2131952487;

        public static final int lmb_myoffer_shake_simple_title = 2131952488;

        public static final int lmb_myoffer_shake_simple_title2 = 2131952489;

        public static final int lmb_myoffer_shake_title = 2131952490;

        public static final int lmb_myoffer_slide_hint = 2131952491;

        public static final int lmb_myoffer_special_note_cancel = 2131952492;

        public static final int lmb_myoffer_special_note_delay_click = 2131952493;

        public static final int lmb_myoffer_special_note_delay_click_simple = 2131952494;

        public static final int lmb_myoffer_splash_asseblem_card_cta_text = 2131952495;

        public static final int lmb_myoffer_splash_asseblem_card_title = 2131952496;

        public static final int lmb_myoffer_splash_bottom_hint = 2131952497;

        public static final int lmb_myoffer_splash_bottom_hint2 = 2131952498;

        public static final int lmb_myoffer_splash_skip_text = 2131952499;

        public static final int lmb_myoffer_sub_close_default_skip_text = 2131952500;

        public static final int lmb_myoffer_sub_close_default_text = 2131952501;

        public static final int lmb_myoffer_sub_close_default_title = 2131952502;

        public static final int lmb_myoffer_tap_for_detail = 2131952503;

        public static final int lmb_myoffer_tap_for_detail2 = 2131952504;

        public static final int lmb_myoffer_video_paly_fail_tips = 2131952505;

        public static final int lmb_myoffer_webview_reload = 2131952506;

        public static final int lmb_notification_click_to_install = 2131952507;

        public static final int lmb_notification_click_to_open = 2131952508;

        public static final int lmb_notification_click_to_retry = 2131952509;

        public static final int lmb_notification_continue_to_download = 2131952510;

        public static final int lmb_notification_in_download = 2131952511;

        public static final int lmb_notification_in_download_or_pause = 2131952512;

        public static final int lmb_notification_waiting_for_download = 2131952513;

        public static final int lmb_notification_waiting_for_download_or_pause = 2131952514;

        public static final int lmb_sample_dialog_confirm = 2131952515;

        public static final int lmb_sample_dialog_download_app = 2131952516;

        public static final int lmb_sample_dialog_give_up = 2131952517;

        public static final int lmb_sample_dialog_install_app = 2131952518;

        public static final int lmb_web_download_file_cancel = 2131952519;

        public static final int lmb_web_download_file_confirm = 2131952520;

        public static final int lmb_web_download_file_confirm_title = 2131952521;

        public static final int lmb_web_land_page_dialog_stay = 2131952522;

        public static final int lmb_web_land_page_dialog_title = 2131952523;

        public static final int lmb_web_land_page_dialog_yes = 2131952524;

        public static final int lmb_web_load_fail_hint = 2131952525;

        public static final int lmb_web_load_fail_refresh = 2131952526;
    }

    public static final class style {
        private style() {}

        public static final int lmb_myoffer_banner_close_view = 2132018363;

        public static final int lmb_myoffer_banner_privacy_text_style = 2132018364;

        public static final int lmb_myoffer_banner_versionname_text_style = 2132018365;

        public static final int lmb_myoffer_feedback_dialog = 2132018366;

        public static final int lmb_myoffer_feedback_textview_style = 2132018367;

        public static final int lmb_myoffer_feedback_textview_style_land = 2132018368;

        public static final int lmb_myoffer_feedback_title = 2132018369;

        public static final int lmb_myoffer_half_screen = 2132018370;

        public static final int lmb_myoffer_half_screen_fit_by_o = 2132018371;

        public static final int lmb_myoffer_single_line = 2132018372;

        public static final int lmb_myoffer_single_line_nofontpadding = 2132018373;

        public static final int lmb_style_full_screen_translucent_dialog = 2132018374;

        public static final int lmb_system_dialog = 2132018375;
    }

    public static final class xml {
        private xml() {}

        public static final int lmb_file_paths = 2132148226;
    }
}
