/*
 * Gives each view and tag id of the app a name in this class, every field holding the same int as
 * the R.id field it copies, so callers can refer to ids through one type. There are no methods and
 * no mutable state: each field is static final and is assigned once, during class initialization.
 * Fields are in ASCII name order, with capitals before underscore before lower case, which is why
 * ela_eventAdd precedes ela_event_id. Renaming or removing an id in the layout XML breaks
 * compilation here until the matching right-hand side is changed too.
 */
package com.solrotia.android.communicator;

/**
 * View and tag ids, taken from the aapt-made R.
 */
public final class IdResources
{
    /**
     * Passing this to findViewById returns null, not an exception, when the searched view tree
     * holds no view with this id. Lookups therefore depend on the right layout having been
     * inflated first.
     */
    public static final int aca_instruct = R.id.aca_instruct;

    /**
     * This is the only id here without a group prefix. Its value is whatever
     * R.id.actionbarsavecancel holds, and nothing in this class ties it to a particular layout.
     */
    public static final int actionbarsavecancel = R.id.actionbarsavecancel;

    /**
     * The ajesa_ ids and the ajesra_ ids below differ by one letter but are separate groups. Using
     * one in place of the other compiles, yet finds no view unless the matching layout is in the
     * searched tree.
     */
    public static final int ajesa_school_name = R.id.ajesa_school_name;

    public static final int ajesa_search_btn = R.id.ajesa_search_btn;

    public static final int ajesa_state = R.id.ajesa_state;

    public static final int ajesra_filter = R.id.ajesra_filter;

    /**
     * Ids numbered 1 to 3 recur in every row built from the same row layout. findViewById called
     * on one row view searches only that row's subtree, so each call yields the view of that row.
     */
    public static final int ajesra_list_item_line_1 = R.id.ajesra_list_item_line_1;

    public static final int ajesra_list_item_line_2 = R.id.ajesra_list_item_line_2;

    public static final int ajesra_list_item_line_3 = R.id.ajesra_list_item_line_3;

    /**
     * baod_cancel_btn and baod_save_btn share their suffixes with baop_cancel_btn and
     * baop_save_btn. The values differ because each comes from its own R.id name, so a click
     * handler that switches on getId must list the exact ones it handles.
     */
    public static final int baod_cancel_btn = R.id.baod_cancel_btn;

    public static final int baod_cash_amt = R.id.baod_cash_amt;

    public static final int baod_checks_amt = R.id.baod_checks_amt;

    public static final int baod_save_btn = R.id.baod_save_btn;

    public static final int baop_cancel_btn = R.id.baop_cancel_btn;

    /**
     * A name ending in _seg and one ending in _seg_yes form a parent and a child. A check of which
     * option is selected compares against the child id, because the parent's id would match no
     * selected child.
     */
    public static final int baop_coupon_seg = R.id.baop_coupon_seg;

    public static final int baop_coupon_seg_yes = R.id.baop_coupon_seg_yes;

    public static final int baop_event_type_container = R.id.baop_event_type_container;

    public static final int baop_first_name = R.id.baop_first_name;

    public static final int baop_grade = R.id.baop_grade;

    public static final int baop_last_name = R.id.baop_last_name;

    /**
     * baop_offline_cash and baop_offline_checks end in the same words as baod_cash_amt and
     * baod_checks_amt, but they are distinct ids. Each form's fields must be looked up by its own
     * names.
     */
    public static final int baop_offline_cash = R.id.baop_offline_cash;

    public static final int baop_offline_checks = R.id.baop_offline_checks;

    public static final int baop_pup_seg = R.id.baop_pup_seg;

    public static final int baop_pup_seg_yes = R.id.baop_pup_seg_yes;

    public static final int baop_save_btn = R.id.baop_save_btn;

    public static final int baop_teacher = R.id.baop_teacher;

    public static final int baop_type_seg = R.id.baop_type_seg;

