/*
 * Gives each string resource of the app a name, each field holding the int id copied from
 * R.string, not the text itself. The text is obtained by passing the field to Context.getString or
 * Resources.getString, which throws Resources.NotFoundException if no string has that id and picks
 * the version for the current locale when several exist. The capital names, mostly starting with
 * an underscore, and the lower-case prefixed names are looked up the same way. Order is ASCII by
 * name, so Cancel, the LINKEDIN_ names and OK come before the underscore names, which come before
 * the lower-case ones.
 */
package com.solrotia.android.communicator;

/**
 * String resource ids, taken from the aapt-made R.
 */
public final class ResourceIds
{
    /**
     * Cancel and OK are the app's own strings, not the platform's android.R.string entries. Their
     * text comes from the app's resources and follows its translations.
     */
    public static final int Cancel = R.string.Cancel;

    /**
     * The three LINKEDIN_ fields are ints. Any API that expects the key, secret or callback URL as
     * a String needs the resolved text from getString.
     */
    public static final int LINKEDIN_CONSUMER_KEY = R.string.LINKEDIN_CONSUMER_KEY;

    public static final int LINKEDIN_CONSUMER_SECRET = R.string.LINKEDIN_CONSUMER_SECRET;

    public static final int LINKEDIN_OAUTH_CALLBACK_URL = R.string.LINKEDIN_OAUTH_CALLBACK_URL;

    public static final int OK = R.string.OK;

    /**
     * This field holds only an id. Passing it where a String is wanted fails to compile, while
     * passing it to a method that accepts a string resource id makes that method look up the text
     * itself.
     */
    public static final int _ANALYTICS_UA = R.string._ANALYTICS_UA;

    public static final int _APPLE_APP_STORE_URL = R.string._APPLE_APP_STORE_URL;

    public static final int _BITLY_APIKEY = R.string._BITLY_APIKEY;

    public static final int _BITLY_USERNAME = R.string._BITLY_USERNAME;

    public static final int _BLACKBAUD_CUSTOM_DOMAIN = R.string._BLACKBAUD_CUSTOM_DOMAIN;

    public static final int _CHORUS_API_KEY = R.string._CHORUS_API_KEY;

    public static final int _CONVIO_API_KEY = R.string._CONVIO_API_KEY;

    public static final int _CONVIO_CLIENT_DOMAIN = R.string._CONVIO_CLIENT_DOMAIN;

    /**
     * _CONVIO_EVENT_REG_URL_BASE and _CONVIO_INFO_URL_BASE name base strings. A URL built from
     * them must use the text returned by getString, because concatenating the int field with a
     * String would insert its decimal digits instead.
     */
    public static final int _CONVIO_EVENT_REG_URL_BASE = R.string._CONVIO_EVENT_REG_URL_BASE;

    public static final int _CONVIO_INFO_URL_BASE = R.string._CONVIO_INFO_URL_BASE;

    public static final int _CONVIO_ORG = R.string._CONVIO_ORG;

    public static final int _CONVIO_SERVER = R.string._CONVIO_SERVER;

    public static final int _DIRECT_REGISTRATION_URL = R.string._DIRECT_REGISTRATION_URL;

    public static final int _EVENT_PLATFORM = R.string._EVENT_PLATFORM;

    /**
     * The _EXTRA_ ids that follow name strings. When such text is used as an Intent extra key,
     * sender and receiver must resolve the same field, since keys match by String equality and a
     * missing key yields null or the supplied default.
     */
    public static final int _EXTRA_BADGE_BITMAP = R.string._EXTRA_BADGE_BITMAP;

    public static final int _EXTRA_BADGE_DESCRIPTION = R.string._EXTRA_BADGE_DESCRIPTION;

    public static final int _EXTRA_BADGE_EVENT_ID = R.string._EXTRA_BADGE_EVENT_ID;

    public static final int _EXTRA_BADGE_EVENT_SUPPORTER_ID = R.string._EXTRA_BADGE_EVENT_SUPPORTER_ID;

    public static final int _EXTRA_BADGE_MIA_P = R.string._EXTRA_BADGE_MIA_P;

    public static final int _EXTRA_BADGE_MSG_EMAIL_BODY = R.string._EXTRA_BADGE_MSG_EMAIL_BODY;

    public static final int _EXTRA_BADGE_MSG_EMAIL_SUBJECT = R.string._EXTRA_BADGE_MSG_EMAIL_SUBJECT;

