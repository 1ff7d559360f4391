/*
 * Maps drawable names to fixed int ids through static final fields on a nested class, so callers
 * can name a drawable by field instead of by raw number. The class holds no state and runs no
 * code: each field is a literal, and every value is read directly, with no call order or set-up
 * needed. Within the nested class the values rise strictly from top to bottom, so no two names
 * share an id. The values come in contiguous runs separated by gaps.
 */
package ru.truba.touchgallery;

/**
 * Resource ids.
 */
public final class TouchGalleryResources {
	/**
	 * Static nested class, so members are read as TouchGalleryResources.DrawableResources.name
	 * with no instance of either class; it only groups the drawable ids apart from any other kind
	 * of id.
	 */
	public static final class DrawableResources {
		/**
		 * Each field is static final with a literal initializer, which makes it a compile-time
		 * constant under Java rules: its value is copied into every class that reads it, so a
		 * changed value only reaches those classes once they are recompiled. Because the values
		 * are constant expressions they can also serve as switch case labels.
		 */
		public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
		public static final int abc_action_bar_item_background_material = 2131230727;
		public static final int abc_btn_borderless_material = 2131230728;
		public static final int abc_btn_check_material = 2131230729;
		/**
		 * Entries stay in the same order as their names, and here each id is one more than the
		 * entry before it, for example 2131230729 followed by 2131230730.
		 */
		public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
		public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
		public static final int abc_btn_colored_material = 2131230732;
		public static final int abc_btn_default_mtrl_shape = 2131230733;
		public static final int abc_btn_radio_material = 2131230734;
		public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
		public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
		/**
		 * The run that began at 2131230726 carries on unbroken through this block, one higher per
		 * entry, so this entry is 11 past the first.
		 */
		public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
		public static final int abc_cab_background_internal_bg = 2131230739;
		public static final int abc_cab_background_top_material = 2131230740;
		public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
		public static final int abc_control_background_material = 2131230742;
		public static final int abc_dialog_material_background = 2131230743;
		public static final int abc_edit_text_material = 2131230744;
		public static final int abc_ic_ab_back_material = 2131230745;
		public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
		public static final int abc_ic_clear_material = 2131230747;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
		public static final int abc_ic_go_search_api_material = 2131230749;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
		public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
		public static final int abc_ic_menu_overflow_material = 2131230752;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
		public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
		public static final int abc_ic_search_api_material = 2131230756;
		public static final int abc_ic_star_black_16dp = 2131230757;
		public static final int abc_ic_star_black_36dp = 2131230758;
		public static final int abc_ic_star_black_48dp = 2131230759;
		public static final int abc_ic_star_half_black_16dp = 2131230760;
		public static final int abc_ic_star_half_black_36dp = 2131230761;
		public static final int abc_ic_star_half_black_48dp = 2131230762;
		public static final int abc_ic_voice_search_api_material = 2131230763;
		/**
		 * Still in the first unbroken run: 2131230764 is 38 past the first value, matching its
		 * position as the 39th entry.
		 */
		public static final int abc_item_background_holo_dark = 2131230764;
		public static final int abc_item_background_holo_light = 2131230765;
		public static final int abc_list_divider_mtrl_alpha = 2131230766;
		public static final int abc_list_focused_holo = 2131230767;
		public static final int abc_list_longpressed_holo = 2131230768;
		public static final int abc_list_pressed_holo_dark = 2131230769;
		public static final int abc_list_pressed_holo_light = 2131230770;
		public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
		public static final int abc_list_selector_background_transition_holo_light = 2131230772;
		public static final int abc_list_selector_disabled_holo_dark = 2131230773;
		public static final int abc_list_selector_disabled_holo_light = 2131230774;
		public static final int abc_list_selector_holo_dark = 2131230775;
		public static final int abc_list_selector_holo_light = 2131230776;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
		public static final int abc_popup_background_mtrl_mult = 2131230778;
		public static final int abc_ratingbar_indicator_material = 2131230779;
		public static final int abc_ratingbar_material = 2131230780;
		public static final int abc_ratingbar_small_material = 2131230781;
		public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
		public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
		public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
		/**
		 * Ids in this stretch continue the step of one; the strict ordering means a duplicate
		 * value would also break the sequence and clash as a switch label.
		 */
		public static final int abc_seekbar_thumb_material = 2131230787;
		public static final int abc_seekbar_tick_mark_material = 2131230788;
		public static final int abc_seekbar_track_material = 2131230789;
		public static final int abc_spinner_mtrl_am_alpha = 2131230790;
		public static final int abc_spinner_textfield_background_material = 2131230791;
		public static final int abc_switch_thumb_material = 2131230792;
		public static final int abc_switch_track_mtrl_alpha = 2131230793;
		public static final int abc_tab_indicator_material = 2131230794;
		public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
		public static final int abc_text_cursor_material = 2131230796;
		public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
		public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
		public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
		public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
		public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
		public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
		public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
		public static final int abc_textfield_default_mtrl_alpha = 2131230804;
		public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
		public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
		public static final int abc_textfield_search_material = 2131230807;
		/**
		 * This is the last entry of the first unbroken run, which covers 2131230726 to 2131230808,
		 * that is 83 ids.
		 */
		public static final int abc_vector_test = 2131230808;
		/**
		 * The sequence jumps here from 2131230808 to 2131230814, a step of 6, so the values are
		 * not all consecutive and callers must not compute an id by adding an offset to another
		 * one.
		 */
		public static final int avd_hide_password = 2131230814;
		public static final int avd_show_password = 2131230815;
		/**
		 * Another gap: 2131230815 is followed by 2131230860, a step of 45, and the next entry
		 * steps by 2 more.
		 */
		public static final int close = 2131230860;
		/**
		 * This block runs unbroken from 2131230862 to 2131230889, which is 2131230889 minus
		 * 2131230862 plus one, or 28 ids.
		 */
		public static final int com_facebook_auth_dialog_background = 2131230862;
		public static final int com_facebook_auth_dialog_cancel_background = 2131230863;
		public static final int com_facebook_auth_dialog_header_background = 2131230864;
		public static final int com_facebook_button_background = 2131230865;
		public static final int com_facebook_button_icon = 2131230866;
		public static final int com_facebook_button_icon_blue = 2131230867;
		public static final int com_facebook_button_icon_white = 2131230868;
		public static final int com_facebook_button_like_background = 2131230869;
		public static final int com_facebook_button_like_icon_selected = 2131230870;
		public static final int com_facebook_button_login_background = 2131230871;
		public static final int com_facebook_button_login_logo = 2131230872;
		public static final int com_facebook_button_login_silver_background = 2131230873;
		public static final int com_facebook_button_send_background = 2131230874;
		public static final int com_facebook_button_send_icon_blue = 2131230875;
		public static final int com_facebook_button_send_icon_white = 2131230876;
		public static final int com_facebook_close = 2131230877;
		public static final int com_facebook_favicon_blue = 2131230878;
		public static final int com_facebook_profile_picture_blank_portrait = 2131230879;
		public static final int com_facebook_profile_picture_blank_square = 2131230880;
		public static final int com_facebook_send_button_icon = 2131230881;
		public static final int com_facebook_tooltip_black_background = 2131230882;
		public static final int com_facebook_tooltip_black_bottomnub = 2131230883;
		public static final int com_facebook_tooltip_black_topnub = 2131230884;
		public static final int com_facebook_tooltip_black_xout = 2131230885;
		public static final int com_facebook_tooltip_blue_background = 2131230886;
		public static final int com_facebook_tooltip_blue_bottomnub = 2131230887;
		public static final int com_facebook_tooltip_blue_topnub = 2131230888;
		public static final int com_facebook_tooltip_blue_xout = 2131230889;
		/**
		 * Continues straight on from the previous block with no gap, 2131230889 then 2131230890,
		 * and runs to 2131230908, covering 19 ids.
		 */
		public static final int common_full_open_on_phone = 2131230890;
		public static final int common_google_signin_btn_icon_dark = 2131230891;
		public static final int common_google_signin_btn_icon_dark_focused = 2131230892;
		public static final int common_google_signin_btn_icon_dark_normal = 2131230893;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2131230894;
		public static final int common_google_signin_btn_icon_disabled = 2131230895;
		public static final int common_google_signin_btn_icon_light = 2131230896;
		public static final int common_google_signin_btn_icon_light_focused = 2131230897;
		public static final int common_google_signin_btn_icon_light_normal = 2131230898;
		public static final int common_google_signin_btn_icon_light_normal_background = 2131230899;
		public static final int common_google_signin_btn_text_dark = 2131230900;
		public static final int common_google_signin_btn_text_dark_focused = 2131230901;
		public static final int common_google_signin_btn_text_dark_normal = 2131230902;
		public static final int common_google_signin_btn_text_dark_normal_background = 2131230903;
		public static final int common_google_signin_btn_text_disabled = 2131230904;
		public static final int common_google_signin_btn_text_light = 2131230905;
		public static final int common_google_signin_btn_text_light_focused = 2131230906;
		public static final int common_google_signin_btn_text_light_normal = 2131230907;
		public static final int common_google_signin_btn_text_light_normal_background = 2131230908;
		/**
		 * Here the values skip two numbers, going from 2131230908 to 2131230911.
		 */
		public static final int ct_audio = 2131230911;
		/**
		 * A short unbroken run of six ids, 2131230918 to 2131230923, after a step of 7 from the
		 * entry above.
		 */
		public static final int design_bottom_navigation_item_background = 2131230918;
		public static final int design_fab_background = 2131230919;
		public static final int design_ic_visibility = 2131230920;
		public static final int design_ic_visibility_off = 2131230921;
		public static final int design_password_eye = 2131230922;
		public static final int design_snackbar_background = 2131230923;
		/**
		 * Two consecutive ids, 2131230940 and 2131230941, after a step of 17 from 2131230923.
		 */
		public static final int googleg_disabled_color_18 = 2131230940;
		public static final int googleg_standard_color_18 = 2131230941;
		/**
		 * These two entries stand alone, at 2131230961 and 2131230978, with steps of 20 and 17
		 * around them.
		 */
		public static final int ic_fullscreen_expand = 2131230961;
		public static final int icon_product_no_image = 2131230978;
		/**
		 * The longest unbroken run here begins at 2131230985 and ends at 2131231043, so it holds
		 * 2131231043 minus 2131230985 plus one, or 59 ids, one per entry.
		 */
		public static final int intercom_article_reaction_background = 2131230985;
		public static final int intercom_article_title_bar_background = 2131230986;
		public static final int intercom_back = 2131230987;
		public static final int intercom_border = 2131230988;
		public static final int intercom_bottom_shadow = 2131230989;
		public static final int intercom_bubble_background = 2131230990;
		public static final int intercom_chat_bubble = 2131230991;
		public static final int intercom_chat_icon = 2131230992;
		public static final int intercom_circular_shadow = 2131230993;
		public static final int intercom_close = 2131230994;
		public static final int intercom_compose = 2131230995;
		public static final int intercom_composer_circular_ripple = 2131230996;
		public static final int intercom_composer_close_icon = 2131230997;
		public static final int intercom_composer_dark_circle = 2131230998;
		public static final int intercom_composer_gallery_expand = 2131230999;
		public static final int intercom_composer_ic_send = 2131231000;
		public static final int intercom_composer_progress_wheel = 2131231001;
		public static final int intercom_composer_send_background = 2131231002;
		public static final int intercom_composer_send_icon = 2131231003;
		public static final int intercom_composer_undo_icon = 2131231004;
		public static final int intercom_composer_white_circle = 2131231005;
		public static final int intercom_conversation_card_background = 2131231006;
		public static final int intercom_default_avatar_icon = 2131231007;
		public static final int intercom_empty_state_fade = 2131231008;
		public static final int intercom_error = 2131231009;
		public static final int intercom_expand_arrow = 2131231010;
		public static final int intercom_icn_attachment = 2131231011;
		public static final int intercom_icn_fb = 2131231012;
		public static final int intercom_icn_twitter = 2131231013;
		/**
		 * Midway through that run: 2131231014 is 29 past its start, matching its place as the 30th
		 * entry.
		 */
		public static final int intercom_input_gallery = 2131231014;
		public static final int intercom_input_gif = 2131231015;
		public static final int intercom_input_text = 2131231016;
		public static final int intercom_is_typing_grey_dot = 2131231017;
		public static final int intercom_launcher_icon = 2131231018;
		public static final int intercom_link_bg = 2131231019;
		public static final int intercom_linkedin = 2131231020;
		public static final int intercom_logo = 2131231021;
		public static final int intercom_message_error = 2131231022;
		public static final int intercom_note_background = 2131231023;
		public static final int intercom_open_help_center = 2131231024;
		public static final int intercom_part_fade_bottom = 2131231025;
		public static final int intercom_play_arrow = 2131231026;
		public static final int intercom_post_gradient = 2131231027;
		public static final int intercom_preview_pill = 2131231028;
		public static final int intercom_progress_wheel = 2131231029;
		public static final int intercom_push_icon = 2131231030;
		public static final int intercom_rounded_image_preview = 2131231031;
		public static final int intercom_rounded_rect = 2131231032;
		public static final int intercom_rounded_toast = 2131231033;
		public static final int intercom_search_icon = 2131231034;
		public static final int intercom_search_rect = 2131231035;
		public static final int intercom_shadow = 2131231036;
		public static final int intercom_snooze = 2131231037;
		public static final int intercom_solid_circle = 2131231038;
		public static final int intercom_top_shadow = 2131231039;
		public static final int intercom_twitter = 2131231040;
		public static final int intercom_unread_dot = 2131231041;
		public static final int intercom_video_thumbnail_fallback = 2131231042;
		/**
		 * This value, 2131231043, closes the 59-entry run; the next entry steps by 19.
		 */
		public static final int intercom_white_cursor = 2131231043;
		/**
		 * Nine consecutive ids, 2131231062 to 2131231070.
		 */
		public static final int messenger_bubble_large_blue = 2131231062;
		public static final int messenger_bubble_large_white = 2131231063;
		public static final int messenger_bubble_small_blue = 2131231064;
		public static final int messenger_bubble_small_white = 2131231065;
		public static final int messenger_button_blue_bg_round = 2131231066;
		public static final int messenger_button_blue_bg_selector = 2131231067;
		public static final int messenger_button_send_round_shadow = 2131231068;
		public static final int messenger_button_white_bg_round = 2131231069;
		public static final int messenger_button_white_bg_selector = 2131231070;
		/**
		 * Standing alone at 2131231076, six past the end of the run above.
		 */
		public static final int navigation_empty_icon = 2131231076;
		/**
		 * Twelve consecutive ids, 2131231084 to 2131231095, following a step of 8.
		 */
		public static final int notification_action_background = 2131231084;
		public static final int notification_bg = 2131231085;
		public static final int notification_bg_low = 2131231086;
		public static final int notification_bg_low_normal = 2131231087;
		public static final int notification_bg_low_pressed = 2131231088;
		public static final int notification_bg_normal = 2131231089;
		public static final int notification_bg_normal_pressed = 2131231090;
		public static final int notification_icon_background = 2131231091;
		public static final int notification_template_icon_bg = 2131231092;
		public static final int notification_template_icon_low_bg = 2131231093;
		public static final int notification_tile_bg = 2131231094;
		public static final int notify_panel_notification_icon_bg = 2131231095;
		/**
		 * The file ends with two consecutive ids, 2131231148 and 2131231149, after a step of 53
		 * from 2131231095; all values remain strictly rising to the last entry.
		 */
		public static final int tooltip_frame_dark = 2131231148;
		public static final int tooltip_frame_light = 2131231149;
	}
}
