/*
 * Holds one int constant per drawable, 257 in all, whose values fill every slot from 0x7f020000 to
 * 0x7f020100 exactly once, so no two names share an id. Every value keeps the same upper half,
 * 0x7f02, and differs only in the low 16 bits. Those low bits rise with the alphabetical order of
 * the names, except for one entry placed at the top of the range. The class has no methods or
 * state: callers read the fields and pass them to code that looks up a drawable by id. Each field
 * is a static final int set from a constant, so Java copies the number into every class that reads
 * it, and a changed value reaches only callers that are recompiled.
 */
package com.solrotia.android.communicator;

/** Drawable resource ids. */
public final class DrawableResources {

    /**
     * The low half 0x0003 puts this id after the three actionbar_ ids further down, which hold
     * 0x0000 to 0x0002, so the order of fields here does not follow id order; search by value, not
     * by position, to find a slot.
     */
    public static final int background=0x7f020003;
    /**
     * From here to colorstrip the low half rises by one per line, 0x0004 up to 0x0024, with a
     * single skip noted below.
     */
    public static final int btn_ch_cancel_normal=0x7f020004;
    public static final int btn_ch_chooser_normal=0x7f020005;
    public static final int btn_ch_chooser_pressed=0x7f020006;
    /**
     * The step from 0x0006 to 0x0008 is not a free id: 0x0007 belongs to btn_cp_select near the
     * end of the class, so a new constant at 0x0007 would give two names the same drawable.
     */
    public static final int btn_default_normal=0x7f020008;
    public static final int btn_default_normal_disable=0x7f020009;
    public static final int btn_default_normal_disable_focused=0x7f02000a;
    public static final int btn_default_pressed=0x7f02000b;
    public static final int btn_default_selected=0x7f02000c;
    /**
     * The plain, _normal and _pressed names come in triples of consecutive ids: 0x000d to 0x000f
     * here, then 0x0010 to 0x0012 and 0x0013 to 0x0015, on through 0x001f to 0x0021.
     */
    public static final int btn_email_channel=0x7f02000d;
    public static final int btn_email_channel_normal=0x7f02000e;
    public static final int btn_email_channel_pressed=0x7f02000f;
    public static final int btn_facebook_channel=0x7f020010;
    public static final int btn_facebook_channel_normal=0x7f020011;
    public static final int btn_facebook_channel_pressed=0x7f020012;
    public static final int btn_linkedin_channel=0x7f020013;
    public static final int btn_linkedin_channel_normal=0x7f020014;
    public static final int btn_linkedin_channel_pressed=0x7f020015;
    public static final int btn_phone_channel=0x7f020016;
    public static final int btn_phone_channel_normal=0x7f020017;
    public static final int btn_phone_channel_pressed=0x7f020018;
    /**
     * The three btn_select_ ids, 0x0019 to 0x001b, break the run of channel triples because ids
     * follow name order, and "se" sorts before "sm".
     */
    public static final int btn_select_checked=0x7f020019;
    public static final int btn_select_sent=0x7f02001a;
    public static final int btn_select_unchecked=0x7f02001b;
    public static final int btn_sms_channel=0x7f02001c;
    public static final int btn_sms_channel_normal=0x7f02001d;
    public static final int btn_sms_channel_pressed=0x7f02001e;
    public static final int btn_twitter_channel=0x7f02001f;
    public static final int btn_twitter_channel_normal=0x7f020020;
    public static final int btn_twitter_channel_pressed=0x7f020021;
    public static final int btn_white_normal=0x7f020022;
    public static final int btn_white_round=0x7f020023;
    /**
     * At 0x0024 this is the last id of the run; the next one, 0x0025, opens the block below icon.
     */
    public static final int colorstrip=0x7f020024;

    /**
     * Although listed out of place, the value 0x0094 falls between ic_plusone_tall_off_client at
     * 0x0093 and jr_bg_provider_activity_info at 0x0095, matching where the name sorts, since
     * "ic_" comes before "ico".
     */
    public static final int icon=0x7f020094;