    public static final int _EXTRA_BADGE_MSG_SMS = R.string._EXTRA_BADGE_MSG_SMS;

    public static final int _EXTRA_BADGE_TITLE = R.string._EXTRA_BADGE_TITLE;

    /**
     * When the _EXTRA_BN_ keys carry extras, a typed getter such as getIntExtra returns its
     * default if the stored value has a different type. The sender's put type must therefore match
     * the reader's get type.
     */
    public static final int _EXTRA_BN_STUDENT_ID = R.string._EXTRA_BN_STUDENT_ID;

    public static final int _EXTRA_BN_TEAM_TYPE = R.string._EXTRA_BN_TEAM_TYPE;

    public static final int _EXTRA_BN_TOTAL_COLLECTED = R.string._EXTRA_BN_TOTAL_COLLECTED;

    /**
     * _EXTRA_CHANNEL and _EXTRA_CHANNEL_CHOOSE_CHANNEL are separate resources. Distinct ids do not
     * guarantee distinct text, and two keys with equal strings would overwrite each other in one
     * Intent.
     */
    public static final int _EXTRA_CHANNEL = R.string._EXTRA_CHANNEL;

    public static final int _EXTRA_CHANNEL_CHOOSE_CHANNEL = R.string._EXTRA_CHANNEL_CHOOSE_CHANNEL;

    public static final int _EXTRA_CONTACT_PICKER_RESULT = R.string._EXTRA_CONTACT_PICKER_RESULT;

    public static final int _EXTRA_EVENT_ID = R.string._EXTRA_EVENT_ID;

    public static final int _EXTRA_FB_IMAGE_URL = R.string._EXTRA_FB_IMAGE_URL;

    public static final int _EXTRA_FB_LINK_DESC = R.string._EXTRA_FB_LINK_DESC;

    public static final int _EXTRA_FB_LINK_TITLE = R.string._EXTRA_FB_LINK_TITLE;

    public static final int _EXTRA_FB_LINK_URL = R.string._EXTRA_FB_LINK_URL;

    public static final int _EXTRA_INFO_URL = R.string._EXTRA_INFO_URL;

    public static final int _EXTRA_LINKEDIN_LINK_DESC = R.string._EXTRA_LINKEDIN_LINK_DESC;

    public static final int _EXTRA_LINKEDIN_LINK_IMAGE = R.string._EXTRA_LINKEDIN_LINK_IMAGE;

    public static final int _EXTRA_LINKEDIN_LINK_TITLE = R.string._EXTRA_LINKEDIN_LINK_TITLE;

    public static final int _EXTRA_LINKEDIN_LINK_URL = R.string._EXTRA_LINKEDIN_LINK_URL;

    public static final int _EXTRA_NEPCA_RESULT = R.string._EXTRA_NEPCA_RESULT;

    public static final int _EXTRA_OAUTH_AUTH_CODE = R.string._EXTRA_OAUTH_AUTH_CODE;

    public static final int _EXTRA_PHONE_BODY = R.string._EXTRA_PHONE_BODY;

    public static final int _EXTRA_PHONE_EVENT_ID = R.string._EXTRA_PHONE_EVENT_ID;

    public static final int _EXTRA_PHONE_MESSAGE_CHANNEL = R.string._EXTRA_PHONE_MESSAGE_CHANNEL;

    public static final int _EXTRA_PHONE_MESSAGE_TYPE = R.string._EXTRA_PHONE_MESSAGE_TYPE;

    public static final int _EXTRA_PHONE_NAME = R.string._EXTRA_PHONE_NAME;

    public static final int _EXTRA_PURPOSE = R.string._EXTRA_PURPOSE;

    public static final int _EXTRA_SCHOOL_NAME = R.string._EXTRA_SCHOOL_NAME;

    public static final int _EXTRA_STATE = R.string._EXTRA_STATE;

    /**
     * If _EXTRA_TCA_POSITION carries an int, getIntExtra needs a default that cannot be a real
     * position, for example -1. A default of 0 could not tell a missing value from position 0.
     */
    public static final int _EXTRA_TCA_POSITION = R.string._EXTRA_TCA_POSITION;

    public static final int _EXTRA_TC_AUTOLOAD = R.string._EXTRA_TC_AUTOLOAD;