    /**
     * These are the two choices under baop_type_seg. App resource ids are never View.NO_ID (-1),
     * so a selection reported as -1 matches neither, and a switch over them needs a default branch
     * for that case.
     */
    public static final int baop_type_seg_hoops = R.id.baop_type_seg_hoops;

    public static final int baop_type_seg_jump = R.id.baop_type_seg_jump;

    /**
     * The bia_ ids below form one group. Five of them share the bia_footer_ prefix, and three of
     * those are the email, phone and text buttons.
     */
    public static final int bia_additional_team_text = R.id.bia_additional_team_text;

    public static final int bia_badge_image = R.id.bia_badge_image;

    public static final int bia_description = R.id.bia_description;

    public static final int bia_footer_email_btn = R.id.bia_footer_email_btn;

    public static final int bia_footer_line = R.id.bia_footer_line;

    public static final int bia_footer_ll = R.id.bia_footer_ll;

    public static final int bia_footer_phone_btn = R.id.bia_footer_phone_btn;

    public static final int bia_footer_text_btn = R.id.bia_footer_text_btn;

    public static final int bia_title = R.id.bia_title;

    /**
     * The cc_ group holds one id per outgoing channel (email, facebook, linkedin, phone, sms,
     * twitter) plus cc_purpose and a cancel button. A channel button added to the layout needs a
     * new field here before it can be reached by name through this class.
     */
    public static final int cc_cancel_btn = R.id.cc_cancel_btn;

    public static final int cc_email_btn = R.id.cc_email_btn;

    public static final int cc_facebook_btn = R.id.cc_facebook_btn;

    public static final int cc_linkedin_btn = R.id.cc_linkedin_btn;

    public static final int cc_phone_btn = R.id.cc_phone_btn;

    public static final int cc_purpose = R.id.cc_purpose;

    public static final int cc_sms_btn = R.id.cc_sms_btn;

    public static final int cc_twitter_btn = R.id.cc_twitter_btn;

    /**
     * cp_actionbar_ and pp_actionbar_ ids share suffixes but come from separate R.id names. A
     * handler matching one screen's save button therefore does not match the other's.
     */
    public static final int cp_actionbar_cancel_btn = R.id.cp_actionbar_cancel_btn;

    public static final int cp_actionbar_save_btn = R.id.cp_actionbar_save_btn;

    /**
     * cp_all_button pairs with cp_none_button further down. Name order splits such pairs, so
     * search by suffix when changing one.
     */
    public static final int cp_all_button = R.id.cp_all_button;

    public static final int cp_header_message = R.id.cp_header_message;

    /**
     * The cp_list_item_ ids recur in each list row. A lookup on the activity instead of on the row
     * view would return the first match in the whole tree rather than the one in the intended row.
     */
    public static final int cp_list_item_body = R.id.cp_list_item_body;

    public static final int cp_list_item_comment = R.id.cp_list_item_comment;

    public static final int cp_list_item_detail = R.id.cp_list_item_detail;

    public static final int cp_list_item_post_image = R.id.cp_list_item_post_image;

    public static final int cp_list_item_select_btn = R.id.cp_list_item_select_btn;

    public static final int cp_list_item_subject = R.id.cp_list_item_subject;

    public static final int cp_list_item_title = R.id.cp_list_item_title;

    public static final int cp_none_button = R.id.cp_none_button;

    public static final int cpa_title = R.id.cpa_title;

    /**
     * The da_dialog_ ids belong to whatever layout a dialog inflates. A lookup on the activity's
     * own view tree does not reach views shown in a separate dialog window.
     */
    public static final int da_dialog_password = R.id.da_dialog_password;

    public static final int da_dialog_username = R.id.da_dialog_username;

    public static final int da_donation_count = R.id.da_donation_count;

    public static final int da_end_goal = R.id.da_end_goal;

    public static final int da_event_date = R.id.da_event_date;

    public static final int da_event_icon = R.id.da_event_icon;

    public static final int da_event_myteam = R.id.da_event_myteam;

    public static final int da_event_name = R.id.da_event_name;

    public static final int da_events_btn = R.id.da_events_btn;