    /**
     * This block mostly counts up from 0x0025 to 0x0053 in file order, but one entry breaks the
     * sequence, so a value cannot be worked out by counting lines from here.
     */
    public static final int com_facebook_button_blue=0x7f020025;
    public static final int com_facebook_button_blue_focused=0x7f020026;
    public static final int com_facebook_button_blue_normal=0x7f020027;
    public static final int com_facebook_button_blue_pressed=0x7f020028;
    public static final int com_facebook_button_check=0x7f020029;
    public static final int com_facebook_button_check_off=0x7f02002a;
    public static final int com_facebook_button_check_on=0x7f02002b;
    public static final int com_facebook_button_grey_focused=0x7f02002c;
    public static final int com_facebook_button_grey_normal=0x7f02002d;
    public static final int com_facebook_button_grey_pressed=0x7f02002e;
    public static final int com_facebook_button_like=0x7f02002f;
    public static final int com_facebook_button_like_background=0x7f020030;
    public static final int com_facebook_button_like_background_selected=0x7f020031;
    public static final int com_facebook_button_like_icon=0x7f020032;
    public static final int com_facebook_button_like_icon_selected=0x7f020033;
    public static final int com_facebook_button_like_pressed=0x7f020034;
    public static final int com_facebook_button_like_selected=0x7f020035;
    public static final int com_facebook_close=0x7f020036;
    public static final int com_facebook_inverse_icon=0x7f020037;
    public static final int com_facebook_list_divider=0x7f020038;
    public static final int com_facebook_list_section_header_background=0x7f020039;
    public static final int com_facebook_loginbutton_silver=0x7f02003a;
    public static final int com_facebook_logo=0x7f02003b;
    /**
     * This is the only constant whose value does not follow name order: at 0x0100 it is the
     * highest id in the class, one past ula_recover_button at 0x00ff, while its neighbours hold
     * 0x003b and 0x003c.
     */
    public static final int com_facebook_picker_default_separator_color=0x7f020100;
    /**
     * The run picks up at 0x003c, directly after 0x003b two lines above, so the entry between them
     * leaves no hole in this block's numbering.
     */
    public static final int com_facebook_picker_item_background=0x7f02003c;
    public static final int com_facebook_picker_list_focused=0x7f02003d;
    public static final int com_facebook_picker_list_longpressed=0x7f02003e;
    public static final int com_facebook_picker_list_pressed=0x7f02003f;
    public static final int com_facebook_picker_list_selector=0x7f020040;
    public static final int com_facebook_picker_list_selector_background_transition=0x7f020041;
    public static final int com_facebook_picker_list_selector_disabled=0x7f020042;
    public static final int com_facebook_picker_magnifier=0x7f020043;
    public static final int com_facebook_picker_top_button=0x7f020044;
    public static final int com_facebook_place_default_icon=0x7f020045;
    public static final int com_facebook_profile_default_icon=0x7f020046;
    public static final int com_facebook_profile_picture_blank_portrait=0x7f020047;
    public static final int com_facebook_profile_picture_blank_square=0x7f020048;
    /**
     * The tooltip ids form two sets of four, 0x0049 to 0x004c and 0x004d to 0x0050, each in the
     * order background, bottomnub, topnub, xout.
     */
    public static final int com_facebook_tooltip_black_background=0x7f020049;
    public static final int com_facebook_tooltip_black_bottomnub=0x7f02004a;
    public static final int com_facebook_tooltip_black_topnub=0x7f02004b;
    public static final int com_facebook_tooltip_black_xout=0x7f02004c;
    public static final int com_facebook_tooltip_blue_background=0x7f02004d;
    public static final int com_facebook_tooltip_blue_bottomnub=0x7f02004e;
    public static final int com_facebook_tooltip_blue_topnub=0x7f02004f;
    public static final int com_facebook_tooltip_blue_xout=0x7f020050;
    public static final int com_facebook_top_background=0x7f020051;
    public static final int com_facebook_top_button=0x7f020052;
    public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020053;
    /**
     * 0x0054 directly follows 0x0053; the whole block above sorts before this name because the
     * underscore in "com_" has a lower code than the 'm' in "comm".
     */
    public static final int commentbox_frame=0x7f020054;

