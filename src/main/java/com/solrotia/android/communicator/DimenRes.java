/*
 * Holds fixed int identifiers covering 2131361792 to 2131361883 with no gaps and no repeats; the
 * class has no behaviour. The run is declared in two blocks: 2131361842 upward first, then
 * 2131361792 to 2131361841. Two fields are assigned in the static block instead of inline, so
 * those two are read at run time, while the rest are copied into other classes at compile time.
 */
package com.solrotia.android.communicator;

public final class DimenRes
{
    /**
     * The first declared value, 2131361842, is one above com_facebook_tooltip_horizontal_padding
     * (2131361841), the last field of the lower block.
     */
    public static final int actionbar_height = 2131361842;

    public static final int colorstrip_height = 2131361843;

    public static final int body_padding_medium = 2131361844;

    public static final int body_padding_large = 2131361845;

    /**
     * The four text sizes take 2131361846 to 2131361849, small to xlarge.
     */
    public static final int text_size_small = 2131361846;

    public static final int text_size_medium = 2131361847;

    public static final int text_size_large = 2131361848;

    public static final int text_size_xlarge = 2131361849;

    /**
     * The da_ group spans 2131361850 to 2131361865, including the two static-block fields.
     */
    public static final int da_right_column_from_center = 2131361850;

    public static final int da_text_spacing = 2131361851;

    public static final int da_progress_goals_lr_margin = 2131361852;

    public static final int da_progress_bar_lr_margin = 2131361853;

    public static final int da_progress_bar_height = 2131361854;

    public static final int da_header_padding_bottom = 2131361855;

    public static final int da_event_icon_spacing = 2131361856;

    public static final int da_shadow_height = 2131361857;

    /**
     * These two fill the gap between da_shadow_height (2131361857) and
     * da_table_donor_count_text_r_margin (2131361860): the lr margin is 2131361858 and the corners
     * are 2131361859.
     */
    public static final int da_table_buttons_lr_margin;

    public static final int da_table_button_corners;

    public static final int da_table_donor_count_text_r_margin = 2131361860;

    public static final int da_table_donor_count_text_t_margin = 2131361861;

    public static final int da_channel_chooser_lr_margin = 2131361862;

    public static final int da_channel_chooser_btn_top_margin = 2131361863;

    public static final int da_up_dialog_edittext_lr_margin = 2131361864;

    public static final int da_up_dialog_edittext_bottom_margin = 2131361865;

    /**
     * The ula_, ra_, pca_, aca_, cpa_ and ajesa_ groups continue one apart, from 2131361866 to
     * 2131361880.
     */
    public static final int ula_transparent_button_corners = 2131361866;

    public static final int ra_search_header_spacing_one = 2131361867;

    public static final int ra_search_header_spacing_two = 2131361868;

    public static final int pca_outer_padding = 2131361869;

    public static final int pca_header_margin_bottom = 2131361870;

    public static final int pca_intro_margin_bottom = 2131361871;

    public static final int pca_content_margin_bottom = 2131361872;

    public static final int aca_outer_padding = 2131361873;

    public static final int aca_header_margin_top = 2131361874;

    public static final int aca_header_margin_bottom = 2131361875;

    public static final int aca_instruct_margin_bottom = 2131361876;

    public static final int aca_cancel_margin_top = 2131361877;

    public static final int cpa_header_padding = 2131361878;

    public static final int ajesa_header_padding_top_bottom = 2131361879;

    public static final int ajesa_header_padding_lr = 2131361880;

    /**
     * The two activity margins take 2131361881 and 2131361882, and segment_corner_radius ends the
     * class's range at 2131361883.
     */
    public static final int activity_horizontal_margin = 2131361881;

    public static final int activity_vertical_margin = 2131361882;

    public static final int segment_corner_radius = 2131361883;

    /**
     * The jr_ group starts at the lowest value, 2131361792, and runs to jr_shared_text_size at
     * 2131361812.
     */
    public static final int jr_edit_text_size = 2131361792;

