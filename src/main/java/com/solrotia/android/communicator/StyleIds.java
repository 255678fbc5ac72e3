/*
 * Integer constants that name style and theme resources. The 53 values form a gap-free,
 * duplicate-free run from 2131034112 to 2131034164, but unlike the layout and menu ids they do not
 * follow the declaration order. Theme_Dialog alone is a blank final: the static initializer sets
 * it, so it is not a compile-time constant. The other fields are inlined wherever they are used.
 */
package com.solrotia.android.communicator;

/**
 * Style resource ids.
 */
public final class StyleIds {

	/**
	 * The values here jump around, so they must be matched field by field and not guessed from
	 * position. For example, ActionBar is 2131034147 while ActionBarSaveCancel, four lines down,
	 * is 2131034148.
	 */
	public static final int ActionBar = 2131034147;
	public static final int ActionBarButton = 2131034152;
	public static final int ActionBarHoloButton = 2131034153;
	public static final int ActionBarLogo = 2131034149;
	public static final int ActionBarSaveCancel = 2131034148;
	public static final int ActionBarSeparator = 2131034151;
	public static final int ActionBarText = 2131034150;
	public static final int Animation = 2131034141;
	public static final int Animation_UpDown = 2131034142;
	public static final int DA_channel_btn = 2131034163;
	public static final int DA_fundraising_progress = 2131034159;
	public static final int DA_grouped_btn = 2131034160;
	public static final int DA_grouped_btn_bottom_left = 2131034161;
	public static final int DA_grouped_btn_bottom_right = 2131034162;
	public static final int ELA_ListItemClosed = 2131034158;
	public static final int ELA_ListItemContainer = 2131034154;
	public static final int ELA_ListItemSubtitle = 2131034157;
	public static final int ELA_ListItemTitle = 2131034156;
	public static final int ELA_ListSeparator = 2131034155;
	public static final int ListItemContainerBase = 2131034139;
	public static final int PPA_textview = 2131034146;
	public static final int Theme_Background = 2131034135;
	public static final int Theme_Communicator = 2131034134;
	/**
	 * Theme_Dialog has no initializer. It takes 2131034138 in the static block, which fills the
	 * gap between Theme_Dialog_NoTitle_Bar (2131034137) and ListItemContainerBase (2131034139).
	 */
	public static final int Theme_Dialog;
	public static final int Theme_Dialog_NoTitle_Bar = 2131034137;
	/**
	 * Theme_IAPTheme holds the lowest value in the run, 2131034112.
	 */
	public static final int Theme_IAPTheme = 2131034112;
	public static final int Theme_Janrain = 2131034118;
	public static final int Theme_Janrain_Dialog = 2131034117;
	public static final int Theme_Janrain_Dialog_Light = 2131034119;
	public static final int Theme_Janrain_Light = 2131034120;
	public static final int Theme_TransparentWithDimSlidesUp = 2131034136;
	public static final int Theme_ULA = 2131034143;
	public static final int ULA_btn_transparent = 2131034145;
	public static final int ULA_grouped_btn = 2131034144;
	public static final int WalletFragmentDefaultButtonTextAppearance = 2131034115;
	public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131034114;
	public static final int WalletFragmentDefaultDetailsTextAppearance = 2131034113;
	public static final int WalletFragmentDefaultStyle = 2131034116;
	public static final int btn_white_round = 2131034140;
	public static final int com_facebook_loginview_default_style = 2131034131;
	public static final int com_facebook_loginview_silver_style = 2131034132;
	public static final int jr_about_dialog_text = 2131034127;
	public static final int jr_dialog = 2131034121;
	public static final int jr_dialog_71_percent = 2131034128;
	public static final int jr_dialog_dark = 2131034124;
	public static final int jr_dialog_phone_sized = 2131034129;
	public static final int jr_disable_title_and_action_bar_style = 2131034130;
	public static final int jr_fullscreen = 2131034122;
	public static final int jr_fullscreen_dark = 2131034125;
	public static final int jr_fullscreen_no_title = 2131034123;
	public static final int jr_fullscreen_no_title_dark = 2131034126;
	/**
	 * segment holds the highest value, 2131034164, which is 2131034112 + 52 for the 53rd distinct
	 * id.
	 */
	public static final int segment = 2131034164;
	public static final int tooltip_bubble_text = 2131034133;

	static {
		// This is the only assignment in the block. Java requires it exactly once, so Theme_Dialog
		// cannot be a switch case label.
		Theme_Dialog = 2131034138;
	}
}