    /**
     * If _EXTRA_TEAMMEMBER_IS_SELF carries a boolean, getBooleanExtra returns the supplied default
     * when it is absent. With a default of false, absent and false look alike.
     */
    public static final int _EXTRA_TEAMMEMBER_EMAIL = R.string._EXTRA_TEAMMEMBER_EMAIL;

    public static final int _EXTRA_TEAMMEMBER_FIRST_NAME = R.string._EXTRA_TEAMMEMBER_FIRST_NAME;

    public static final int _EXTRA_TEAMMEMBER_IS_SELF = R.string._EXTRA_TEAMMEMBER_IS_SELF;

    public static final int _EXTRA_TEAMMEMBER_PHONE = R.string._EXTRA_TEAMMEMBER_PHONE;

    public static final int _EXTRA_TEAM_ID = R.string._EXTRA_TEAM_ID;

    public static final int _EXTRA_WV_HORIZ_SCROLL = R.string._EXTRA_WV_HORIZ_SCROLL;

    public static final int _EXTRA_WV_SCREEN_NAME = R.string._EXTRA_WV_SCREEN_NAME;

    public static final int _EXTRA_WV_SCRIPTS = R.string._EXTRA_WV_SCRIPTS;

    public static final int _EXTRA_WV_TITLE = R.string._EXTRA_WV_TITLE;

    public static final int _EXTRA_WV_VERT_SCROLL = R.string._EXTRA_WV_VERT_SCROLL;

    /**
     * _FB_SHARE_IMAGE_URL and _LINKEDIN_SHARE_IMAGE_URL are plain strings, so nothing checks the
     * text as a URL at build time. A malformed value surfaces only when code parses it;
     * java.net.URL, for example, throws MalformedURLException.
     */
    public static final int _FB_SHARE_IMAGE_URL = R.string._FB_SHARE_IMAGE_URL;

    public static final int _GOOGLE_API_KEY = R.string._GOOGLE_API_KEY;

    public static final int _GOOGLE_PLAY_URL = R.string._GOOGLE_PLAY_URL;

    public static final int _LINKEDIN_SHARE_IMAGE_URL = R.string._LINKEDIN_SHARE_IMAGE_URL;

    /**
     * In the _LOGIN_HELP_ and _LOGIN_NO_HELP_ strings, any format specifier such as %s stays
     * unfilled when read with getString(id). It is filled only by getString(id, args), which
     * applies String.format.
     */
    public static final int _LOGIN_HELP_EMAIL_ADDRESS = R.string._LOGIN_HELP_EMAIL_ADDRESS;

    public static final int _LOGIN_HELP_EMAIL_BODY = R.string._LOGIN_HELP_EMAIL_BODY;

    public static final int _LOGIN_HELP_EMAIL_SUBJECT = R.string._LOGIN_HELP_EMAIL_SUBJECT;

    public static final int _LOGIN_HELP_URL = R.string._LOGIN_HELP_URL;

    public static final int _LOGIN_NO_HELP_MESSAGE = R.string._LOGIN_NO_HELP_MESSAGE;

    public static final int _LOGIN_NO_HELP_MESSAGE_TITLE = R.string._LOGIN_NO_HELP_MESSAGE_TITLE;

    /**
     * The _OAUTH_AUTH_URL_ parts are separate strings. Joining them into a query requires
     * URL-encoding each value, as Uri.Builder.appendQueryParameter does, because a space or
     * ampersand in one would otherwise split or corrupt the query.
     */
    public static final int _OAUTH_AUTH_URL_CLIENT_ID = R.string._OAUTH_AUTH_URL_CLIENT_ID;

    public static final int _OAUTH_AUTH_URL_CLIENT_SECRET = R.string._OAUTH_AUTH_URL_CLIENT_SECRET;

    public static final int _OAUTH_AUTH_URL_ENDPOINT = R.string._OAUTH_AUTH_URL_ENDPOINT;

    public static final int _OAUTH_AUTH_URL_REDIRECT_URI = R.string._OAUTH_AUTH_URL_REDIRECT_URI;

    public static final int _OAUTH_AUTH_URL_STATE = R.string._OAUTH_AUTH_URL_STATE;

    public static final int _PARTNER_CODE = R.string._PARTNER_CODE;

    /**
     * If this text names preferences, Context.getSharedPreferences takes it as a String. Every
     * caller must resolve this same field, since a different name opens a separate, empty
     * preferences file.
     */
    public static final int _PREFS_FILE_PRIVATE = R.string._PREFS_FILE_PRIVATE;