    /**
     * The 24 ids here run without a gap from 0x0055 to 0x006c: twelve _icon_ names take 0x0055 to
     * 0x0060 and twelve _text_ names take 0x0061 to 0x006c.
     */
    public static final int common_signin_btn_icon_dark=0x7f020055;
    public static final int common_signin_btn_icon_disabled_dark=0x7f020056;
    public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020057;
    public static final int common_signin_btn_icon_disabled_focus_light=0x7f020058;
    public static final int common_signin_btn_icon_disabled_light=0x7f020059;
    public static final int common_signin_btn_icon_focus_dark=0x7f02005a;
    public static final int common_signin_btn_icon_focus_light=0x7f02005b;
    public static final int common_signin_btn_icon_light=0x7f02005c;
    public static final int common_signin_btn_icon_normal_dark=0x7f02005d;
    public static final int common_signin_btn_icon_normal_light=0x7f02005e;
    public static final int common_signin_btn_icon_pressed_dark=0x7f02005f;
    public static final int common_signin_btn_icon_pressed_light=0x7f020060;
    public static final int common_signin_btn_text_dark=0x7f020061;
    public static final int common_signin_btn_text_disabled_dark=0x7f020062;
    public static final int common_signin_btn_text_disabled_focus_dark=0x7f020063;
    public static final int common_signin_btn_text_disabled_focus_light=0x7f020064;
    public static final int common_signin_btn_text_disabled_light=0x7f020065;
    public static final int common_signin_btn_text_focus_dark=0x7f020066;
    public static final int common_signin_btn_text_focus_light=0x7f020067;
    public static final int common_signin_btn_text_light=0x7f020068;
    public static final int common_signin_btn_text_normal_dark=0x7f020069;
    public static final int common_signin_btn_text_normal_light=0x7f02006a;
    public static final int common_signin_btn_text_pressed_dark=0x7f02006b;
    public static final int common_signin_btn_text_pressed_light=0x7f02006c;

    /**
     * From here to ic_action_sortup there are 35 consecutive ids, 0x006d to 0x008f, so any value
     * in this stretch is 0x006d plus the line's distance from this one.
     */
    public static final int da_btn_ch_cancel=0x7f02006d;
    public static final int da_btn_ch_choose=0x7f02006e;
    public static final int da_btn_grouped_bottom=0x7f02006f;
    public static final int da_btn_grouped_middle=0x7f020070;
    public static final int da_btn_grouped_top=0x7f020071;
    public static final int da_channel_chooser_bg=0x7f020072;
    public static final int da_donor_count=0x7f020073;
    public static final int da_event_icon=0x7f020074;
    public static final int da_progress_bg=0x7f020075;
    public static final int da_progress_horizontal=0x7f020076;
    public static final int da_progress_primary=0x7f020077;
    public static final int da_progress_secondary=0x7f020078;
    public static final int da_shadow=0x7f020079;
    public static final int da_shadow_inverse=0x7f02007a;
    /**
     * 0x007b follows da_shadow_inverse at 0x007a because "da_" sorts before "de".
     */
    public static final int default_selector=0x7f02007b;
    public static final int grey_border=0x7f02007c;
    public static final int holo_selector=0x7f02007d;
    /**
     * The eighteen ic_action_ ids run 0x007e to 0x008f in name order; sort_by_size at 0x008d comes
     * before sortdown at 0x008e because an underscore sorts before 'd'.
     */
    public static final int ic_action_add=0x7f02007e;
    public static final int ic_action_all=0x7f02007f;
    public static final int ic_action_camera=0x7f020080;
    public static final int ic_action_cancel=0x7f020081;
    public static final int ic_action_edit=0x7f020082;
    public static final int ic_action_event_list=0x7f020083;
    public static final int ic_action_fbcopilot=0x7f020084;
    public static final int ic_action_info=0x7f020085;
    public static final int ic_action_none=0x7f020086;
    public static final int ic_action_person=0x7f020087;
    public static final int ic_action_preview=0x7f020088;
    public static final int ic_action_refresh=0x7f020089;
    public static final int ic_action_save=0x7f02008a;
    public static final int ic_action_search=0x7f02008b;
    public static final int ic_action_select=0x7f02008c;
    public static final int ic_action_sort_by_size=0x7f02008d;
    public static final int ic_action_sortdown=0x7f02008e;
    public static final int ic_action_sortup=0x7f02008f;

    /**
     * These four ids, 0x0090 to 0x0093, stop one short of 0x0094, which belongs to icon further
     * up, before the next block resumes at 0x0095.
     */
    public static final int ic_plusone_medium_off_client=0x7f020090;
    public static final int ic_plusone_small_off_client=0x7f020091;
    public static final int ic_plusone_standard_off_client=0x7f020092;
    public static final int ic_plusone_tall_off_client=0x7f020093;

