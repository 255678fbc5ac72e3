/*
 * Holds fixed int identifiers that together cover 2131099648 to 2131099729 with no gaps and no
 * value used twice; the class has no behaviour. Most fields are compile-time constants that other
 * classes copy in when they are compiled. Five are assigned in the static block and read at run
 * time. A change to an inline value therefore reaches other classes only once they are recompiled.
 */
package com.solrotia.android.communicator;

public final class ColorRes
{
    /**
     * TCA_self_row_background (2131099716) sits one below TCA_row_background (2131099717) although
     * it is declared second; both are set in the static block.
     */
    public static final int TCA_row_background;

    public static final int TCA_self_row_background;

    /**
     * 2131099695 falls between default_hint_color (2131099694) and ula_text_button (2131099696).
     */
    public static final int actionbar_text = 2131099695;

    public static final int default_hint_color;

    public static final int ios_blue = 2131099693;

    /**
     * The three segment fields are consecutive: selected 2131099718, unselected 2131099719,
     * disabled 2131099720. Only the unselected value is a compile-time constant; the other two
     * come from the static block.
     */
    public static final int segment_selected_color;

    public static final int segment_unselected_color = 2131099719;

    public static final int segment_disabled_color;

    /**
     * Fields declared from here to white_then_black fill 2131099721 to 2131099729, with
     * dkgrey_then_white (2131099724) declared after the 2131099728 entry.
     */
    public static final int black_then_white = 2131099721;

    public static final int common_signin_btn_text_dark = 2131099722;

    public static final int common_signin_btn_text_light = 2131099723;

    public static final int ela_list_text1_xml = 2131099725;

    public static final int ela_list_text2_xml = 2131099726;

    public static final int wallet_primary_text_holo_light = 2131099727;

    public static final int wallet_secondary_text_holo_dark = 2131099728;

    public static final int dkgrey_then_white = 2131099724;

    public static final int white_then_black = 2131099729;

    /**
     * Starts the unbroken run 2131099648 to 2131099692, declared in ascending order through the
     * common_signin, wallet, jr_ and com_facebook_ fields.
     */
    public static final int common_signin_btn_dark_text_default = 2131099648;

    public static final int common_signin_btn_dark_text_pressed = 2131099649;

    public static final int common_signin_btn_dark_text_disabled = 2131099650;

    public static final int common_signin_btn_dark_text_focused = 2131099651;

    public static final int common_signin_btn_light_text_default = 2131099652;

    public static final int common_signin_btn_light_text_pressed = 2131099653;

    public static final int common_signin_btn_light_text_disabled = 2131099654;

    public static final int common_signin_btn_light_text_focused = 2131099655;

    public static final int common_signin_btn_default_background = 2131099656;

    public static final int common_action_bar_splitter = 2131099657;

    public static final int wallet_bright_foreground_holo_dark = 2131099658;

    public static final int wallet_dim_foreground_holo_dark = 2131099659;

    public static final int wallet_dim_foreground_disabled_holo_dark = 2131099660;

    public static final int wallet_dim_foreground_inverse_holo_dark = 2131099661;

    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131099662;

    public static final int wallet_bright_foreground_disabled_holo_light = 2131099663;

    public static final int wallet_bright_foreground_holo_light = 2131099664;

    public static final int wallet_hint_foreground_holo_light = 2131099665;

    public static final int wallet_hint_foreground_holo_dark = 2131099666;

    public static final int wallet_highlighted_text_holo_light = 2131099667;

    public static final int wallet_highlighted_text_holo_dark = 2131099668;

    public static final int wallet_holo_blue_light = 2131099669;

    public static final int wallet_link_text_light = 2131099670;

    /**
     * The jr_ group takes 2131099671 to 2131099681.
     */
    public static final int jr_janrain_darkblue_medium = 2131099671;

    public static final int jr_janrain_darkblue = 2131099672;

    public static final int jr_some_other_blue = 2131099673;

    public static final int jr_janrain_darkblue_lightened = 2131099674;

    public static final int jr_janrain_lightblue = 2131099675;

    public static final int jr_text_color_hint = 2131099676;

    public static final int jr_janrain_mediumblue_100percent = 2131099677;

    public static final int jr_powered_by_text = 2131099678;

    public static final int jr_preview_label = 2131099679;

    public static final int jr_medium_grey = 2131099680;

    public static final int jr_preview_outer_grey_bg_rect = 2131099681;

    /**
     * The com_facebook_ group takes 2131099682 to 2131099692, ending the ascending run just below
     * ios_blue (2131099693).
     */
    public static final int com_facebook_picker_search_bar_background = 2131099682;

    public static final int com_facebook_picker_search_bar_text = 2131099683;

    public static final int com_facebook_blue = 2131099684;

    public static final int com_facebook_usersettingsfragment_connected_text_color = 2131099685;

    public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131099686;

    public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131099687;

    public static final int com_facebook_loginview_text_color = 2131099688;

    public static final int com_facebook_likeview_text_color = 2131099689;

    public static final int com_facebook_likebutton_text_color = 2131099690;

    public static final int com_facebook_likeboxcountview_border_color = 2131099691;

    public static final int com_facebook_likeboxcountview_text_color = 2131099692;

    /**
     * From here the ula_, ELA_, ela_, DA_, PP_, PTFBA_ and LIA_ fields run upward from 2131099696
     * to 2131099715, meeting TCA_self_row_background at 2131099716.
     */
    public static final int ula_text_button = 2131099696;

    public static final int ula_sso_label = 2131099697;

    public static final int ula_transparent_btn_border = 2131099698;

    public static final int ula_transparent_btn_start = 2131099699;

    public static final int ula_transparent_btn_end = 2131099700;

    /**
     * ELA_ fields and ela_list_closed use 2131099701 to 2131099707.
     */
    public static final int ELA_list_text_1 = 2131099701;

    public static final int ELA_list_text_2 = 2131099702;

    public static final int ELA_list_pressed_start = 2131099703;

    public static final int ELA_list_pressed_end = 2131099704;

    public static final int ELA_list_selected_start = 2131099705;

    public static final int ELA_list_selected_end = 2131099706;

    public static final int ela_list_closed = 2131099707;

    public static final int DA_header_background = 2131099708;

    public static final int DA_button_border = 2131099709;

    public static final int DA_button_blue1 = 2131099710;

    public static final int DA_button_blue2 = 2131099711;

    public static final int PP_header_background = 2131099712;

    public static final int PP_content_background = 2131099713;

    public static final int PTFBA_fb_blue = 2131099714;

    public static final int LIA_linkedin_gray = 2131099715;

    /**
     * Java requires each blank static final to be assigned exactly once here, or the class does
     * not compile. The assignment order does not matter because no value depends on another.
     */
    static
    {
        TCA_row_background = 2131099717;
        TCA_self_row_background = 2131099716;
        default_hint_color = 2131099694;
        segment_disabled_color = 2131099720;
        segment_selected_color = 2131099718;
    }

    public ColorRes()
    {
    }
}