    /**
     * _PREFS_TRACK_INSTALLS and _PREFS_TRACK_INSTALL_RUNS differ only by _RUNS. As preference keys
     * their texts must differ too, or writes under one would replace the other.
     */
    public static final int _PREFS_TRACK_INSTALLS = R.string._PREFS_TRACK_INSTALLS;

    public static final int _PREFS_TRACK_INSTALL_RUNS = R.string._PREFS_TRACK_INSTALL_RUNS;

    public static final int _PUSH_SENDER_ID = R.string._PUSH_SENDER_ID;

    /**
     * _REG_ID_KEY ends the capital-name block. What follows are the lower-case prefixed texts,
     * still in name order.
     */
    public static final int _REG_ID_KEY = R.string._REG_ID_KEY;

    public static final int aca_email_chooser_header = R.string.aca_email_chooser_header;

    /**
     * aca_no_email_error and da_no_email_error are separate strings with the same suffix. Changing
     * the wording of one leaves the other as it was.
     */
    public static final int aca_no_email_error = R.string.aca_no_email_error;

    public static final int ajesra_no_results = R.string.ajesra_no_results;

    public static final int ajesra_null_cursor = R.string.ajesra_null_cursor;

    public static final int ajesra_progress_dialog = R.string.ajesra_progress_dialog;

    /**
     * ajesra_search_key sits among display texts but is read the same way. Wherever its text
     * serves as a key, the text, not this id, is what must match on the reading side.
     */
    public static final int ajesra_search_key = R.string.ajesra_search_key;

    /**
     * Resources.getString picks the translation for the current configuration. Comparing
     * app_name's text against a fixed literal can therefore fail under other locales.
     */
    public static final int app_name = R.string.app_name;

    public static final int baod_failed_to_save_donation = R.string.baod_failed_to_save_donation;

    public static final int baod_input_validation_error = R.string.baod_input_validation_error;

    public static final int baod_progress_dialog = R.string.baod_progress_dialog;

    public static final int baop_generic_error = R.string.baop_generic_error;

    /**
     * The baop_validation_ group has seven strings: donation amount, event type, first name,
     * grade, last name, super pup and teacher. Each is read separately, so a new check needs its
     * own field and resource.
     */
    public static final int baop_validation_donation_amount = R.string.baop_validation_donation_amount;

    public static final int baop_validation_event_type = R.string.baop_validation_event_type;

    public static final int baop_validation_first_name = R.string.baop_validation_first_name;

    public static final int baop_validation_grade = R.string.baop_validation_grade;

    public static final int baop_validation_last_name = R.string.baop_validation_last_name;

    public static final int baop_validation_super_pup = R.string.baop_validation_super_pup;

    public static final int baop_validation_teacher = R.string.baop_validation_teacher;

    public static final int bia_congratulate = R.string.bia_congratulate;

    public static final int bia_mia_encourage_install = R.string.bia_mia_encourage_install;

    public static final int cp_fb_header_text = R.string.cp_fb_header_text;

    /**
     * da_btn_recruit, da_btn_remind and da_btn_request share their verbs with the dfm_recruit_,
     * dfm_remind_ and dfm_request_ groups. Each is still a separate resource.
     */
    public static final int da_btn_recruit = R.string.da_btn_recruit;

    public static final int da_btn_remind = R.string.da_btn_remind;

    public static final int da_btn_request = R.string.da_btn_request;

    public static final int da_dialog_up_message = R.string.da_dialog_up_message;

    public static final int da_dialog_up_title = R.string.da_dialog_up_title;

    public static final int da_email_chooser_header = R.string.da_email_chooser_header;

    public static final int da_incomplete_refresh = R.string.da_incomplete_refresh;

    public static final int da_no_email_error = R.string.da_no_email_error;

    public static final int da_no_messages_error_body = R.string.da_no_messages_error_body;

    public static final int da_no_messages_error_title = R.string.da_no_messages_error_title;

    public static final int da_no_sms_error = R.string.da_no_sms_error;

    public static final int da_progress_dialog = R.string.da_progress_dialog;

    public static final int da_team_challenge_my_badges = R.string.da_team_challenge_my_badges;

    public static final int da_team_challenge_my_team = R.string.da_team_challenge_my_team;

    /**
     * The dfm_ strings form a grid of action by channel. Recruit, remind and request each have
     * nine (email and the facebook and linkedin pairs as body plus subject, then phone, sms and
     * twitter bodies), congratulate and encourage three, and thank two, giving 3×9 + 2×3 + 2 = 35.
     * A channel added to the full rows means three new fields.
     */
    public static final int dfm_congratulate_email_body = R.string.dfm_congratulate_email_body;