    public static final int da_fbcopilot_btn = R.id.da_fbcopilot_btn;

    /**
     * Names ending in _separator share a stem with a button id: da_fbcopilot_btn, da_info_btn and
     * da_person_btn each have one. Each of the two is a separate id, so a change made through one
     * id does not reach the other view.
     */
    public static final int da_fbcopilot_btn_separator = R.id.da_fbcopilot_btn_separator;

    public static final int da_fundraising_progress_bar = R.id.da_fundraising_progress_bar;

    public static final int da_give_now_btn = R.id.da_give_now_btn;

    public static final int da_info_btn = R.id.da_info_btn;

    public static final int da_info_btn_separator = R.id.da_info_btn_separator;

    public static final int da_item_closed = R.id.da_item_closed;

    public static final int da_overview_header = R.id.da_overview_header;

    public static final int da_overview_shadow = R.id.da_overview_shadow;

    public static final int da_person_btn = R.id.da_person_btn;

    public static final int da_person_btn_separator = R.id.da_person_btn_separator;

    public static final int da_progress_basic = R.id.da_progress_basic;

    public static final int da_progress_webview = R.id.da_progress_webview;

    public static final int da_raised_so_far_amount = R.id.da_raised_so_far_amount;

    public static final int da_recruit_btn = R.id.da_recruit_btn;

    public static final int da_refresh_btn = R.id.da_refresh_btn;

    public static final int da_request_donations_btn = R.id.da_request_donations_btn;

    public static final int da_send_reminders_btn = R.id.da_send_reminders_btn;

    public static final int da_thank_donor_btn = R.id.da_thank_donor_btn;

    /**
     * da_thank_donor_btn_wrap is a separate id from da_thank_donor_btn. Calls made on the view
     * found by one do not change the view found by the other.
     */
    public static final int da_thank_donor_btn_wrap = R.id.da_thank_donor_btn_wrap;

    public static final int don_list_item_amount = R.id.don_list_item_amount;

    public static final int don_list_item_date = R.id.don_list_item_date;

    public static final int don_list_item_name = R.id.don_list_item_name;

    public static final int don_list_item_team = R.id.don_list_item_team;

    public static final int don_sort_dir_btn = R.id.don_sort_dir_btn;

    public static final int don_sort_key_spinner = R.id.don_sort_key_spinner;

    /**
     * Where ela_context_delete and ela_context_view label menu items, MenuItem.getItemId returns
     * this same int. A switch in onContextItemSelected can then compare against these fields.
     */
    public static final int ela_context_delete = R.id.ela_context_delete;

    public static final int ela_context_view = R.id.ela_context_view;

    /**
     * This name is in camel case, unlike its neighbours. It must match R.id.ela_eventAdd exactly,
     * so it is used as it stands.
     */
    public static final int ela_eventAdd = R.id.ela_eventAdd;

    /**
     * ela_event_id and ela_supporter_id have no widget suffix. As R.id values they can serve as
     * View.setTag keys, which Android rejects with IllegalArgumentException unless the key is a
     * resource id.
     */
    public static final int ela_event_id = R.id.ela_event_id;

    public static final int ela_list_item_closed = R.id.ela_list_item_closed;

    public static final int ela_list_item_event_date = R.id.ela_list_item_event_date;

    public static final int ela_list_item_event_name = R.id.ela_list_item_event_name;

    public static final int ela_list_item_icon = R.id.ela_list_item_icon;

    public static final int ela_list_item_separator = R.id.ela_list_item_separator;

    public static final int ela_supporter_id = R.id.ela_supporter_id;

    /**
     * gna_list_item_amount and gna_list_item_label recur per row, so each lookup must start from
     * the row view to get that row's child.
     */
    public static final int gna_list_item_amount = R.id.gna_list_item_amount;

    public static final int gna_list_item_label = R.id.gna_list_item_label;

    /**
     * ic_btn1 to ic_btn4 and ic_cancel_btn are five distinct ids. The digits in the names bear no
     * relation to the int values, and aapt does not promise consecutive numbers, so mapping a
     * clicked view to a position must list each id explicitly.
     */
    public static final int ic_btn1 = R.id.ic_btn1;