    public static final int jr_button_text_size = 2131361793;

    public static final int jr_powered_by_text_size = 2131361794;

    public static final int jr_character_count_size = 2131361795;

    public static final int jr_media_content_title_size = 2131361796;

    public static final int jr_media_content_description_size = 2131361797;

    public static final int jr_media_icon_size = 2131361798;

    public static final int jr_preview_text_size = 2131361799;

    /**
     * jr_preview_label_size (2131361801) and jr_preview_label_padding (2131361800) are declared in
     * the opposite order to their values.
     */
    public static final int jr_preview_label_size = 2131361801;

    public static final int jr_preview_label_padding = 2131361800;

    public static final int jr_preview_box_border_padding_top = 2131361802;

    public static final int jr_preview_box_border_inset = 2131361803;

    public static final int jr_preview_border_padding = 2131361804;

    public static final int jr_preview_label_paddingLeft = 2131361805;

    public static final int jr_tagline_size = 2131361806;

    public static final int jr_provider_icon_size = 2131361807;

    public static final int jr_profile_pic_size = 2131361808;

    public static final int jr_username_text_size = 2131361809;

    public static final int jr_signout_button_text_size = 2131361810;

    public static final int jr_share_button_size = 2131361811;

    public static final int jr_shared_text_size = 2131361812;

    /**
     * The com_facebook_ group runs from 2131361813 to 2131361841 in declaration order.
     */
    public static final int com_facebook_picker_place_image_size = 2131361813;

    public static final int com_facebook_picker_divider_width = 2131361814;

    public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131361815;

    public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131361816;

    public static final int com_facebook_loginview_padding_left = 2131361817;

    public static final int com_facebook_loginview_padding_right = 2131361818;

    public static final int com_facebook_loginview_padding_top = 2131361819;

    public static final int com_facebook_loginview_padding_bottom = 2131361820;

    public static final int com_facebook_loginview_compound_drawable_padding = 2131361821;

    public static final int com_facebook_loginview_text_size = 2131361822;

    public static final int com_facebook_likeview_text_size = 2131361823;

    public static final int com_facebook_likeview_edge_padding = 2131361824;

    public static final int com_facebook_likeview_internal_padding = 2131361825;

    public static final int com_facebook_likebutton_padding_left = 2131361826;

    public static final int com_facebook_likebutton_padding_right = 2131361827;

    public static final int com_facebook_likebutton_padding_top = 2131361828;

    public static final int com_facebook_likebutton_padding_bottom = 2131361829;

    public static final int com_facebook_likebutton_compound_drawable_padding = 2131361830;

    public static final int com_facebook_likebutton_text_size = 2131361831;

    public static final int com_facebook_likeboxcountview_caret_width = 2131361832;

    public static final int com_facebook_likeboxcountview_caret_height = 2131361833;

    public static final int com_facebook_likeboxcountview_border_radius = 2131361834;

    public static final int com_facebook_likeboxcountview_border_width = 2131361835;

    public static final int com_facebook_likeboxcountview_text_size = 2131361836;

    public static final int com_facebook_likeboxcountview_text_padding = 2131361837;

    /**
     * The three preset sizes are consecutive: small 2131361838, normal 2131361839, large
     * 2131361840.
     */
    public static final int com_facebook_profilepictureview_preset_size_small = 2131361838;

    public static final int com_facebook_profilepictureview_preset_size_normal = 2131361839;

    public static final int com_facebook_profilepictureview_preset_size_large = 2131361840;

    public static final int com_facebook_tooltip_horizontal_padding = 2131361841;

    /**
     * These are assigned in reverse of declaration order, which is harmless because neither value
     * depends on the other. Each blank static final must get exactly one assignment here or the
     * class fails to compile. Reading either of these two from another class triggers
     * initialization of DimenRes.
     */
    static
    {
        da_table_button_corners = 2131361859;
        da_table_buttons_lr_margin = 2131361858;
    }

    public DimenRes()
    {
    }
}