    public static final int dfm_congratulate_email_subject = R.string.dfm_congratulate_email_subject;

    public static final int dfm_congratulate_sms_body = R.string.dfm_congratulate_sms_body;

    public static final int dfm_encourage_email_body = R.string.dfm_encourage_email_body;

    public static final int dfm_encourage_email_subject = R.string.dfm_encourage_email_subject;

    public static final int dfm_encourage_sms_body = R.string.dfm_encourage_sms_body;

    public static final int dfm_recruit_email_body = R.string.dfm_recruit_email_body;

    public static final int dfm_recruit_email_subject = R.string.dfm_recruit_email_subject;

    public static final int dfm_recruit_facebook_body = R.string.dfm_recruit_facebook_body;

    public static final int dfm_recruit_facebook_subject = R.string.dfm_recruit_facebook_subject;

    public static final int dfm_recruit_linkedin_body = R.string.dfm_recruit_linkedin_body;

    public static final int dfm_recruit_linkedin_subject = R.string.dfm_recruit_linkedin_subject;

    public static final int dfm_recruit_phone_body = R.string.dfm_recruit_phone_body;

    public static final int dfm_recruit_sms_body = R.string.dfm_recruit_sms_body;

    public static final int dfm_recruit_twitter_body = R.string.dfm_recruit_twitter_body;

    public static final int dfm_remind_email_body = R.string.dfm_remind_email_body;

    public static final int dfm_remind_email_subject = R.string.dfm_remind_email_subject;

    public static final int dfm_remind_facebook_body = R.string.dfm_remind_facebook_body;

    public static final int dfm_remind_facebook_subject = R.string.dfm_remind_facebook_subject;

    public static final int dfm_remind_linkedin_body = R.string.dfm_remind_linkedin_body;

    public static final int dfm_remind_linkedin_subject = R.string.dfm_remind_linkedin_subject;

    public static final int dfm_remind_phone_body = R.string.dfm_remind_phone_body;

    public static final int dfm_remind_sms_body = R.string.dfm_remind_sms_body;

    public static final int dfm_remind_twitter_body = R.string.dfm_remind_twitter_body;

    public static final int dfm_request_email_body = R.string.dfm_request_email_body;

    public static final int dfm_request_email_subject = R.string.dfm_request_email_subject;

    public static final int dfm_request_facebook_body = R.string.dfm_request_facebook_body;

    public static final int dfm_request_facebook_subject = R.string.dfm_request_facebook_subject;

    public static final int dfm_request_linkedin_body = R.string.dfm_request_linkedin_body;

    public static final int dfm_request_linkedin_subject = R.string.dfm_request_linkedin_subject;

    public static final int dfm_request_phone_body = R.string.dfm_request_phone_body;

    public static final int dfm_request_sms_body = R.string.dfm_request_sms_body;

    public static final int dfm_request_twitter_body = R.string.dfm_request_twitter_body;

    public static final int dfm_thank_email_body = R.string.dfm_thank_email_body;

    public static final int dfm_thank_email_subject = R.string.dfm_thank_email_subject;

    public static final int don_progress_dialog = R.string.don_progress_dialog;

    public static final int gna_other_amount_label = R.string.gna_other_amount_label;

    public static final int gna_redirect_text = R.string.gna_redirect_text;

    /**
     * isnull is a string resource like the rest and keeps its name as R.string spells it.
     * Resources.getString on it returns text or throws; it never returns a Java null.
     */
    public static final int isnull = R.string.isnull;

    public static final int nepca_choose_existing = R.string.nepca_choose_existing;

    public static final int nepca_take_photo = R.string.nepca_take_photo;

    public static final int pca_callnow = R.string.pca_callnow;

    public static final int pca_cancel = R.string.pca_cancel;

    /**
     * pca_intro_recruit, pca_intro_remind and pca_intro_request follow the same recruit, remind
     * and request triple. A caller choosing by action has to map all three.
     */
    public static final int pca_intro_recruit = R.string.pca_intro_recruit;

    public static final int pca_intro_remind = R.string.pca_intro_remind;

    public static final int pca_intro_request = R.string.pca_intro_request;

    public static final int pca_title = R.string.pca_title;