    public static final int ic_btn2 = R.id.ic_btn2;

    public static final int ic_btn3 = R.id.ic_btn3;

    public static final int ic_btn4 = R.id.ic_btn4;

    public static final int ic_cancel_btn = R.id.ic_cancel_btn;

    public static final int lia_cancel_btn = R.id.lia_cancel_btn;

    public static final int lia_link_description = R.id.lia_link_description;

    public static final int lia_link_title = R.id.lia_link_title;

    public static final int lia_post_btn = R.id.lia_post_btn;

    public static final int lia_status_update = R.id.lia_status_update;

    /**
     * This lower-camel name is kept exactly as R.id.linkedin_webView spells it. Any rename must be
     * made on both sides.
     */
    public static final int linkedin_webView = R.id.linkedin_webView;

    public static final int nepca_cancel_btn = R.id.nepca_cancel_btn;

    public static final int nepca_existing_btn = R.id.nepca_existing_btn;

    public static final int nepca_new_btn = R.id.nepca_new_btn;

    public static final int oaa_webview = R.id.oaa_webview;

    public static final int pp_actionbar_cancel_btn = R.id.pp_actionbar_cancel_btn;

    public static final int pp_actionbar_save_btn = R.id.pp_actionbar_save_btn;

    public static final int pp_camera_btn = R.id.pp_camera_btn;

    public static final int pp_edit_btn = R.id.pp_edit_btn;

    public static final int pp_final_image_view = R.id.pp_final_image_view;

    /**
     * The pp_ ids pair an _edit view with a _text view for the header, subheader, media caption
     * and story. Each pair is two separate ids, so switching between showing and editing touches
     * both.
     */
    public static final int pp_header_edit = R.id.pp_header_edit;

    public static final int pp_header_text = R.id.pp_header_text;

    public static final int pp_image_switcher = R.id.pp_image_switcher;

    public static final int pp_main_content = R.id.pp_main_content;

    public static final int pp_mediacaption_edit = R.id.pp_mediacaption_edit;

    public static final int pp_mediacaption_text = R.id.pp_mediacaption_text;

    public static final int pp_page_header = R.id.pp_page_header;

    public static final int pp_preview_btn = R.id.pp_preview_btn;

    public static final int pp_story_edit = R.id.pp_story_edit;

    public static final int pp_story_text = R.id.pp_story_text;

    public static final int pp_subheader_edit = R.id.pp_subheader_edit;

    public static final int pp_subheader_text = R.id.pp_subheader_text;

    /**
     * pp_switch1 to pp_switch4 are four separate ids whose values need not run in sequence. One
     * cannot be computed from another by adding 1.
     */
    public static final int pp_switch1 = R.id.pp_switch1;

    public static final int pp_switch2 = R.id.pp_switch2;

    public static final int pp_switch3 = R.id.pp_switch3;

    public static final int pp_switch4 = R.id.pp_switch4;

    /**
     * ra_endDate_btn sorts after ra_startDate_btn's neighbour only by name order. Both keep the
     * camel case of their R.id names.
     */
    public static final int ra_endDate_btn = R.id.ra_endDate_btn;

    public static final int ra_filter_by_name = R.id.ra_filter_by_name;

    public static final int ra_startDate_btn = R.id.ra_startDate_btn;

    /**
     * The tca_ group is the largest here. Several of its suffixes (search_button, search_frame,
     * search_text, seg, seg_0, seg_1, tag_badge_id) reappear under tl_, and each prefix keeps its
     * own values.
     */
    public static final int tca_add_offline_student = R.id.tca_add_offline_student;

    public static final int tca_award_button = R.id.tca_award_button;

    public static final int tca_controls = R.id.tca_controls;

    public static final int tca_email_team = R.id.tca_email_team;

    public static final int tca_footer = R.id.tca_footer;

    public static final int tca_header_teamname = R.id.tca_header_teamname;

    public static final int tca_info_btn = R.id.tca_info_btn;

