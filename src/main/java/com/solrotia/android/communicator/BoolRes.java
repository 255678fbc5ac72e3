/*
 * Holds fourteen fixed int identifiers, numbered 2131427328 to 2131427341 in declaration order.
 * Every field is blank final and assigned once in the static block, so nothing else can change
 * them.
 */
package com.solrotia.android.communicator;

public final class BoolRes
{
    public static final int ula_enable_janrain_sso;

    public static final int ula_enable_AHA_JUMP_event_search;

    public static final int ula_login_no_help;

    public static final int da_enable_alternative_date_line;

    public static final int da_enable_give_now_button;

    public static final int da_enable_phone_channel;

    public static final int da_deduct_registration_fee_from_personal_raised;

    public static final int da_enable_personal_page_button;

    public static final int ga_obfuscate_username;

    public static final int don_enable_thank_donors;

    public static final int chorus_use_google_url_shortening;

    public static final int ula_enable_registration;

    public static final int da_enable_recruit_purpose;

    public static final int da_enable_info_button;

    /**
     * The values come from a static initializer rather than a constant expression, so other
     * classes read them at run time and the first read initializes BoolRes. Each blank final must
     * be assigned exactly once here or compilation fails.
     */
    static
    {
        ula_enable_janrain_sso = 2131427328;
        ula_enable_AHA_JUMP_event_search = 2131427329;
        ula_login_no_help = 2131427330;
        da_enable_alternative_date_line = 2131427331;
        da_enable_give_now_button = 2131427332;
        da_enable_phone_channel = 2131427333;
        da_deduct_registration_fee_from_personal_raised = 2131427334;
        da_enable_personal_page_button = 2131427335;
        ga_obfuscate_username = 2131427336;
        don_enable_thank_donors = 2131427337;
        chorus_use_google_url_shortening = 2131427338;
        ula_enable_registration = 2131427339;
        da_enable_recruit_purpose = 2131427340;
        da_enable_info_button = 2131427341;
    }

    public BoolRes()
    {
    }
}