    /**
     * ppa_cancel_edit_title and ppa_cancel_edit_body are separate resources, so a dialog built
     * from them reads the title and the message in two lookups.
     */
    public static final int ppa_cancel_edit_body = R.string.ppa_cancel_edit_body;

    public static final int ppa_cancel_edit_title = R.string.ppa_cancel_edit_title;

    public static final int ppa_choose_existing_image_header = R.string.ppa_choose_existing_image_header;

    public static final int ppa_photo_progress_dialog_save = R.string.ppa_photo_progress_dialog_save;

    public static final int ppa_progress_dialog_image_preview = R.string.ppa_progress_dialog_image_preview;

    public static final int ppa_progress_dialog_save = R.string.ppa_progress_dialog_save;

    public static final int ppa_save_not_necessary = R.string.ppa_save_not_necessary;

    public static final int ppa_so_and_sos_personal_donation_page_suffix = R.string.ppa_so_and_sos_personal_donation_page_suffix;

    public static final int ppa_unable_to_load_image = R.string.ppa_unable_to_load_image;

    public static final int ppa_unable_to_retrieve_gallery_image = R.string.ppa_unable_to_retrieve_gallery_image;

    public static final int ppa_unable_to_save_photo = R.string.ppa_unable_to_save_photo;

    public static final int ppa_unable_to_save_text = R.string.ppa_unable_to_save_text;

    public static final int ra_confirm_select_dialog_body = R.string.ra_confirm_select_dialog_body;

    public static final int ra_no_results = R.string.ra_no_results;

    public static final int ra_progress_dialog = R.string.ra_progress_dialog;

    public static final int tca_past_teammembers_loading_dialog = R.string.tca_past_teammembers_loading_dialog;

    public static final int tca_progress_dialog = R.string.tca_progress_dialog;

    /**
     * tca_recipients_current and tca_recipients_past, with tca_recipients_header, are three ids
     * whose values are unrelated.
     */
    public static final int tca_recipients_current = R.string.tca_recipients_current;

    public static final int tca_recipients_header = R.string.tca_recipients_header;

    public static final int tca_recipients_past = R.string.tca_recipients_past;

    public static final int tca_refresh_progress_dialog = R.string.tca_refresh_progress_dialog;

    public static final int tca_return_to_dash = R.string.tca_return_to_dash;

    public static final int tca_self_row_label = R.string.tca_self_row_label;

    public static final int tca_team_name_header = R.string.tca_team_name_header;

    /**
     * tl_progress_loading_dialog and tl_progress_storing_dialog are distinct texts.
     * tla_incomplete_update uses a different prefix, tla_, rather than tl_.
     */
    public static final int tl_progress_loading_dialog = R.string.tl_progress_loading_dialog;

    public static final int tl_progress_storing_dialog = R.string.tl_progress_storing_dialog;

    public static final int tla_incomplete_update = R.string.tla_incomplete_update;

    /**
     * The ula_bad_ strings split by case: bad_jr_credentials, bad_up_credentials and the
     * _show_password pair, each resolved on its own.
     */
    public static final int ula_bad_jr_credentials = R.string.ula_bad_jr_credentials;

    public static final int ula_bad_up_credentials = R.string.ula_bad_up_credentials;

    public static final int ula_bad_up_credentials_show_password = R.string.ula_bad_up_credentials_show_password;

    public static final int ula_bad_up_credentials_show_password_title = R.string.ula_bad_up_credentials_show_password_title;

    /**
     * ula_janrain_app_id is stored as a string resource, so its value arrives as text through
     * getString even if it looks numeric. Integer.parseInt on it would throw NumberFormatException
     * for non-digits.
     */
    public static final int ula_janrain_app_id = R.string.ula_janrain_app_id;

    public static final int ula_jr_sso_unavailble = R.string.ula_jr_sso_unavailble;

    public static final int ula_login_help_message = R.string.ula_login_help_message;

    public static final int ula_login_help_negative_button = R.string.ula_login_help_negative_button;

    public static final int ula_login_help_positive_button = R.string.ula_login_help_positive_button;

    public static final int ula_login_help_title = R.string.ula_login_help_title;

    public static final int ula_progress_dialog = R.string.ula_progress_dialog;

    /**
     * ula_zero_events_loaded is the last field. Like every other field here it is static final,
     * assigned once at class initialization and shared by all readers.
     */
    public static final int ula_zero_events_loaded = R.string.ula_zero_events_loaded;
}