    public static final int tca_list_item_separator = R.id.tca_list_item_separator;

    public static final int tca_search_button = R.id.tca_search_button;

    public static final int tca_search_frame = R.id.tca_search_frame;

    public static final int tca_search_text = R.id.tca_search_text;

    public static final int tca_seg = R.id.tca_seg;

    /**
     * tca_seg_0 and tca_seg_1 carry index-like suffixes, but the ints are unrelated resource ids.
     * Mapping a selected child to 0 or 1 must compare against these fields rather than read the
     * digit from the name.
     */
    public static final int tca_seg_0 = R.id.tca_seg_0;

    public static final int tca_seg_1 = R.id.tca_seg_1;

    /**
     * This is a tag key. View.setTag(int, Object) throws IllegalArgumentException unless the key
     * is a resource id such as this one, so tag keys have to be declared as ids rather than made
     * up as plain numbers.
     */
    public static final int tca_tag_badge_id = R.id.tca_tag_badge_id;

    /**
     * This value is distinct from tca_tag_badge_id. One view can therefore hold a badge tag and a
     * team-member tag at once without one overwriting the other.
     */
    public static final int tca_tag_teammember_id = R.id.tca_tag_teammember_id;

    /**
     * The tca_teammember_row_ ids recur in every team-member row, so each lookup starts from the
     * row view to reach that row's children.
     */
    public static final int tca_teammember_row_badge_container = R.id.tca_teammember_row_badge_container;

    public static final int tca_teammember_row_divider = R.id.tca_teammember_row_divider;

    public static final int tca_teammember_row_fundraise_total = R.id.tca_teammember_row_fundraise_total;

    public static final int tca_teammember_row_name = R.id.tca_teammember_row_name;

    public static final int tca_teammember_row_progress_bar = R.id.tca_teammember_row_progress_bar;

    public static final int tca_teammember_row_rank = R.id.tca_teammember_row_rank;

    /**
     * tl_all_button and tl_none_button mirror cp_all_button and cp_none_button in name only. Their
     * values are separate.
     */
    public static final int tl_all_button = R.id.tl_all_button;

    public static final int tl_mark_button = R.id.tl_mark_button;

    public static final int tl_none_button = R.id.tl_none_button;

    public static final int tl_row_badge_container = R.id.tl_row_badge_container;

    public static final int tl_row_name = R.id.tl_row_name;

    public static final int tl_search_button = R.id.tl_search_button;

    public static final int tl_search_frame = R.id.tl_search_frame;

    public static final int tl_search_text = R.id.tl_search_text;

    public static final int tl_seg = R.id.tl_seg;

    public static final int tl_seg_0 = R.id.tl_seg_0;

    public static final int tl_seg_1 = R.id.tl_seg_1;

    public static final int tl_select_button = R.id.tl_select_button;

    /**
     * The same setTag rule applies as for tca_tag_badge_id. The value is different, though, so a
     * tag stored under one key is not read back under the other.
     */
    public static final int tl_tag_badge_id = R.id.tl_tag_badge_id;

    public static final int tl_toolbar = R.id.tl_toolbar;

    public static final int ula_login_btn = R.id.ula_login_btn;

    public static final int ula_password = R.id.ula_password;

    public static final int ula_recover_btn = R.id.ula_recover_btn;

    public static final int ula_register_btn = R.id.ula_register_btn;

    /**
     * ula_sso_btn and ula_sso_label are two ids. A visibility change applied to the view of one
     * does not affect the other unless one contains the other.
     */
    public static final int ula_sso_btn = R.id.ula_sso_btn;

    public static final int ula_sso_label = R.id.ula_sso_label;

    public static final int ula_top_view = R.id.ula_top_view;

    public static final int ula_username = R.id.ula_username;

    /**
     * This is the last group, wv_container and wv_title. As with every field here, the value is
     * fixed once the class initializes and cannot be reassigned at run time.
     */
    public static final int wv_container = R.id.wv_container;

    public static final int wv_title = R.id.wv_title;
}
