/*
 * Integer constants that name layout resources, one per field, with values that are read directly
 * and not computed. Most fields are compile-time constants. Some are blank finals filled by the
 * static initializer below, so the class must be initialised before those values exist. Every
 * value is unique: the 63 ids are consecutive, from 2130903040 to 2130903102, and they rise by one
 * per field in the order the fields are declared.
 */
package com.solrotia.android.communicator;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

	/**
	 * This field opens the range at 2130903040 and activity_thank_donor follows at 2130903041, so
	 * each later field is one more than the field above it, including the fields assigned in the
	 * static block.
	 */
	public static final int activity_thank = 2130903040;
	public static final int activity_thank_donor = 2130903041;
	/**
	 * This field has no initializer, so it is a blank final that gets its value in the static
	 * block. It is therefore not a compile-time constant: it cannot be a switch case label, and
	 * other classes read it at run time instead of inlining it.
	 */
	public static final int ajesa_spinner_state_item;
	public static final int ajesra_list_item;
	public static final int baop_spinner_layout;
	public static final int colorstrip = 2130903045;
	/**
	 * The com_facebook_ fields take the 15 values from 2130903046 to 2130903060 in declaration
	 * order.
	 */
	public static final int com_facebook_friendpickerfragment = 2130903046;
	public static final int com_facebook_login_activity_layout = 2130903047;
	public static final int com_facebook_picker_activity_circle_row = 2130903048;
	public static final int com_facebook_picker_checkbox = 2130903049;
	public static final int com_facebook_picker_image = 2130903050;
	public static final int com_facebook_picker_list_row = 2130903051;
	public static final int com_facebook_picker_list_section_header = 2130903052;
	public static final int com_facebook_picker_search_box = 2130903053;
	public static final int com_facebook_picker_title_bar = 2130903054;
	public static final int com_facebook_picker_title_bar_stub = 2130903055;
	public static final int com_facebook_placepickerfragment = 2130903056;
	public static final int com_facebook_placepickerfragment_list_row = 2130903057;
	public static final int com_facebook_search_bar_layout = 2130903058;
	public static final int com_facebook_tooltip_bubble = 2130903059;
	public static final int com_facebook_usersettingsfragment = 2130903060;
	/**
	 * This field continues the sequence at 2130903061, one past com_facebook_usersettingsfragment,
	 * but its value is set in the static block.
	 */
	public static final int copilot_list_item;
	public static final int dialog_linkedin_login;
	public static final int dialog_username_password;
	public static final int ela_list_item;
	public static final int gna_list_item;
	/**
	 * The jr_ fields hold 2130903066 to 2130903075, directly after gna_list_item at 2130903065.
	 */
	public static final int jr_about_dialog = 2130903066;
	public static final int jr_fragment_host_activity = 2130903067;
	public static final int jr_provider_landing = 2130903068;
	public static final int jr_provider_listview = 2130903069;
	public static final int jr_provider_listview_row = 2130903070;
	public static final int jr_provider_webview = 2130903071;
	public static final int jr_publish = 2130903072;
	public static final int jr_publish_email_tab_content = 2130903073;
	public static final int jr_publish_provider_tab_content = 2130903074;
	public static final int jr_shared_footer = 2130903075;
	/**
	 * Every screen_ field is a blank final and takes a value from 2130903076 to 2130903099 in the
	 * static block.
	 */
	public static final int screen_aftercall;
	public static final int screen_ahajumpeventsearch;
	public static final int screen_ahajumpeventsearchresults;
	public static final int screen_badgeinfo;
	public static final int screen_bn_addofflinedonation;
	public static final int screen_bn_addofflineparticipant;
	public static final int screen_channelchooser_2x2;
	public static final int screen_channelchooser_3x2;
	public static final int screen_contactpicker;
	public static final int screen_copilotconfig;
	public static final int screen_dashboard;
	public static final int screen_eventlist;
	public static final int screen_givenow;
	public static final int screen_infochooser;
	public static final int screen_linkedin_post;
	public static final int screen_newexistingphotochooser;
	public static final int screen_oauthauthorization;
	public static final int screen_personalpage;
	public static final int screen_register;
	public static final int screen_teamchallenge;
	public static final int screen_teamleader;
	public static final int screen_thank_donors;
	public static final int screen_userlogin;
	public static final int screen_webview;
	public static final int tca_teammember_row;
	public static final int thank_list_item;
	public static final int tl_list_item;

	static {
		// Java requires each blank final to be assigned exactly once before this block ends, so
		// removing or repeating a line here fails to compile. This first line fills a gap in the
		// sequence: 2130903042 sits between activity_thank_donor (2130903041) and colorstrip
		// (2130903045).
		ajesa_spinner_state_item = 2130903042;
		ajesra_list_item = 2130903043;
		baop_spinner_layout = 2130903044;
		copilot_list_item = 2130903061;
		dialog_linkedin_login = 2130903062;
		dialog_username_password = 2130903063;
		ela_list_item = 2130903064;
		gna_list_item = 2130903065;
		screen_aftercall = 2130903076;
		screen_ahajumpeventsearch = 2130903077;
		screen_ahajumpeventsearchresults = 2130903078;
		screen_badgeinfo = 2130903079;
		screen_bn_addofflinedonation = 2130903080;
		screen_bn_addofflineparticipant = 2130903081;
		screen_channelchooser_2x2 = 2130903082;
		screen_channelchooser_3x2 = 2130903083;
		screen_contactpicker = 2130903084;
		screen_copilotconfig = 2130903085;
		screen_dashboard = 2130903086;
		screen_eventlist = 2130903087;
		screen_givenow = 2130903088;
		screen_infochooser = 2130903089;
		screen_linkedin_post = 2130903090;
		screen_newexistingphotochooser = 2130903091;
		screen_oauthauthorization = 2130903092;
		screen_personalpage = 2130903093;
		screen_register = 2130903094;
		screen_teamchallenge = 2130903095;
		screen_teamleader = 2130903096;
		screen_thank_donors = 2130903097;
		screen_userlogin = 2130903098;
		screen_webview = 2130903099;
		tca_teammember_row = 2130903100;
		thank_list_item = 2130903101;
		// This last assignment ends the range at 2130903102, which is 2130903040 + 62 for the 63rd
		// field.
		tl_list_item = 2130903102;
	}
}