    /**
     * The block from here to jr_triangle_icon holds 63 consecutive ids, 0x0095 to 0x00d3. It has
     * 32 _icon_ ids against 21 _logo_ ids, so no fixed offset turns an icon id into the matching
     * logo id.
     */
    public static final int jr_bg_provider_activity_info=0x7f020095;
    public static final int jr_bg_publish_preview=0x7f020096;
    public static final int jr_bg_publish_preview_border=0x7f020097;
    public static final int jr_check_mark=0x7f020098;
    public static final int jr_email_sms_tab_indicator=0x7f020099;
    public static final int jr_ic_menu_about=0x7f02009a;
    public static final int jr_icon_aol=0x7f02009b;
    public static final int jr_icon_blogger=0x7f02009c;
    /**
     * The eight _bw_ ids, 0x009d to 0x00a4, sort inside the jr_icon_ list and split it into two
     * ranges, 0x009b to 0x009c before them and 0x00a5 to 0x00ba after.
     */
    public static final int jr_icon_bw_facebook=0x7f02009d;
    public static final int jr_icon_bw_linkedin=0x7f02009e;
    public static final int jr_icon_bw_mail=0x7f02009f;
    public static final int jr_icon_bw_mail_sms=0x7f0200a0;
    public static final int jr_icon_bw_myspace=0x7f0200a1;
    public static final int jr_icon_bw_sms=0x7f0200a2;
    public static final int jr_icon_bw_twitter=0x7f0200a3;
    public static final int jr_icon_bw_yahoo=0x7f0200a4;
    public static final int jr_icon_facebook=0x7f0200a5;
    public static final int jr_icon_flickr=0x7f0200a6;
    public static final int jr_icon_foursquare=0x7f0200a7;
    public static final int jr_icon_google=0x7f0200a8;
    public static final int jr_icon_hyves=0x7f0200a9;
    public static final int jr_icon_linkedin=0x7f0200aa;
    /**
     * 0x00ab comes before jr_icon_livejournal at 0x00ac because the underscore sorts before 'j'.
     */
    public static final int jr_icon_live_id=0x7f0200ab;
    public static final int jr_icon_livejournal=0x7f0200ac;
    public static final int jr_icon_mail_sms=0x7f0200ad;
    public static final int jr_icon_myopenid=0x7f0200ae;
    public static final int jr_icon_myspace=0x7f0200af;
    public static final int jr_icon_netlog=0x7f0200b0;
    public static final int jr_icon_openid=0x7f0200b1;
    public static final int jr_icon_orkut=0x7f0200b2;
    public static final int jr_icon_paypal=0x7f0200b3;
    public static final int jr_icon_salesforce=0x7f0200b4;
    public static final int jr_icon_twitter=0x7f0200b5;
    public static final int jr_icon_unknown=0x7f0200b6;
    public static final int jr_icon_verisign=0x7f0200b7;
    public static final int jr_icon_vzn=0x7f0200b8;
    public static final int jr_icon_wordpress=0x7f0200b9;
    public static final int jr_icon_yahoo=0x7f0200ba;
    /**
     * The jr_logo_ ids run without a gap from 0x00bb to 0x00cf, directly after the last jr_icon_
     * id at 0x00ba.
     */
    public static final int jr_logo_aol=0x7f0200bb;
    public static final int jr_logo_blogger=0x7f0200bc;
    public static final int jr_logo_facebook=0x7f0200bd;
    public static final int jr_logo_flickr=0x7f0200be;
    public static final int jr_logo_foursquare=0x7f0200bf;
    public static final int jr_logo_google=0x7f0200c0;
    public static final int jr_logo_hyves=0x7f0200c1;
    public static final int jr_logo_linkedin=0x7f0200c2;
    public static final int jr_logo_live_id=0x7f0200c3;
    public static final int jr_logo_livejournal=0x7f0200c4;
    public static final int jr_logo_myopenid=0x7f0200c5;
    public static final int jr_logo_myspace=0x7f0200c6;
    public static final int jr_logo_netlog=0x7f0200c7;
    public static final int jr_logo_openid=0x7f0200c8;
    public static final int jr_logo_orkut=0x7f0200c9;
    public static final int jr_logo_paypal=0x7f0200ca;
    public static final int jr_logo_salesforce=0x7f0200cb;
    public static final int jr_logo_twitter=0x7f0200cc;
    public static final int jr_logo_verisign=0x7f0200cd;
    public static final int jr_logo_vzn=0x7f0200ce;
    public static final int jr_logo_yahoo=0x7f0200cf;
    /**
     * These four ids, 0x00d0 to 0x00d3, close the jr_ run; 0x00d4 to 0x00d8 go to the lia_
     * constants further down.
     */
    public static final int jr_media60x60=0x7f0200d0;
    public static final int jr_profilepic_placeholder=0x7f0200d1;
    public static final int jr_shape_landing_box=0x7f0200d2;
    public static final int jr_triangle_icon=0x7f0200d3;
    /**
     * The numbering resumes at 0x00d9 after the lia_ slots, and the ten ids from here to
     * ppa_camera_placeholder run 0x00d9 to 0x00e2 without a gap.
     */
    public static final int light_header=0x7f0200d9;
    public static final int light_header_dither=0x7f0200da;
    public static final int list_longpressed_holo=0x7f0200db;
    public static final int list_pressed_holo_light=0x7f0200dc;
    public static final int list_selector_background_transition_holo_light=0x7f0200dd;
    public static final int list_selector_disabled_holo_light=0x7f0200de;
    public static final int list_selector_focused_holo_light=0x7f0200df;
    public static final int powered_by_google_dark=0x7f0200e0;
    public static final int powered_by_google_light=0x7f0200e1;
    public static final int ppa_camera_placeholder=0x7f0200e2;
    /**
     * The jump from 0x00e2 to 0x00ed is filled by the ptfba_ ids and searchbox_frame below, 0x00e3
     * to 0x00ec; the eleven ids from here run on to 0x00f7.
     */
    public static final int segment_checked_default=0x7f0200ed;
    public static final int segment_checked_left=0x7f0200ee;
    public static final int segment_checked_middle=0x7f0200ef;
    public static final int segment_checked_right=0x7f0200f0;
    public static final int segment_text_color=0x7f0200f1;
    public static final int segment_unchecked_default=0x7f0200f2;
    public static final int segment_unchecked_left=0x7f0200f3;
    public static final int segment_unchecked_middle=0x7f0200f4;
    public static final int segment_unchecked_right=0x7f0200f5;
    /**
     * 0x00f6 and 0x00f7 end the run; "tc" sorts before "te".
     */
    public static final int tca_blank_badge=0x7f0200f6;
    public static final int text_outline=0x7f0200f7;

    /**
     * The rest of the ula_ names continue from this id, 0x00f8, at 0x00f9 to 0x00ff at the end of
     * the class, while the lines between hold much lower values.
     */
    public static final int ula_banner=0x7f0200f8;
    /**
     * These three take the lowest ids, 0x0000 to 0x0002, because "actionbar_" sorts first;
     * declaring them here rather than at the top is why the first field, background, starts at
     * 0x0003.
     */
    public static final int actionbar_background=0x7f020000;
    public static final int actionbar_logo=0x7f020001;
    public static final int actionbar_separator=0x7f020002;
    /**
     * 0x0007 fills the slot between btn_ch_chooser_pressed at 0x0006 and btn_default_normal at
     * 0x0008, as "btn_cp" sorts between "btn_ch" and "btn_de".
     */
    public static final int btn_cp_select=0x7f020007;

    /**
     * The five lia_ ids, 0x00d4 to 0x00d8, fill the gap between jr_triangle_icon at 0x00d3 and
     * light_header at 0x00d9.
     */
    public static final int lia_blue_btn=0x7f0200d4;
    public static final int lia_blue_btn_pressed=0x7f0200d5;
    public static final int lia_bottom_bar_bg=0x7f0200d6;
    public static final int lia_btn_blue=0x7f0200d7;
    public static final int lia_logo=0x7f0200d8;

    /**
     * The nine ptfba_ ids run 0x00e3 to 0x00eb, right after ppa_camera_placeholder at 0x00e2,
     * since "pt" sorts after "pp".
     */
    public static final int ptfba_blue_btn=0x7f0200e3;
    public static final int ptfba_blue_btn_pressed=0x7f0200e4;
    public static final int ptfba_bottom_bar_bg=0x7f0200e5;
    public static final int ptfba_btn_blue=0x7f0200e6;
    public static final int ptfba_btn_grey=0x7f0200e7;
    public static final int ptfba_fb_icon=0x7f0200e8;
    public static final int ptfba_grey_btn=0x7f0200e9;
    public static final int ptfba_grey_btn_pressed=0x7f0200ea;
    public static final int ptfba_via=0x7f0200eb;

    /**
     * 0x00ec takes the last slot before segment_checked_default at 0x00ed.
     */
    public static final int searchbox_frame=0x7f0200ec;
    /**
     * 0x00f9 follows ula_banner at 0x00f8 because a name that extends another with the same start
     * sorts after it.
     */
    public static final int ula_banner_small=0x7f0200f9;
    public static final int ula_btn_grouped_bottom=0x7f0200fa;
    public static final int ula_btn_grouped_top=0x7f0200fb;
    public static final int ula_btn_transparent=0x7f0200fc;
    public static final int ula_button_rounded=0x7f0200fd;
    public static final int ula_pw_recover_btn=0x7f0200fe;
    /**
     * 0x00ff is the top of the name-ordered range; the only higher value, 0x0100, belongs to the
     * out-of-order entry in the block near the top.
     */
    public static final int ula_recover_button=0x7f0200ff;
}
